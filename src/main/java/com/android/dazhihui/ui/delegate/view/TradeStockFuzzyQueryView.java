/*
 * Stock code or name input with a suggestion dropdown. Each text change queues handler message 1.
 * The message fires at once for six characters or a selection, and after a 500 ms pause otherwise.
 * requestStockSearch then writes the normalized text as a type 2943 packet, and handleResponse
 * filters the reply by market and either picks a stock directly or fills the popup list.
 * selectedCode, selecting and suppressSearch are shared between the text watcher, selectStock and
 * handleResponse, and they decide whether a change searches and whether a reply is used.
 * SelectionListener receives selections, full six-character codes and resets.
 */
package com.android.dazhihui.ui.delegate.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.net.PacketReader;
import com.android.dazhihui.net.PacketRequest;
import com.android.dazhihui.net.PacketResponse;
import com.android.dazhihui.net.PacketWriter;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.RequestListener;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.ui.delegate.screen.trade.StockItem;
import com.android.dazhihui.ui.widget.CustomTextView;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 助记符输入框view
 *
 */
public class TradeStockFuzzyQueryView extends LinearLayout implements RequestListener {
    private EditText etCode; // 股票代码/名称input
    private CustomTextView nameText; // 股票名称
    private ImageView clearImage;

    // selection dropdown
    private PopupWindow popupWindow; // 列表浮动窗口
    private ListView resultList; // 列表
    private LayoutInflater inflater;
    private View rootView; // 主View
    private View popupContent; // 浮动窗口view

    private List<StockItem> stockList;
    private StockListAdapter adapter;

    // data manage
    String selectedCode;
    final int mode = 1;
    private SelectionListener listener;
    /**
     * Set by selectStock just before it writes into etCode. The resulting onTextChanged then
     * treats the change as a selection, not typing, and resets the flag at its end.
     */
    private boolean selecting = false;
    /**
     * Set by skipNextSearch. The next text change sends no immediate search and closes the popup,
     * then clears this flag.
     */
    private boolean suppressSearch;

    // constructor
    public TradeStockFuzzyQueryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TradeStockFuzzyQueryView(Context context) {
        super(context);
        initView(context);
    }

    // ui
    private void initView(Context context) {

        inflater = LayoutInflater.from(context);
        // Inflating into this view with a non-null root attaches the layout and returns this view,
        // so the popup anchors below the whole widget.
        rootView = inflater.inflate(R.layout.tradestock_fuzzyquery_main_layout,
                this);

        // 初始化控件
        bindViews();

        // 初始化弹出窗口
        initPopup(context);

        // 初始化回调
        bindListeners();

    }

    private void bindViews() {
        etCode = (EditText) findViewById(R.id.et_code);
        nameText = (CustomTextView) findViewById(R.id.tv_name);
        clearImage = (ImageView) findViewById(R.id.img_clear);
    }

    private void initPopup(Context context) {
        // 初始化弹出浮动窗口
        popupWindow = new PopupWindow(context);
        // 设置宽高
        popupWindow.setWidth(LayoutParams.WRAP_CONTENT);
        // The window's size wraps its content, while showPopup sizes the list itself. The window
        // is made non-focusable, so keystrokes keep going to etCode while suggestions show.
        popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
        // 设置背景
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        // 设置focusable
        popupWindow.setFocusable(false);

        // 加载浮动窗口view
        popupContent = (LinearLayout) inflate(getContext(),
                R.layout.tradestock_fuzzyqurty_layout, null);

        resultList = (ListView) popupContent.findViewById(R.id.listview);
        // 初始化数据
        stockList = new ArrayList<StockItem>();
        // stockList starts empty, so the adapter reports zero rows until a reply arrives.
        adapter = new StockListAdapter();
        resultList.setAdapter(adapter);

        popupWindow.setContentView(popupContent);
    }

