package com.android.dazhihui.ui.delegate.screen.vote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.ui.delegate.TradeTestSupport;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** 网络投票 (VoteCodeChoiceNew 12882 -> VoteMainScreen 12882/18412 -> VoteResultScreen 12886). */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class VoteJobTest {

    @Test
    public void codeChoiceVoteResult() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        QueryResult codes = TradeTestSupport.query(TradeSession.createQuery("12882").put("6075", "M0001").put("6077", 0)
                .put("1026", "1").put("2315", "0"));
        assertTrue(codes.getRowCount() > 0);
        String code = codes.getString(0, "1036");
        QueryResult items = TradeTestSupport.query(TradeSession.createQuery("12882").put("6075", "M0001").put("6077", 2)
                .put("1026", "1").put("2315", "0").put("1036", code));
        assertTrue(items.getMessage(), items.isSuccess());
        // the ballot of VoteMainScreen.submitVotes: one chosen item in the raw 21000.. record
        String ballot = "21000=1\u0001" + "21002=0\u00011021=" + TradeSession.accounts[0][0] + "\u00011019=" + TradeSession.accounts[0][1]
                + "\u00016075=M0001\u00016076=1.00\u00016077=2\u00011026=1\u00011040=\u00011036=" + code + "\u00011800=1.00\u000121003=0\u0001"
                + "21001=1\u0001";
        QueryResult vote = TradeTestSupport.query(TradeSession.createQuery("18412").setContent(ballot));
        assertTrue(vote.getMessage(), vote.isSuccess());
        QueryResult result = TradeTestSupport.query(TradeSession.createQuery("12886").put("1206", 0).put("1277", ""));
        assertEquals(vote.getString(0, "1042"), result.getString(0, "1042"));
        assertEquals("已报", result.getString(0, "1043"));
    }
}
