/*
 * Hosts a tabbed market screen in which the header's tabs pick which child fragment is shown in
 * fragmentContent. Each child lives in the child fragment manager under a tag built from its tab
 * index. onActivityCreated wires the header and adds tab 0, and onCheckedChanged then creates,
 * shows or hides children and starts or stops their requests. restartRequests, stopRequests and
 * setCurrentScreen forward to the visible child. onIndexSet and onDataChanged record selections
 * that arrive before a child can take them, and the pending fields carry them to it later.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.screen.stock.market.MarketThreeBanFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketXinSanBanFragment;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.R;

import java.util.Arrays;

public class MarketMainFragment extends BaseFragment implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback, DzhHeader.OnCheckedChangeListener
{

    /**
     * Array position is the tab index that the header reports and that createTabFragment and
     * tabTag receive.
     */
    private static final String[] tabNames = {"\u80a1\u7968", "\u65b0\u4e09\u677f"};

    private DzhHeader dzhHeader;

    /**
     * Value e from onDataChanged waiting for its tab. It is delivered once and reset, and -1 means
     * nothing is pending.
     */
    private int mPendingTab = -1;
    FragmentManager fragmentManager = null;
    /**
     * Set by onIndexSet while fragmentManager is still null, then consumed in onActivityCreated as
     * arguments for the first stock tab.
     */
    private boolean mPendingTagSwitch;
    private int mPendingTagType = -1;

    /**
     * Index of the last checked tab. onDataChanged also sets it ahead of the header switch, so the
     * pending value targets that tab.
     */
    private int mCurrentTab;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        // Clones the inflater with the MarketPageIndicator theme so the inflated views take that
        // style.
        LayoutInflater newinflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.MarketPageIndicator));
        View v = newinflater.inflate(R.layout.market_main_layout, container, false);

        dzhHeader = (DzhHeader) v.findViewById(R.id.main_header);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The retained instance keeps the pending fields and mCurrentTab when the activity is
        // recreated.
        setRetainInstance(true);
        dzhHeader.setupTabs(getActivity(), this, Arrays.asList(tabNames));
        dzhHeader.setOnCheckedChangeListener(this);
        fragmentManager = getChildFragmentManager();
        // If tab 0's child already exists, for example restored by the manager, returning here
        // avoids adding it twice and leaves any pending tag switch unapplied.
        if (fragmentManager.findFragmentByTag(tabTag(0)) != null)
        {
            return;
        }
        Fragment fragment = createTabFragment(0);
        // Tab 0 is always a MarketStockFragment, so the pending switch reaches it as the plateOrHS
        // arguments.
        if (mPendingTagSwitch)
        {
            if (fragment instanceof MarketStockFragment)
            {
                mPendingTagSwitch = false;
                Bundle bundle = new Bundle();
                bundle.putBoolean("plateOrHS", true);
                bundle.putInt("plateOrHSType", mPendingTagType);
                fragment.setArguments(bundle);
                mPendingTagType = -1;
            }
        }
        fragmentManager.beginTransaction().add(R.id.fragmentContent, fragment, tabTag(0)).commit();
    }

    @Override
    public void restartRequests()
    {
        super.restartRequests();
        if (dzhHeader != null)
        {
            dzhHeader.refresh();
            // Uses the header's position rather than mCurrentTab, and assumes every child is a
            // BaseFragment.
            Fragment fragment = fragmentManager.findFragmentByTag(tabTag(dzhHeader.getCurrentPostion()));
            if (fragment != null)
            {
                ((BaseFragment) fragment).restartRequests();
            }
        }
    }

    @Override
    public void stopRequests()
    {
        super.stopRequests();

        if (dzhHeader != null)
        {
            int curTab = dzhHeader.getCurrentPostion();
            Fragment fragment = fragmentManager.findFragmentByTag(tabTag(curTab));
            if (fragment != null)
            {
                ((BaseFragment) fragment).stopRequests();
            }
        }
    }

    @Override
    public void setCurrentScreen(ScreenState c)
    {
        if (dzhHeader != null)
        {
            dzhHeader.refresh();
            // Unlike the request methods, this uses mCurrentTab and forwards only to a child that
            // is already added.
            Fragment fragment = fragmentManager.findFragmentByTag(tabTag(mCurrentTab));
            if (fragment != null)
            {
                if (fragment instanceof BaseFragment && fragment.isAdded())
                    ((BaseFragment) fragment).setCurrentScreen(c);
            }
        }
    }


    private Fragment createTabFragment(int tabType)
    {
        Fragment result = null;
        // Any index other than 0 or 1 yields null.
        switch (tabType)
        {
            case 0:
                result = new MarketStockFragment();
                break;
            case 1:
                // 新三板
                boolean b = AppConfig.isSupportThreeMarketStock20200107();
                // The flag is read on each creation, so the variant is fixed when the tab is first
                // opened.
                if (b)
				{
					result = new MarketXinSanBanFragment();
				}
				else
				{
					result = new MarketThreeBanFragment();
				}

                break;

            default:
                break;
        }
        return result;
    }

    private String tabTag(int tabType)
    {
        // For example, tabTag(1) gives "dzh:Tab:1".
        return "dzh:Tab:" + tabType;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, int index, boolean isChecked)
    {
        // An existing child is shown and restarted when checked, or hidden and stopped when
        // unchecked. A missing child is created only when checked.
        Fragment fragment = fragmentManager.findFragmentByTag(tabTag(index));
        if (fragment != null)
        {
            if (isChecked)
            {
                fragmentManager.beginTransaction().show(fragment).commit();
                if (fragment instanceof BaseFragment)
                {
                    ((BaseFragment) fragment).restartRequests();
                    // The pending value goes only to the tab that onDataChanged targeted. For
                    // example, onDataChanged(1, 3) sets mCurrentTab 1 and mPendingTab 3, and
                    // checking tab 1 then calls the child's onDataChanged(3, 0) and resets
                    // mPendingTab to -1.
                    if (mCurrentTab == index)
                    {
                        if (mPendingTab != -1)
                        {
                            ((BaseFragment) fragment).onDataChanged(mPendingTab, 0);
                            mPendingTab = -1;
                        }
                    }
                }
                mCurrentTab = index;
            }
            else
            {
                fragmentManager.beginTransaction().hide(fragment).commit();
                if (fragment instanceof BaseFragment)
                {
                    ((BaseFragment) fragment).stopRequests();
                }
            }
        }
        else
        {
            if (isChecked)
            {
                fragment = createTabFragment(index);
                fragmentManager.beginTransaction().add(R.id.fragmentContent, fragment, tabTag(index)).commit();
                // A newly created child receives the pending value in the same way, right after
                // its add transaction is committed.
                if (mCurrentTab == index)
                {
                    if (mPendingTab != -1)
                    {
                        ((BaseFragment) fragment).onDataChanged(mPendingTab, 0);
                        mPendingTab = -1;
                    }
                }
                mCurrentTab = index;
            }
        }
    }

    @Override
    public void onIndexSet(int index)
    {

        // Before the child fragment manager exists, each of these five values maps to a tag type
        // from 0 to 4. For example, 2455 stores 1 and 2452 stores 4.
        if ((index == 2455) || (index == 2456)
                || (index == 2454) || (index == 2453)
                || (index == 2452))
        {
            // Remembered until the child fragment manager exists
            if (fragmentManager == null)
            {
                if (index == 2455)
                {
                    mPendingTagType = 1;
                }
                else if (index == 2456)
                {
                    mPendingTagType = 0;
                }
                else if (index == 2454)
                {
                    mPendingTagType = 2;
                }
                else if (index == 2453)
                {
                    mPendingTagType = 3;
                }
                else if (index == 2452)
                {
                    mPendingTagType = 4;
                }
                mPendingTagSwitch = true;
            }
        }

        // Once the manager exists, every index, listed or not, goes straight to tab 0's child if
        // it has been created.
        if (fragmentManager != null)
        {
            Fragment fragment = fragmentManager.findFragmentByTag(tabTag(0));
            if (fragment != null)
            {
                ((BaseFragment) fragment).onIndexSet(index);
            }
        }
    }

    @Override
    public void onDataChanged(int index, int e)
    {
        // A -1 in either argument ignores the call and keeps any earlier pending value.
        if (index == -1 || e == -1)
        {
            return;
        }
        // Stored so onCheckedChanged can pass e to the matching tab after it is shown.
        mCurrentTab = index;
        mPendingTab = e;

        if (dzhHeader != null)
        {
            // Without a header, the stored values wait until a tab is checked later.
            dzhHeader.checkTab(index, e);
        }
    }

    @Override
    public void configureHeader(Context ctx, DzhHeader.HeaderConfig config)
    {
        config.style = 8228;
        config.rightIcon = ctx.getResources().getDrawable(R.drawable.icon_search);
        config.title = getResources().getString(R.string.hangqing_page);
        // Registering this fragment routes header button clicks to onHeaderButtonClick.
        config.listener = this;
    }

    @Override
    public void setHeader(DzhHeader header)
    {
        // A header supplied by the host replaces the inflated one, and all later forwarding uses
        // whichever was set last.
        this.dzhHeader = header;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onHeaderButtonClick(View v)
    {
        // The view tag must be an Integer. Tag 0 asks the hosting MainScreen to select its tab 0,
        // and tag 3 opens stock search. Other tags do nothing, but the click is still reported as
        // handled.
        int action = (Integer) v.getTag();
        switch (action)
        {
            case 0:
                ((MainScreen) getActivity()).selectTab(0);
                break;
            case 3:
                startActivity(new Intent(getActivity(), SearchStockScreen.class));
                break;
        }
        return true;
    }
}
