package com.android.dazhihui.ui.screen.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ExpandableListView;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.model.stock.SelfStock;
import com.android.dazhihui.ui.model.stock.adapter.OptionalHomeViewAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The watchlist tab's list: a stock added shows as a row of "我的自选", removed it is gone. */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class WatchlistTest {

    @Before
    public void setUp() {
        stubs.StandIns.start();
        SelfSelectedStockManager.getInstance().clear();
    }

    @Test
    public void addedStockIsListedAndRemovedStockIsNot() {
        SelfSelectedStockManager manager = SelfSelectedStockManager.getInstance();
        OptionalHomeViewAdapter adapter = new OptionalHomeViewAdapter(RuntimeEnvironment.getApplication());
        ExpandableListView list = new ExpandableListView(RuntimeEnvironment.getApplication());
        list.setAdapter(adapter);
        adapter.setHolder(list);

        assertTrue(manager.addSelfStock("SH600000", "浦发银行"));
        adapter.updateFromSelfStockManager();
        assertTrue(manager.isSelfStock("SH600000"));
        assertEquals(1, adapter.getChildrenCount(0));
        assertEquals("SH600000", ((SelfStock) adapter.getChild(0, 0)).getCode());
        assertTrue(list.isGroupExpanded(0));

        manager.removeSelfStock("SH600000");
        adapter.updateFromSelfStockManager();
        assertFalse(manager.isSelfStock("SH600000"));
        assertEquals(0, adapter.getChildrenCount(0));
    }
}
