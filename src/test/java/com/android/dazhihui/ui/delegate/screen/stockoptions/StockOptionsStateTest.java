/*
 * Calls the two static helpers of StockOptionsState directly, without any screen. It checks the
 * column reordering, which works in place on the given arrays, and the decimal-place count of
 * price strings.
 */
package com.android.dazhihui.ui.delegate.screen.stockoptions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** The option tables put the contract name/code column first; prices keep their decimals. */
@RunWith(com.android.dazhihui.AppTestRunner.class)
@Config(sdk = 35)
public class StockOptionsStateTest {

    @Test
    public void contractColumnFirstAndPriceDigits() {
        String[] titles = {"数量", "合约代码", "合约名称", "价格"};
        String[] keys = {"1040", "2285", "2290", "1041"};
        // Both arrays are changed in place; nothing is returned. The titles become the combined
        // name/code column first, and the keys become 2290, 1040, 1041, 1041.
        StockOptionsState.reorderColumns(titles, keys);
        assertEquals("合约名称编码", titles[0]);
        assertArrayEquals(new String[]{"2290", "1040", "1041", "1041"}, keys);
        // Trailing zeros count, so "0.1500" gives 4. A string without a point gives 0.
        assertEquals(4, StockOptionsState.countDecimalPlaces("0.1500"));
        assertEquals(0, StockOptionsState.countDecimalPlaces("12"));
    }
}
