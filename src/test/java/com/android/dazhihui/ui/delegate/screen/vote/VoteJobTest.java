/*
 * Walks the online-vote flow on the stub trade server. VoteMenu opens the meeting list, the one
 * meeting leads to its single stock code, and that code's ballot is answered with the all-items
 * agree button. Robolectric does not launch started activities, so each screen is built by hand
 * from the Intent the previous one started. ScreenSteps.waitFor polls until the asynchronous
 * answers fill each list. The recorded vote requests are then checked, and the results screen
 * reached from the same menu must list the ballot.
 */
package com.android.dazhihui.ui.delegate.screen.vote;

import static com.android.dazhihui.ui.delegate.screen.ScreenSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.TradeTestSupport;
import com.android.dazhihui.ui.delegate.screen.trade.TradeQueryActivity;
import com.android.dazhihui.ui.delegate.screen.trade.TradeQueryFragment;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.TradeB;
import stubs.TradeServerState;

/** 网络投票 (VoteMenu -> meeting -> VoteCodeChoiceNew -> VoteMainScreen 12882/18412 -> results 12886): agree to every item, the stand-in keeps the ballot, the results list it. */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class VoteJobTest {

    @Test
    public void voteAllAgreeThenResultsShowIt() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        VoteMenu menu = Robolectric.buildActivity(VoteMenu.class).setup().get();
        menu.findViewById(R.id.img_vote).performClick();
        // The Intent the menu started is taken from its shadow and used to build the meeting
        // screen.
        Activity meetings = Robolectric.buildActivity(VoteShareholderMeetingChioceScreen.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        // The meeting list has no id used here, so it is reached by position: the second child of
        // the root layout under the content frame.
        final ListView meetingList = (ListView) ((ViewGroup) ((ViewGroup) meetings.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        assertTrue(waitFor(() -> meetingList.getAdapter() != null && meetingList.getAdapter().getCount() == 1));
        shadowOf(meetingList).performItemClick(0);
        Intent toCodes = shadowOf(meetings).getNextStartedActivity();
        assertEquals("M0001", toCodes.getStringExtra("num"));

        VoteCodeChoiceNew codes = Robolectric.buildActivity(VoteCodeChoiceNew.class, toCodes).setup().get();
        final ListView codeList = (ListView) codes.findViewById(R.id.listview);
        assertTrue(waitFor(() -> codeList.getAdapter() != null && codeList.getAdapter().getCount() == 1));
        // The code list's adapter items are the plain code strings, so its single item must equal
        // 600000.
        assertEquals("600000", codeList.getAdapter().getItem(0));
        shadowOf(codeList).performItemClick(0);

        VoteMainScreen ballot = Robolectric.buildActivity(VoteMainScreen.class, shadowOf(codes).getNextStartedActivity()).setup().get();
        final ListView items = (ListView) ballot.findViewById(R.id.view_ljya_no).findViewById(R.id.listview);
        // Two motions are expected on the ballot, and the two recorded votes below match them one
        // to one.
        assertTrue(waitFor(() -> items.getAdapter() != null && items.getAdapter().getCount() == 2));
        // the page's own buttons: 同意 in its all-items row (ll_top) and its submit
        View page = ((ViewGroup) ballot.findViewById(R.id.view_ljya_no)).getChildAt(0);
        page.findViewById(R.id.ll_top).findViewById(R.id.btn_agree).performClick();
        page.findViewById(R.id.btn_submit).performClick();
        // Idling the main looper lets the submit show its confirm dialog before ShadowDialog is
        // asked for it.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        final String account = TradeServerState.DEMO_ACCOUNT;
        // Waits for both vote requests. The first carries 6076 = 1.00 and the second 2.00, so they
        // are sent in list order, each with 1026 set to 1 and the meeting number under 6075.
        assertTrue(waitFor(() -> TradeB.recorded(account, "vote").size() == 2));
        List<Map<String, String>> votes = TradeB.recorded(account, "vote");
        assertEquals("1.00", votes.get(0).get("6076"));
        assertEquals("2.00", votes.get(1).get("6076"));
        assertEquals("1", votes.get(0).get("1026"));
        assertEquals("1", votes.get(1).get("1026"));
        assertEquals("M0001", votes.get(0).get("6075"));

        menu.findViewById(R.id.img_vote_query).performClick();
        Intent toResults = shadowOf(menu).getNextStartedActivity();
        // The query item opens the generic trade query screen, and id_Mark 12886 tells it which
        // query to run.
        assertEquals(12886, toResults.getIntExtra("id_Mark", -1));
        TradeQueryActivity results = Robolectric.buildActivity(TradeQueryActivity.class, toResults).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TradeQueryFragment query = null;
        // Picks the TradeQueryFragment out of the activity's fragments; if several match, the last
        // one is kept.
        for (Object f : results.getSupportFragmentManager().getFragments()) {
            if (f instanceof TradeQueryFragment) {
                query = (TradeQueryFragment) f;
            }
        }
        final TableLayoutGroup table = query.tableLayoutGroup;
        // Polls until the asynchronous query answer has put two rows into the table's data model.
        assertTrue(waitFor(() -> table.getDataModel().size() == 2));
        assertEquals("600000", table.getDataModel().get(0).code);
        // 12887's columns: the stock's name, the motion and the vote
        List<String> row = Arrays.asList(table.getDataModel().get(1).values);
        assertTrue(row.toString(), row.containsAll(Arrays.asList("浦发银行", "关于2025年度报告的议案", "同意")));
    }
}
