package com.android.dazhihui.ui.delegate.screen;

import static com.android.dazhihui.ui.delegate.TradeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Editable;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.R;
import com.android.dazhihui.db.AppSettings;
import com.android.dazhihui.ui.delegate.TradeTestSupport;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.newTrade.RegionTableSM;
import com.android.dazhihui.ui.delegate.screen.trade.TradeMenuGpNew;
import com.android.dazhihui.ui.delegate.view.TradeHeader;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.stock.MainContainer;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.android.dazhihui.ui.widget.DropDownEditTextView2;
import com.android.dazhihui.util.SettingsStore;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import stubs.StandIns;
import stubs.TradeServerHandlers;
import stubs.TradeServerState;

/**
 * Trade login on the trade tab: branch from RegionTable (10004), account and trade password, 12000;
 * the tab then shows TradeMenuGpNew with the capital (11104) of the stand-in's account. The header's
 * exit and account list lead back to the login or log a kept account in again.
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class TradeLoginJobTest {
    /**
     * JUnit makes a new instance per test, so this is null until the test opens the trade tab;
     * logOut reads whatever the test left here.
     */
    private ActivityController<MainScreen> main;
    /**
     * Holds the fragment shown when the trade tab opened; its current child is the login page or
     * the menu, and its view holds the header and the secure keyboard.
     */
    private TradeMainFragment trade;

    /**
     * The tests of this class share one JVM: each ends with the login page's handshake answered and
     * the next starts as a new run would: logged out, no account kept, no login page waiting to reload.
     */
    @After
    public void logOut() throws Exception {
        TradeTestSupport.logOut(main);
    }

    /** Opens the trade tab with the demo phone registered and picks the first branch the picker lists. */
    private View openLoginWithBranch() throws Exception {
        StandIns.start();
        AppSettings.mobileLoginInfo = new String[]{TradeServerState.DEMO_PHONE,
                StandIns.trade.getState().commPassword(TradeServerState.DEMO_PHONE)};
        main = TradeTestSupport.openTradeTab();
        trade = (TradeMainFragment) main.get().getMainContainer().getPageManager().getCurrentFragment();
        final View login = trade.getCurrentFragment().getView();
        final EditText depart = (EditText) login.findViewById(R.id.et_depart);
        // Waits for both the branch hint and the end of the loading dialog before the branch field
        // is tapped.
        assertTrue(waitFor(() -> "点击选择营业部".contentEquals(String.valueOf(depart.getHint()))
                && !((BaseActivity) main.get()).getLoadingDialog().isShowing()));

        // The tap starts RegionTable, which is built here from that intent; it starts
        // RegionTableSM only once the branch list is answered, hence the wait before the picker is
        // built.
        ScreenSteps.tap(depart);
        final RegionTable loader = Robolectric.buildActivity(RegionTable.class,
                shadowOf(main.get()).getNextStartedActivity()).setup().get();
        assertTrue(waitFor(() -> shadowOf(loader).peekNextStartedActivity() != null));
        RegionTableSM picker = Robolectric.buildActivity(RegionTableSM.class,
                shadowOf(loader).getNextStartedActivity()).setup().get();
        ListView branches = (ListView) picker.findViewById(R.id.RegionTable_detailView);
        ScreenSteps.tap(ScreenSteps.row(branches, 0));
        ScreenSteps.tap(picker.findViewById(R.id.confirm_button));
        TradeTestSupport.returnTo(main, shadowOf(picker).getNextStartedActivity());
        assertEquals("深圳福田营业部", depart.getText().toString());
        assertTrue(waitFor(() -> !((BaseActivity) main.get()).getLoadingDialog().isShowing()));
        return login;
    }

    /**
     * Fills the demo account, types the given password and taps login, but waits for no answer;
     * each caller waits for the outcome it expects.
     */
    private void submit(View login, String password) {
        ((DropDownEditTextView2) login.findViewById(R.id.et_account)).getMEditText().setText(TradeServerState.DEMO_ACCOUNT);
        // the password field brings up the secure keyboard over the page; the login button stays above it
        ScreenSteps.tap(login.findViewById(R.id.et_passwords));
        // The keyboard is looked up in the trade fragment's view, not the login page's, since it
        // lies over the whole page.
        assertEquals(View.VISIBLE, trade.getView().findViewById(R.id.keyboard_view).getVisibility());
        ((EditText) login.findViewById(R.id.et_passwords)).setText(password);
        ScreenSteps.tap(login.findViewById(R.id.btn_login));
    }

    /** Logs in; the login page opens the trade tab again, which shows the menu. */
    private TradeMenuGpNew logIn() throws Exception {
        submit(openLoginWithBranch(), TradeServerState.DEMO_PASSWORD);
        // the page hears of the login once the column configuration is answered too
        assertTrue(waitFor(() -> TradeSession.isLoggedIn() && shadowOf(main.get()).peekNextStartedActivity() != null));
        // The login page asks for the trade tab through an intent whose TAB_ID extra must be
        // 0x40000000 (a missing extra reads as 0 and fails); startAgain delivers it so the tab
        // swaps to the menu.
        Intent tab = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(0x40000000, tab.getIntExtra("TAB_ID", 0));
        TradeTestSupport.startAgain(main, tab);
        return (TradeMenuGpNew) trade.getCurrentFragment();
    }

    /**
     * Looked up on each call from the trade view; child 1 is the title the tests read and tap.
     */
    private TradeHeader header() {
        return (TradeHeader) trade.getView().findViewById(R.id.trade_header);
    }

    @Test
    public void logsInAndShowsTheCapital() throws Exception {
        final View menu = logIn().getView();
        TradeServerState.Customer customer = StandIns.trade.getState().login(TradeServerState.DEMO_ACCOUNT,
                TradeServerState.DEMO_PASSWORD);
        // Turns a balance such as 12345.5 into "12345.50"; setScale(2) throws if the balance has
        // more than two decimals, and toPlainString keeps exponent notation out.
        final String available = customer.available().setScale(2).toPlainString();
        assertTrue(waitFor(() -> available.equals(((TextView) menu.findViewById(R.id.tv44)).getText().toString())));
        // The title is the customer's name, a space, the account, a space and a down arrow.
        assertEquals(customer.name + " " + customer.account + " ▼", ((TextView) header().getChildAt(1)).getText().toString());
        // a fund bought from another tab: the trade tab shown again asks its capital again
        assertTrue(TradeTestSupport.query(TradeSession.createQuery("12694").put("6002", "000009").put("1040", "1000")
                .put("1026", "1").put("2315", "2")).isSuccess());
        // Showing home and then trade again is what makes the trade tab query its capital once
        // more.
        main.get().getMainContainer().showPage(MainContainer.TAB_HOME, null, 0);
        main.get().getMainContainer().showPage(MainContainer.TAB_TRADE, null, 0);
        final String after = customer.available().setScale(2).toPlainString();
        assertTrue(waitFor(() -> after.equals(((TextView) menu.findViewById(R.id.tv44)).getText().toString())));
        // the hidden keyboard takes no room: the menu's page reaches the bottom of the trade tab
        View page = trade.getView().findViewById(R.id.trade_main_page);
        // Both bottom edges are compared in window coordinates: a tab at y 100 with height 1500
        // needs the page to end at 1600.
        int[] at = new int[2];
        int[] tab = new int[2];
        page.getLocationInWindow(at);
        trade.getView().getLocationInWindow(tab);
        assertEquals(tab[1] + trade.getView().getHeight(), at[1] + page.getHeight());
    }

    /** A collection between the branch list's request and its answer (the request holds its listener weakly) loses no answer. */
    @Test
    public void branchListOpensThoughACollectionComesBeforeItsAnswer() throws Exception {
        StandIns.start();
        // The handlers' private map of requests served without a login is reached by reflection,
        // so its branch-list entry can be wrapped.
        Field field = TradeServerHandlers.class.getDeclaredField("open"); // 10004 is answered without a login
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        Map<String, TradeServerHandlers.Handler> open = (Map<String, TradeServerHandlers.Handler>) field.get(StandIns.trade.getHandlers());
        TradeServerHandlers.Handler list = open.get("10004");
        // The wrapper runs a collection while the request is being served, before its answer
        // returns; the branch list must still open afterward.
        open.put("10004", (r, c, s) -> {
            System.gc();
            return list.handle(r, c, s);
        });
        try {
            openLoginWithBranch();
        } finally {
            // The plain handler is put back even when the run fails, so later tests in this JVM
            // get it.
            open.put("10004", list);
        }
    }

    @Test
    public void wrongPasswordShowsTheRefusalAndStays() throws Exception {
        View login = openLoginWithBranch();
        submit(login, "999999");
        assertTrue(waitFor(() -> "账号或交易密码错误".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(TradeSession.isLoggedIn());
        // The same login view is still current, so no page swap took place, and the password field
        // has been emptied.
        assertSame(login, trade.getCurrentFragment().getView());
        assertEquals("", ((EditText) login.findViewById(R.id.et_passwords)).getText().toString());
    }

    @Test
    public void exitGoesBackToTheLogin() throws Exception {
        logIn();
        // The header's right text opens a confirm dialog; idling the main looper lets it show
        // before its confirm button is tapped.
        ScreenSteps.tap(header().getRightText());
        shadowOf(Looper.getMainLooper()).idle();
        ScreenSteps.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        assertFalse(TradeSession.isLoggedIn());
        // After the exit, the intent the screen starts is delivered so the tab rebuilds with the
        // login page and its title.
        TradeTestSupport.startAgain(main, shadowOf(main.get()).getNextStartedActivity());
        assertTrue(trade.getCurrentFragment() instanceof TradeLogin);
        assertEquals("交易登录", ((TextView) header().getChildAt(1)).getText().toString());
    }

    @Test
    public void addingAnAccountOpensAnEmptyLogin() throws Exception {
        logIn();
        // Tapping the title opens the account list; its last item adds an account, and the
        // listener is called through the shadow, with posted work then idled.
        ScreenSteps.tap(header().getChildAt(1));
        PopupMenu accounts = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem add = accounts.getMenu().getItem(accounts.getMenu().size() - 1);
        assertEquals("添加账户", add.getTitle().toString());
        shadowOf(accounts).getOnMenuItemClickListener().onMenuItemClick(add);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(TradeSession.isLoggedIn());
        assertTrue(trade.getCurrentFragment() instanceof TradeLogin);
        // The real content, not the shown text, must be empty, so no kept account carries over.
        assertEquals("", ((DropDownEditTextView2) trade.getCurrentFragment().getView().findViewById(R.id.et_account))
                .getmRealContent());
    }

    @Test
    public void pickingAKeptAccountLogsItInAgain() throws Exception {
        logIn();
        // The old session id lets the wait tell a new login apart from the one logIn made.
        String session = TradeSession.getSessionId();
        ScreenSteps.tap(header().getChildAt(1));
        PopupMenu accounts = ShadowPopupMenu.getLatestPopupMenu();
        // Item 0 is the account logIn kept.
        MenuItem kept = accounts.getMenu().getItem(0);
        assertEquals(TradeServerState.DEMO_ACCOUNT, kept.getTitle().toString());
        shadowOf(accounts).getOnMenuItemClickListener().onMenuItemClick(kept);
        assertTrue(waitFor(() -> TradeSession.isLoggedIn() && !session.equals(TradeSession.getSessionId())));
        assertTrue(trade.getCurrentFragment() instanceof TradeMenuGpNew);
    }

    @Test
    public void aWrongPhoneKeyAsksToRegisterAgain() throws Exception {
        StandIns.start();
        AppSettings.mobileLoginInfo = new String[]{TradeServerState.DEMO_PHONE, "000000"};
        main = TradeTestSupport.openTradeTab();
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.content) != null));
        Dialog refusal = ShadowDialog.getLatestDialog();
        // The message starts with a full-width space.
        assertEquals("　　通信密码错误。", ((TextView) refusal.findViewById(R.id.content)).getText().toString());
        ScreenSteps.tap(refusal.findViewById(R.id.confirm));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MobileLoginNew.class.getName(),
                shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
    }

    /** With account protection on, a kept account picked from the list shows masked; a digit of it retyped keeps the account. */
    @Test
    public void aPickedMaskedAccountRetypedKeepsTheAccount() throws Exception {
        // Protection is turned on before logIn, so the kept account is masked when it is shown in
        // the list.
        SettingsStore.getInstance(RuntimeEnvironment.getApplication()).putYyzBoolean("IS_PROTECT_ACCOUNT", true);
        logIn();
        ScreenSteps.takeDisclaimer();
        ScreenSteps.tap(header().getChildAt(1));
        PopupMenu accounts = ShadowPopupMenu.getLatestPopupMenu();
        // The last item adds an account, leaving an empty login page; the popup is dismissed and
        // the looper idled before the account box is read.
        shadowOf(accounts).getOnMenuItemClickListener().onMenuItemClick(accounts.getMenu().getItem(accounts.getMenu().size() - 1));
        accounts.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        DropDownEditTextView2 box = (DropDownEditTextView2) trade.getCurrentFragment().getView().findViewById(R.id.et_account);
        // Child 1 of the box opens the dropdown of kept accounts as a popup window.
        ScreenSteps.tap(box.getChildAt(1));
        PopupWindow list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ScreenSteps.tap(ScreenSteps.row((ListView) list.getContentView().findViewById(R.id.dropdown_listview), 0));
        Editable account = box.getMEditText().getText();
        assertEquals("100*01", account.toString());
        // "100*01" minus its last character is "100*0", and appending "1" gives "100*01" again, so
        // the masked digits stay untouched.
        account.delete(account.length() - 1, account.length());
        account.append("1");
        // The protection setting is turned off before the assertion, so a failing check does not
        // leave it on for later tests.
        SettingsStore.getInstance(RuntimeEnvironment.getApplication()).putYyzBoolean("IS_PROTECT_ACCOUNT", false);
        // the account the login sends
        assertEquals(TradeServerState.DEMO_ACCOUNT, box.getmRealContent());
    }
}
