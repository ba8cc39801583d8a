/*
 * Declares no members of its own, so implementers supply only the ViewPager page-change callbacks.
 */
package com.android.dazhihui.ui.widget;

import android.support.v4.view.ViewPager;

public interface PageChangeListener extends ViewPager.OnPageChangeListener {

}
