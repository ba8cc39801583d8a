/*
 * Exercises the fund auto-investment add form and its list adapter. The first test fills the form
 * and presses add, then works through the dialog chain (read the product summary, tick its box,
 * pass the appropriateness check). It checks the result prompt and the stored amount through a
 * 12086 request. The second test checks that confirming the date picker without scrolling writes
 * today's date. The third test builds the adapter directly and checks that one fund with two child
 * entries shows a single content child.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import static com.android.dazhihui.ui.delegate.screen.ScreenSteps.confirm;
import static com.android.dazhihui.ui.delegate.screen.ScreenSteps.prompt;
import static com.android.dazhihui.ui.delegate.screen.ScreenSteps.promptText;
import static com.android.dazhihui.ui.delegate.screen.ScreenSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.adapter.FundAutoInvestmentAdapter;
import com.android.dazhihui.ui.delegate.domain.FundModel;
import com.android.dazhihui.ui.delegate.TradeTestSupport;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.ScreenSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.Callable;

/**
 * 基金定投's add form (FundAddInvestmentActivity, opened from the plan tab of FundAutoInvestmentMain): it
 * looks the fund up (11916), checks the fund-company account (11924), has the product summary read, passes
 * the appropriateness check (22012) and adds the plan (12082), which the plan history then lists (12086).
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class FundAutoInvestmentJobTest {

    @Test
    public void planAdded() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        // the plan tab's bottom bar starts the form this way (FundAutoInvestmentFragment.BottomClickListener);
        // the tab itself cannot be shown, its list and close requests being blank in the tree
        Intent open = new Intent().setClass(RuntimeEnvironment.getApplication(), FundAddInvestmentActivity.class);
        // The form is built directly from an explicit intent rather than through its tab.
        FundAddInvestmentActivity form = Robolectric.buildActivity(FundAddInvestmentActivity.class, open).setup().get();
        ((EditText) form.findViewById(R.id.et_fundCode)).setText("000001");
        final TextView name = (TextView) form.findViewById(R.id.tv_fundName);
        // waitFor returns whether the condition ever held, and the name text fills only after the
        // 11916 lookup answers.
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return name.getText().length() > 0;
            }
        }));
        ScreenSteps.tap(form.findViewById(R.id.tv_singleDay));
        ((TextView) form.findViewById(R.id.tv_startDate)).setText("2027-01-04");
        ((TextView) form.findViewById(R.id.tv_endDate)).setText("2027-12-31");
        ((EditText) form.findViewById(R.id.et_input)).setText("500");
        // The dates are typed straight into the text views, which skips the picker; the add press
        // then starts the dialog chain.
        ScreenSteps.tap(form.findViewById(R.id.btn_add));
        // This accepts the first dialog raised by the add press.
        confirm();
        // the fund's product summary must be opened and read before its box can be ticked
        Dialog summary = prompt();
        // The first child of the protocol row opens the summary text, and the confirm after it
        // closes that text again.
        ScreenSteps.tap(((ViewGroup) summary.findViewById(R.id.llProtocol)).getChildAt(0));
        confirm();
        ScreenSteps.tap(summary.findViewById(R.id.ivCheck));
        ScreenSteps.tap(summary.findViewById(R.id.confirm));
        confirm(); // the appropriateness check (22012) finds the fund matches
        // The final prompt must carry the new plan's order number D1.
        assertEquals("新增定投成功，委托编号D1", promptText());
        QueryResult plans = TradeTestSupport.query(TradeSession.createQuery("12086"));
        // The first plan row's 1093 field must hold the amount typed, 500.
        assertEquals("500", plans.getString(0, "1093"));
    }

    @Test
    public void startDateTakenWithoutScrolling() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        Intent open = new Intent().setClass(RuntimeEnvironment.getApplication(), FundAddInvestmentActivity.class);
        FundAddInvestmentActivity form = Robolectric.buildActivity(FundAddInvestmentActivity.class, open).setup().get();
        ScreenSteps.tap(form.findViewById(R.id.img_startDate));
        // The picker is shown as a popup, so the latest popup window from the application shadow
        // is taken.
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ScreenSteps.tap(picker.getContentView().findViewById(R.id.btnOK));
        // Idling 600 ms of looper time lets delayed work after the OK tap write the date.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Calendar today = Calendar.getInstance();
        // The text has no zero padding and Calendar months start at 0; a 5th of March gives month
        // 2 plus 1, so the text ends "-3-5".
        assertEquals(today.get(Calendar.YEAR) + "-" + (today.get(Calendar.MONTH) + 1) + "-"
                + today.get(Calendar.DAY_OF_MONTH), ((TextView) form.findViewById(R.id.tv_startDate)).getText().toString());
    }

    @Test
    public void collapsedPlanWithTwoEntriesListed() {
        // A bare Activity is enough here, since only the adapter's row inflation needs a context.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FundModel fund = new FundModel();
        fund.setFundName("华夏成长");
        fund.setFundCode("000001");
        // Two child entries are set so the check covers a row that holds more than one item.
        fund.setChild(new String[]{"金额 500", "扣款日 4"});
        ArrayList<FundModel> funds = new ArrayList<FundModel>();
        funds.add(fund);
        FundAutoInvestmentAdapter adapter = new FundAutoInvestmentAdapter();
        adapter.setData(funds, activity);
        View row = adapter.getView(0, null, new LinearLayout(activity));
        // The content container must hold one child even though the fund carries two entries.
        assertEquals(1, ((LinearLayout) row.findViewById(R.id.linear_content)).getChildCount());
    }
}
