/*
 * Resets phone login and both watchlists, registers the demo phone through MobileLoginNew, and
 * checks that watchlist changes made afterwards reach the server. clearData and logIn work on the
 * singleton SelfSelectedStockManager and on static AppSettings fields, so each test calls
 * clearData before logIn to begin with no phone and empty lists. A pending upload counts as
 * finished once getIsNeedSynSelfStock turns false.
 */
package com.android.dazhihui.ui.screen.stock;

import static com.android.dazhihui.ui.delegate.TradeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.EditText;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.ui.delegate.screen.ScreenSteps;
import com.android.dazhihui.R;
import com.android.dazhihui.db.AppSettings;
import com.android.dazhihui.ui.delegate.TradeTestSupport;
import com.android.dazhihui.ui.delegate.screen.MobileLoginNew;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.model.stock.SelfStock;
import com.android.dazhihui.ui.widget.RandomCodeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Vector;

import stubs.StandIns;
import stubs.TradeServerState;

/**
 * Watchlist sync (3003): with the phone logged in, a change is uploaded to the quote stand-in, which
 * keeps each phone's list; after the app's data is cleared, the phone's next login (a union) brings
 * the list back.
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class WatchlistSyncTest {

    /**
     * The manager is a singleton shared with the app, so its lists carry over between calls unless
     * clearData resets them.
     */
    private final SelfSelectedStockManager manager = SelfSelectedStockManager.getInstance();

    /** A clean install: no phone login, an empty watchlist in memory and in the table. */
    private void clearData() {
        AppSettings.mobileLoginInfo = null;
        AppSettings.loginState = 0;
        manager.setLocalSelfStockVector(new Vector<SelfStock>());
        manager.setBrowseStockVector(new Vector<SelfStock>());
    }

    /** Registers the demo phone from the trade tab (MobileLoginNew), as a user does. */
    private void logIn() throws Exception {
        ActivityController<MainScreen> main = TradeTestSupport.openTradeTab();
        // Opening the trade tab without a phone login starts MobileLoginNew; the test builds that
        // screen from the started intent itself.
        Intent started = shadowOf(main.get()).getNextStartedActivity();
        MobileLoginNew screen = Robolectric.buildActivity(MobileLoginNew.class, started).setup().get();
        String phone = TradeServerState.DEMO_PHONE;
        ((EditText) screen.findViewById(R.id.et_phone_num)).setText(phone);
        ((EditText) screen.findViewById(R.id.et_randomcode))
                .setText(((RandomCodeView) screen.findViewById(R.id.randomcodeview)).getRandomCode());
        // The get-code tap makes the server issue a password for the phone. It is polled from the
        // trade state, typed into et_password, and submitted with btn; the login screen finishing
        // marks success.
        ScreenSteps.tap(screen.findViewById(R.id.btn_getyzm));
        assertTrue(waitFor(() -> StandIns.trade.getState().commPassword(phone) != null));
        ((EditText) screen.findViewById(R.id.et_password)).setText(StandIns.trade.getState().commPassword(phone));
        ScreenSteps.tap(screen.findViewById(R.id.btn));
        assertTrue(waitFor(screen::isFinishing));
    }

    @Test
    public void watchlistComesBackAfterDataIsClearedAndThePhoneLogsInAgain() throws Exception {
        clearData();
        logIn();
        // addSelfStock returns true for a stock not yet listed, and with the phone logged in the
        // change is marked for upload.
        assertTrue(manager.addSelfStock("SZ000001", "平安银行"));
        assertTrue("the change is uploaded", waitFor(() -> !manager.getIsNeedSynSelfStock()));

        // A second reset stands for clearing the app's data; only the server's copy of the list
        // remains.
        clearData();
        assertFalse(manager.isSelfStock("SZ000001"));
        logIn();
        // The second login merges the server's list into the empty local one, so exactly the one
        // uploaded stock comes back.
        assertTrue(waitFor(() -> manager.isSelfStock("SZ000001")));
        assertEquals(1, manager.getSelfStockVectorSize());
    }

    /** After the phone login, the edit screen's change is uploaded as it leaves (its 正在进行自选股上传). */
    @Test
    public void editAfterPhoneLoginUploadsAndLeaves() throws Exception {
        clearData();
        logIn();
        assertTrue(manager.addSelfStock("SH600000", "浦发银行"));
        SelfStockEditScreen edit = Robolectric.buildActivity(SelfStockEditScreen.class).setup().get();
        ListView rows = (ListView) edit.findViewById(R.id.edit_listview);
        // The row's delete asks for confirmation; only the positive button takes the stock off.
        ScreenSteps.tap(ScreenSteps.row(rows, 0).findViewById(R.id.dzh_delete_item_delete));
        ScreenSteps.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        // Pressing back after an edit shows the upload toast and finishes the screen at once,
        // while the upload completes afterwards.
        edit.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("正在进行自选股上传", ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isFinishing());
        assertTrue("the change is uploaded", waitFor(() -> !manager.getIsNeedSynSelfStock()));
        assertFalse(manager.isSelfStock("SH600000"));
    }
}
