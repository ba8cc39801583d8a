/*
 * Runs a risk or knowledge questionnaire against the trade server. It requests the questions
 * (12184), then shows them one at a time by toggling ten radio buttons and ten check boxes it
 * creates up front. It records the chosen option numbers per question, joins them into one answer
 * string and submits it (12186). handleResponse tells the three replies apart by request identity,
 * and the submit reply decides what comes next: a result message, a retry dialog, the next opening
 * step, or a protocol query (12376) that can open CashBaoQuirys. currentIndex, selectedAnswers,
 * questions and answerBuffer are shared by the click handlers, the listeners and the response
 * code, so their order of updates matters.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.delegate.domain.GGTOpenDialogTip;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoQuirys;
import com.android.dazhihui.ui.delegate.screen.ggt.GgtTradeMenu;
import com.android.dazhihui.ui.delegate.screen.trade.TradeLoginInfoScreen;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.CommonDialog.DialogListener;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.Collections;

public class RiskEvaluationNew extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
    /**
     * Index of the question on screen; goNextQuestion moves it past the last question to trigger
     * submission.
     */
    private int currentIndex;
    private Button nextButton;
    private Button returnButton;
    private TextView titleView;
    /**
     * Page size sent with the question query; pageIndex is never changed, so only page 0 is ever
     * requested.
     */
    private final int PAGE_SIZE = 30;
    private int pageIndex = 0;// 页号
    /**
     * Row count of the last question reply; every index check compares against it rather than
     * questions.size().
     */
    private int questionCount;
    /**
     * Static, so it keeps its value across instances; when extras are present it is read from
     * "type", defaulting to 2. It selects the dialog titles, the extra request fields and the
     * branch that handles the submit reply.
     */
    public static int evaluationType;
    public static int entrustKind;
    /**
     * One-based option numbers as strings for the question on screen, e.g. the third option is
     * "3"; copied into Question.chosen before moving on.
     */
    private ArrayList<String> selectedAnswers = new ArrayList<String>();
    private ArrayList<Question> questions = new ArrayList<Question>();
    private RadioGroup optionGroup;
    private LinearLayout container;
    private ArrayList<RadioButton> radioButtons = new ArrayList<RadioButton>();
    private ArrayList<CheckBox> checkBoxes = new ArrayList<CheckBox>();
    private TradeRequest questionRequest;

    private TradeRequest submitRequest;
    private TradeRequest protocolRequest;// 查询签名协议请求
    /**
     * Filled once, after the last question, in the form "1,3,;2,;"; emptied or replaced before
     * every retry so answers are not appended twice.
     */
    private StringBuffer answerBuffer = new StringBuffer();
    private String defaultAnswer = "1,";
    private boolean ggtOpen;// 港股通模块
    private boolean newGgtOpen;// 新开港股通
    private String otcInstitutionCode; // OTC机构编号

    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.trade_fundrisk_evaluation_new);
        Bundle bundle;
        Intent intent = getIntent();
        bundle = intent.getExtras();
        // Without extras every field keeps its previous value, including the static evaluationType
        // left by an earlier screen.
        if (bundle != null) {
            evaluationType = bundle.getInt("type", 2);
            ggtOpen = bundle.getBoolean("isggtopen", false);
            newGgtOpen = bundle.getBoolean("isnewggtopen", false);
            otcInstitutionCode = bundle.getString("otcinstitutioncode");
        }
        titleView = (TextView) findViewById(R.id.title_content);
        container = (LinearLayout) findViewById(R.id.ll);
        optionGroup = new RadioGroup(this);
        // Ids 0 to 9 let the listeners turn a control id straight into an option number (id + 1);
        // ten controls match the ten answerKeys of Question.
        for (int i = 0; i < 10; i++) {
            RadioButton rb = new RadioButton(this);
            rb.setId(i);
            optionGroup.addView(rb);
            radioButtons.add(rb);
        }
        container.addView(optionGroup);
        optionGroup.setOnCheckedChangeListener(radioListener);
        // Check boxes are added to the container rather than to the RadioGroup, so several can be
        // checked at once for multiple-choice questions.
        for (int i = 0; i < 10; i++) {
            CheckBox cb = new CheckBox(this);
            cb.setId(i);
            cb.setOnCheckedChangeListener(checkListener);
            checkBoxes.add(cb);
            container.addView(cb);
        }
        nextButton = (Button) findViewById(R.id.btnNext);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goNextQuestion();
            }
        });
        returnButton = (Button) findViewById(R.id.btnReturn);
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title;
                // Type 2 gets the fund wording and every other type the securities wording; types
                // 3, 4 and 7 then override it.
                if (evaluationType == 2) {
                    title = "是否中断基金风险评测测试？";
                } else {
                    title = "是否中断证券风险评测测试？";
                }
                if ((evaluationType == 3 )|| (evaluationType == 4)) {
                    title = "是否中断知识评测测试？";
                } else if(evaluationType == 7) {
                    title = "是否中断OTC风险测评？";
                }
                // Only this market flag gets a CommonDialog whose confirm button sets
                // FundEntrust.returnFlag and closes the screen; the others go through showMessage.
                if(AppConfig.getMarketFlag() == 8647) {

                    CommonDialog commonDialog = new CommonDialog();
                    commonDialog.setMessage(getResources().getString(R.string.warn));
                    commonDialog.setContentText(title);
                    commonDialog.setConfirmButton(getResources().getString(R.string.confirm), new CommonDialog.DialogListener() {
                        @Override
                        public void onListener() {
                            FundEntrust.returnFlag = 1;
                            finish();
                        }
                    });
                    commonDialog.setDismissListener(new CommonDialog.DialogListener() {
                        @Override
                        public void onListener() {

                        }
                    });
                    commonDialog.showDialog(RiskEvaluationNew.this);
                }else {
                    showMessage(title, true);
                }
            }
        });
        optionGroup.clearCheck();
        // The questions load asynchronously; the quiz is only shown once the reply arrives in
        // handleResponse.
        requestQuestions();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Sets the same return flag as confirming the interrupt dialog.
        FundEntrust.returnFlag = 1;
    }

    @Override
    public void handleResponse(Request2 request2, Response2 response2) {
        super.handleResponse(request2, response2);
        if (response2 == null) {
            return;
        }
        // Replies are matched by object identity against the last request stored in each field, so
        // a reply to a request that has since been replaced matches nothing.
        if (request2 == questionRequest) {
            QueryResult queryResult;
            Packet tempPacket = ((TradeResponse) response2).getPacket();

            // Processing continues only when this check returns true.
            if (Packet.showFailToastIfNull(tempPacket, this)) {
                queryResult = QueryResult.parse(tempPacket.getData());// 由返回数据生成QueryResult实例
                if (!queryResult.isSuccess()) {// 解析数据错误
                    Toast toast = Toast.makeText(this, queryResult.getMessage(), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
                questionCount = queryResult.getRowCount();// 问题总数
                // With no rows the quiz is never started, which keeps restartQuiz from reading
                // questions.get(0) on an empty list.
                if (questionCount == 0) {// 返回的數據沒有問題
                    return;
                }
                for (int i = 0; i < questionCount; i++) {
                    Question question = new Question();
                    question.questionId = queryResult.getInt(i, "1673");// 问题编号
                    question.content = queryResult.getString(i, "1360");// 问题描述
                    question.answerCount = queryResult.getInt(i, "1381");// 答案个数
                    // A missing type reads as -1 and is treated as 0, single choice.
                    question.answerType = queryResult.getInt(i, "1672") == -1 ? 0 : queryResult.getInt(i, "1672");// 答案类型
                    // 0
                    // 单选
                    // 1
                    // 多选
                    int size = question.answerCount;
                    question.answers = new String[size];
                    for (int j = 0; j < size; j++) {
                        // Option j's text comes from key answerKeys[j], e.g. the third option from
                        // "1363".
                        question.answers[j] = queryResult.getString(i, question.answerKeys[j]);// 将字符串數組中的值設置到Question中
                    }
                    // Questions are appended, not replaced, so the retry path in showScoreDialog
                    // clears the list before requesting again.
                    questions.add(question);// 添加问题对象

                }
                restartQuiz();
            }

        } else if (request2 == submitRequest) {

            QueryResult queryResult;
            Packet tempPacket = ((TradeResponse) response2).getPacket();
            if (Packet.showFailToastIfNull(tempPacket, this)) {

                queryResult = QueryResult.parse(tempPacket.getData());// 由返回数据生成QueryResult实例
                if (!queryResult.isSuccess()) {// 解析数据错误
                    showMessage(queryResult.getMessage(), true);
                    return;
                }
                // The result names go into FundMenu's static fields before any dialog is chosen.
                FundMenu.riskTypeName = queryResult.getString(0, "1336");
                FundMenu.riskLevelName = queryResult.getString(0, "1322");
                String anwserScoreContent = queryResult.getString(0, "1208");
                TradeLoginInfoScreen.agreeFlag = false;
                // For this account type and market, an empty level name leaves the -99 sentinel,
                // which showScoreDialog treats like a high level.
                if (TradeSession.accountType == 1 && AppConfig.getMarketFlag() == 8661) {
                    int level = -99;//初始值，-99表示没有风险等级
                    if (!TextUtils.isEmpty(FundMenu.riskLevelName)) {
                        level = Integer.valueOf(FundMenu.riskLevelName);
                    }
                    if (TextUtils.isEmpty(anwserScoreContent)) {
                        showMessage("答题成功！你当前的风险等级为：" + FundMenu.riskTypeName, true);
                    } else {
                        showScoreDialog(level, anwserScoreContent);
                    }
                } else if (evaluationType == 3 || (evaluationType == 4) || (evaluationType == 5) || (evaluationType == 6)) {
                    String status = Functions.nonNull(queryResult.getString(0, "6191"));
                    final String content = Functions.nonNull(queryResult.getString(0, "1208"));
                    if (ggtOpen || newGgtOpen) {
                        // Under this market a status of "0" shows the configured tip, whose left
                        // button restarts the quiz and whose right button closes the screen. Any
                        // other status goes on to the protocol query. If no tip is configured,
                        // nothing is shown.
                        if (AppConfig.getMarketFlag() == 8621) {
                            String date = Functions.nonNull(queryResult.getString(0, "1393"));
                            if (status.equals("0")) {
                                GGTOpenDialogTip.DialogInfo dialogInfo = GGTOpenDialogTip.Util.getDialogInfo(GgtTradeMenu.riskTip,
                                        "12186", "15");
                                if (dialogInfo != null) {
                                    // Only the first "[XX]" in the tip text is replaced with the
                                    // date from field 1393.
                                    showDialog("信息提示", dialogInfo.msg.replaceFirst("\\[XX\\]", date), dialogInfo.lbtn,
                                            dialogInfo.rbtn, new DialogListener() {
                                                @Override
                                                public void onListener() {
                                                    optionGroup.clearCheck();
                                                    answerBuffer.setLength(0);
                                                    restartQuiz();
                                                }
                                            }, new DialogListener() {
                                                @Override
                                                public void onListener() {
                                                    finish();
                                                }
                                            }, null);
                                }
                            } else {
                                requestSignProtocol();
                            }
                        } else {//主要处理答题结果
                            // A newly opened account gets the plain confirm dialog; otherwise the
                            // dialog continues the opening steps.
                            if (newGgtOpen) {
                                showResultDialog(status, content, true);
                            } else {
                                showResultDialog(status, content, false);
                            }
                        }
                    }
                } else if (evaluationType == 7) {
                    // For OTC evaluations, server text is shown as is; otherwise a dialog states
                    // the level, or just completion when no level came back.
                    if (!TextUtils.isEmpty(anwserScoreContent)) {
                        showMessage(anwserScoreContent, true);
                    } else {
                        CommonDialog dialog = new CommonDialog();
                        dialog.setMessage("提示");
                        if (!TextUtils.isEmpty(FundMenu.riskTypeName)) {
                            dialog.setContentText("答题成功！你当前的风险等级为："+FundMenu.riskTypeName);
                        } else {
                            dialog.setContentText("测评已完成");
                        }
                        dialog.setConfirmButton("确认", new CommonDialog.DialogListener() {
                            @Override
                            public void onListener() {
                                RiskEvaluationNew.this.finish();
                            }
                        });
                        dialog.showDialog(this);
                    }
                } else {
                    showMessage("答题成功！你当前的风险等级为："+FundMenu.riskTypeName, true);
                }
            }
        } else if (request2 == protocolRequest) {
            QueryResult queryResult;
            Packet tempPacket = ((TradeResponse) response2).getPacket();
            if (Packet.showFailToastIfNull(tempPacket, this)) {
                queryResult = QueryResult.parse(tempPacket.getData());
                if (!queryResult.isSuccess()) {// 解析数据错误
                    showToast(queryResult.getMessage());
                    return;
                }
                String openStatus = Functions.nonNull(queryResult.getString(0, "1863"));
                // Status "0" offers the electronic signature agreement (protocol type 0) first,
                // while any other status opens the connect protocol (type 1) directly; both paths
                // close this screen after starting CashBaoQuirys.
                if (openStatus.equals("0")) {
                    GGTOpenDialogTip.DialogInfo dialogInfo = GGTOpenDialogTip.Util.getDialogInfo(GgtTradeMenu.riskTip,
                            "12376", "16");
                    if (dialogInfo != null) {
                        showDialog("信息提示", dialogInfo.msg, dialogInfo.lbtn, dialogInfo.rbtn, new DialogListener() {
                            @Override
                            public void onListener() {
                                Bundle b = new Bundle();
                                b.putInt("id_Mark", 12376);
                                b.putString("name_Mark", "电子签名约定书");
                                b.putBoolean("isggtopen", true);
                                b.putInt("protocoltype", 0);
                                b.putInt("sh_sz_type", 0);
                                startScreen(CashBaoQuirys.class, b);
                                finish();
                            }
                        }, new DialogListener() {
                            @Override
                            public void onListener() {
                                finish();
                            }
                        }, null);
                    }
                } else {
                    Bundle b = new Bundle();
                    b.putInt("id_Mark", 12376);
                    b.putString("name_Mark", "沪港通协议签署");
                    b.putBoolean("isggtopen", true);
                    b.putInt("protocoltype", 1);
                    b.putInt("sh_sz_type", 0);
                    startScreen(CashBaoQuirys.class, b);
                    finish();
                }
            }
        }
    }

    private void showResultDialog(String status, String content, boolean show) {
        // Only status "1" counts as passed; any other value, including an empty one, takes the
        // retry branch.
        if (status.equals("1")) {
            if (show) {
                showDialog("信息提示", content, "确定", null, new DialogListener() {
                    @Override
                    public void onListener() {
                        // Result code 1 lets the calling screen see that the evaluation passed.
                        setResult(1);
                        finish();
                    }
                }, null, null);
            } else {
                showDialog("信息提示", content, "继续开通", null, new DialogListener() {
                    @Override
                    public void onListener() {
                        // queryMode is advanced before fetching the steps, so the next opening
                        // step is requested, not the current one.
                        GgtTradeMenu.queryMode++;
                        String[] params = TradeSession.getOpenSteps(GgtTradeMenu.ggtAccountCode, GgtTradeMenu.queryMode);
                        // This reduces to 1 for types 4 and 6 and to 0 for every other type, e.g.
                        // 3, 5 or 7.
                        int functionType = evaluationType != 3 && evaluationType != 5
                                && (evaluationType == 4 || evaluationType == 6) ? 1 : 0;
                        GgtTradeMenu.sendOpenRequest(RiskEvaluationNew.this, params, functionType);
                        finish();
                    }
                }, null, null);
            }
        } else {// 答题未过
            showDialog("信息提示", content, "是", "否", new DialogListener() {
                @Override
                public void onListener() {
                    // A retry reuses the questions already loaded and only resets the check state
                    // and the answer string.
                    optionGroup.clearCheck();
                    answerBuffer.setLength(0);
                    restartQuiz();
                }
            }, new DialogListener() {
                @Override
                public void onListener() {
                    finish();
                }
            }, null);
        }
    }

    /**
     * showScoreDialog:答题成功提示.
     *
     * @param level               风险等级
     * @param anwserScoreContent  答题结果内容
     */
    private void showScoreDialog(int level, final String anwserScoreContent) {
        // Levels above 2 and the -99 sentinel just show the message. Levels up to 2, e.g. 1, offer
        // a re-test that resets the answers, clears the question list and fetches the questions
        // again. Both other listeners close the screen.
        if (level > 2) {
            showMessage("答题成功！" + anwserScoreContent, true);
        }
        else if (level==-99){
            showMessage("答题成功！" + anwserScoreContent, true);
        }
        else {
            showDialog("提示", "答题成功！" + anwserScoreContent, "立即测评", "取消", new DialogListener() {
                @Override
                public void onListener() {
                    answerBuffer = new StringBuffer();
                    questions.clear();
                    requestQuestions();
                }
            }, new DialogListener() {
                @Override
                public void onListener() {
                    finish();
                }
            }, new DialogListener() {
                @Override
                public void onListener() {
                    finish();
                }
            });
        }
    }


    private RadioGroup.OnCheckedChangeListener radioListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // clearCheck also fires this listener with id -1; no button is checked then, so the
            // stored selection is kept. For a real check, id 2 stores "3" in place of any earlier
            // choice.
            if (isQuestionAnswered(currentIndex)) {
                selectedAnswers.clear();
                selectedAnswers.add("" + (checkedId + 1));
            }
        }
    };
    private CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(android.widget.CompoundButton buttonView, boolean isChecked) {
            int id = buttonView.getId();
            if (isChecked) {
                // Unchecking removes the matching number, so the list follows the boxes;
                // showQuestion's setChecked(false) calls also reach this listener.
                selectedAnswers.add("" + (id + 1));
            } else {
                selectedAnswers.remove("" + (id + 1));
            }
        }
    };

    /**
     * questions must hold at least one entry here. The button text goes back to "next" because the
     * last question switches it to "submit".
     */
    private void restartQuiz() {
        hideQuestions();
        selectedAnswers.clear();
        currentIndex = 0;
        showQuestion(currentIndex);
        nextButton.setText("下一题");
    }

    private void hideQuestions() {
        // The radio list's size serves for both lists, since both are built with ten controls.
        int count = radioButtons.size();
        for (int i = 0; i < count; i++) {
            radioButtons.get(i).setVisibility(View.GONE);
            checkBoxes.get(i).setVisibility(View.GONE);
        }
    }

    private void showQuestion(int index) {
        Question question = questions.get(index);
        // An id of -1, the value a missing field gives, shows the text without a number prefix.
        if (question.questionId == -1) {
            titleView.setText(question.content);
        } else {
            titleView.setText(question.questionId + "，" + question.content);
        }
        // Only the first answerCount controls of the question's type become visible; the rest stay
        // hidden from hideQuestions.
        for (int i = 0; i < question.answerCount; i++) {
            if (question.answerType == 0) {
                optionGroup.clearCheck();
                RadioButton rb = radioButtons.get(i);
                rb.setVisibility(View.VISIBLE);
                rb.setTextColor(Color.BLACK);
                rb.setText(question.answers[i]);
            } else if (question.answerType == 1) {
                CheckBox cb = checkBoxes.get(i);
                cb.setVisibility(View.VISIBLE);
                cb.setTextColor(Color.BLACK);
                cb.setText(question.answers[i]);
                // Unchecking here fires checkListener, which is why goNextQuestion saves the
                // previous selection before calling this method.
                cb.setChecked(false);
            }
        }
    }

    private void saveSelection(int index, ArrayList<String> selected) {
        if (index < questionCount) {
            Question question = questions.get(index);
            // An empty selection leaves chosen as it was, so an earlier answer survives a restart.
            if (selected.size() == 0) {
                return;
            }
            // A copy is stored because selectedAnswers is cleared for the next question. The sort
            // compares strings, so "10" comes before "2".
            question.chosen = (ArrayList<String>) selected.clone();
            Collections.sort(question.chosen);
        }
    }

    private boolean isQuestionAnswered(int index) {
        boolean result = false;
        // Only the first answerCount controls of the question's type are checked; an index at or
        // past questionCount is never answered.
        if (index < questionCount) {
            Question question = questions.get(index);
            if (question.answerType == 1) {// 多选
                for (int i = 0; i < question.answerCount; i++) {
                    if (checkBoxes.get(i).isChecked()) {
                        result = true;
                        break;
                    }
                }
            } else {// 单选
                for (int i = 0; i < question.answerCount; i++) {
                    if (radioButtons.get(i).isChecked()) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * goNextQuestion:点击下一题
     */
    private void goNextQuestion() {
        // With three questions, clicks at index 0 and 1 show the next question and the second one
        // switches the button to "submit"; the click at index 2 saves the last answer, builds
        // answerBuffer and submits.
        if (!isQuestionAnswered(currentIndex) && currentIndex < questionCount) {
            showToast("您还没有完成此题");
        } else {
            currentIndex++;
            if (currentIndex >= questionCount) {
                // A later click moves past questionCount and submits again the string built
                // earlier, without rebuilding it.
                if (currentIndex == questionCount) {
                    saveSelection(currentIndex - 1, selectedAnswers);
                    for (int i = 0; i < questionCount; i++) {
                        Question que = questions.get(i);
                        // chosen starts empty, so a question that was never saved adds only ";".
                        int size = que.chosen.size();
                        String[] answerStr = que.chosen.toArray(new String[size]);
                        String str = "";
                        for (int j = 0; j < answerStr.length; j++) {
                            str += (answerStr[j] + ",");
                        }
                        // Each question adds its sorted numbers, each followed by a comma, then
                        // ";": chosen ["1","3"] and ["2"] give "1,3,;2,;".
                        answerBuffer.append(str + ";");
                    }
                }
                submitAnswers();
            } else {
                if (currentIndex == questionCount - 1) {
                    nextButton.setText("提交");
                }
                if (currentIndex <= questionCount - 1) {
                    hideQuestions();
                    // The selection is saved before showQuestion runs because showQuestion
                    // unchecks boxes through the listener. It is cleared after, so the next
                    // question starts empty.
                    saveSelection(currentIndex - 1, selectedAnswers);
                    showQuestion(currentIndex);
                    selectedAnswers.clear();
                }
            }
        }
    }

    /**
     * requestQuestions: 请求问题列表
     */
    private void requestQuestions() {
        QueryResult queryResult = TradeSession.createQuery("12184");
        queryResult.put("1352", pageIndex);// 页号
        queryResult.put("1353", PAGE_SIZE);// 每页问题个数
        queryResult.put("1350", entrustKind);
        queryResult.put("1671", evaluationType);
        // Type 7 adds the OTC institution code and 2315 = "2"; types 3 to 6 send 2315 = "3";
        // submitAnswers sends the same extra fields.
        if (evaluationType == 7) {
            queryResult.put("6110", otcInstitutionCode);
            queryResult.put("2315", "2");
        } else if (evaluationType == 3 || (evaluationType == 4) || (evaluationType == 5) || (evaluationType == 6)) {
            queryResult.put("2315", "3");
        }
        Packet[] packets = new Packet[1];
        packets[0] = new Packet(queryResult.build());
        // The request is kept in a field so handleResponse can recognise its reply.
        questionRequest = new TradeRequest(packets);// 交易对象实例
        registRequestListener(questionRequest); // 注册请求侦听者
        sendRequest(questionRequest, true); // 发送请求
    }

    private void submitAnswers() {
        QueryResult queryResult = TradeSession.createQuery("12186");
        queryResult.put("1350", entrustKind);
        queryResult.put("1671", evaluationType);
        // Carries the whole answer string built in goNextQuestion, e.g. "1,3,;2,;".
        queryResult.put("1333", answerBuffer.toString());
        if (evaluationType == 7) {
            queryResult.put("6110", otcInstitutionCode);
            queryResult.put("2315", "2");
        } else if (evaluationType == 3 || (evaluationType == 4)|| (evaluationType == 5)|| (evaluationType == 6)) {
            queryResult.put("2315", "3");
        }
        Packet[] packets = new Packet[1];
        packets[0] = new Packet(queryResult.build());
        submitRequest = new TradeRequest(packets);// 交易对象实例
        registRequestListener(submitRequest); // 注册请求侦听者
        sendRequest(submitRequest, true); // 发送请求
    }

    /**
     * requestSignProtocol:请求协议签署
     */
    private void requestSignProtocol() {
        QueryResult queryResult = TradeSession.createQuery("12376");
        queryResult.put("1026", "0");
        Packet[] packets = new Packet[1];
        packets[0] = new Packet(queryResult.build());
        protocolRequest = new TradeRequest(packets);// 交易对象实例
        registRequestListener(protocolRequest); // 注册请求侦听者
        // Sent without the extra flag that the question and answer requests pass.
        sendRequest(protocolRequest); // 发送请求
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig headerConfig) {

    }

    @Override
    public boolean onHeaderButtonClick(View view) {
        return false;
    }

    @Override
    public void setHeader(DzhHeader dzhHeader) {

    }

    /**
     * One question as parsed from a row of the question reply, plus the options chosen for it.
     */
    public class Question {
        int questionId; // 问题编号
        String content;// 问题描述
        int answerCount; // 答案个数
        String[] answers; // 答案内容数组

        /**
         * Option j's text is read from key j, so at most ten options can be read, matching the ten
         * controls.
         */
        public final String[] answerKeys = {"1361", "1362", "1363", "1364", "1365", "1366", "1367", "1368", "1369", "1370"};
        /**
         * Sorted one-based option numbers as strings, joined into answerBuffer at submission.
         */
        ArrayList<String> chosen = new ArrayList<String>();// 被选中的答案编号数组
        int answerType;// 答案类型 0：单选 1：多选

        @Override
        public String toString() {
            return "id=" + questionId + ", content" + content + ", answerNum=" + answerCount + "anwsers={" + answers.toString() + "}";
        }
    }
}
