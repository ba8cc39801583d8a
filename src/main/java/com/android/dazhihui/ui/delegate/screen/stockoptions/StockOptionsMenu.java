/*
 * Shows the stock-options trading menu: after login it queries the account's asset data, fills up
 * to five summary fields and an optional detail popup from one response row, and builds grouped
 * menu lists from string-array resources whose clicks open other trade screens. The views are
 * looked up in findViews before fillLabels writes their labels, and initLists creates the
 * AppropriatenessDialogHelper that onResume later uses. On resume it steps through a sequence of
 * account notices kept in the helper's static savedIndex and savedSubIndex. That sequence is also
 * advanced by pollListener and onActivityResult. handleResponse matches each reply to the asset or
 * settings request by identity and stores the chosen row in lastResult and resultRow for
 * updatePopup.
 */
package com.android.dazhihui.ui.delegate.screen.stockoptions;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.delegate.TradeAccountManager;
import com.android.dazhihui.ui.delegate.helper.QueryCodeBuilder;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.model.TradeSessionManager;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.delegate.screen.TradeLogin;
import com.android.dazhihui.ui.delegate.screen.bank.TransferMenuNew;
import com.android.dazhihui.ui.delegate.screen.margin.AccountPass;
import com.android.dazhihui.ui.delegate.screen.newstock.NewStockHandler;
import com.android.dazhihui.ui.delegate.screen.otc.OtcSession;
import com.android.dazhihui.ui.delegate.screen.trade.AuthenticationPass;
import com.android.dazhihui.ui.delegate.screen.trade.TradeChecklistMenu;
import com.android.dazhihui.ui.delegate.screen.trade.TradeLoginInfoScreen;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.NoScrollListView;
import com.android.dazhihui.ui.widget.SelfPopwindow;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.AppropriatenessDialogHelper;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

import java.util.Comparator;

/**
 * Registered as a TradeSessionManager account listener in onResume and removed in onDestroy; an
 * account change only closes open dialogs.
 */
public class StockOptionsMenu extends DelegateBaseFragment implements TradeSessionManager.AccountListener {
    private LayoutInflater inflater;
    /**
     * Parallel arrays with one entry per menu group, one group for each name in the
     * StockOptionsMenuMainIds resource array.
     */
    private NoScrollListView[] listViews;
    private String[][] menuItems;
    private OptionsAdapter[] adapters;
    private LinearLayout.LayoutParams[] listParams;
    private LinearLayout listContainer;

    private View rootView;

    /**
     * Each labelN/valueN pair shows entry N-1 of labels and valueKeys; only the first five keys
     * reach these views.
     */
    private TextView label1,value1,label2,value2,label3,value3,label4,value4,label5,value5;
    private Button ttyButton, insuranceButton, coveredButton, transferButton,transferButton2;

    private LinearLayout buyLayout,sellLayout,cancelLayout,searchLayout,holdingLayout,zykLayout;
    private RelativeLayout rootLayout;
    private ImageView dropdownIcon;

    /**
     * Written only when a successful asset reply has rows, so after an empty reply the popup still
     * shows the previous data, or nothing if there was none.
     */
    private QueryResult lastResult;
    /**
     * labels and valueKeys are parallel arrays from QueryCodeBuilder.loadColumnPair, loaded in
     * fillLabels and loaded again when the popup is first built.
     */
    private String[] labels;
    private String[] valueKeys;
    private int resultRow;
    /**
     * Number of popup table rows; set only when the popup is built and used when its cells are
     * refreshed.
     */
    private int valueCount;
    private TextView[] valueViews;
    /**
     * Built lazily by updatePopup; resetValues sets it to null so the next popup request builds a
     * new table.
     */
    private SelfPopwindow popWindow;

    /**
     * Created in initLists with pollListener; onResume calls it without a null check, so
     * onCreateView must have run first.
     */
    private AppropriatenessDialogHelper helper;

