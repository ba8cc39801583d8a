/*
 * Shows a numbered menu of financial trading actions and opens the matching screen when an entry
 * is tapped. init runs the base setup and then initView, which inflates the layout, attaches the
 * header with this activity as both listener and callback, and fills the list from a string-array
 * resource. The click listener reads the tapped row's text back and strips the number prefix. It
 * then compares the text against the action string resources to pick the target screen and the
 * Bundle extras to pass. The header button tagged 0 closes the activity.
 */
package com.android.dazhihui.ui.delegate.screen.financial;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.ui.delegate.adapter.ChildTextAdapter;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.otc.OtcInstitutionGuoSheng;
import com.android.dazhihui.ui.delegate.screen.otc.OtcInstitutionList;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.R;

public class FinancialMenu extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {

    private DzhHeader header;

    @Override
    public void init(Bundle b) {
        super.init(b);
        initView();
    }

    public void initView() {
        setContentView(R.layout.trade_fundmenu);
        this.header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        this.header.setup(this, this);
        ListView listView = (ListView) this.findViewById(R.id.FundMenu_ListView);
        String[] items = this.getResources().getStringArray(R.array.tradeFinancialMenu);
        // Prefix each menu entry with its 1-based position
        int i;
        // For an array {A, B, C} the list shows 1.A, 2.B, 3.C; the click handler relies on this
        // "." separator to recover the plain name.
        for (i = 0; i < items.length; ++i) {
            items[i] = String.valueOf(i + 1) + "." + items[i];
        }

        listView.setAdapter(new ChildTextAdapter(this, items));
        listView.setOnItemClickListener(new MenuItemClickListener());
    }

    @Override
    public boolean onHeaderButtonClick(View v) {
        // The tag is cast straight to Integer, so each header button reaching here needs an
        // Integer tag; other tags do nothing, and false is returned either way.
        if (((Integer) v.getTag()).intValue() == 0) {
            this.finish();
        }
        return false;
    }

    @Override
    public void configureHeader(Context c, DzhHeader.HeaderConfig cfg) {
        String title = getString(R.string.TradeMenu_Financial);
        cfg.style = 40;
        cfg.title = title;
        cfg.listener = this;
    }

    @Override
    public void setHeader(DzhHeader header) {
        this.header = header;
    }

    @Override
    protected void applyTheme(ScreenState state) {
        super.applyTheme(state);
        // header must already be set by initView or setHeader before a theme is applied here.
        header.refresh();
    }

    /**
     * Dispatches by the displayed label rather than by position, so each label must exactly match
     * one of the action string resources to open anything.
     */
    class MenuItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String title = ((TextView) view.findViewById(R.id.child_tv)).getText().toString();
            // Cuts through the first ".", so "2.X" becomes "X"; a label without a dot stays whole
            // because indexOf gives -1 and substring starts at 0.
            title = title.substring((title.indexOf(".") + 1));
            Bundle b = new Bundle();
            b.putString("name_Mark", title);
            // Both subscription branches send id_Mark 12604 and mark_type 2, differing only in
            // type: 2 here, 1 in the next branch.
            if (title.equals(getResources().getString(R.string.Financial_LCRG))) {//理财认购
                b.putInt("id_Mark", 12604);
                b.putString("name_Mark", getResources().getString(R.string.Financial_LCRG));//理财认购
                b.putInt("mark_type", 2);
                b.putInt("type", 2);
                startScreen(FinancialFragmentActivity.class, b);
            }
            else if (title.equals(getResources().getString(R.string.Financial_LCSG))) {//理财申购
                b.putInt("id_Mark", 12604);
                b.putString("name_Mark", getResources().getString(R.string.Financial_LCSG));//理财申购
                b.putInt("mark_type", 2);
                b.putInt("type", 1);
                startScreen(FinancialFragmentActivity.class, b);
            }
            else if (title.equals(getResources().getString(R.string.Financial_LCCD))) {//理财撤单
                // The query branches from here use mark_type 1 with their own id_Mark; the same
                // numbers appear as category cases in FinancialQueryFragment.
                b.putInt("id_Mark", 12616);
                b.putInt("mark_type", 1);
                startScreen(FinancialFragmentActivity.class, b);
            }
            else if (title.equals(getResources().getString(R.string.Financial_FECX))) {//份额查询
                b.putInt("id_Mark", 12610);
                b.putInt("mark_type", 1);
                startScreen(FinancialFragmentActivity.class, b);
            }
            else if (title.equals(getResources().getString(R.string.Financial_DRWT))) {//当日委托
                b.putInt("id_Mark", 12614);
                b.putInt("mark_type", 1);
                startScreen(FinancialFragmentActivity.class, b);
            }
            else if (title.equals(getResources().getString(R.string.Financial_DRCJ))) {//当日成交
                b.putInt("id_Mark", 12624);
                b.putInt("mark_type", 1);
                startScreen(FinancialFragmentActivity.class, b);
            }
            else if (title.equals(getResources().getString(R.string.Financial_LSWT))) {//历史委托
                b.putInt("id_Mark", 12618);
                b.putInt("mark_type", 1);
                startScreen(FinancialFragmentActivity.class, b);
            }
            else if (title.equals(getResources().getString(R.string.Financial_LSCJ))) {//历史成交
                b.putInt("id_Mark", 12626);
                b.putInt("mark_type", 1);
                startScreen(FinancialFragmentActivity.class, b);
            }
            else if (title.equals(getResources().getString(R.string.Financial_JGD))) {
                b.putInt("id_Mark", 12620);
                b.putInt("mark_type", 1);
                startScreen(FinancialFragmentActivity.class, b);
            }
            else if (title.equals(getResources().getString(R.string.Financial_LCKH))) {//理财开户
                // Here mark_type is stored as a boolean, unlike the int the other branches use.
                b.putBoolean("mark_type", true);
                startScreen(OtcInstitutionGuoSheng.class, b);
            }
            else if (title.equals(getResources().getString(R.string.Financial_LCFXCP))) {//理财风险测评
                // This entry opens its screen without the prepared Bundle.
                startScreen(OtcInstitutionList.class);
            }
            else if (title.equals(getResources().getString(R.string.Financial_FXCPCX))) {
            }
        }
    }
}
