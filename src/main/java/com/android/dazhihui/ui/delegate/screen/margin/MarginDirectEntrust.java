package com.android.dazhihui.ui.delegate.screen.margin;

import com.android.dazhihui.ui.widget.TableLayoutGroup;

import java.util.Hashtable;
import java.util.List;

/**
 * 直接还款: the contracts chosen in MarginQueryFragment's multi-select list (mode 7), kept for the
 * repayment order that reads them after the list screen returns.
 */
public class MarginDirectEntrust {
    /** The chosen contracts' rows as answered. */
    public static List<Hashtable<String, String>> selectedItems;
    /** The chosen table rows. */
    public static List<TableLayoutGroup.TableRow2> selectedRows;

    private MarginDirectEntrust() {
    }
}