    /**
     * True from onCreateView until the end of the first onResume, so that resume does not resend
     * the query onCreateView has just sent.
     */
    private boolean justCreated;
    /**
     * Set when a result with code 100 arrives, so the next onResume returns before stepping the
     * notice index a second time.
     */
    private boolean skipNextResume;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: views must exist before fillLabels sets text, lists and the helper must
        // exist before bindListeners, and placeholders are set before the first query.
        rootView = inflater.inflate(R.layout.stockoptions_menu_main_gp, container, false);
        findViews();
        fillLabels();
        initLists();
        bindListeners();
        resetValues();
        requestData(false);
        justCreated = true;
        return rootView;
    }

    /**
     * Placeholders go back to "--", but any red or blue colour a value view already has is left as
     * it is.
     */
    public void resetValues() {
        value1.setText("--");
        value2.setText("--");
        value3.setText("--");
        value4.setText("--");
        value5.setText("--");

        // Also clears the selection, drops the popup so it is rebuilt, and clears the shared
        // OtcSession.currentAccount.
        this.selectedIndex = - 1;
        popWindow = null;
        OtcSession.currentAccount = null;
    }

    @Override
    public void onAccountChanged() {
       // The helper may have a notice dialog open, and that notice belongs to the previous
       // account.
       if(helper != null){
            helper.dismissDialog();
        }

        // popupDialog is static, so this closes the alert most recently created by any instance.
        if(popupDialog != null){
            popupDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes only when visible (both the framework flag and the field kept by
        // onHiddenChanged), not just created, not locked, and logged in.
        if (!isHidden() && !hidden && !justCreated && !TradeSessionManager.getInstance(this.getActivity()).isLocked() && TradeSession.isLoggedIn()) {
            requestData(false);
        }

        // Added on every resume but removed only in onDestroy.
        TradeSessionManager.getInstance(this.getActivity()).addListener(this);
        if (TradeLogin.sTradeLoginEnabled && !isHidden() && !hidden) {
            TradeLogin.sTradeLoginEnabled = false;
        }
        justCreated = false;
        // Notice stepping runs only for account type 2, when there are account items or a prompt,
        // the helper is idle and the fragment is visible.
        if (TradeSession.accountType == 2 && (TradeLoginInfoScreen.hasAccounts() || !TextUtils.isEmpty(TradeLoginInfoScreen.prompt)) && !helper.isProcessing() && !hidden) {
            // A savedIndex of -1 means the sequence has not started: savedSubIndex becomes the
            // item count and item 0 is shown. With 3 items the valid indices are 0, 1 and 2.
            if (TradeSession.isLoggedIn() && AppropriatenessDialogHelper.savedIndex == -1) {
                AppropriatenessDialogHelper.savedSubIndex = TradeLoginInfoScreen.accountItems.length;
                AppropriatenessDialogHelper.savedIndex = 0;
                helper.showPendingNotice(getActivity(),
                        AppropriatenessDialogHelper.savedIndex, this);
            } else if (skipNextResume) {
                skipNextResume = false;
                return;
            } else {
                // Stops once the index reaches the count; with savedSubIndex 3, a savedIndex of 3
                // shows nothing more.
                if (AppropriatenessDialogHelper.savedIndex < AppropriatenessDialogHelper.savedSubIndex) {
                    // Each account item holds a field string at [0] and a type code at [1].
                    String QSZH = TradeLoginInfoScreen.accountItems[AppropriatenessDialogHelper.savedIndex][1];
                    String C = String.valueOf(((char) 2));
                    // The separator is char 2, escaped for the regex; limit -1 keeps trailing
                    // empty fields so positions such as fields[2] stay fixed.
                    String[] fields = TradeLoginInfoScreen.accountItems[AppropriatenessDialogHelper.savedIndex][0].split("\\" + C, -1);
                    // Type "2" that is already agreed keeps the index, so the same item is shown
                    // again.
                    if (QSZH.equals("2") && TradeLoginInfoScreen.agreeFlag) {
                        // 已同意时不移动索引，重新展示当前项
                    } else if ((QSZH.equals("8"))&& fields.length > 2&&fields[2].trim().equals("1")) {
                        TradeSession.logout();
                        TradeAccountManager.getInstance().clear();
                        TradeSession.exitTrade(getActivity());
                        return;
                    } else {
                        // 判断是否从浏览器回退
                        if (AppropriatenessDialogHelper.jumpedToBrowser) {
                            AppropriatenessDialogHelper.jumpedToBrowser = false;
                        } else {
                            AppropriatenessDialogHelper.savedIndex++; // 没争议的下一个
                        }
                    }
                    helper.showPendingNotice(getActivity(), AppropriatenessDialogHelper.savedIndex, this);
                }
            }
        }

        checkPasswordNotice();
    }


    /**
     * Shows a non-cancellable alert for one market flag value, and only while AuthenticationPass
     * is not in its idle state.
     */
    private void checkPasswordNotice() {
        boolean flager = (AppConfig.getMarketFlag() == 8617 && AuthenticationPass.currentState != AuthenticationPass.STATE_IDLE);
        if (flager) {
            showAlert(" 您已经自动开通网上交易,请立即修改通讯密码,通讯密码原密码统一为888888 ");
        }
    }


    /**
     * Advances the shared notice index by one and shows that item; called from onActivityResult
     * and from pollListener.
     */
    private void pollNext() {
        AppropriatenessDialogHelper.savedIndex += 1;
        helper.showPendingNotice(getActivity(), AppropriatenessDialogHelper.savedIndex, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 2 starts signing. Code 100 sets skipNextResume because onResume follows
        // onActivityResult and would otherwise step the index a second time.
        if (resultCode == 2) {
            helper.startSign();
        } else if (resultCode == 100){
            skipNextResume = true;
            // For one market flag the helper runs its check query instead of moving to the next
            // notice.
            if(AppConfig.getMarketFlag() == 8678){
                helper.sendCheckQuery();
            } else if (TradeSession.isLoggedIn() && !hidden){
                pollNext();
            }
        }
    }


    /**
     * Static, so it is shared by every instance and outlives this fragment's view.
     */
    private static CommonDialog popupDialog;
    private void showAlert(String description) {
        popupDialog = new CommonDialog();
        popupDialog.setContentText(description);
        popupDialog.setMessage("");
        popupDialog.setCancelable(false);
        // The dialog cannot be cancelled, so confirming is the only way out; it opens
        // AuthenticationPass with UPDATE_FORCE set.
        popupDialog.setConfirmButton("", new CommonDialog.DialogListener() {

            @Override
            public void onListener() {
                Bundle bundle = new Bundle();
                bundle.putBoolean("UPDATE_FORCE", true);
                startScreen(AuthenticationPass.class,bundle);
            }
        });
        popupDialog.showDialog(getActivity());
    }

    /**
     * Passed to the helper in initLists. A finished notice advances the sequence while logged in
     * and visible, and a retry does nothing.
     */
    private AppropriatenessDialogHelper.ResultCallback pollListener = new AppropriatenessDialogHelper.ResultCallback() {
        @Override
        public void onFinish() {
            if (TradeSession.isLoggedIn() && !hidden) {
                pollNext();
            }
        }

        @Override
        public void onError(String errorType) {
            // The first listener given calls pollNext with no check; the last one checks login and
            // visibility first.
            showDialog("", errorType, "", null, new CommonDialog.DialogListener() {
                @Override
                public void onListener() {
                    pollNext();
                }
            }, null,
                    new CommonDialog.DialogListener() {
                        @Override
                        public void onListener() {
                            if (TradeSession.isLoggedIn() && !hidden) {
                                pollNext();
                            }
                        }
                    });

        }

        @Override
        public void onRetry() {

        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Keeps the detail popup from staying on screen while the fragment is paused.
        if (popWindow != null && popWindow.isShowing()) {
            popWindow.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        // Removes the listener that onResume added.
        TradeSessionManager.getInstance(this.getActivity()).removeListener(this);
        super.onDestroy();
    }

    /**
     * Kept from onHiddenChanged and tested together with isHidden() before refreshing or showing
     * notices.
     */
    private boolean hidden = false;

    /**
     * @param hidden fragment 当前是否处于隐藏状态
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
    }

    /**
     * With a null or empty result it only shows a message when the popup was asked for. Otherwise
     * it builds the table once and, on every call, refreshes the cells from resultRow of the
     * result.
     */
    private void updatePopup(QueryResult result,
                             boolean flagForPopup) {
        if(result == null || result.getRowCount() == 0){
            if(flagForPopup){
                showMessage("");
            }
            return;
        }
        if(popWindow == null){
            // Same source as fillLabels, but without its null fallback.
            String[][] lista_zh = QueryCodeBuilder.loadColumnPair("");
            labels = lista_zh[0];
            valueKeys = lista_zh[1];
            valueCount = valueKeys.length;

            LinearLayout holder = (LinearLayout) LayoutInflater.from(getActivity())
                    .inflate(R.layout.fund_detail_popwin, null);
            TableLayout table = (TableLayout) holder.findViewById(R.id.auto_table);
            // One TableRow per key, holding a label cell and a value cell that starts at "--".
            TableRow[] rows = new TableRow[valueCount];
            TextView[] tLabels = new TextView[valueCount];
            valueViews = new TextView[valueCount];
            for (int i = 0; i < valueCount; i++) {
                rows[i] = new TableRow(getActivity());
                rows[i].setGravity(Gravity.CENTER);
                tLabels[i] = new TextView(getActivity());
                tLabels[i].setTextColor(getResources().getColor(R.color.black));
                tLabels[i].setGravity(Gravity.CENTER_HORIZONTAL);
                tLabels[i].setPadding(10, 5, 10, 5);
                rows[i].addView(tLabels[i]);
                tLabels[i].setText(labels[i]);
                valueViews[i] = new TextView(getActivity());
                valueViews[i].setTextColor(getResources().getColor(R.color.black));
                valueViews[i].setGravity(Gravity.CENTER_HORIZONTAL);
                valueViews[i].setPadding(70, 5, 10, 5);
                rows[i].addView(valueViews[i]);
                valueViews[i].setText("--");
                table.addView(rows[i]);
            }
            popWindow = new SelfPopwindow(getActivity());
            popWindow.addBottomView(holder);
            popWindow.setTitle("");
        }

        for (int i = 0; i < valueCount; i++) {
            // The money-type key is converted to a name, and three keys are coloured by sign.
            // Colouring happens before the "--" swap, so an empty value is coloured black.
            String value = Functions.nonNull(result.getString(resultRow, valueKeys[i]));
            if (valueKeys[i].equals("1028")) {
                value = TradeSession.getMoneyTypeName(value);
            }
            if(valueKeys[i].equals("1064") ||  valueKeys[i].equals("2223") || valueKeys[i].equals("6099")){
                setColorByValue(value, valueViews[i]);
            }
            if (value.equals("")) {
                value = "--";
            }

            valueViews[i].setText(value);
        }
        // Only the dropdown icon click passes true; every other refresh updates the cells without
        // opening the popup.
        if(flagForPopup){
            popWindow.toggle(rootView);
        }
    }


    @Override
    public void onShow() {
        // Reshowing the fragment resets the placeholders, drops the popup and queries again, as
        // long as the view exists.
        super.onShow();
        if (rootView != null) {
            resetValues();
            requestData(false);
        }
    }


    private void findViews() {
        label1 = (TextView) rootView.findViewById(R.id.tv_1);
        value1 = (TextView) rootView.findViewById(R.id.tv_11);
        label2 = (TextView) rootView.findViewById(R.id.tv_2);
        value2 = (TextView) rootView.findViewById(R.id.tv_22);
        label3 = (TextView) rootView.findViewById(R.id.tv_3);
        value3 = (TextView) rootView.findViewById(R.id.tv_33);
        label4 = (TextView) rootView.findViewById(R.id.tv_4);
        value4 = (TextView) rootView.findViewById(R.id.tv_44);
        label5 = (TextView) rootView.findViewById(R.id.tv_5);
        value5 = (TextView) rootView.findViewById(R.id.tv_55);

        ttyButton = (Button) rootView.findViewById(R.id.btn_tty);
        insuranceButton = (Button) rootView.findViewById(R.id.btn_yjbx);
        coveredButton = (Button) rootView.findViewById(R.id.btn_zydx);

        transferButton = (Button) rootView.findViewById(R.id.btn_yzzz);
        transferButton2 = (Button) rootView.findViewById(R.id.btn_yzzz2);
        zykLayout = (LinearLayout) rootView.findViewById(R.id.ll_zyk);
        buyLayout = (LinearLayout) rootView.findViewById(R.id.ll_buy);
        sellLayout = (LinearLayout) rootView.findViewById(R.id.ll_sell);
        cancelLayout = (LinearLayout) rootView.findViewById(R.id.ll_cancel);
        searchLayout = (LinearLayout) rootView.findViewById(R.id.ll_search);

        rootLayout = (RelativeLayout) rootView.findViewById(R.id.rl);
        holdingLayout = (LinearLayout) rootView.findViewById(R.id.ll_holding);

        listContainer = (LinearLayout) rootView.findViewById(R.id.ll_listview);
        dropdownIcon = (ImageView) rootView.findViewById(R.id.img_xiala);
    }

    /**
     * Sets up to the first five label views. If either array is null, one-entry placeholders are
     * used, so later loops over valueKeys run once with an empty key.
     */
    private void fillLabels() {
        String[][] lista_zh = QueryCodeBuilder.loadColumnPair("");
        labels = lista_zh[0];
        valueKeys = lista_zh[1];
        if (labels == null || valueKeys == null) {
            labels = new String[]{""};
            valueKeys = new String[]{""};
        } else {
            if (labels.length > 0) {
                label1.setText(labels[0]);
            }
            if (labels.length > 1) {
                label2.setText(labels[1]);
            }
            if (labels.length > 2) {
                label3.setText(labels[2]);
            }
            if (labels.length > 3) {
                label4.setText(labels[3]);
            }
            if (labels.length > 4) {
                label5.setText(labels[4]);
            }
        }
    }

    /**
     * Each entry of StockOptionsMenuMainIds is the resource name of another string array, found
     * through getIdentifier, and each entry becomes one list.
     */
    private void initLists() {
        inflater = LayoutInflater.from(getActivity());
        String[] keys = getResources().getStringArray(
                R.array.StockOptionsMenuMainIds);
        int length = keys.length;

        listViews = new NoScrollListView[length];
        menuItems = new String[length][];
        adapters = new OptionsAdapter[length];
        listParams = new LinearLayout.LayoutParams[length];
        // Created here so it exists before the first onResume reads it.
        helper = new AppropriatenessDialogHelper(pollListener);

        for (int i = 0; i < length; i++) {
            menuItems[i] = getResources()
                    .getStringArray(getResources().getIdentifier(keys[i], "array", getActivity().getPackageName()));
            adapters[i] = new OptionsAdapter();
            adapters[i].setTitles(menuItems[i]);

            // Every item's value view starts INVISIBLE; nothing shown here changes these values.
            int[] visibilities = new int[menuItems[i].length];
            for (int j = 0; j < menuItems[i].length; j++) {
                visibilities[j] = View.INVISIBLE;
            }
            adapters[i].setVisibilities(visibilities);
            listViews[i] = new NoScrollListView(getActivity());
            listViews[i].setAdapter(adapters[i]);
            listViews[i].setBackgroundColor(Color.WHITE);
            listViews[i].setDivider(getResources().getDrawable(
                    R.color.margin_main_menu_divider));
            listViews[i].setDividerHeight((int) getResources().getDimension(
                    R.dimen.dip1));
            listViews[i].setPadding((int) getResources().getDimension(
                            R.dimen.dip15), 0, 0,
                    0);

            listParams[i] = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Only the gap between groups gets a top margin, so the first list sits flush.
            if (i != 0) {
                listParams[i].setMargins(0,
                        (int) getResources().getDimension(
                                R.dimen.dip10), 0, 0);
            }
            listContainer.addView(listViews[i], listParams[i]);
        }
    }

    /**
     * One click listener instance serves all buttons and one serves all lists; the dropdown icon
     * is the only place that asks for the popup.
     */
    private void bindListeners() {
        ButtonClickListener buttonClickListener = new ButtonClickListener();
        ttyButton.setOnClickListener(buttonClickListener);
        insuranceButton.setOnClickListener(buttonClickListener);
        coveredButton.setOnClickListener(buttonClickListener);
        buyLayout.setOnClickListener(buttonClickListener);
        sellLayout.setOnClickListener(buttonClickListener);
        cancelLayout.setOnClickListener(buttonClickListener);
        searchLayout.setOnClickListener(buttonClickListener);
        holdingLayout.setOnClickListener(buttonClickListener);
        transferButton.setOnClickListener(buttonClickListener);
        transferButton2.setOnClickListener(buttonClickListener);


        ItemClickListener itemClickListener = new ItemClickListener();
        for (int i = 0; i < listViews.length; i++) {
            listViews[i].setOnItemClickListener(itemClickListener);
        }
        dropdownIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestData(true);
            }
        });
    }

    class ViewHolder {
        TextView titleView;
        TextView valueView;
    }

    /**
     * titles and visibilities must have the same length, because getView indexes both by position;
     * initLists sets both with equal lengths.
     */
    class OptionsAdapter extends BaseAdapter {
        public String[] titles;
        private int[] visibilities;


        public void setTitles(String[] titles) {
            this.titles = titles;
        }

        public void setVisibilities(int[] visibilities) {
            this.visibilities = visibilities;
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Object getItem(int position) {
            return titles[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // The first inflate stores a ViewHolder in the tag, and reused rows read it back
            // instead of looking the views up again.
            if (convertView == null) {
                // 获得ViewHolder对象
                convertView = inflater.inflate(
                        R.layout.margin_main_listitem_layout_test, null);
                holder = new ViewHolder();
                holder.titleView = (TextView) convertView
                        .findViewById(R.id.tv);
                holder.valueView = (TextView) convertView
                        .findViewById(R.id.tv1);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.titleView.setText(titles[position]);

            holder.valueView.setVisibility(visibilities[position]);

            return convertView;
        }
    }

    /**
     * Chooses the target by comparing the tapped row's title text with string resources, not by
     * position, so the order of items in the arrays does not matter and an unmatched title does
     * nothing.
     */
    class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            String title = ((TextView) view.findViewById(R.id.tv))
                    .getText().toString();
            Bundle bundle = new Bundle();
            if (title.equals(getString(R.string.StockOptionsMenu_DRWT))) {
                // The four query entries differ only in id_Mark; all open StockOptionsQuiryNew
                // with mark_type 4097.
                bundle.putInt("id_Mark", 12572);
                bundle.putInt("mark_type", 4097);
                bundle.putString("name_Mark", getString( R.string.StockOptionsMenu_DRWT));
                startScreen(StockOptionsQuiryNew.class, bundle);
            } else if (title.equals(getString( R.string.StockOptionsMenu_DRCJ))) {
                bundle.putInt("id_Mark", 12576);
                bundle.putInt("mark_type", 4097);
                bundle.putString("name_Mark", getString( R.string.StockOptionsMenu_DRCJ));
                startScreen(StockOptionsQuiryNew.class, bundle);
            } else if (title.equals(getString( R.string.StockOptionsMenu_LSWT))) {
                bundle.putInt("id_Mark", 12588);
                bundle.putInt("mark_type", 4097);
                bundle.putString("name_Mark", getString( R.string.StockOptionsMenu_LSWT));
                startScreen(StockOptionsQuiryNew.class, bundle);
            } else if (title.equals(getString( R.string.StockOptionsMenu_LSCJ))) {
                bundle.putInt("id_Mark", 12590);
                bundle.putInt("mark_type", 4097);
                bundle.putString("name_Mark", getString( R.string.StockOptionsMenu_LSCJ));
                startScreen(StockOptionsQuiryNew.class, bundle);
            } else if (title.equals(getString( R.string.StockOptionsMenu_ZQSD))) {
                // Both of these entries open StockOptionsSecondVerify when
                // StockOptionsState.flagEnabled is set and StockOptionsLockActivity otherwise,
                // each with an empty category.
                Bundle bundle2 = new Bundle();
                bundle2.putString("category", "");
                if(StockOptionsState.flagEnabled){
                    startScreen(StockOptionsSecondVerify.class, bundle2);
                } else {
                    startScreen(StockOptionsLockActivity.class, bundle2);
                }
            } else if (title.equals(getString( R.string.StockOptionsMenu_ZQJS))) {
                Bundle bundle2 = new Bundle();
                bundle2.putString("category", "");
                if(StockOptionsState.flagEnabled){
                    startScreen(StockOptionsSecondVerify.class, bundle2);
                } else {
                    startScreen(StockOptionsLockActivity.class, bundle2);
                }
            } else if (title.equals(getString( R.string.StockOptionsMenu_XGMM))) {
                bundle.putInt("type", 0);
                startScreen(AccountPass.class, bundle);
            }
        }
    }

    /**
     * Dispatches on the clicked view's id; both transfer buttons open the same transfer menu.
     */
    class ButtonClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            int id = v.getId();
            getResources();
            if (id == R.id.btn_yzzz2 || id == R.id.btn_yzzz) {
                ((BaseActivity) getActivity()).startScreen(TransferMenuNew.class);
            } else if (id == R.id.img_refresh) {
                requestData(false);
            } else if (id == R.id.ll_buy) {
                // Buy and sell open the same screen and differ only in postype, 0 or 1.
                bundle.putInt("type", 0);
                bundle.putInt("postype", 0);
                ((BaseActivity) getActivity()).startScreen(StockOptionsPosActivity.class, bundle);
            } else if (id == R.id.ll_sell) {
                bundle.putInt("type", 0);
                bundle.putInt("postype", 1);
                ((BaseActivity) getActivity()).startScreen(StockOptionsPosActivity.class, bundle);
            } else if (id == R.id.ll_cancel) {
                bundle.putInt("id_Mark", 12574);
                bundle.putString("name_Mark", "");
                bundle.putInt("mark_type", 4097);
                ((BaseActivity) getActivity()).startScreen(StockOptionsQuiryNew.class, bundle);
            } else if (id == R.id.ll_search) {
                // Search and holding use the same id_Mark and differ in mark_type, 4098 or 4100.
                bundle.putInt("id_Mark", 12580);
                bundle.putString("name_Mark", "");
                bundle.putInt("mark_type", 4098);
                ((BaseActivity) getActivity()).startScreen(StockOptionsQuiryNew.class, bundle);
            } else if (id == R.id.ll_more) {
                bundle.putInt("type", 0);
                ((BaseActivity) getActivity()).startScreen(TradeChecklistMenu.class, bundle);
            } else if (id == R.id.ll_holding) {
                bundle.putInt("id_Mark", 12580);
                bundle.putString("name_Mark", "");
                bundle.putInt("mark_type", 4100);
                ((BaseActivity) getActivity()).startScreen(StockOptionsQuiryNew.class, bundle);
            }
        }
    }

    private Double balance = 0.0;

    //选择的证券的索引
    private int selectedIndex = - 1;

    private int pendingIndex = -1;

    /**
     * 外接回调监听
     */
    private NewStockHandler externalListener = null;

    /**
     * 指向请求对象
     */
    private TradeRequest request = null;
    /**
     * The options account's settings that StockOptionsState holds for the lock screens: 2289 accountMode,
     * 1016 optionSetV (the securities account the second password opens), 1021 optionSetW (its kind).
     * The tree names no function for them.
     */
    public static final String SETTINGS_FUNCTION = "12592";
    /**
     * Sent only by non-popup refreshes; its reply fills StockOptionsState.
     */
    private TradeRequest settingsRequest = null;
    /**
     * 指向比较器对象
     */
    public static final Comparator<String[]> descendingByValue = new Comparator<String[]>() {
        @Override
        public int compare(String[] o1, String[] o2) {
            return compareByValue(o1, o2);
        }

        public int compareByValue(String[] o1, String[] o2) {
            if(o1 == null || o1.length < 2){
                return -1;
            }
            if(o2 == null || o2.length < 2){
                return 1;
            }
            return Double.compare(Double.valueOf(o2[1]), Double.valueOf(o1[1]));
        }
    };

    /**
     * Any message redraws rootLayout; the message content is ignored.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            rootLayout.invalidate();
        }

    };



    /**
     * Does nothing when not logged in. The asset query is sent with a progress dialog and carries
     * the popup flag as user data for handleResponse; the settings query is sent silently and only
     * when no popup was asked for.
     */
    public void requestData(boolean flagForPopup) {
        if (TradeSession.isLoggedIn()) {
            // 资产信息
            QueryResult r = TradeSession.createQuery("12578").put("1028", "0");
            Packet packet = new Packet(r.build());
            request = new TradeRequest(new Packet[]{packet});
            request.setUserData(flagForPopup);
            registRequestListener(request);
            sendRequestWithDialog(request,true);
            if (!flagForPopup) {
                settingsRequest = new TradeRequest(new Packet[]{new Packet(TradeSession.createQuery(SETTINGS_FUNCTION).build())});
                registRequestListener(settingsRequest);
                sendRequest(settingsRequest);
            }
        }
    }

    @Override
    public void handleResponse(Request2 request, Response2 response) {
        super.handleResponse(request, response);
        // Views and the activity are used below, so replies that arrive after the fragment is
        // detached are dropped.
        if(response == null || !isAdded()) {
            return;
        }
        // Copies row 0 only on a successful reply with rows; otherwise StockOptionsState keeps its
        // earlier values.
        if (request == settingsRequest) {
            Packet packet = ((TradeResponse) response).getPacket();
            QueryResult result = packet == null ? null : QueryResult.parse(packet.getData());
            if (result != null && result.isSuccess() && result.getRowCount() > 0) {
                StockOptionsState.accountMode = result.getString(0, "2289");
                StockOptionsState.optionSetV = result.getString(0, "1016");
                StockOptionsState.optionSetW = result.getString(0, "1021");
            }
        }
        if (request == this.request){
            Packet packet = ((TradeResponse)response).getPacket();
            // Continues only when this helper returns true for the packet.
            if(Packet.showFailToastIfNull(packet, getActivity())) {
                QueryResult result = QueryResult.parse(packet.getData());
                // A failed reply shows the server message in a centred toast and returns, which
                // also skips the popup and externalListener.
                if (!result.isSuccess()) {
                    Toast t = Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT);
                    t.setGravity(Gravity.CENTER, 0, 0);
                    t.show();
                    return;
                }
                int nCount = result.getRowCount();
                if (nCount > 0) {
                    int r = 0;
                    // Takes the first row whose 1415 field is "1". With values "0","1","1", r is
                    // 1; if none match, the loop ends at r == nCount and falls back to row 0.
                    for (; r < nCount; r++) {
                        String lx = result.getString(r, "1415");
                        if (lx != null && lx.equals("1")) {
                            break;
                        }
                    }
                    if (r == nCount) {
                        r = 0;
                    }
                    // Each value is formatted per key; a null value is shown as empty text.
                    for (int i = 0; i < valueKeys.length; i++) {
                        String value = result.getString(r, valueKeys[i]);
                        value = TradeSession.formatValue(valueKeys[i], value);
                        if (i == 0) {
                            value1.setText(value == null ? "" : value);
                        }
                        if (i == 1) {
                            value2.setText(value == null ? "" : value);
                        }
                        if (i == 2) {
                            value3.setText(value == null ? "" : value);
                        }
                        if (i == 3) {
                            value4.setText(value == null ? "" : value);
                        }
                        if (i == 4) {
                            value5.setText(value == null ? "" : value);
                        }

                        // For key 1064 the text is coloured by sign: red when positive, bule_color
                        // when negative, black when zero or empty.
                        if(valueKeys[i].equals("1064")){
                            if (!value.equals("") && Double.parseDouble(value) > 0) {
                                switch(i){
                                    case 0:
                                        value1.setTextColor(Color.RED);
                                        break;
                                    case 1:
                                        value2.setTextColor(Color.RED);
                                        break;
                                    case 2:
                                        value3.setTextColor(Color.RED);
                                        break;
                                    case 3:
                                        value4.setTextColor(Color.RED);
                                        break;
                                    case 4:
                                        value5.setTextColor(Color.RED);
                                        break;
                                }

                            } else if (!value.equals("") && Double.parseDouble(value) < 0){
                                switch(i){
                                    case 0:
                                        value1.setTextColor(getResources().getColor(R.color.bule_color));
                                        break;
                                    case 1:
                                        value2.setTextColor(getResources().getColor(R.color.bule_color));
                                        break;
                                    case 2:
                                        value3.setTextColor(getResources().getColor(R.color.bule_color));
                                        break;
                                    case 3:
                                        value4.setTextColor(getResources().getColor(R.color.bule_color));
                                        break;
                                    case 4:
                                        value5.setTextColor(getResources().getColor(R.color.bule_color));
                                        break;
                                }
                            }else{
                                switch(i){
                                    case 0:
                                        value1.setTextColor(Color.BLACK);
                                        break;
                                    case 1:
                                        value2.setTextColor(Color.BLACK);
                                        break;
                                    case 2:
                                        value3.setTextColor(Color.BLACK);
                                        break;
                                    case 3:
                                        value4.setTextColor(Color.BLACK);
                                        break;
                                    case 4:
                                        value5.setTextColor(Color.BLACK);
                                        break;
                                }
                            }
                        }
                    }

                    // Saved together so updatePopup reads the same row that the summary fields
                    // show.
                    lastResult = result;
                    resultRow = r;

                }
                // The flag stored by requestData decides whether this reply opens the popup.
                boolean flagForPopup = (Boolean) request.getUserData();

                updatePopup(lastResult, flagForPopup);
            }
        }
        // Forwarded for every reply that gets this far, including the settings reply.
        if (externalListener != null){
            externalListener.handleResponse(request, response);
        }
    }

    @Override
    public void netException(Request2 request, Exception e) {
        super.netException(request, e);
    }

    @Override
    public void handleTimeout(Request2 request) {
        super.handleTimeout(request);
    }

    /**
     * Same sign rule as handleResponse uses for its summary fields. Null or empty text gives
     * black, and non-numeric text throws NumberFormatException from parseDouble.
     */
    private void setColorByValue(String value, TextView tv){
        if (!TextUtils.isEmpty(value) && Double.parseDouble(value) > 0) {
            tv.setTextColor(Color.RED);
        } else if (!TextUtils.isEmpty(value) && Double.parseDouble(value) < 0){
            tv.setTextColor(getResources().getColor(R.color.bule_color));
        }else{
            tv.setTextColor(Color.BLACK);
        }
    }

}