    /**
     * Must run after bindViews, because both listeners use etCode, nameText and clearImage.
     */
    private void bindListeners() {
        // 监听文本变化以实现 联想
        etCode.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Six characters count as a full code, and the listener hears onCodeChanged unless
                // selectStock caused the change. Any other length typed by the user resets the
                // state: the listener is told the input was cleared, the name is blanked, and
                // selectedCode is dropped so replies are accepted again.
                if (s.toString().length() == 6) {
                    if (listener != null && !selecting) {
                        listener.onCodeChanged(s.toString());
                    }
                } else if (!selecting) {
                    if (listener != null)
                        listener.onInputCleared();
                    nameText.setText("");
                    selectedCode = null;
                }
                // Empty text cancels any pending search and hides the list.
                if (s.toString().length() == 0) {
                    handler.removeMessages(1);
                    dismissPopup();
                } else if (s.toString().length() == 6 || selecting) {
                    // This searches at once only when the text differs from the selected code. For
                    // example, typing the sixth digit of "600000" with nothing selected sends
                    // message 1 immediately, but after selectStock sets selectedCode to "600000"
                    // the same text sends nothing.
                    if (selectedCode == null || !selectedCode.equals(s.toString())) {
                        if (!suppressSearch) {
                            handler.removeMessages(1);
                            handler.sendEmptyMessage(1);
                        }
                    }
                } else {
                    // Shorter input is debounced: each keystroke cancels the queued message and
                    // requeues it 500 ms later, so only a pause in typing triggers a request.
                    handler.removeMessages(1);
                    handler.sendEmptyMessageDelayed(1, 500);
                }

                // The clear button shows only when there is text but no resolved name.
                // setStockName follows the same rule.
                if (nameText.getText().toString().length() > 0 || s.toString().length() == 0) {
                    clearImage.setVisibility(View.GONE);
                } else {
                    clearImage.setVisibility(View.VISIBLE);
                }
                if (suppressSearch) {
                    dismissPopup();
                }
                // Both flags last for exactly one text change.
                selecting = false;
                suppressSearch = false;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        clearImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Empty text runs the empty branch of onTextChanged, which resets the selection
                // and hides the popup.
                etCode.setText("");
            }
        });
    }

    // for listeners
    public void setTradeStockFuzzyQueryListener(SelectionListener listener) {
        this.listener = listener;
    }

    public EditText getmEtCode() {
        return etCode;
    }

    // for ui
    // *********************代码的一些逻辑处理***************************
    // 消息1触发股票查询请求
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    requestStockSearch();
                    break;
                default:
                    break;
            }
        }
    };

    private void showPopup() {
        // The list shows at most four rows of dip40 each; for example, 7 results give a 4-row list
        // that scrolls, and 2 results give 2 rows. The width matches the input box.
        int MAX = 4;
        int len = stockList.size();
        if (len > MAX)
            len = MAX;
        resultList.getLayoutParams();
        resultList.getLayoutParams().width = etCode.getWidth();
        resultList.getLayoutParams().height = len * (int) getResources().getDimension(R.dimen.dip40);

        popupWindow.showAsDropDown(rootView);

    }

    private void dismissPopup() {
        if (popupWindow != null)
            popupWindow.dismiss();

    }

    // for ui-framework
    public void setEtFrame(int resid) {
        etCode.setBackgroundResource(resid);
    }

    public void clearInput() {
        etCode.setText("");
    }

    public void setStockCode(String code) {
        // Clearing selectedCode first lets the text change below search again and lets replies
        // through.
        selectedCode = null;
        etCode.setText(code);
        etCode.setSelection(code.length());
        nameText.setText("");
        clearImage.setVisibility(View.VISIBLE);
    }

    /**
     * Must be called before the text is changed, because the flag is read and cleared by the next
     * onTextChanged.
     */
    public void skipNextSearch() {
        suppressSearch = true;
    }

    public void setEtSelection(int pos) {
        etCode.setSelection(pos);
    }

    public void focusCodeInput() {
        etCode.requestFocus();
    }

    public void setEtFocusable(boolean focusable) {
        etCode.setFocusable(focusable);
    }

    public void setEtFocusableInTouchMode(boolean focusaleInTouchMode) {
        etCode.setFocusableInTouchMode(focusaleInTouchMode);
    }

    public String getStockName() {
        return nameText.getText().toString();
    }

    // for ui-stockname
    public void setStockName(String name) {
        nameText.setText(name);
        clearImage.setVisibility(View.GONE);
    }

    // ************************数据逻辑处理*********************************
    // for datamanage
    private void setData(List<StockItem> value) {
        // A non-empty list replaces the adapter's data and opens the popup. Null or empty input
        // clears the current list and closes it.
        if (value != null && value.size() != 0) {
            stockList = value;
            adapter.notifyDataSetChanged();
            showPopup();
        } else {
            stockList.clear();
            dismissPopup();
        }
    }

    private void requestStockSearch() {
        // The query is trimmed and uppercased, and the same string is stored as user data so
        // handleResponse can drop stale replies. For example, if the text changes from "pf" to
        // "pfy" before the reply for "PF" arrives, that reply is discarded.
        if (etCode.getText().toString().length() == 0) {
            return;
        }
        // 请求股票列表
        PacketWriter pw = new PacketWriter(2943);
        pw.writeString(etCode.getText().toString().trim().toUpperCase());

        PacketRequest pr = new PacketRequest(pw);
        pr.setListener(this);
        pr.setUserData(etCode.getText().toString().trim().toUpperCase());
        NetworkManager.getInstance().sendRequest(pr);
    }

    /**
     * clearName is true when a popup row is clicked and false for automatic picks, and it is
     * passed on to the listener unchanged.
     */
    private void selectStock(StockItem dd, boolean clearName) {
        if (clearName)
            nameText.setText("");
        // Setting selecting before the text write means the resulting change neither resets state
        // nor searches, because the new text equals selectedCode.
        selecting = true;
        selectedCode = Functions.stripCodePrefix(dd.getCode());
        etCode.setText(selectedCode);
        etCode.setSelection(etCode.getText().toString().length());
        if (listener != null) {
            listener.onStockSelected(dd, clearName);
        }
    }

    // for data
    @Override
	public void handleResponse(Request2 request2, Response2 response2) {
        if (response2 instanceof PacketResponse) {
            PacketResponse.Packet p = ((PacketResponse) response2).getPacket();
            if (p == null) {
                return;
            }
            // Once a stock is chosen, every reply is ignored until typing clears selectedCode.
            if (selectedCode != null)
                return;
            // 处理 查询名称请求
            if (p.type == 2939) { //单品种
                // A single-item reply holds a code string, a name string and a market byte. Market
                // values in the excluded set (0, 6, 7, 8, 13, 17, 19, 21) close the popup; any
                // other market is selected directly.
                if (p.data == null || p.data.length <= 0) {
                    return;
                }
                PacketReader req = new PacketReader(p.data);
                String code = req.readString();
                String name = req.readString();
                int market = req.readByte();
                if (market != 0 && market != 6 && market != 7 && market != 8
                        && market != 13 && market != 17 && market != 19
                        && market != 21) {

                    // When the app market flag is 8663, codes whose stripped form has five
                    // characters are rejected.
                    if (AppConfig.getMarketFlag() == 8663 && Functions.stripCodePrefix(code).length() == 5) {
                        dismissPopup();
                        return;
                    }
                    StockItem sd = new StockItem(name, code, market);
                    selectStock(sd, false);
                    dismissPopup();
                } else {
                    dismissPopup();
                    return;
                }
                // 处理 助记符响应
            } else if (p.type == 2943) {// 多项
                if (selectedCode != null)
                    return;
                // The reply is dropped unless its user data equals the current trimmed, uppercased
                // text.
                if (request2.getUserData() != null && !etCode.getText().toString().trim().toUpperCase()
                        .equals(request2.getUserData().toString()))
                    return;
                if (p != null) {
                    if (p.data != null && p.data.length > 0) {
                        PacketReader req = new PacketReader(p.data);
                        // The reply holds a short count, then a code, name and market byte per
                        // entry. Entries are skipped for the excluded markets, for codes starting
                        // with "OF", and under the 8663 five-character rule.
                        int count = req.readShort();
                        List<StockItem> suggestions = new ArrayList<StockItem>();
                        for (int i = 0; i < count; ++i) {
                            String code = req.readString();
                            String name = req.readString();
                            int market = req.readByte();
                            if (market != 0 && market != 6 && market != 7
                                    && market != 8 && market != 13
                                    && market != 17 && market != 19
                                    && market != 21) {
                                if (code != null && code.startsWith("OF")) {
                                    continue;
                                }
                                if (AppConfig.getMarketFlag() == 8663 && Functions.stripCodePrefix(code).length() == 5)
                                    continue;
                                StockItem sd = new StockItem(name, code,
                                        market);
                                suggestions.add(sd);
                            }
                        }
                        // With no surviving entries, the popup closes.
                        req.close();
                        if (suggestions.size() == 0) {
                            dismissPopup();
                        } else {
                            // A single surviving match for a six-character query is picked without
                            // showing the list; for example, a query of "600000" that returns one
                            // entry selects it.
                            if (suggestions.size() == 1 && request2.getUserData() != null && request2.getUserData().toString().length() == 6) {
                                selectStock(suggestions.get(0), false);
                                dismissPopup();
                                return;
                            }
                            setData(suggestions);
                            showPopup();
                        }

                    } else {
                        dismissPopup();
                    }

                }
            }
        }
    }

    /**
     * Network errors are ignored, so the popup and the list stay as they were.
     */
    @Override
	public void netException(Request2 request2, Exception e) {
    }

    /**
     * Timeouts are ignored in the same way.
     */
    @Override
	public void handleTimeout(Request2 request2) {
    }

    /**
     * Each call reads the current stockList field, so a list swapped in by setData appears after
     * notifyDataSetChanged.
     */
    class StockListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return stockList.size();
        }

        @Override
        public Object getItem(int position) {
            return stockList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ItemHolder holder = null;
            if (convertView == null) {
                convertView = inflater
                        .inflate(R.layout.tradestock_fuzzyquery_item_layout,
                                null);
                holder = new ItemHolder();
                holder.codeView = (TextView) convertView
                        .findViewById(R.id.tv_code);
                holder.nameView = (TextView) convertView
                        .findViewById(R.id.tv_name);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }

            // The click handler is rebound on every call because a recycled row may now show a
            // different position. A click selects that stock with clearName true and closes the
            // popup.
            convertView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    selectStock(stockList.get(position), true);
                    dismissPopup();
                }
            });
            holder.codeView.setText(stockList.get(position).getCode());
            holder.nameView.setText(stockList.get(position).getName());
            return convertView;
        }

    }

    private class ItemHolder {
        TextView codeView;
        TextView nameView;
    }

    /**
     * onInputCleared fires on each user edit that leaves a length other than six, not only when
     * the box empties. onCodeChanged fires when typing reaches six characters.
     */
    public interface SelectionListener {
        void onStockSelected(StockItem dd, boolean clearName);

        void onInputCleared();

        void onCodeChanged(String data);
    }
}
