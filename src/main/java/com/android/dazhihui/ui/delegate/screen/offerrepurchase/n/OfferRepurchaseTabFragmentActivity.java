/*
 * Parent screen for the query pages under the offer-repurchase query menu. initPageTitles sets the
 * page titles once: WTCX loads the entrust-query title array, CJCX loads the deal-query array, and
 * any other menu name becomes a single page. createFragment turns the title at currentIndex into
 * an OfferRepurchaseQueryFragment with a category and that title as "name_Mark".
 */
package com.android.dazhihui.ui.delegate.screen.offerrepurchase.n;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.model.screen.TradeBaseNewFragmentActivity;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.R;

/**
 * 报价回购-查询_下的--当日委托，当日成交，历史委托，历史成交选项 父Activity
 *
 */
public class OfferRepurchaseTabFragmentActivity extends TradeBaseNewFragmentActivity {

    @Override
    protected void initPageTitles() {
        // The null check means the titles are chosen only on the first call.
        if (pageTitles == null) {
            // 检测是否是查询下的选项，如果是则用自带跳转列表
            if (menuName.equals(resources.getString(R.string.OfferRepurchaseMenu_WTCX))) {
                pageTitles = resources.getStringArray(R.array.OfferRepurchaseEntrustQueryMenu);
            } else if (menuName.equals(resources.getString(R.string.OfferRepurchaseMenu_CJCX))) {
                pageTitles = resources.getStringArray(R.array.OfferRepurchaseDealQueryMenu);
            } else {// 如果不是则用默认的一页
                pageTitles = new String[]{menuName};
            }
        }
    }

    @Override
    public BaseFragment createFragment(int position) {
        // Titles other than the four matched below leave this null.
        BaseFragment fragment = null;
        if (pageTitles != null && pageTitles.length != 0) {
            // Matching uses the title at currentIndex.
            if (pageTitles[this.currentIndex].equals(resources.getString(R.string.OfferRepurchaseMenu_DRWT))) {// 当日委托
                fragment = new OfferRepurchaseQueryFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("category", 12284);
                bundle.putString("name_Mark", pageTitles[this.currentIndex]);
                fragment.setArguments(bundle);
            } else if (pageTitles[this.currentIndex].equals(resources.getString(R.string.OfferRepurchaseMenu_LSWT))) {// 历史委托
                fragment = new OfferRepurchaseQueryFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("category", 12340);
                bundle.putString("name_Mark", pageTitles[this.currentIndex]);
                fragment.setArguments(bundle);
            } else if (pageTitles[this.currentIndex].equals(resources.getString(R.string.OfferRepurchaseMenu_DRCJ))) {// 当日成交
                fragment = new OfferRepurchaseQueryFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("category", 12290);
                bundle.putString("name_Mark", pageTitles[this.currentIndex]);
                fragment.setArguments(bundle);
            } else if (pageTitles[this.currentIndex].equals(resources.getString(R.string.OfferRepurchaseMenu_LSCJ))) {// 历史成交
                fragment = new OfferRepurchaseQueryFragment();
                Bundle bundle = new Bundle();
                // DRCJ and LSCJ share category 12290. The fragment tells them apart by the
                // "name_Mark" title, using mode 3 with today's date range for DRCJ and mode 1 with
                // offsets -6..0 for LSCJ.
                bundle.putInt("category", 12290);
                bundle.putString("name_Mark", pageTitles[this.currentIndex]);
                fragment.setArguments(bundle);
            }
        }
        return fragment;
    }

}
