/*
 * Seeds two subscriptions by sending 12508 queries directly, then opens the priority page with a
 * hand-built intent carrying the name, the id and mark_type 2. The first submit, with the spinners
 * untouched and so equal, is refused. After row 1's spinner moves, the second submit is confirmed,
 * and a direct 12926 query reads the saved values back.
 */
package com.android.dazhihui.ui.delegate.screen.newstock;

import static com.android.dazhihui.ui.delegate.screen.ScreenSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.TradeTestSupport;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.ScreenSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * 新股申购 → 其他 → 申购优先级设置 (NewStockFragmentActivity, 18406 / mark_type 2): the share subscriptions (12926),
 * equal priorities refused by the screen; the second set to 2 and submitted (18406) is kept, as 12926 then lists.
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class NewStockPrioritySettingJobTest {

    @Test
    public void savesThePriorities() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        // 732001 x 1000 and 002999 x 500 are created outside the screens, so the list must show
        // exactly two rows.
        TradeTestSupport.query(TradeSession.createQuery("12508").put("1036", "732001").put("1040", "1000"));
        TradeTestSupport.query(TradeSession.createQuery("12508").put("1036", "002999").put("1040", "500"));
        Intent item = new Intent(RuntimeEnvironment.getApplication(), NewStockFragmentActivity.class)
                .putExtra("name_Mark", "申购优先级设置").putExtra("id_Mark", 18406).putExtra("mark_type", 2);
        final NewStockFragmentActivity screen = Robolectric.buildActivity(NewStockFragmentActivity.class, item).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.priorityListView);
        waitFor("subscriptions", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

        // Both spinners still hold the same value here, which the screen refuses before sending
        // anything.
        ScreenSteps.tap(screen.findViewById(R.id.prioritySubmitButton));
        assertEquals("优先级数字设置相同，请设置不同的数字", ScreenSteps.dialogText(ScreenSteps.awaitDialog(screen)));
        ScreenSteps.confirm(ScreenSteps.dialog(screen));
        ((Spinner) ScreenSteps.row(list, 1).findViewById(R.id.prioritySpinner)).setSelection(2);
        ScreenSteps.tap(screen.findViewById(R.id.prioritySubmitButton));
        ScreenSteps.confirm(ScreenSteps.awaitDialog(screen));
        // dialogText(screen, "成功") selects the dialog whose text contains 成功 and returns its full
        // text.
        assertEquals("申购优先级设置成功", ScreenSteps.dialogText(screen, "成功"));
        QueryResult saved = TradeTestSupport.query(TradeSession.createQuery("12926"));
        // Row 1 is 002999, the second seeded code, so the list keeps the order of seeding.
        assertEquals("002999", saved.getString(1, "1036"));
        assertEquals("2", saved.getString(1, "3204"));
    }
}
