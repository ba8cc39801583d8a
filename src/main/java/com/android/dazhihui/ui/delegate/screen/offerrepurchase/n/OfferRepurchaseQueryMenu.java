/*
 * Lists the offer-repurchase query menu titles from an array resource and opens a screen for
 * whichever title is tapped. The tapped row's text, minus its leading number and dot, is matched
 * against string resources. Most titles start OfferRepurchaseFragmentActivity with the title as
 * "name_Mark", and XGXYCX starts OfferRepurchaseProtocolActivity. BJHGDZQY and HYCX instead send
 * query 12376. Its reply's first row holds field 1867, which parseDocuments splits into
 * DocumentItem records, and these are passed as a parcelable list to OfferRepurchaseDocumentMenu.
 * queryRequest links that request to its reply. The header's back button finishes the screen.
 */
package com.android.dazhihui.ui.delegate.screen.offerrepurchase.n;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

import java.util.ArrayList;

/**
 * 报价回购-查询
 *
 */
public class OfferRepurchaseQueryMenu extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener,
        DzhHeader.HeaderCallback {
    /**
     * Loaded once by loadMenuItems, then handed to the list adapter.
     */
    private String[] menuItems;
    private LayoutInflater inflater;
    /**
     * Last document-list request. handleResponse matches replies against it by identity.
     */
    TradeRequest queryRequest;
    private DzhHeader header;

    private void loadMenuItems() {
        // Loads only when null, so repeated calls reuse the same array.
        if (this.menuItems == null) {
            this.menuItems = getResources()
                    .getStringArray(R.array.OfferRepurchaseQueryMenu);
        }
    }

    @Override
    public void init(Bundle bundle) {
        super.init(bundle);
        setContentView(R.layout.offerrepurchase_query_layout);
        initViews();
    }

    private void initViews() {
        this.header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        // This activity serves as both header callbacks, so configureHeader supplies the title and
        // style.
        this.header.setup(this, this);
        inflater = LayoutInflater.from(this);
        loadMenuItems();
        ItemClickListener itemClickListener = new ItemClickListener();
        ListView menuList = (ListView) findViewById(R.id.list);
        menuList.setAdapter(new MenuAdapter(menuItems));
        menuList.setOnItemClickListener(itemClickListener);
    }

    class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view,
                                int position, long id) {
            // The title is read from the row's TextView rather than from menuItems.
            String str = ((TextView) view.findViewById(R.id.child_tv))
                    .getText().toString();
            // 去掉菜单项前的序号
            String title = str.substring(str.indexOf(".") + 1);
            openMenuItem(title);
        }
    }

    /**
     * Titles matching none of the resources do nothing. The bundle is used only by the startScreen
     * branches; the two document branches ignore it.
     */
    private void openMenuItem(String nameMark) {
        Bundle bundle = new Bundle();
        bundle.putString("name_Mark", nameMark);
        if (nameMark
                .equals(getResources().getString(R.string.OfferRepurchaseMenu_DRCJ))) {
            startScreen(OfferRepurchaseFragmentActivity.class,
                    bundle);
        } else if (nameMark
                .equals(getResources().getString(R.string.OfferRepurchaseMenu_DRWT))) {
            startScreen(OfferRepurchaseFragmentActivity.class,
                    bundle);
        } else if (nameMark
                .equals(getResources().getString(R.string.OfferRepurchaseMenu_LSCJ))) {
            startScreen(OfferRepurchaseFragmentActivity.class,
                    bundle);
        } else if (nameMark
                .equals(getResources().getString(R.string.OfferRepurchaseMenu_LSWT))) {
            startScreen(OfferRepurchaseFragmentActivity.class,
                    bundle);
        } else if (nameMark
                .equals(getResources().getString(R.string.OfferRepurchaseMenu_ZYQMXCX))) {
            startScreen(OfferRepurchaseFragmentActivity.class,
                    bundle);
        } else if (nameMark
                .equals(getResources().getString(R.string.OfferRepurchaseMenu_XGXYCX))) {
            startScreen(OfferRepurchaseProtocolActivity.class,
                    bundle);
        } else if (nameMark
                .equals(getResources().getString(R.string.OfferRepurchaseMenu_BJHGDZQY))) {
            requestDocumentList();
        } else if (nameMark
                .equals(getResources().getString(R.string.OfferRepurchaseMenu_ZDZQHYCX))) {
            startScreen(OfferRepurchaseFragmentActivity.class,
                    bundle);
        } else if (nameMark
                .equals(getResources().getString(R.string.OfferRepurchaseMenu_YYTQZZCX))) {
            startScreen(OfferRepurchaseFragmentActivity.class,
                    bundle);
        } else if (nameMark
                .equals(getResources().getString(R.string.OfferRepurchaseMenu_HYCX))) {
            requestDocumentList();
        }
    }

    private void requestDocumentList() {
        // Nothing is sent when not logged in. Otherwise a single-packet request 12376 with field
        // 1026 set to "3" is stored, registered and sent.
        if (TradeSession.isLoggedIn()) {
            QueryResult queryResult = TradeSession.createQuery("12376");
            queryResult.put("1026", "3");
            Packet[] packets = new Packet[1];
            packets[0] = new Packet(queryResult.build());
            queryRequest = new TradeRequest(packets);
            registRequestListener(queryRequest);
            sendRequest(queryRequest, true);
        }
    }

    @Override
    public void handleResponse(Request2 request, Response2 response) {
        super.handleResponse(request, response);
        Packet packet = ((TradeResponse) response).getPacket();
        // Replies to any request other than queryRequest are ignored here.
        if (Packet.showFailToastIfNull(packet, this) && request == queryRequest) {
            QueryResult queryResult = QueryResult.parse(packet.getData());
            if (!queryResult.isSuccess()) {
                showMessage(queryResult.getMessage());
            } else {
                // An empty result and a parsed list with no items both end in the same "not found"
                // message.
                if (queryResult.getRowCount() > 0) {
                    String documents = Functions.nonNull(queryResult.getString(0, "1867"));
                    ArrayList<DocumentItem> list = parseDocuments(documents);
                    if (list.size() > 0) {
                        Bundle bundle = new Bundle();
                        bundle.putParcelableArrayList("document", list);
                        startScreen(OfferRepurchaseDocumentMenu.class, bundle);
                    } else {
                        showMessage("未查询到相关协议");
                    }
                } else {
                    showMessage("未查询到相关协议");
                }
            }
        }
    }

    // 每4个以0x02分隔的字段组成一条协议
    private ArrayList<DocumentItem> parseDocuments(String documents) {
        ArrayList<DocumentItem> result = new ArrayList<DocumentItem>();
        // A limit of -1 keeps trailing empty strings, so empty fields keep their positions in the
        // groups of four.
        String[] items = documents.split("\\" + Character.toString((char) 0x02), -1);
        // Integer division drops an incomplete final group. For example, 10 fields give 2 items
        // and the last 2 fields are ignored.
        int len = items.length / 4;
        for (int i = 0; i < len; i++) {
            DocumentItem item = new DocumentItem();
            item.title = items[4 * i + 0];
            item.code = items[4 * i + 1];
            item.time = items[4 * i + 2];
            item.content = items[4 * i + 3];
            result.add(item);
        }
        return result;
    }

    /**
     * Shows the menu strings in list order; each item's id is its position.
     */
    class MenuAdapter extends BaseAdapter {
        private String[] items;

        public MenuAdapter(String[] items) {
            this.items = items;
        }

        public int getCount() {
            return items.length;
        }

        public Object getItem(int item) {
            return items[item];
        }

        public long getItemId(int id) {
            return id;
        }

        public View getView(int index, View view, ViewGroup viewgroup) {
            ItemViewHolder itemViewHolder;
            // A new row is inflated with its holder stored as the tag only when no recycled view
            // is given. Otherwise the stored holder is reused.
            if (view == null) {
                view = inflater.inflate(
                        R.layout.ui_expandable_child4, null);
                itemViewHolder = new ItemViewHolder();
                itemViewHolder.label = (TextView) view
                        .findViewById(R.id.child_tv);
                view.setTag(itemViewHolder);
            } else {
                itemViewHolder = (ItemViewHolder) view.getTag();
            }
            // Set on every bind because views are reused.
            itemViewHolder.label.setVisibility(View.VISIBLE);
            itemViewHolder.label.setText(items[index]);
            return view;
        }
    }

    class ItemViewHolder {
        TextView label;
    }

    @Override
    public boolean onHeaderButtonClick(View v) {
        // Tag 0 finishes the activity. The method returns false in every case.
        int tag = (Integer) v.getTag();
        switch (tag) {
            case 0:
                this.finish();
                break;
        }
        return false;
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        config.title = "查询";
        // The title is fixed text, and this activity is registered as the header's item listener.
        config.style = 40;
        config.listener = this;
    }

    @Override
    public void setHeader(DzhHeader header) {
        // applyTheme refreshes whichever header was last stored here or in initViews.
        this.header = header;
    }

    @Override
    protected void applyTheme(ScreenState screenState) {
        super.applyTheme(screenState);
        this.header.refresh();
    }

    /**
     * Carries one agreement's four text fields between screens. writeToParcel and the Parcel
     * constructor must keep the same order: title, code, time, content.
     */
    public static class DocumentItem implements Parcelable {
        String title;
        String code;
        String time;
        String content;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(title);
            out.writeString(code);
            out.writeString(time);
            out.writeString(content);
        }

        public DocumentItem() {
        }

        protected DocumentItem(Parcel in) {
            this.title = in.readString();
            this.code = in.readString();
            this.time = in.readString();
            this.content = in.readString();
        }

        /**
         * Android reads this CREATOR to rebuild items from the parcelable list. Both overrides
         * delegate to the helper methods above.
         */
        public static final Parcelable.Creator<DocumentItem> CREATOR = new Parcelable.Creator<DocumentItem>() {
            public DocumentItem createItem(Parcel in) {
                return new DocumentItem(in);
            }

            public DocumentItem[] createItemArray(int size) {
                return new DocumentItem[size];
            }

            @Override
            public DocumentItem createFromParcel(Parcel source) {
                return createItem(source);
            }

            @Override
            public DocumentItem[] newArray(int size) {
                return createItemArray(size);
            }
        };
    }
}
