package com.android.dazhihui.ui.delegate.screen.ggt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;

import java.util.LinkedHashMap;
import java.util.Map;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.TradeTestSupport;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.model.screen.TradeNormalQueryFragment;
import com.android.dazhihui.ui.delegate.screen.ScreenSteps;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import stubs.StandIns;
import stubs.TradeServerHandlers;

/**
 * 港股通's 公司行为申报 and 投票申报 (GgtTradeMenu items 10, 11): an HK code looked up (12670), the list its button opens
 * (BehaviorInfo 12816's choices, VoteInfo 12814's motions) fills the form from the row tapped, and the declaration (12772)
 * or vote (12674) the form sends is what the result queries (12776, 12774, 12986) list for that market; 16.公司行为撤销's
 * row cancels its declaration.
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class GgtVoteDeclareTest {

    /** Opens the item of the 港股通 (label TradeMenu_GgtTrade) or 深港通 menu; returns the screen it starts. */
    private static <T extends Activity> T open(int menu, int item, Class<T> screen) throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        GgtTradeMenu m = Robolectric.buildActivity(GgtTradeMenu.class, ScreenSteps.tradeMenu(menu, GgtTradeMenu.class)).setup().get();
        ScreenSteps.clickItem((ListView) m.findViewById(R.id.TradeMenu_ListView), m.getString(item));
        return ScreenSteps.next(m, screen);
    }

    /**
     * Types the code into the form and waits for its name; taps the form's list button, the row of the list screen it
     * started, and hands the choice back to the form; returns what the row shows.
     */
    private static String choose(Activity form, int codeId, String code, int nameId, String name, int buttonId,
                                 Class<? extends Activity> listClass, int tableId, int row) throws Exception {
        ((EditText) form.findViewById(codeId)).setText(code);
        ScreenSteps.waitFor("the name", () -> name.equals(((EditText) form.findViewById(nameId)).getText().toString()));
        ScreenSteps.tap(form.findViewById(buttonId));
        Intent started = shadowOf(form).getNextStartedActivity();
        Activity list = Robolectric.buildActivity(listClass, started).setup().get();
        TableLayoutGroup table = (TableLayoutGroup) list.findViewById(tableId);
        ScreenSteps.waitFor("rows", () -> table.getDataModel().size() > row);
        String shown = String.join(" ", table.getDataModel().get(row).values);
        ScreenSteps.tapRow(table, row);
        shadowOf(form).receiveResult(started, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        return shown;
    }

    /** Taps the form's button, confirms the prompt showing this, and checks the order was booked. */
    private static void submit(Activity form, int buttonId, String shown) throws Exception {
        ScreenSteps.tap(form.findViewById(buttonId));
        ScreenSteps.confirm(shown);
        assertTrue(ScreenSteps.promptText().startsWith("委托成功"));
    }

    /** The values of the row's fields, joined by spaces. */
    private static String fields(QueryResult r, int row, String... keys) {
        StringBuilder b = new StringBuilder();
        for (String k : keys) {
            b.append(b.length() == 0 ? "" : " ").append(r.getString(row, k));
        }
        return b.toString();
    }

    /** Makes the stand-in's answers to these functions leave the total count unknown (1289 -1); returns the handlers to put back. */
    private static Map<String, TradeServerHandlers.Handler> totalUnknown(String... fids) throws Exception {
        Map<String, TradeServerHandlers.Handler> kept = new LinkedHashMap<String, TradeServerHandlers.Handler>();
        for (String fid : fids) {
            TradeServerHandlers.Handler h = TradeTestSupport.currentHandler(fid);
            kept.put(fid, h);
            StandIns.trade.getHandlers().register(fid, (r, c, s) -> h.handle(r, c, s).replaceFirst("\u00011289=[^\u0001]*", "\u00011289=-1"));
        }
        return kept;
    }

    private static QueryResult list(String fid, String market) throws Exception {
        return TradeTestSupport.query(TradeSession.createQuery(fid).put("1021", market).put("1019", "").put("1036", "").put("2315", "3"));
    }

    @Test
    public void aDeclarationIsListedAndCancelled() throws Exception {
        BehaviorDeclare form = open(R.string.TradeMenu_GgtTrade, R.string.SH_AND_HK_BEHAVIOR_DECLARE, BehaviorDeclare.class);
        assertTrue(choose(form, R.id.behavior_code, "00005", R.id.behavior_codeName, "汇丰控股", R.id.behavior_search,
                BehaviorInfo.class, R.id.behaviorInfo_framelayout, 1).contains("收取现金"));
        assertEquals("660052", ((EditText) form.findViewById(R.id.behavior_behaviorCode)).getText().toString());
        ((EditText) form.findViewById(R.id.behavior_declareNum)).setText("1500");
        submit(form, R.id.behavior_ok, "公司行为代码:660052");
        QueryResult made = list("12776", "17");
        int last = made.getRowCount() - 1;
        assertEquals("00005 660052 H66 1500 已报", fields(made, last, "1036", "6034", "1738", "6036", "1043"));
        assertEquals(0, list("12776", "21").getRowCount());

        GgtQuiryActivity cancels = open(R.string.TradeMenu_GgtTrade, R.string.SH_AND_HK_BEHAVIOR_CANCEL, GgtQuiryActivity.class);
        TableLayoutGroup table = ((TradeNormalQueryFragment) ((FragmentActivity) cancels).getSupportFragmentManager().getFragments().get(0)).tableLayoutGroup;
        ScreenSteps.waitFor("the declaration", () -> table.getDataModel().size() > 0);
        ScreenSteps.tapRow(table, table.getDataModel().size() - 1);
        ScreenSteps.confirm("申报数量:1500");
        ScreenSteps.waitFor("the cancel", () -> "已撤".equals(list("12776", "17").getString(last, "1043")));
    }

    /** BehaviorInfo's list without a known total (1289 -1) still hands the tapped row's choice to the form. */
    @Test
    public void aChoiceIsTakenWhenTheTotalIsUnknown() throws Exception {
        BehaviorDeclare form = open(R.string.TradeMenu_GgtTrade, R.string.SH_AND_HK_BEHAVIOR_DECLARE, BehaviorDeclare.class);
        Map<String, TradeServerHandlers.Handler> kept = totalUnknown("12816", "12818");
        try {
            assertTrue(choose(form, R.id.behavior_code, "00005", R.id.behavior_codeName, "汇丰控股", R.id.behavior_search,
                    BehaviorInfo.class, R.id.behaviorInfo_framelayout, 1).contains("收取现金"));
            assertEquals("660052", ((EditText) form.findViewById(R.id.behavior_behaviorCode)).getText().toString());
        } finally {
            kept.forEach(StandIns.trade.getHandlers()::register);
        }
    }

    /** VoteInfo's list without a known total (1289 -1) still hands the tapped motion to the form. */
    @Test
    public void aMotionIsTakenWhenTheTotalIsUnknown() throws Exception {
        VoteDeclare form = open(R.string.TradeMenu_SgtTrade, R.string.SH_AND_HK_VOTE_DECLARE, VoteDeclare.class);
        Map<String, TradeServerHandlers.Handler> kept = totalUnknown("12814", "12988");
        try {
            assertTrue(choose(form, R.id.vote_code, "00700", R.id.vote_codeName, "腾讯控股", R.id.vote_search,
                    VoteInfo.class, R.id.voteInfo_framelayout, 2).contains("重选董事"));
            assertEquals("2601 3", ((EditText) form.findViewById(R.id.vote_announceCode)).getText() + " "
                    + ((EditText) form.findViewById(R.id.vote_proposalCode)).getText());
        } finally {
            kept.forEach(StandIns.trade.getHandlers()::register);
        }
    }

    @Test
    public void aVoteIsListedWithItsMotionsTotals() throws Exception {
        VoteDeclare form = open(R.string.TradeMenu_SgtTrade, R.string.SH_AND_HK_VOTE_DECLARE, VoteDeclare.class);
        assertTrue(choose(form, R.id.vote_code, "00700", R.id.vote_codeName, "腾讯控股", R.id.vote_search,
                VoteInfo.class, R.id.voteInfo_framelayout, 2).contains("重选董事"));
        assertEquals("2601 3", ((EditText) form.findViewById(R.id.vote_announceCode)).getText() + " "
                + ((EditText) form.findViewById(R.id.vote_proposalCode)).getText());
        ((EditText) form.findViewById(R.id.vote_conNum)).setText("300");
        ((EditText) form.findViewById(R.id.vote_abstentNum)).setText("200");
        submit(form, R.id.vote_ok, "反对数量:300");
        QueryResult votes = list("12774", "21");
        int last = votes.getRowCount() - 1;
        assertEquals("00700 2601 3 0 300 200", fields(votes, last, "1036", "6021", "6020", "6017", "6018", "6019"));
        QueryResult totals = TradeTestSupport.query(TradeSession.createQuery("12986").put("1021", "21").put("1036", "").put("1026", "1").put("2315", "3"));
        long against = 0;
        for (int i = 0; i <= last; i++) {
            against += "3".equals(votes.getString(i, "6020")) ? Long.parseLong(votes.getString(i, "6018")) : 0;
        }
        for (int i = 0; i < totals.getRowCount(); i++) {
            if ("3".equals(totals.getString(i, "6020"))) {
                assertEquals(String.valueOf(against), totals.getString(i, "6018"));
                return;
            }
        }
        throw new AssertionError("no totals of motion 3");
    }
}
