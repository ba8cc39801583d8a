package com.android.dazhihui.ui.delegate.screen.Appropriateness;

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
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.ScreenSteps;
import com.android.dazhihui.ui.delegate.screen.fund.RiskEvaluationNew;
import com.android.dazhihui.ui.delegate.screen.trade.TradeLoginInfoScreen;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppropriatenessDialogHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The functions TradeSession.openFunction opens: a trade-tab link with gotoFlag 7 opens RiskEvaluationNew's
 * OTC 风险测评 (type 7), whose answers (12186) give the risk level; the login notice 新开户自主回访's 办理 opens
 * ApproriatenessTest under category 8 with its questions (12184).
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class OpenFunctionJobTest {
    private ActivityController<MainScreen> main;

    @After
    public void tearDown() throws Exception {
        TradeLoginInfoScreen.accountItems = null;
        AppropriatenessDialogHelper.secondValues = null;
        AppropriatenessDialogHelper.resetSignState();
        TradeTestSupport.logOut(main);
    }

    @Test
    public void gotoFlagSevenOpensTheOtcRiskTest() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        main = TradeTestSupport.openTradeTab();
        // the trade tab opened with gotoFlag 7, as TradeSession.startLogin(context, 7) opens it
        TradeSession.startLogin(main.get(), 7);
        TradeTestSupport.startAgain(main, shadowOf(main.get()).getNextStartedActivity());
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(RiskEvaluationNew.class.getName(), next.getComponent().getClassName());
        final RiskEvaluationNew quiz = Robolectric.buildActivity(RiskEvaluationNew.class, next).setup().get();
        ScreenSteps.waitFor("a question", () -> ((TextView) quiz.findViewById(R.id.title_content)).getText().length() > 0);
        for (int i = 0; i < 3; i++) {
            ((RadioButton) quiz.findViewById(3)).setChecked(true);
            ScreenSteps.tap(quiz.findViewById(R.id.btnNext));
        }
        assertEquals("您的风险承受能力为激进型（C5）", ScreenSteps.promptText());
    }

    @Test
    public void newAccountVisitOpensItsTest() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        // the login's notice list as TradeMenuGpNew reads it (nothing in the tree fills it from the login yet)
        TradeLoginInfoScreen.accountItems = new String[][]{{"请完成新开户自主回访", "10"}};
        AppropriatenessDialogHelper.secondValues = new String[1];
        ScreenSteps.MenuHost host = Robolectric.buildActivity(ScreenSteps.MenuHost.class).setup().get();
        CommonDialog notice = ScreenSteps.awaitDialog(host);
        assertEquals("请完成新开户自主回访", ScreenSteps.dialogText(notice));
        ScreenSteps.confirm(notice);
        final ApproriatenessTest test = ScreenSteps.next(host, ApproriatenessTest.class);
        assertEquals("新开户自主回访", ((DzhHeader) test.findViewById(R.id.main_header)).getTitleObj().title);
        ScreenSteps.tap(test.findViewById(R.id.btn));
        final ListView list = (ListView) test.findViewById(R.id.listview);
        ScreenSteps.waitFor("questions", () -> list.getAdapter().getCount() == 3);
    }
}
