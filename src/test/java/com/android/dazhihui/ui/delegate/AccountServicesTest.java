package com.android.dazhihui.ui.delegate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.ScreenSteps;
import com.android.dazhihui.ui.delegate.screen.margin.AccountPass;
import com.android.dazhihui.ui.delegate.screen.trade.AuthenticationPass;
import com.android.dazhihui.ui.delegate.screen.trade.EarmarkedEitor;
import com.android.dazhihui.ui.delegate.screen.trade.ProtocolDetailScreen;
import com.android.dazhihui.ui.delegate.screen.trade.SignProtocol;
import com.android.dazhihui.ui.delegate.screen.trade.TradeChecklistMenu;
import com.android.dazhihui.ui.delegate.screen.trade.TradeSignProtocolScreen;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.StandIns;
import stubs.TradeServerState;

/**
 * Account services of the trade "more" menu (TradeChecklistMenu type 0), each screen opened by the Intent the menu
 * starts: authentication password 13070, reserved information 13036, rights 12474/12476/12478, delisting board
 * protocol 12332/22012/12334.
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class AccountServicesTest {

    /**
     * The login is asserted first, so a failed handshake or account login stops the test here and
     * not later at a missing menu row.
     */
    private static TradeChecklistMenu moreMenu() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        return Robolectric.buildActivity(TradeChecklistMenu.class, new Intent().putExtra("type", 0)).setup().get();
    }

    private static Map<String, String> profile() {
        return StandIns.trade.getState().login(TradeServerState.DEMO_ACCOUNT, TradeServerState.DEMO_PASSWORD).profile;
    }

    @Test
    public void changesTheAuthenticationPassword() throws Exception {
        TradeChecklistMenu menu = moreMenu();
        // The current password is read before the change: the screen's old-password field needs
        // it, and the check at the end shows it no longer works.
        String old = StandIns.trade.getState().commPassword(TradeServerState.DEMO_PHONE);
        ScreenSteps.clickRow(menu, R.id.TradeMenu_ListView, menu.getString(R.string.TradeStockMoreMenu_ChangeAuthenticationPassword));
        // The menu row starts AccountPass first, and that screen starts AuthenticationPass, so
        // both hops are followed.
        AuthenticationPass screen = ScreenSteps.next(ScreenSteps.next(menu, AccountPass.class), AuthenticationPass.class);
        ((EditText) screen.findViewById(R.id.et_old_authentication)).setText(old);
        ((EditText) screen.findViewById(R.id.et_new_authentication)).setText("654321");
        ((EditText) screen.findViewById(R.id.et_confirm)).setText("654321");
        ScreenSteps.tap(screen.findViewById(R.id.btn));
        ScreenSteps.confirm("通信密码修改成功");
        // Verified on the server side: each handshake logs the session out first, then the old
        // password must fail and the new one must succeed.
        assertFalse(TradeTestSupport.handshake(TradeServerState.DEMO_PHONE, old));
        assertTrue(TradeTestSupport.handshake(TradeServerState.DEMO_PHONE, "654321"));
    }

    @Test
    public void savesTheReservedInformation() throws Exception {
        TradeChecklistMenu menu = moreMenu();
        ScreenSteps.clickRow(menu, R.id.TradeMenu_ListView, menu.getString(R.string.TradeStockMoreMenu_SecuritySetting));
        EarmarkedEitor screen = ScreenSteps.next(menu, EarmarkedEitor.class);
        ((EditText) screen.findViewById(R.id.et_information)).setText("芝麻开门");
        ScreenSteps.tap(screen.findViewById(R.id.btn_ok));
        ScreenSteps.confirm("预留信息设置成功");
        assertEquals("芝麻开门", profile().get("9007"));
        assertTrue(screen.isFinishing());
    }

    /**
     * Both lists are filled only when the server's answer reaches the main looper, so each wait
     * holds until its adapter is set. Called twice on the same rights screen, it gives a newly
     * loaded detail screen each time.
     */
    private static ProtocolDetailScreen openRight(final TradeSignProtocolScreen rights) throws Exception {
        ScreenSteps.waitFor("rights", () -> ((ListView) rights.findViewById(R.id.TradeMenu_ListView)).getAdapter() != null);
        ScreenSteps.clickRow(rights, R.id.TradeMenu_ListView, "创业板交易权限");
        final ProtocolDetailScreen detail = ScreenSteps.next(rights, ProtocolDetailScreen.class);
        ScreenSteps.waitFor("accounts", () -> ((ListView) detail.findViewById(R.id.listview_func)).getAdapter() != null);
        return detail;
    }

    @Test
    public void opensTheChiNextRightOfTheShenzhenAccount() throws Exception {
        TradeChecklistMenu menu = moreMenu();
        ScreenSteps.clickRow(menu, R.id.TradeMenu_ListView, menu.getString(R.string.TradeRightSet));
        TradeSignProtocolScreen rights = ScreenSteps.next(menu, TradeSignProtocolScreen.class);
        ProtocolDetailScreen detail = openRight(rights);
        ListView accounts = (ListView) detail.findViewById(R.id.listview_func);
        // The demo customer has a single Shenzhen account, and it starts without the right.
        assertEquals(1, accounts.getAdapter().getCount());
        android.view.View row = ScreenSteps.row(accounts, 0);
        assertEquals("0123456789", ((TextView) row.findViewById(R.id.account_code)).getText().toString());
        assertEquals("未开通", ((TextView) row.findViewById(R.id.state)).getText().toString());
        ScreenSteps.tap(row.findViewById(R.id.sign_btn));
        // Signing shows the risk disclosure first, and only after it is confirmed does the success
        // message come.
        ScreenSteps.confirm("风险揭示书");
        ScreenSteps.confirm("权限开通成功");
        assertEquals("1", profile().get("right.CYB.0123456789"));

        detail = openRight(rights);
        accounts = (ListView) detail.findViewById(R.id.listview_func);
        row = accounts.getAdapter().getView(0, null, accounts);
        // The reloaded list must now report the right as opened for the same account.
        assertEquals("已开通", ((TextView) row.findViewById(R.id.state)).getText().toString());
    }

    @Test
    public void signsTheDelistingBoardProtocolForTheShanghaiAccount() throws Exception {
        TradeChecklistMenu menu = moreMenu();
        ScreenSteps.clickRow(menu, R.id.TradeMenu_ListView, menu.getString(R.string.TradeMenu_DelistingBoardOpen));
        SignProtocol screen = ScreenSteps.next(menu, SignProtocol.class);
        ScreenSteps.clickRow(screen, R.id.TradeMenu_ListView, "上海证券交易所");
        // The account choice shows only after the server answers. isShowing rules out an older
        // dialog that getLatestAlertDialog could still return.
        ScreenSteps.waitFor("account choice", () -> {
            AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
            return choice != null && choice.isShowing();
        });
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        // The first item is the customer's Shanghai A-share account, and the positive button
        // accepts the choice.
        assertEquals("沪A: A123456789", shadowOf(choice).getItems()[0].toString());
        ScreenSteps.tap(choice.getButton(DialogInterface.BUTTON_POSITIVE));
        ScreenSteps.confirm("退市整理板风险揭示书");
        ScreenSteps.confirm("开通成功");
        assertEquals("1", profile().get("protocol.0.A123456789"));
    }
}
