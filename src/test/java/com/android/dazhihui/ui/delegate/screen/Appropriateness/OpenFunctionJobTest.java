package com.android.dazhihui.ui.delegate.screen.Appropriateness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.R;
import com.android.dazhihui.ServerConnectionManager;
import com.android.dazhihui.db.AppSettings;
import com.android.dazhihui.ui.delegate.TradeTestSupport;
import com.android.dazhihui.ui.delegate.helper.FundRoute;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.RegionTable;
import com.android.dazhihui.ui.delegate.screen.ScreenSteps;
import com.android.dazhihui.ui.delegate.screen.TradeMainFragment;
import com.android.dazhihui.ui.delegate.screen.fund.FundEntrust;
import com.android.dazhihui.ui.delegate.screen.fund.RiskEvaluationNew;
import com.android.dazhihui.ui.delegate.screen.newTrade.RegionTableSM;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.InitScreen;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.DropDownEditTextView2;
import com.android.dazhihui.ui.widget.DzhHeader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.function.Consumer;

import stubs.StandIns;
import stubs.TradeServerState;

/**
 * The functions TradeSession.openFunction opens: asked while logged out, the risk test 2 goes through the login
 * page (and its branch pick) and opens RiskEvaluationNew's type 2 after the login (not the 撤单 tab that gotoFlag 2
 * names), whose answers (12186) give the risk level; a fund route asked logged out (QSID 31202) opens its
 * 基金申购 page after the login; the login notice 新开户自主回访 that the stand-in gives a new account
 * (12002) shows on the trade menu, and its 办理 opens ApproriatenessTest under category 8 with its questions (12184).
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class OpenFunctionJobTest {
    /**
     * Set only by askLoggedOutThenLogIn; JUnit makes a new instance for each test, so the directly
     * logged-in test leaves it null.
     */
    private ActivityController<MainScreen> main;

    @After
    public void tearDown() throws Exception {
        TradeTestSupport.logOut(main);
    }

    /** Asks for a page from the home page while logged out, logs in on the trade tab and answers what opens then. */
    private Intent askLoggedOutThenLogIn(Consumer<Context> ask) throws Exception {
        StandIns.start();
        AppSettings.mobileLoginInfo = new String[]{TradeServerState.DEMO_PHONE,
                StandIns.trade.getState().commPassword(TradeServerState.DEMO_PHONE)};
        InitScreen init = Robolectric.buildActivity(InitScreen.class).setup().get();
        // MainScreen is built from the Intent that InitScreen started, and the dispatch login is
        // then awaited through the pending host.
        main = Robolectric.buildActivity(MainScreen.class, shadowOf(init).getNextStartedActivity()).setup();
        ScreenSteps.waitFor("the dispatch login", () -> ServerConnectionManager.getInstance().getPendingHost() != null);
        // asked from the home page while logged out: the trade tab opens on the login page
        ask.accept(main.get());
        // The request starts a screen, and its Intent is handed to startAgain with main. After
        // that the current page is the trade fragment holding the login page.
        TradeTestSupport.startAgain(main, shadowOf(main.get()).getNextStartedActivity());
        TradeMainFragment trade = (TradeMainFragment) main.get().getMainContainer().getPageManager().getCurrentFragment();
        final View login = trade.getCurrentFragment().getView();
        // The branch field can be used once the loading dialog is gone and its hint asks for a
        // branch.
        ScreenSteps.waitFor("the branch picker", () -> !((BaseActivity) main.get()).getLoadingDialog().isShowing()
                && "点击选择营业部".contentEquals(String.valueOf(((EditText) login.findViewById(R.id.et_depart)).getHint())));
        ScreenSteps.tap(login.findViewById(R.id.et_depart));
        // Tapping the field starts RegionTable, which loads the branches and then starts
        // RegionTableSM to pick one.
        final RegionTable loader = Robolectric.buildActivity(RegionTable.class,
                shadowOf(main.get()).getNextStartedActivity()).setup().get();
        ScreenSteps.waitFor("the branches", () -> shadowOf(loader).peekNextStartedActivity() != null);
        RegionTableSM picker = Robolectric.buildActivity(RegionTableSM.class, shadowOf(loader).getNextStartedActivity()).setup().get();
        // The first branch is taken and confirmed, and the picker's started Intent is handed back
        // to main through returnTo.
        ScreenSteps.tap(ScreenSteps.row((ListView) picker.findViewById(R.id.RegionTable_detailView), 0));
        ScreenSteps.tap(picker.findViewById(R.id.confirm_button));
        TradeTestSupport.returnTo(main, shadowOf(picker).getNextStartedActivity());
        ((DropDownEditTextView2) login.findViewById(R.id.et_account)).getMEditText().setText(TradeServerState.DEMO_ACCOUNT);
        ((EditText) login.findViewById(R.id.et_passwords)).setText(TradeServerState.DEMO_PASSWORD);
        ScreenSteps.tap(login.findViewById(R.id.btn_login));
        // The login is done when the session is logged in and main has started its next screen. A
        // second startAgain follows, and the Intent main starts after it is the page the request
        // asked for.
        ScreenSteps.waitFor("the login", () -> TradeSession.isLoggedIn() && shadowOf(main.get()).peekNextStartedActivity() != null);
        TradeTestSupport.startAgain(main, shadowOf(main.get()).getNextStartedActivity());
        return shadowOf(main.get()).getNextStartedActivity();
    }

    @Test
    public void riskTestAskedLoggedOutOpensAfterTheLogin() throws Exception {
        // Function 2, asked while logged out, must open RiskEvaluationNew once the login is done.
        Intent next = askLoggedOutThenLogIn(c -> TradeSession.openFunction(c, 2));
        assertEquals(RiskEvaluationNew.class.getName(), next.getComponent().getClassName());
        final RiskEvaluationNew quiz = Robolectric.buildActivity(RiskEvaluationNew.class, next).setup().get();
        ScreenSteps.waitFor("a question", () -> ((TextView) quiz.findViewById(R.id.title_content)).getText().length() > 0);
        for (int i = 0; i < 3; i++) {
            ((RadioButton) quiz.findViewById(3)).setChecked(true);
            ScreenSteps.tap(quiz.findViewById(R.id.btnNext));
        }
        assertEquals("答题成功！你当前的风险等级为：激进型", ScreenSteps.promptText());
    }

    @Test
    public void fundRouteAskedLoggedOutOpensAfterTheLogin() throws Exception {
        // The route names QSID 31202 and, after the login, must open FundEntrust with screenId 1.
        Intent next = askLoggedOutThenLogIn(c -> FundRoute.openForEntrust(c, new FundRoute("QSID=31202")));
        assertEquals(FundEntrust.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("screenId", -1));
    }

    @Test
    public void newAccountVisitOpensItsTest() throws Exception {
        assertTrue(TradeTestSupport.loginDemo(TradeServerState.NEW_ACCOUNT, 0));
        // MenuHost holds TradeMenuGpNew as the trade tab does, and the notice appears on it as a
        // CommonDialog.
        ScreenSteps.MenuHost host = Robolectric.buildActivity(ScreenSteps.MenuHost.class).setup().get();
        CommonDialog notice = ScreenSteps.awaitDialog(host);
        assertEquals("尊敬的李四，您的账户为新开账户，请完成新开户自主回访。", ScreenSteps.dialogText(notice));
        // Confirming the notice opens ApproriatenessTest, and its header carries the visit's
        // title.
        ScreenSteps.confirm(notice);
        final ApproriatenessTest test = ScreenSteps.next(host, ApproriatenessTest.class);
        assertEquals("新开户自主回访", ((DzhHeader) test.findViewById(R.id.main_header)).getTitleObj().title);
        // Pressing btn fetches the visit's questions, of which three are expected.
        ScreenSteps.tap(test.findViewById(R.id.btn));
        final ListView list = (ListView) test.findViewById(R.id.listview);
        ScreenSteps.waitFor("questions", () -> list.getAdapter().getCount() == 3);
    }
}
