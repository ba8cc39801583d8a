/*
 * Walks the 报价回购 opening end to end against the demo login. The first status check routes an
 * unsigned customer to the agreement screen, which is then read, ticked and signed. The test next
 * opens the automatic-order screen and enables it. A second status check must then land on the
 * main menu. Last, the protocol query screen pushes the remaining agreement through
 * CashBaoElectronSign and reports it signed on a fresh visit. Every screen started by another is
 * built by hand from the captured Intent, because Robolectric records started activities but never
 * launches them.
 */
package com.android.dazhihui.ui.delegate.screen.offerrepurchase.n;

import static com.android.dazhihui.ui.delegate.screen.ScreenSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.TradeTestSupport;
import com.android.dazhihui.ui.delegate.screen.ScreenSteps;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoElectronSign;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** 报价回购 entry (TradeMenuGpNew -> OfferRepurchaseStatusChecker 12376): unsigned opens OfferRepurchaseAgreementSign; read, tick, sign 12380; then 确定 opens OfferRepurchaseAutoBalance, and the check opens OfferRepurchaseMain; 相关协议查询 (OfferRepurchaseProtocolActivity) signs the rest (12378) and then answers 已签署. */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class OfferRepurchaseSignJobTest {

    @Test
    public void signThenStatusCheckOpensTheMenu() throws Exception {
        // Every later query depends on the demo session being logged in, so a failed login stops
        // the test here.
        assertTrue(TradeTestSupport.loginDemo());
        final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The checker answers asynchronously through the server reply, so the next step polls
        // rather than reading the started Intent at once.
        OfferRepurchaseStatusChecker.getInstance().start(host);
        // peek leaves the Intent queued, so the following getNextStartedActivity still returns it.
        assertTrue(waitFor(() -> shadowOf(host).peekNextStartedActivity() != null));
        Intent toSign = shadowOf(host).getNextStartedActivity();
        assertEquals(OfferRepurchaseAgreementSign.class.getName(), toSign.getComponent().getClassName());

        // The sign screen is built from the captured Intent so that it receives the same extras
        // the checker put on it.
        OfferRepurchaseAgreementSign sign = Robolectric.buildActivity(OfferRepurchaseAgreementSign.class, toSign).setup().get();
        final LinearLayout protocols = (LinearLayout) sign.findViewById(R.id.llProtocol);
        // The protocol rows are filled from a server reply after setup, so the test waits until
        // both agreements are listed before tapping one.
        assertTrue(waitFor(() -> protocols.getChildCount() == 2));
        // Tapping the first agreement starts its reading page for a result, and the shadow records
        // it as a request code plus Intent.
        ScreenSteps.tap(protocols.getChildAt(0));
        ShadowActivity.IntentForResult toRead = shadowOf(sign).getNextStartedActivityForResult();
        // The reading page is built by hand from the recorded Intent, because Robolectric never
        // launches it.
        Activity page = Robolectric.buildActivity(OfferRepurchaseAgreementActivity.class, toRead.intent).setup().get();
        ScreenSteps.tap(page.findViewById(R.id.btnRead));
        // Feeding the reading page's result code and Intent back delivers them to the sign
        // screen's onActivityResult, which marks that agreement read.
        shadowOf(sign).receiveResult(toRead.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        // The box is ticked only after the reading result has come back, because signing expects
        // both the read and the tick.
        ScreenSteps.tap(sign.findViewById(R.id.imgCheck));
        ScreenSteps.tap(sign.findViewById(R.id.btnSign));
        // The grant dialog appears only after the sign reply arrives, so the test polls the shown
        // dialogs for its text.
        assertTrue(waitFor(() -> shown("权限已开通")));
        ScreenSteps.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        // Confirming the grant dialog is what starts the automatic-order screen, and it is started
        // from the sign screen, not from the host.
        assertEquals(OfferRepurchaseAutoBalance.class.getName(), shadowOf(sign).getNextStartedActivity().getComponent().getClassName());
        // Drains the host's queue so that the later wait for a started activity can only be met by
        // the second status check.
        while (shadowOf(host).getNextStartedActivity() != null) {
            // the screens started so far (the agreement page) are behind
        }
        // that screen: the notice links the agreement (《…》), the products come (22074) and an amount kept back
        // opens the automatic order (22070)
        OfferRepurchaseAutoBalance balance = Robolectric.buildActivity(OfferRepurchaseAutoBalance.class).setup().get();
        final LinearLayout products = (LinearLayout) balance.findViewById(R.id.llProduct);
        // The product rows arrive with the product reply, so both visibility and a non-empty list
        // are awaited.
        assertTrue(waitFor(() -> products.getVisibility() == View.VISIBLE && products.getChildCount() > 0));
        ((EditText) balance.findViewById(R.id.etBalance)).setText("5000");
        ScreenSteps.tap(balance.findViewById(R.id.btnConfirm));
        // String.valueOf turns a missing dialog text into "null", which never matches, so the poll
        // keeps waiting instead of failing on null.
        assertTrue(waitFor(() -> String.valueOf(ScreenSteps.dialogText()).contains("余额自动委托已开通")));

        // The same checker runs again, now for a signed customer, and must route to the main menu
        // instead of the agreement screen.
        OfferRepurchaseStatusChecker.getInstance().start(host);
        assertTrue(waitFor(() -> shadowOf(host).peekNextStartedActivity() != null));
        assertEquals(OfferRepurchaseMain.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        // 查询 → 相关协议查询 (12376 1026 3): the other accounts unsigned, the sign screen opens; 同意并签署 (12378) signs
        // the agreement, and 相关协议查询 again answers 已签署
        Intent toQuery = new Intent(host, OfferRepurchaseProtocolActivity.class).putExtra("name_Mark", "相关协议查询");
        // The same Intent is reused for the second visit, so both visits run the same protocol
        // query.
        final Activity query = Robolectric.buildActivity(OfferRepurchaseProtocolActivity.class, toQuery).setup().get();
        // The query screen starts the sign screen only while some account is still unsigned, so a
        // started activity here proves that state.
        assertTrue(waitFor(() -> shadowOf(query).peekNextStartedActivity() != null));
        CashBaoElectronSign esign = ScreenSteps.next(query, CashBaoElectronSign.class);
        // Presses the button by its label anywhere in the window, since the agreement layout gives
        // it no id used here.
        ScreenSteps.press(esign.getWindow().getDecorView(), "同意并签署");
        // Confirms the dialog the signing answer shows; the agreement is only recorded as signed
        // once this reply has come.
        ScreenSteps.confirm(ScreenSteps.awaitDialog(esign));
        Activity again = Robolectric.buildActivity(OfferRepurchaseProtocolActivity.class, toQuery).setup().get();
        // On a fresh query screen the signed state is reported as a dialog instead of a started
        // sign screen.
        assertEquals("已签署", ScreenSteps.dialogText(again, "已签署").trim());
    }

    /**
     * True when any dialog still on screen has a content view whose text contains the given text.
     */
    private static boolean shown(String text) {
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            android.widget.TextView content = (android.widget.TextView) d.findViewById(R.id.content);
            // getShownDialogs also keeps dismissed dialogs, so isShowing filters them out, and
            // dialogs without the content view are skipped instead of throwing.
            if (d.isShowing() && content != null && content.getText().toString().contains(text)) {
                return true;
            }
        }
        return false;
    }
}
