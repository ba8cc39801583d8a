/*
 * Opens the fund agreement book with the extras AppropriatenessFlow passes. The product's
 * agreement is unsigned, so the book goes straight to the single-agreement page. There the box is
 * ticked and 确定 tapped, and the prompt must report success. A direct query for signed agreements
 * must then return the product's code.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import static com.android.dazhihui.ui.delegate.screen.ScreenSteps.promptText;
import static com.android.dazhihui.ui.delegate.screen.ScreenSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.ScreenSteps;
import com.android.dazhihui.ui.delegate.TradeTestSupport;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

/**
 * 资金承诺 / the book of fund agreements, opened as AppropriatenessFlow's step 23 opens it (str1026 "6", the
 * product code): the fund's unsigned agreement (12382, 1863 "1") leads straight to its single-agreement
 * page, whose 确定 with the box ticked signs it (12386); the fund then lists among the signed (1863 "2").
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class FundsCommitmentJobTest {

    @Test
    public void unsignedAgreementOfTheProductIsSigned() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        // str1026 "6" and the product code 000001 under approriateness_code_mark select the
        // product's agreements.
        Intent open = new Intent().setClass(org.robolectric.RuntimeEnvironment.getApplication(), FundsCommitment.class)
                .putExtra("str1026", "6").putExtra("title", "").putExtra("approriateness_code_mark", "000001");
        final FundsCommitment book = Robolectric.buildActivity(FundsCommitment.class, open).setup().get();
        // One-element array so the anonymous Callable can keep the intent it polls;
        // getNextStartedActivity removes it from the queue.
        final Intent[] next = new Intent[1];
        // The book starts the detail page only after its query is answered, so the intent is
        // polled until one appears.
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(book).getNextStartedActivity();
                return next[0] != null;
            }
        }));
        assertEquals(FundsSingleCommitmentDetail.class.getName(), next[0].getComponent().getClassName());
        FundsSingleCommitmentDetail detail = Robolectric.buildActivity(FundsSingleCommitmentDetail.class, next[0]).setup().get();
        // The box must be ticked before 确定 for the signing to go through.
        ScreenSteps.tap(detail.findViewById(R.id.checkbox));
        ScreenSteps.tap(detail.findViewById(R.id.btn_confirm));
        assertEquals("协议签署成功", promptText());
        // Asks with 1863 "2" for the signed agreements of 000001; the first row's 1090 must be
        // that code.
        QueryResult signed = TradeTestSupport.query(TradeSession.createQuery("12382").put("1863", "2").put("6002", "000001"));
        assertEquals("000001", signed.getString(0, "1090"));
    }
}
