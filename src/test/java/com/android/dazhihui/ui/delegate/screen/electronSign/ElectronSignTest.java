/*
 * Drives the electronic signature flow and its return path. The first test finds the 电子签名 item in
 * TradeChecklistMenu, which starts ElectronSginMenu. That menu lists one document and opens it in
 * CashBaoElectronSign, whose agree button signs it; the signing is then read back by a direct
 * 12376 query. The second test answers 12376 with a single document and builds ElectronSginMenu
 * directly. It replays a return from the document and checks that the list is asked for again but
 * the document is not opened a second time.
 */
package com.android.dazhihui.ui.delegate.screen.electronSign;

import static com.android.dazhihui.ui.delegate.screen.ScreenSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.TradeTestSupport;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.ScreenSteps;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoElectronSign;
import com.android.dazhihui.ui.delegate.screen.trade.TradeChecklistMenu;

import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubs.StandIns;
import stubs.TradeServerHandlers;
import stubs.TradeServerRecord;

/**
 * 电子签名 (TradeMenuGpNew 更多 -> TradeChecklistMenu item -> ElectronSginMenu, mark_id 12376): the list of documents to sign (12376)
 * opens its only document in CashBaoElectronSign, which shows its name and text; 同意并签署 signs it and the stand-in lists it as signed.
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class ElectronSignTest {

    @Test
    public void signTheListedDocument() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        TradeChecklistMenu more = Robolectric.buildActivity(TradeChecklistMenu.class,
                ScreenSteps.tradeMenu(R.string.TradeMenu_More, TradeChecklistMenu.class)).setup().get();
        ListView items = (ListView) more.findViewById(R.id.TradeMenu_ListView);
        // Items are matched by the text after a dot, so any prefix before the dot is ignored.
        int item = 0;
        while (!((String) items.getAdapter().getItem(item)).endsWith("." + more.getString(R.string.TradeMenu_ElectronSign))) {
            item++;
        }
        // performItemClick is given the item's own view so the click listener sees the same
        // arguments as a real tap.
        items.performItemClick(items.getAdapter().getView(item, null, items), item, item);
        final ElectronSginMenu menu = ScreenSteps.next(more, ElectronSginMenu.class);
        final ListView list = (ListView) menu.findViewById(R.id.TradeMenu_ListView);
        waitFor("documents", () -> list.getAdapter() != null);
        assertEquals("电子签名约定书", list.getAdapter().getItem(0));

        // With only one document, the menu starts CashBaoElectronSign on its own.
        final CashBaoElectronSign sign = ScreenSteps.next(menu, CashBaoElectronSign.class);
        ArrayList<View> found = new ArrayList<View>();
        // Name and text share one view: the name, a blank line, then the text. Exactly one match
        // is expected.
        sign.getWindow().getDecorView().findViewsWithText(found, "电子签名约定书\n\n甲方（投资者）：", View.FIND_VIEWS_WITH_TEXT);
        assertEquals("the document's name, then its text", 1, found.size());
        found.clear();
        sign.getWindow().getDecorView().findViewsWithText(found, "同意并签署", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        waitFor("answer", () -> ScreenSteps.dialog(sign) != null);
        assertEquals("签署成功", ScreenSteps.dialogText(ScreenSteps.dialog(sign)));
        // Reading the list back, the document's 1863 value must now be 1.
        assertEquals("1", TradeTestSupport.query(TradeSession.createQuery("12376").put("1026", "7")).getString(0, "1863"));
    }

    @Test
    public void backFromTheOnlyDocumentStaysOnTheList() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        // The list always answers one document whose 1863 is 0, so it is still to sign after every
        // request.
        TradeServerHandlers.Handler before = TradeTestSupport.answer("12376", (r, c, s) -> new TradeServerRecord.Answer("12376")
                .row(Map.of("1862", "电子签名约定书", "1863", "0", "1871", "1")).build());
        try {
            Intent intent = new Intent().putExtra("mark_id", 12376).putExtra("mark_name", "电子签名");
            ActivityController<ElectronSginMenu> controller = Robolectric.buildActivity(ElectronSginMenu.class, intent).setup();
            final ListView list = (ListView) controller.get().findViewById(R.id.TradeMenu_ListView);
            waitFor("documents", () -> list.getAdapter() != null);
            // On the first load the only document opens at once.
            assertNotNull("the only document opens at once", shadowOf(controller.get()).getNextStartedActivity());
            // The current adapter is kept so a new one proves the list was asked for again.
            final ListAdapter shown = list.getAdapter();
            controller.pause().stop().restart().start().resume(); // back from the document
            waitFor("documents asked again", () -> list.getAdapter() != shown);
            // The main looper is drained so any start posted after the reload has run before the
            // check.
            shadowOf(Looper.getMainLooper()).idle();
            // After returning, the same single document must not open again by itself.
            assertNull("the document opens again", shadowOf(controller.get()).getNextStartedActivity());
        } finally {
            StandIns.trade.getHandlers().register("12376", before);
        }
    }
}
