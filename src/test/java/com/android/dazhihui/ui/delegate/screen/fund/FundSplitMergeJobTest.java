package com.android.dazhihui.ui.delegate.screen.fund;

import static com.android.dazhihui.ui.delegate.screen.ScreenSteps.clickItem;
import static com.android.dazhihui.ui.delegate.screen.ScreenSteps.confirm;
import static com.android.dazhihui.ui.delegate.screen.ScreenSteps.promptText;
import static com.android.dazhihui.ui.delegate.screen.ScreenSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.TradeTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

/**
 * 基金分拆 / 基金合并 from the LOF fund menu (FundMS, 1026 70 / 71): the typed fund is looked up (11102) with
 * the shares that can be split or merged (11110); the order (11116) moves shares between the parent fund
 * and its A/B shares, which the next look-up shows.
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class FundSplitMergeJobTest {

    /** Opens the menu item on FundMS, types the parent fund and waits for its available shares. */
    private static FundMS open(LOFFundMenu menu, int item) throws Exception {
        clickItem((ListView) menu.findViewById(R.id.FundMenu_ListView), menu.getString(item));
        FundMS form = Robolectric.buildActivity(FundMS.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        ((EditText) form.findViewById(R.id.if_tx2)).setText("160901");
        final EditText available = (EditText) form.findViewById(R.id.if_tx4);
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return available.getText().length() > 0;
            }
        }));
        return form;
    }

    private static void order(FundMS form, String shares) throws Exception {
        ((EditText) form.findViewById(R.id.if_tx5)).setText(shares);
        form.findViewById(R.id.if_btn).performClick();
        confirm();
        assertTrue(promptText(), promptText().startsWith("委托请求提交成功"));
        confirm();
    }

    @Test
    public void splitThenMerge() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        LOFFundMenu menu = Robolectric.buildActivity(LOFFundMenu.class).setup().get();
        FundMS split = open(menu, R.string.LOFFundMenu_JJFC);
        assertEquals("示例分级", ((EditText) split.findViewById(R.id.if_tx3)).getText().toString());
        assertEquals("10000", ((EditText) split.findViewById(R.id.if_tx4)).getText().toString());
        order(split, "4000");
        FundMS merge = open(menu, R.string.LOFFundMenu_JJHB);
        assertEquals("4000", ((EditText) merge.findViewById(R.id.if_tx4)).getText().toString());
        order(merge, "1000");
        assertEquals("7000", ((EditText) open(menu, R.string.LOFFundMenu_JJFC).findViewById(R.id.if_tx4)).getText().toString());
    }
}
