/*
 * Answers the fund risk questionnaire that the open-end fund menu opens, then checks the level the
 * server stored. Each question is shown one at a time: the test picks the option with view id 3
 * and goes to the next question. After the third answer the screen submits the answers and shows
 * the resulting level.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import static com.android.dazhihui.ui.delegate.screen.ScreenSteps.clickItem;
import static com.android.dazhihui.ui.delegate.screen.ScreenSteps.promptText;
import static com.android.dazhihui.ui.delegate.screen.ScreenSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.TradeTestSupport;
import com.android.dazhihui.ui.delegate.screen.ScreenSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import stubs.StandIns;
import stubs.TradeServerState;

/**
 * 基金风险测评 from the open-end fund menu: RiskEvaluationNew asks the questionnaire (12184) one question at
 * a time and submits the answers (12186), which set the customer's risk level.
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class RiskEvaluationJobTest {

    @Test
    public void answersSetTheRiskLevel() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        FundMenu menu = Robolectric.buildActivity(FundMenu.class).setup().get();
        // Tapping the menu only queues the intent, and the test builds RiskEvaluationNew from it.
        clickItem((ListView) menu.findViewById(R.id.FundMenu_ListView), menu.getString(R.string.HZ_JJFXCF));
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(RiskEvaluationNew.class.getName(), next.getComponent().getClassName());
        final RiskEvaluationNew quiz = Robolectric.buildActivity(RiskEvaluationNew.class, next).setup().get();
        // The question title is empty until the questionnaire arrives from the server.
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) quiz.findViewById(R.id.title_content)).getText().length() > 0;
            }
        }));
        assertEquals("1，您的投资经验有多久？", ((TextView) quiz.findViewById(R.id.title_content)).getText().toString());
        for (int i = 0; i < 3; i++) {
            // The options appear to be created with numeric ids, so id 3 is the option the test
            // treats as the last one of the current question.
            RadioButton last = (RadioButton) quiz.findViewById(3);
            // The expected text of option 3 differs for each of the three questions.
            assertEquals(i == 0 ? "5年以上" : i == 1 ? "30%以上" : "高收益", last.getText().toString());
            last.setChecked(true);
            // The next button moves to the following question; after the third answer it submits
            // the whole set.
            ScreenSteps.tap(quiz.findViewById(R.id.btnNext));
        }
        // Picking option 3 on every question gives the highest level, 激进型.
        assertEquals("答题成功！你当前的风险等级为：激进型", promptText());
        // The server records the level in the customer's profile under key "1322", as C5.
        assertEquals("C5", StandIns.trade.getState().login(TradeServerState.DEMO_ACCOUNT, TradeServerState.DEMO_PASSWORD).profile.get("1322"));
    }
}
