/*
 * Shows a numbered list of menu titles from a string array resource and, when one is tapped, opens
 * a trade screen chosen by that title. initViews runs from init after the base setup and puts each
 * title's 1-based position in front of it. Because of that prefix, the click listener cuts
 * everything up to the first "." before passing the bare title to onMenuSelected. onMenuSelected
 * compares the title with six string resources and starts one of three screen classes, with a
 * bundle whose "screenId" differs per entry. The header button tagged 0 closes the screen.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.R;

public class OrderTransferMenu extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
    private DzhHeader header;
    private String[] menuItems;

    /**
     * Reads the text back from the row's child_tv view rather than from the array, so the number
     * prefix added in initViews is always there and has to be removed here.
     */
    class MenuItemClickListener implements AdapterView.OnItemClickListener {
        MenuItemClickListener() {
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // For "3.Title", indexOf returns 1 and substring(2) gives "Title". The prefix always
            // holds the first dot, so a dot inside the title itself is kept.
            String text = ((TextView) view.findViewById(R.id.child_tv)).getText().toString();
            // strip the "n." numbering prefix
            OrderTransferMenu.this.onMenuSelected(text.substring(text.indexOf(".") + 1));
        }
    }

    /**
     * Adapter over a fixed string array. It reuses convertView through a ViewHolder stored in the
     * view's tag, so each recycled row inflates ui_expandable_child3 once and afterwards only has
     * its text replaced.
     */
    class MenuAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private String[] items;

        class ViewHolder {
            TextView textView;
            ImageView imageView;

            ViewHolder() {
            }
        }

        public MenuAdapter(Context context, String[] strArr) {
            this.inflater = LayoutInflater.from(context);
            this.items = strArr;
        }

        @Override
        public int getCount() {
            return this.items.length;
        }

        @Override
        public Object getItem(int i) {
            return this.items[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // A null view means the list has no recycled row to offer, so a new one is inflated
            // and its child views are looked up once and cached in the tag.
            if (view == null) {
                view = this.inflater.inflate(R.layout.ui_expandable_child3, null);
                viewHolder = new ViewHolder();
                viewHolder.textView = (TextView) view.findViewById(R.id.child_tv);
                viewHolder.imageView = (ImageView) view.findViewById(R.id.iv);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            viewHolder.textView.setText(this.items[i]);
            return view;
        }
    }

    /**
     * Tries the six string resources in order and stops at the first match. The first two start
     * ThreeTradeFragmentActivity with screenId 2 or 3 and the same id_Mark, mark_type and
     * name_Mark values. The next two start OrderConfirmEntrust with screenId 4 or 5, and the last
     * two start OrderWithEachOtherEntrust with 6 or 7. Every bundle carries the title under
     * "name". A title that matches none of them starts nothing.
     */
    public void onMenuSelected(String title) {
        Resources resources = getResources();
        Bundle bundle = new Bundle();
        bundle.putString("name", title);
        if (title.equals(resources.getString(R.string.ThreeTradeMenu_DJMR))) {
            bundle.putInt("screenId", 2);
            bundle.putInt("id_Mark", 11146);
            bundle.putInt("mark_type", 2);
            bundle.putString("name_Mark", title);
            startScreen(ThreeTradeFragmentActivity.class, bundle);
        } else if (title.equals(resources.getString(R.string.ThreeTradeMenu_DJMC))) {
            bundle.putInt("screenId", 3);
            bundle.putInt("id_Mark", 11146);
            bundle.putInt("mark_type", 2);
            bundle.putString("name_Mark", title);
            startScreen(ThreeTradeFragmentActivity.class, bundle);
        } else if (title.equals(resources.getString(R.string.ThreeTradeMenu_CJQRMR))) {
            bundle.putInt("screenId", 4);
            startScreen(OrderConfirmEntrust.class, bundle);
        } else if (title.equals(resources.getString(R.string.ThreeTradeMenu_CJQRMC))) {
            bundle.putInt("screenId", 5);
            startScreen(OrderConfirmEntrust.class, bundle);
        } else if (title.equals(resources.getString(R.string.ThreeTradeMenu_HBCJQRMR))) {
            bundle.putInt("screenId", 6);
            startScreen(OrderWithEachOtherEntrust.class, bundle);
        } else if (title.equals(resources.getString(R.string.ThreeTradeMenu_HBCJQRMC))) {
            bundle.putInt("screenId", 7);
            startScreen(OrderWithEachOtherEntrust.class, bundle);
        }
    }

    /**
     * Loads the array once and caches it in menuItems. Later calls return the same array object,
     * so the prefixes written into it by initViews stay in the cache.
     */
    private String[] getMenuItems() {
        if (this.menuItems == null) {
            this.menuItems = getResources().getStringArray(R.array.OrderTransferMenu);
        }
        return this.menuItems;
    }

    public void initViews() {
        setContentView(R.layout.trademenu_layout);
        this.header = (DzhHeader) findViewById(R.id.addTitle);
        this.header.setup(this, this);
        ListView listView = (ListView) findViewById(R.id.TradeMenu_ListView);
        this.menuItems = getMenuItems();
        // Turns "A", "B" into "1.A", "2.B". The click listener relies on this dot being the first
        // one in each row's text.
        for (int i = 0; i < this.menuItems.length; i++) {
            this.menuItems[i] = (i + 1) + "." + this.menuItems[i];
        }
        listView.setAdapter(new MenuAdapter(this, this.menuItems));
        listView.setOnItemClickListener(new MenuItemClickListener());
    }

    @Override
    public boolean onHeaderButtonClick(View view) {
        // Only the header button tagged 0 closes the screen. Any other tag is ignored, and false
        // is returned in every case.
        if (((Integer) view.getTag()).intValue() == 0) {
            finish();
        }
        return false;
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig headerConfig) {
        // The header uses style 40 with an empty title and sends its button clicks back to this
        // activity.
        headerConfig.style = 40;
        headerConfig.title = "";
        headerConfig.listener = this;
    }

    @Override
    public void init(Bundle bundle) {
        super.init(bundle);
        initViews();
    }

    @Override
    public void setHeader(DzhHeader dzhHeader) {
        this.header = dzhHeader;
    }

    @Override
    protected void applyTheme(ScreenState screenState) {
        super.applyTheme(screenState);
        this.header.refresh();
    }
}
