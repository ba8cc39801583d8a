/*
 * Hosts one SelfStockMoneyParentFragment per mode (1002, 1003, 1004) in R.id.frame and switches
 * between them when the tab indicator reports a mode. The first mode comes from the "mode" intent
 * extra, with 1004 as the default. Each mode's fragment is created and tagged the first time it is
 * selected; after that it is only hidden and shown, with stopRequests and restartRequests called
 * so that only the visible one keeps requesting. Mode 1001 switches nothing and reloads the
 * fragment of the current mode.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.TabIndicatorLayout;
import com.android.dazhihui.R;

/**
 *
 * 不同类型的资金流向模块的显示
 */

public class SelfStockMoreListScreen extends BaseActivity implements TabIndicatorLayout.ModeChangeListener {

    private TabIndicatorLayout tabIndicator;
    private View rootView;
    /**
     * The mode whose fragment is shown; switchTab uses it to find the old fragment's tag and
     * updates it as its last step.
     */
    private int currentMode;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }
    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.self_stock_money_activity);
        tabIndicator = (TabIndicatorLayout) findViewById(R.id.tab_indicator);
        rootView = findViewById(R.id.root);
        tabIndicator.setOnCheckedChangeListener(this);
        Intent intent = getIntent();
        currentMode = 1004;
        if (intent != null) {
            // When the extra is absent, the mode stays 1004.
            currentMode = intent.getIntExtra("mode", 1004);
        }
        // On first creation currentMode equals the module, so both lookups in switchTab find
        // nothing and the fragment is created and added.
        onModeSelected(currentMode);            // 切换模块
        tabIndicator.selectMode(currentMode);
        applyTheme(screenState);
    }

    @Override
    protected void applyTheme(ScreenState screen) {
        super.applyTheme(screen);
        if(screen != null){
            switch (screen){
                case BLACK:
                    if (tabIndicator != null) {
                        tabIndicator.applyTheme(screen);
                    }
                    break;
                case WHITE:
                    if (tabIndicator != null) {
                        tabIndicator.applyTheme(screen);
                    }
                    break;
            }
        }
    }
    @Override
    public void onModeSelected(int module) {
        switch (module){
            case 1001:
                // Reloads the visible fragment of the current mode without changing currentMode.
                // If that fragment is hidden or missing, nothing happens.
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(tabTag(currentMode));
                if (fragment != null && fragment.isVisible())
                    ((SelfStockMoneyParentFragment) fragment).onInitData();
                break;
            case 1002:
                switchTab(module, true);
                break;
            case 1003:
                switchTab(module, true);
                break;
            case 1004:
                switchTab(module, true);
                break;
        }
    }

    private void switchTab(int module, boolean hideOldF) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment oldFragment = fragmentManager.findFragmentByTag(tabTag(currentMode));
        Fragment newFragment = fragmentManager.findFragmentByTag(tabTag(module));

        // If module equals currentMode and its fragment is visible, the same fragment is hidden
        // and then shown again, so its requests are stopped and then restarted.
        if (oldFragment != null && oldFragment.isVisible()) {
            fragmentManager.beginTransaction().hide(oldFragment)
                    .commitAllowingStateLoss();
            if (oldFragment instanceof BaseFragment) {
                ((BaseFragment) oldFragment).stopRequests();
            }
        }
        if (newFragment != null) {
            // When hideOldF is false, an existing fragment for the module is hidden and stopped
            // instead of shown.
            if (hideOldF) {     // 该方法false未用到
                fragmentManager.beginTransaction().show(newFragment)
                        .commitAllowingStateLoss();
                if (newFragment instanceof BaseFragment) {
                    ((BaseFragment) newFragment).restartRequests();
                }
            } else {
                fragmentManager.beginTransaction().hide(newFragment)
                        .commitAllowingStateLoss();
                if (newFragment instanceof BaseFragment) {
                    ((BaseFragment) newFragment).stopRequests();
                }
            }
        } else {
            // A new fragment is created only when none exists for the module; with hideOldF false,
            // nothing is added.
            if (hideOldF) {
                newFragment = createTabFragment(module);                // 创建新Fragment
                fragmentManager.beginTransaction().add(R.id.frame, newFragment, tabTag(module))
                        .commitAllowingStateLoss();
            }
        }
        // Updated even when no fragment was added, so the next call treats this module as the old
        // one.
        this.currentMode = module;
    }

    /**
     * 获取模块对应的Fragment标签
     *
     * @param module 模块
     * @return Fragment标签
     */
    private String tabTag(int module) {
        // For example, mode 1003 gives "dzh:ZiJinTab2:1003".
        return "dzh:ZiJinTab2:" + module;
    }

    /**
     * All three modes use the same fragment class and differ only by menuType, which is set here
     * before the fragment is added, as the fragment needs. Any other module returns null.
     */
    private BaseFragment createTabFragment(int module){
        BaseFragment fragment = null;
        /*
        * 根据模块加载不同Fragment
        * */
        switch (module) {
            case 1002:
                fragment = new SelfStockMoneyParentFragment();
                ((SelfStockMoneyParentFragment)fragment).setMenuType(module);
                break;
            case 1003:
                fragment = new SelfStockMoneyParentFragment();
                ((SelfStockMoneyParentFragment)fragment).setMenuType(module);
                break;
            case 1004:
                fragment = new SelfStockMoneyParentFragment();
                ((SelfStockMoneyParentFragment)fragment).setMenuType(module);
                break;
            default:
                break;
        }
        return fragment;
    }
}
