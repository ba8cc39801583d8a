/*
 * A screen where the user picks a held product and sets how it continues, in one of two modes:
 * "open" (list query 12194) or "modify" (list query bussFlag). Product, account and dates start
 * from intent extras and are replaced when the user taps a row in the list. A list response fills
 * rows using a column list chosen by the current mode, and HoldAdapter renders those rows. The
 * send button validates the input, shows a confirmation dialog, then sends the open, change or
 * modify-date request. Each successful reply shows message field 1208, clears the input and
 * reloads the list. The market flag selects the wording and the function ids.
 */
package com.android.dazhihui.ui.delegate.screen.offerrepurchase.n;

import android.view.Gravity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.delegate.helper.DatePickerPopup;
import com.android.dazhihui.ui.delegate.helper.QueryCodeBuilder;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.CustomTextView;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.CommonUtils;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;

public class OfferrepurchaseContinueActivity extends DelegateBaseActivity implements View.OnClickListener, DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
    private String account;
    private String accountType;
    /**
     * Sent as field 1800 with every submission; it comes from the "callback" extra or from a
     * tapped row's 1800 value.
     */
    private String callbackParam;
    /**
     * Sent as field 1221 by the open and change requests.
     */
    private String holdNum;
    private boolean initialized;
    private String markEndDate;
    private String markRate;
    private String markStartDate;
    private String productCode;
    private String productName;
    private String repurchaseAmount;
    private String title;
    private final String[] headerLabels;
    private HoldAdapter adapter;
    private Calendar calendar;
    private final String[] columnCodes;
    /**
     * The request fields are compared by identity in handleResponse, so only a reply to the latest
     * request of each kind is handled.
     */
    private TradeRequest listRequest;
    private TradeRequest modifyDateRequest;
    private TradeRequest openRequest;
    /**
     * Shared by the list response, which fills it, the adapter, which renders it, and clearFields,
     * which empties it.
     */
    private ArrayList<Hashtable<String, String>> rows;
    /**
     * Set when a row is tapped; showDatePicker needs either this or hasMarkData.
     */
    private Hashtable<String, String> selectedRow;
    /**
     * Columns copied per row in open mode; repurchase_header plays the same role in modify mode.
     */
    private String[] holdFields;
    /**
     * True when the screen was opened with extras and false once the user taps a row;
     * refreshModeViews keeps the product text only while this is true.
     */
    private boolean hasMarkData;
    private ImageView emptyImage;
    private ListView holdList;
    private TextView listTitle;
    private Button sendBtn;
    /**
     * After setupViews, onClick keeps modifyFlag and openFlag opposite, so exactly one mode is
     * active.
     */
    private boolean modifyFlag;
    private TextView productText;
    private boolean openFlag;
    private LinearLayout repurchaseLL;
    private LinearLayout listLL;
    private RelativeLayout modifyDateRL;
    private RelativeLayout modifyOpenRL;
    private RelativeLayout openClosedRL;
    private TextView modifyOpenTV;
    private TextView modifyDateTV;
    private TextView orderDateTV;
    private ImageView modifyOpenIV;
    private ImageView closeOpenIV;
    private TextView closeOpenTV;
    private String modifyDesc;
    private String num_desc;
    // function id of the list query, chosen by the selected mode
    private int listFunctionId;
    /**
     * List function id used in modify mode; bussFlag + 1 names the column list loaded for that
     * mode.
     */
    private int bussFlag;
    private DzhHeader header;
    /**
     * At confirm time, 12250 routes a modify submission to sendChangeRequest and any other value
     * to sendModifyDateRequest.
     */
    private int bussFlag2;
    private String[] repurchase_header;

    public OfferrepurchaseContinueActivity() {
        this.headerLabels = new String[] { "名称/代码", "起始日期", "终止日期" , "委托金额"};
        this.columnCodes = new String[] { "1037", "1036", "1022", "1023" , "1044"};

        this.initialized = false;
        this.hasMarkData = false;
        this.modifyDesc = "";

        // wording and function ids depend on the market flag
        if(AppConfig.getMarketFlag() != 8661 && AppConfig.getMarketFlag() != 8635) {
            this.num_desc = "金额";
            this.modifyDesc = "续做变更";
            this.bussFlag = 12402;
            this.bussFlag2 = 12404;
        } else {
            this.num_desc = "数量";
            this.modifyDesc = "预约不再续做";
            this.bussFlag = 12248;
            this.bussFlag2 = 12250;
        }

    }

    @Override
    protected void init(Bundle bundle) {
        super.init(bundle);
        setContentView(R.layout.offerrepurchase_continue_layout);
        this.loadExtras();
        this.bindViews();
        this.setupViews();
        this.sendListQuery(false);
    }

    private void loadExtras() {
        Bundle intent = this.getIntent().getExtras();
        // hasMarkData becomes true whenever a bundle is present, even if some keys are missing;
        // absent keys default to "".
        if(intent != null) {
            this.title = intent.getString("title", "");
            this.productName = intent.getString("name_Mark", "");
            this.productCode = intent.getString("code_mark", "");
            this.account = intent.getString("account", "");
            this.accountType = intent.getString("account_type", "");
            this.holdNum = intent.getString("num", "");
            this.callbackParam = intent.getString("callback", "");
            this.markRate = intent.getString("mark_rate", "");
            this.markStartDate = intent.getString("mark_start_date", "");
            this.markEndDate = intent.getString("mark_end_date", "");
            this.repurchaseAmount = intent.getString("repurchase_amount", "");
            this.hasMarkData = true;
        }
        // loadColumnPair returns a pair whose second element is the column list; a null list is
        // replaced by an empty array so the row-building loop runs zero times instead of failing.
        this.holdFields = QueryCodeBuilder.loadColumnPair(String.valueOf(12195))[1];
        if(this.holdFields == null) {
            this.holdFields = new String[0];
        }

        this.repurchase_header = QueryCodeBuilder.loadColumnPair(String.valueOf(this.bussFlag + 1))[1];
        if(this.repurchase_header == null) {
            this.repurchase_header = new String[0];
        }

        this.rows = new ArrayList<>();
        this.adapter = new HoldAdapter();
        this.initialized = false;
        this.calendar = Calendar.getInstance();
    }

    private void bindViews() {
        this.header = (DzhHeader)this.findViewById(R.id.mainmenu_upbar);
        this.header.setup(this, this);

        this.productText = (TextView)this.findViewById(R.id.product_tv);
        this.repurchaseLL = (LinearLayout)this.findViewById(R.id.repurchase_ll2);
        this.openClosedRL = (RelativeLayout)this.findViewById(R.id.open_close_rl);
        this.closeOpenIV = (ImageView)this.findViewById(R.id.open_close_iv);
        this.closeOpenTV = (TextView)this.findViewById(R.id.open_close_tv);
        this.modifyOpenRL = (RelativeLayout)this.findViewById(R.id.modify_continue_rl);
        this.modifyOpenIV = (ImageView)this.findViewById(R.id.modify_check_iv);
        this.modifyOpenTV = (TextView)this.findViewById(R.id.modify_continue_tv);
        this.modifyDateRL = (RelativeLayout)this.findViewById(R.id.select_date_rl);
        this.modifyDateTV = (TextView)this.findViewById(R.id.modify_date_tv);
        this.orderDateTV = (TextView)this.findViewById(R.id.order_date_tv);
        this.sendBtn = (Button)this.findViewById(R.id.send_btn);
        this.emptyImage = (ImageView)this.findViewById(R.id.img_nothing);
        this.holdList = (ListView)this.findViewById(R.id.hold_list);
        this.listLL = (LinearLayout)this.findViewById(R.id.list_ll);
        this.listTitle = (TextView)this.findViewById(R.id.tv_4);
    }

    private void setupViews() {
        // The send button is enabled only while the product text is non-empty; every setText on
        // productText, including clearing, goes through this watcher.
        this.productText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String product = OfferrepurchaseContinueActivity.this.productText.getText().toString();
                if(!TextUtils.isEmpty(product) && product.length() != 0) {
                    OfferrepurchaseContinueActivity.this.sendBtn.setEnabled(true);
                } else {
                    OfferrepurchaseContinueActivity.this.sendBtn.setEnabled(false);
                }

            }

            public void afterTextChanged(Editable s) {
            }
        });
        this.openClosedRL.setOnClickListener(this);
        this.modifyOpenRL.setOnClickListener(this);
        this.modifyDateRL.setOnClickListener(this);
        this.sendBtn.setOnClickListener(this);

        this.modifyOpenTV.setText(this.modifyDesc);

        this.modifyFlag = false;
        this.openFlag = true;
        // With no extras, clearFields sets the product text to "", and the watcher then disables
        // the send button; with extras the text is kept and set just below, which enables it.
        this.refreshModeViews();
        this.sendBtn.setOnClickListener(this);
        this.holdList.setAdapter(this.adapter);
        if(!TextUtils.isEmpty(this.productName) && !TextUtils.isEmpty(this.productCode)) {
            this.productText.setText(this.productName + " " + this.productCode);
        }

        if(!TextUtils.isEmpty(this.markEndDate)) {
            this.orderDateTV.setText(this.markEndDate);
        }

    }

    /**
     * Picking a mode resets the other flag, refreshes the indicators and listFunctionId, then
     * reloads the list for the new mode.
     */
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.open_close_rl) {
            this.modifyFlag = false;
            if(!this.openFlag) {
                this.openFlag = true;
            }

            this.refreshModeViews();
            this.sendListQuery(true);
        } else if(id == R.id.modify_continue_rl) {
            this.openFlag = false;
            if(!this.modifyFlag) {
                this.modifyFlag = true;
            }

            this.refreshModeViews();
            this.sendListQuery(true);
        } else if(id == R.id.select_date_rl) {
            this.showDatePicker();
        } else if(id == R.id.send_btn) {
            this.submitRepurchase();
        }

    }

    private void refreshModeViews() {
        // Date and rows are always cleared; the product text is cleared only once the user has
        // tapped a row, so launch data survives mode switches.
        this.clearFields(!this.hasMarkData);
        if(this.openFlag) {
            // If neither flag were set, listFunctionId would keep its previous value.
            this.listFunctionId = 12194;
            this.closeOpenIV.setImageResource(R.drawable.point_sel);
        } else {
            this.closeOpenIV.setImageResource(R.drawable.point_nor);
        }

        if(this.modifyFlag) {
            this.listFunctionId = this.bussFlag;
            this.modifyOpenIV.setImageResource(R.drawable.point_sel);
            this.modifyDateRL.setVisibility(View.VISIBLE);
        } else {
            this.modifyOpenIV.setImageResource(R.drawable.point_nor);
            this.modifyDateRL.setVisibility(View.VISIBLE);
        }

    }

    private void showDatePicker() {
        // Without launch data or a tapped row there is no product to date, so only a prompt is
        // shown.
        if(!this.hasMarkData && this.selectedRow == null) {
            this.showMessage("请先选择产品");
        } else {
            final DatePickerPopup picker = new DatePickerPopup(this);
            picker.setTipsText("设置日期");
            picker.setDimBackground(true);
            String dateStr = this.orderDateTV.getText().toString();
            if(!TextUtils.isEmpty(dateStr)) {
                // start the picker at the date already shown (yyyy-MM-dd)
                String[] minDate = dateStr.split("-");
                if(minDate.length >= 3) {
                    // Calendar months are zero-based, so the month part is reduced by one; a month
                    // part of 3 becomes index 2. The calendar field is reused, so a later call
                    // without a shown date keeps the last value set here.
                    this.calendar.set(CommonUtils.parseIntOrZero(minDate[0]), CommonUtils.parseIntOrZero(minDate[1]) - 1, CommonUtils.parseIntOrZero(minDate[2]));
                }

                picker.setMinDate(this.calendar);
            }

            picker.setDateRange(CommonUtils.toCalendar("", 1), null);
            // Resets the window alpha to 1.0 when the popup closes, since it was opened with a
            // dimmed background.
            picker.setOnDismissListener(new PopupWindow.OnDismissListener() {
                public void onDismiss() {
                    picker.setWindowAlpha(1.0F);
                }
            });
            picker.setDateListener(new DatePickerPopup.DateSelectListener() {
                public void onDateSelected(String dateStr) {
                    OfferrepurchaseContinueActivity.this.orderDateTV.setText(dateStr);
                }
            });
            picker.show(this.orderDateTV);
        }
    }

    private void submitRepurchase() {
        // The product is always required, but the end date is required only in modify mode.
        if(TextUtils.isEmpty(this.productText.getText().toString())) {
            this.showMessage("请选择续做产品");
        } else if(this.modifyFlag && TextUtils.isEmpty(this.orderDateTV.getText().toString())) {
            this.showMessage("请选择续做结束日期");
        } else {
            StringBuilder message = new StringBuilder();
            message.append("产品：\t").append(this.productText.getText().toString()).append("\n");
            message.append("委托"+this.num_desc+"：\t").append(this.repurchaseAmount).append("\n");
            message.append("续做设置：").append(this.modifyOpenTV.getText().toString()).append("\n");
            message.append("续做结束日期：").append(this.orderDateTV.getText().toString()).append("\n");
            message.append("是否确认续做设置?").append("\n");
            CommonDialog cd = new CommonDialog();
            cd.setMessage("确认续做设置");
            cd.setContentText(message.toString());
            cd.setConfirmButton(this.getResources().getString(R.string.confirm), new CommonDialog.DialogListener() {
                public void onListener() {
                    // The flags are read when the user confirms, not when the dialog opened; open
                    // mode wins if both were set.
                    if(OfferrepurchaseContinueActivity.this.openFlag) {
                        OfferrepurchaseContinueActivity.this.sendOpenRequest(true);
                    } else if(OfferrepurchaseContinueActivity.this.modifyFlag) {
                        if (OfferrepurchaseContinueActivity.this.bussFlag2 == 12250) {
                            OfferrepurchaseContinueActivity.this.sendChangeRequest(true);
                        } else {
                            OfferrepurchaseContinueActivity.this.sendModifyDateRequest(true);
                        }
                    }

                }
            });
            cd.setCancelButton(this.getResources().getString(R.string.cancel), null);
            cd.showDialog(this);
        }
    }

    /**
     * Each call replaces listRequest, so a reply to an older list query no longer matches and is
     * ignored by handleResponse.
     */
    public void sendListQuery(boolean async) {
        if(TradeSession.isLoggedIn()) {
            QueryResult requestData = TradeSession.createQuery(String.valueOf(this.listFunctionId));
            Packet packet = new Packet(requestData.build());
            this.listRequest = new TradeRequest(new Packet[] { packet });
            this.registRequestListener(this.listRequest);
            this.sendRequest(this.listRequest, async);
        }
    }

    private void sendOpenRequest(boolean async) {
        // Start date, holding number and callback come from the extras or from the last tapped
        // row.
        QueryResult requestData = TradeSession.createQuery(String.valueOf(12196)).put("1038", this.markStartDate).put("1221", this.holdNum).put("1800", this.callbackParam);
        Packet packet = new Packet(requestData.build());
        this.openRequest = new TradeRequest(new Packet[] { packet });
        this.registRequestListener(this.openRequest);
        this.sendRequest(this.openRequest, async);
    }

    private void sendModifyDateRequest(boolean async) {
        // The shown date is split on "-" and reassembled by formatDateParts in yyyyMMdd form for
        // field 1287, alongside the account, account type and product code.
        String[] dateParts = this.orderDateTV.getText().toString().split("-");
        QueryResult requestData = TradeSession.createQuery(String.valueOf(12404)).put("1019", this.account).put("1021", this.accountType).put("1036", this.productCode).put("1287", CommonUtils.formatDateParts(dateParts, "yyyyMMdd")).put("1800", this.callbackParam);
        Packet packet = new Packet(requestData.build());
        this.modifyDateRequest = new TradeRequest(new Packet[] { packet });
        this.registRequestListener(this.modifyDateRequest);
        this.sendRequest(this.modifyDateRequest, async);
    }

    private TradeRequest changeRequest;
    private void sendChangeRequest(boolean block) {
        String dateStr = this.orderDateTV.getText().toString();
        String[] dateParts = dateStr.split("-");
        // The date goes out twice: the shown text as field 1039 and the yyyyMMdd form as field
        // 1287.
        QueryResult requestData = TradeSession.createQuery(String.valueOf(12250)).put("1039", dateStr).put("1221", this.holdNum).put("1287", CommonUtils.formatDateParts(dateParts, "yyyyMMdd")).put("1800", this.callbackParam);
        Packet packet = new Packet(requestData.build());
        this.changeRequest = new TradeRequest(new Packet[]{packet});
        this.registRequestListener(this.changeRequest);
        this.sendRequest(this.changeRequest, block);
    }

    @Override
    public void handleResponse(Request2 request, Response2 response) {
        // The base class handles the reply first; a missing packet only shows a centred toast, and
        // any other reply is processed only when showFailToastIfNull returns true.
        super.handleResponse(request, response);
        if(request instanceof TradeRequest) {
            TradeResponse resp = (TradeResponse)response;
            Packet pkt = resp.getPacket();
            if(pkt == null) {
                Toast toast = Toast.makeText(this, "　　连接失败，请重试!", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else if(Packet.showFailToastIfNull(pkt, this)) {
                int rowCount;
                if(request == this.listRequest) {
                    QueryResult result = QueryResult.parse(pkt.getData());
                    if(!result.isSuccess()) {
                        this.showMessage(result.getMessage());
                    } else {
                        rowCount = result.getRowCount();
                        // A zero-row reply only swaps the list for the empty image.
                        if(rowCount == 0) {
                            this.holdList.setVisibility(View.GONE);
                            this.emptyImage.setVisibility(View.VISIBLE);
                        } else {
                            this.holdList.setVisibility(View.VISIBLE);
                            this.emptyImage.setVisibility(View.GONE);
                            this.rows.clear();
                            String[] fields;
                            // The column list depends on openFlag when the reply arrives, not when
                            // the query was sent.
                            if(this.openFlag) {
                                fields = this.holdFields;
                            } else {
                                fields = this.repurchase_header;
                            }

                            for(int r = 0; r < rowCount; ++r) {
                                Hashtable<String, String> hashtable = new Hashtable<>();

                                for(int i = 0; i < fields.length; ++i) {
                                    // Each configured column is stored after Functions.nonNull and
                                    // trim, so the adapter and row taps read plain strings.
                                    hashtable.put(fields[i], Functions.nonNull(result.getString(r, fields[i])).trim());
                                }

                                // Field 1800 is copied only when non-empty, so a row without it
                                // has no 1800 key.
                                if(!TextUtils.isEmpty(result.getString(r, "1800"))) {
                                    hashtable.put("1800", result.getString(r, "1800"));
                                }

                                // 1221 is stored as the string form of getInt, replacing any value
                                // the column loop put there.
                                hashtable.put("1221", String.valueOf(result.getInt(r, "1221")));
                                this.rows.add(hashtable);
                            }

                            this.adapter.notifyDataSetChanged();
                        }
                    }
                } else if(request == this.openRequest) {
                    final QueryResult result = QueryResult.parse(pkt.getData());
                    if(!result.isSuccess()) {
                        this.showDialog(null, result.getMessage(), getString(R.string.confirm), null, new CommonDialog.DialogListener() {
                            public void onListener() {
                                OfferrepurchaseContinueActivity.this.clearFields(true);
                            }
                        }, null, null);
                    } else {
                        this.showMessage(Functions.nonNull(result.getString(0, "1208")));
                        this.clearFields(true);
                        this.sendListQuery(false);
                    }
                } else if(request == this.modifyDateRequest) {
                    final QueryResult result = QueryResult.parse(pkt.getData());
                    if(!result.isSuccess()) {
                        this.showDialog(null, result.getMessage(), getString(R.string.confirm), null, new CommonDialog.DialogListener() {
                            public void onListener() {
                                OfferrepurchaseContinueActivity.this.clearFields(true);
                            }
                        }, null, null);
                    } else {
                        String message = Functions.nonNull(result.getString(0, "1208"));
                        this.showMessage(message);
                        this.clearFields(true);
                        this.sendListQuery(false);
                    }
                } else if(request == this.changeRequest) {
                    final QueryResult result = QueryResult.parse(pkt.getData());
                    if(!result.isSuccess()) {
                        this.showDialog(null, result.getMessage(), getString(R.string.confirm), null, new CommonDialog.DialogListener() {
                            public void onListener() {
                                OfferrepurchaseContinueActivity.this.clearFields(true);
                            }
                        }, null, null);
                    } else {
                        String message = Functions.nonNull(result.getString(0, "1208"));
                        showMessage(message);
                        this.clearFields(true);
                        this.sendListQuery(false);
                    }
                }
            }
        }

    }


    /**
     * Clearing the product text fires the watcher, which disables the send button;
     * notifyDataSetChanged makes the list show the emptied rows.
     */
    private void clearFields(boolean clearProduct) {
        if(clearProduct) {
            this.productText.setText("");
        }

        this.orderDateTV.setText("");
        this.rows.clear();
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onHeaderButtonClick(View view) {
        // Tag 0 closes the screen; every path returns false.
        int selection = ((Integer)view.getTag()).intValue();
        if(selection == 0) {
            this.finish();
            return false;
        } else {
            return false;
        }
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        // The title comes from the "title" extra and is null if the screen was opened without
        // extras.
        config.title = this.title;
        config.style = 40;
        config.listener = this;
    }

    @Override
    public void setHeader(DzhHeader header) {
        this.header = header;
    }

    @Override
    protected void applyTheme(ScreenState screenState) {
        super.applyTheme(screenState);
        // The header is refreshed after the base class applies the theme.
        this.header.refresh();
    }

    class HoldAdapter extends BaseAdapter {
        public int getCount() {
            return OfferrepurchaseContinueActivity.this.rows.size();
        }

        public Object getItem(int position) {
            return OfferrepurchaseContinueActivity.this.rows.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Views are created once per recycled row and found again through the ViewHolder stored as
         * the tag.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            Hashtable hashtable;
            if(convertView == null) {
                convertView = LayoutInflater.from(OfferrepurchaseContinueActivity.this).inflate(R.layout.hold_item, (ViewGroup)null);
                ViewHolder holder = new ViewHolder();
                holder.nameView = (TextView)convertView.findViewById(R.id.name_tv);
                holder.codeView = (TextView)convertView.findViewById(R.id.code_tv);
                holder.rateView = (CustomTextView)convertView.findViewById(R.id.rate_tv);
                holder.secondRateView = (CustomTextView)convertView.findViewById(R.id.rate_tv2);
                holder.amountView = (CustomTextView)convertView.findViewById(R.id.day_tv);

                holder.amountView.setText("金额");

                convertView.setTag(holder);
            }

            ViewHolder holder = (ViewHolder)convertView.getTag();
            hashtable = (Hashtable)OfferrepurchaseContinueActivity.this.rows.get(position);
            String code = Functions.nonNull((String) hashtable.get("1036"));
            // Rate 1683 comes from the product looked up by code. When no product matches,
            // rateView shows the empty placeholder.
            Hashtable<String, String> product = OfferRepurchaseMainFragment.getProduct(code);

            holder.nameView.setText(Functions.nonNull((String)hashtable.get("1037")));
            holder.codeView.setText(code);
            if(product != null) {
                holder.rateView.setText(CommonUtils.emptyToDash(CommonUtils.formatPercent(product.get("1683"))));
            } else {
                holder.rateView.setText(CommonUtils.emptyToDash(""));
            }

            // Field 1598 is shown here and is also what a row tap copies into the end date.
            holder.secondRateView.setText(CommonUtils.emptyToDash((String)hashtable.get("1598")));

            String amountStr = (String)hashtable.get("1044");

            // The amount falls back to field 1892 when 1044 is empty; the same fallback feeds
            // repurchaseAmount on tap.
            if(android.text.TextUtils.isEmpty(amountStr)){
                amountStr = Functions.nonNull((String)hashtable.get("1892"));
            }

            holder.amountView.setText(amountStr);

            // The listener captures this row's position and copies the row into the fields the
            // submit requests read. Setting the product text re-enables the send button, and
            // clearing hasMarkData makes the next mode switch clear the product text.
            convertView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    OfferrepurchaseContinueActivity.this.hasMarkData = false;
                    OfferrepurchaseContinueActivity.this.selectedRow = (Hashtable)OfferrepurchaseContinueActivity.this.rows.get(position);
                    OfferrepurchaseContinueActivity.this.productName = Functions.nonNull(OfferrepurchaseContinueActivity.this.selectedRow.get("1037"));
                    OfferrepurchaseContinueActivity.this.productCode = Functions.nonNull(OfferrepurchaseContinueActivity.this.selectedRow.get("1036"));
                    OfferrepurchaseContinueActivity.this.account = Functions.nonNull(OfferrepurchaseContinueActivity.this.selectedRow.get("1019"));
                    OfferrepurchaseContinueActivity.this.accountType = Functions.nonNull(OfferrepurchaseContinueActivity.this.selectedRow.get("1021"));
                    OfferrepurchaseContinueActivity.this.holdNum = Functions.nonNull(OfferrepurchaseContinueActivity.this.selectedRow.get("1221"));
                    OfferrepurchaseContinueActivity.this.callbackParam = Functions.nonNull(OfferrepurchaseContinueActivity.this.selectedRow.get("1800"));
                    OfferrepurchaseContinueActivity.this.markStartDate = Functions.nonNull(OfferrepurchaseContinueActivity.this.selectedRow.get("1038"));
                    OfferrepurchaseContinueActivity.this.productText.setText(OfferrepurchaseContinueActivity.this.productName + " " + OfferrepurchaseContinueActivity.this.productCode);
                    OfferrepurchaseContinueActivity.this.markEndDate = Functions.nonNull(OfferrepurchaseContinueActivity.this.selectedRow.get("1598"));
                    OfferrepurchaseContinueActivity.this.orderDateTV.setText(OfferrepurchaseContinueActivity.this.markEndDate);

                    // Unlike the fields above, this value is not passed through Functions.nonNull.
                    OfferrepurchaseContinueActivity.this.repurchaseAmount = OfferrepurchaseContinueActivity.this.selectedRow.get("1044");

                    if(android.text.TextUtils.isEmpty(OfferrepurchaseContinueActivity.this.repurchaseAmount)){
                        OfferrepurchaseContinueActivity.this.repurchaseAmount = OfferrepurchaseContinueActivity.this.selectedRow.get("1892");
                    }

                }
            });
            return convertView;
        }
    }

    /**
     * Caches one row's child views so getView does not call findViewById again on reused views.
     */
    class ViewHolder {
        TextView nameView;
        TextView codeView;
        CustomTextView rateView;
        CustomTextView secondRateView;
        CustomTextView amountView;
    }
}
