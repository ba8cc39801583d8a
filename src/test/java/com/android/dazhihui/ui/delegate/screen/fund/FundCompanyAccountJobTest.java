/*
 * Opens a fund-company account starting from the open-end fund menu, passing through TipActivity
 * and the company list to FundOpenForm. It expects a success dialog, after which the form
 * finishes. The same menu's account query must then list two accounts, and each row must carry
 * "已开户". Every step reaches the next screen through ScreenSteps.next on the activity that started
 * it.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.TradeTestSupport;
import com.android.dazhihui.ui.delegate.screen.ScreenSteps;
import com.android.dazhihui.ui.screen.stock.TipActivity;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * 基金开户 of the open-end fund menu (FundMenu → TipActivity → FundCompanyTable, 12898): a company of the list
 * opens its account in FundOpenForm (11928); 基金账户查询 (12898) then lists it as opened.
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class FundCompanyAccountJobTest {

    @Test
    public void openedCompanyAccountIsListed() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        FundMenu menu = Robolectric.buildActivity(FundMenu.class).setup().get();
        ListView list = (ListView) menu.findViewById(R.id.FundMenu_ListView);
        ScreenSteps.clickItem(list, menu.getString(R.string.HZ_JJKH));
        TipActivity tip = ScreenSteps.next(menu, TipActivity.class);
        // The tip page is passed by pressing the view with text "去开户" inside its content.
        ScreenSteps.press(tip.findViewById(android.R.id.content), "去开户");

        FundCompanyTable companies = ScreenSteps.next(tip, FundCompanyTable.class);
        final ListView rows = (ListView) companies.findViewById(R.id.RegionTable_ListView);
        // The company list fills asynchronously; exactly two companies are expected.
        ScreenSteps.waitFor("the companies", () -> rows.getAdapter().getCount() == 2);
        ScreenSteps.clickItem(rows, "示例理财公司");
        FundOpenForm form = ScreenSteps.next(companies, FundOpenForm.class);
        View page = form.findViewById(android.R.id.content);
        // Pressing "开户" sends the open request, and the success dialog must name the chosen
        // company.
        ScreenSteps.press(page, "开户");
        ScreenSteps.confirm("示例理财公司基金账户开户成功");
        // A successful open closes the form.
        assertTrue(form.isFinishing());

        // The same menu instance is reused, so its list still points at the menu's entries.
        ScreenSteps.clickItem(list, menu.getString(R.string.HZ_JJZHCX));
        FundFragmentActivity accounts = ScreenSteps.next(menu, FundFragmentActivity.class);
        final TableLayoutGroup table = (TableLayoutGroup) accounts.findViewById(R.id.tableLayout);
        // Two account rows are expected, and every row must contain "已开户" somewhere in its values.
        ScreenSteps.waitFor("the accounts", () -> table.getDataModel().size() == 2);
        for (TableLayoutGroup.TableRow2 row : table.getDataModel()) {
            assertTrue(Arrays.asList(row.values).contains("已开户"));
        }
    }
}
