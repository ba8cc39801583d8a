package com.android.dazhihui.ui.delegate.screen.Appropriateness;

/**
 * One question of the investment-style questionnaire (12184): its type (1672; 1 = several
 * options may be chosen, otherwise one), title, group, option texts, the options chosen and the
 * stored answer ("1,3": 1-based option numbers; empty while unanswered).
 */
public class Question {
    private int staticCode;
    private String title;
    private String groupName;
    private int optionCount;
    private String[] optionTexts;
    private boolean[] selected;
    private String answerText;

    public Question(int staticCode, String title, String groupName, int optionCount, String[] optionTexts,
                    boolean[] selected, String answerText) {
        this.staticCode = staticCode;
        this.title = title;
        this.groupName = groupName;
        this.optionCount = optionCount;
        this.optionTexts = optionTexts;
        this.selected = selected;
        this.answerText = answerText;
    }

    public boolean isSingleChoice() {
        return staticCode != 1;
    }

    public String getTitle() {
        return title;
    }

    public String getGroupName() {
        return groupName;
    }

    public int getOptionCount() {
        return optionCount;
    }

    public String[] getOptionTexts() {
        return optionTexts;
    }

    public boolean[] getSelected() {
        return selected;
    }

    public void setSelected(boolean[] selected) {
        this.selected = selected;
    }

    public String getAnswerText() {
        return answerText;
    }
}
