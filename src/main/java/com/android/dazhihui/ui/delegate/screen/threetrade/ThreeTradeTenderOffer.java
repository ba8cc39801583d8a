/*
 * Runs the entry form for a three-board tender offer declaration (type 4099) or release (type
 * 4100), picked by the fragment argument. Typing a six-character offer code sends a 3333 packet
 * query. Its reply fills in the offer name, subject code, price and expiry, re-selects the account
 * and chains a 2939 subject-name query, which is resent on timeout or network error. Changing the
 * account in declaration mode asks the trade server for the available quantity, and the quantity
 * buttons work from that figure. Confirm checks the inputs, shows a summary dialog, then sends a
 * "22088" trade request and clears the code, which resets the form. handleResponse routes trade
 * replies by request identity and packet replies by packet type.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.dazhihui.net.PacketRequest;
import com.android.dazhihui.net.PacketResponse;
import com.android.dazhihui.net.PacketReader;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.net.PacketWriter;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.model.stock.MarketVo;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.stock.MarketListScreenActivity;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.DropDownEditTextView3;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberFormatter;
import com.android.dazhihui.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 三板要约申报/解除
 */
public class ThreeTradeTenderOffer extends DelegateBaseFragment implements View.OnClickListener {
    /**
     * 委托类型：4099 要约申报，4100 要约解除
     */
    private int entrustType = 4099;

    // 股东账号
    private DropDownEditTextView3 sp_account;
    // 性质
    private DropDownEditTextView3 spNature;
    // 要约代码
    private EditText et_code;
    // 委托价格
    private EditText etPrice;
    // 预售数量/解除数量
    private EditText et_number;
    // 要约代码名称
    private TextView tv_name;
    // 最大可申报/解除数量
    private TextView tv_ava_count, tv_number, tvPrice;
    // 数量加减
    private Button btn_minus, btn_plus, btn_all, btn_half, btn_third, btn_confirm, btn_choose;
    // 价格布局
    private View ll_price, v_price;

    // 要约信息
    private View flInfo;
    /**
     * Subject name, filled by the 2939 reply.
     */
    private TextView tvSubject;
    /**
     * Subject code from the 3333 reply; declaration mode reads it back when querying the available
     * quantity.
     */
    private TextView tvSubjectCode;
    /**
     * Offer price, formatted with the decimal count sent in the same reply.
     */
    private TextView tvOfferPrice;
    /**
     * Expiry date, shown as yyyy/MM/dd or "--".
     */
    private TextView tvEndData;


    /**
     * Inflated root; every findViewById call in this class goes through it.
     */
    private View mRootFragmentView;

    /**
     * 当前选择账号市场代码
     */
    private String currentMarket = "";
    /**
     * 当前选择账号股东代码
     */
    private String currentCode = "";

    /**
     * 股东账号市场代码、股东代码
     */
    private String[][] optionData = TradeSession.accounts;

    // 网络请求
    private TradeRequest submitRequest = null;
    /**
     * Kept so handleResponse can tell the available-quantity reply apart by object identity.
     */
    private TradeRequest queryRequest = null;
    private TradeRequest codeRequest = null;
    /**
     * Resends left for the subject-name query; set to 2 on each offer-info reply and reduced by
     * netException and handleTimeout.
     */
    private int retryCount = 2;
    /**
     * Latest subject-name request; the failure callbacks compare against it to decide whether to
     * retry.
     */
    private PacketRequest subjectRequest = null;


    /**
     * Views must be bound in initViews before initListeners attaches listeners to them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootFragmentView = inflater.inflate(R.layout.three_trade_tender_offer_entrust_layout, container, false);
        initViews();
        initListeners();
        return mRootFragmentView;
    }

    private void initListeners() {
        // The watcher drives the form: any change to the offer code either queries the offer or
        // clears the form.
        et_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only a length of exactly six queries, so typing five characters keeps the form
                // reset and the sixth sends the query; deleting one character from a full code
                // clears it again.
                if (s.length() == 6) {
                    queryOfferInfo(s.toString());
                } else {
                    resetViews();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // All buttons share onClick, which dispatches on the view id.
        btn_minus.setOnClickListener(this);
        btn_plus.setOnClickListener(this);
        btn_all.setOnClickListener(this);
        btn_half.setOnClickListener(this);
        btn_third.setOnClickListener(this);
        btn_confirm.setOnClickListener(this);
        btn_choose.setOnClickListener(this);
    }

    /**
     * Does nothing unless logged in. The nature code is taken from NatureOptions.codes at the
     * spinner position, so codes must stay index-aligned with the names loaded by loadNatureList.
     */
    private void submitEntrust() {
        if (TradeSession.isLoggedIn()) {
            QueryResult queryResult = TradeSession.createQuery("22088")
                    .put("1021", currentMarket)
                    .put("1019", currentCode)
                    .put("1036", et_code.getText().toString())
                    .put("1040", et_number.getText().toString())
                    .put("2477", NatureOptions.codes[spNature.getSelectedItemPosition()]);
            // Field "1026" is the only field whose value depends on whether this is a declaration
            // or a release.
            if (entrustType == 4099) {
                queryResult.put("1026", "0");
            } else {
                queryResult.put("1026", "1");
            }
            // Price is sent only when the price row is shown, matching the check in onClick.
            if (ll_price.getVisibility() == View.VISIBLE) {
                queryResult.put("1041", etPrice.getText().toString());
            }
            // The built query is wrapped in a single packet for the trade request.
            com.android.dazhihui.ui.delegate.model.Packet[] requestPackets = {
                    new com.android.dazhihui.ui.delegate.model.Packet(queryResult.build())
            };
            submitRequest = new TradeRequest(requestPackets);
            submitRequest.setData(queryResult);
            registRequestListener(submitRequest);
            // The true flag makes the send show a progress dialog while waiting.
            sendRequestWithDialog(submitRequest, true);
            // The code is cleared as soon as the request is sent, not when the reply arrives; the
            // watcher then resets the form, and the reply is still matched through submitRequest.
            clearCode();
        }
    }


    /**
     * 查询最大可申报/解除数量
     *
     * @param gddm 股东代码
     * @param zqdm 证券代码
     */
    private void queryAvailableCount(String gddm, String zqdm) {
        // Skipped when logged out.
        if (TradeSession.isLoggedIn()) {
            // Returns without sending if either input is empty, for example when an account is
            // picked before any offer has filled tvSubjectCode.
            if (TextUtils.isEmpty(zqdm) || TextUtils.isEmpty(gddm))
                return;
            // The query carries the shareholder code and the subject code; the other fields are
            // fixed.
            QueryResult queryResult = TradeSession.createQuery("22032")
                    .put("1026", "1")
                    .put("1019", gddm)
                    .put("1036", zqdm)
                    .put("1206", "0")
                    .put("1277", "1")
                    .put("1972", "");

            // The same single-packet wrapping as in submitEntrust.
            com.android.dazhihui.ui.delegate.model.Packet[] requestPackets = {
                    new com.android.dazhihui.ui.delegate.model.Packet(queryResult.build())
            };
            queryRequest = new TradeRequest(requestPackets);
            queryRequest.setData(queryResult);
            registRequestListener(queryRequest);
            sendRequestWithDialog(queryRequest, true);
        }
    }

    /**
     * 查询获取三板要约代码信息
     *
     * @param zqdm 证券代码
     */
    private void queryOfferInfo(String zqdm) {
        // The reply is recognised by packet type 3333 in handleResponse, so the request object is
        // not kept.
        if (!TextUtils.isEmpty(zqdm)) {
            PacketWriter writer = new PacketWriter(3333);
            writer.writeString("SO" + zqdm);
            writer.writeLong(511L);
            PacketRequest request = new PacketRequest(writer);
            registRequestListener(request);
            sendRequestWithDialog(request, true);
        }
    }

    /**
     * 查询标的名称，失败时按 retryCount 重试
     *
     * @param zqdm 证券代码
     */
    private void querySubjectName(String zqdm) {
        // The code is stored as user data so the retry paths can resend for the same code.
        if (!TextUtils.isEmpty(zqdm)) {
            PacketWriter writer = new PacketWriter(2939);
            writer.writeString("SO" + zqdm);
            subjectRequest = new PacketRequest(writer);
            subjectRequest.setUserData(zqdm);
            // The timeout is three seconds, and the send has no dialog, so retries run in the
            // background.
            subjectRequest.setTimeout(3000L);
            registRequestListener(subjectRequest);
            sendRequest(subjectRequest);
        }
    }

    /**
     * 清空要约代码，输入监听随之重置界面
     */
    private void clearCode() {
        // Setting empty text fires the watcher with length 0, which calls resetViews.
        et_code.setText("");
    }

    /**
     * Brings the form back to its "no offer" state. tv_ava_count becomes "--", which the all, half
     * and third buttons treat as zero.
     */
    private void resetViews() {
        etPrice.setText("");
        et_number.setText("");
        tv_ava_count.setText("--");
        tv_name.setText("");

        tvOfferPrice.setText("");
        tvSubjectCode.setText("");
        tvEndData.setText("");
        tvSubject.setText("");
        // The offer info panel stays hidden until a 3333 reply with a real name shows it.
        flInfo.setVisibility(View.GONE);

        // 恢复默认性质
        loadNatureList();
    }

    /**
     * A missing argument bundle or missing "type" key leaves declaration mode (4099).
     */
    private void initViews() {
        Bundle args = getArguments();
        if (args != null)
            entrustType = args.getInt("type", 4099);

        sp_account = (DropDownEditTextView3) mRootFragmentView.findViewById(R.id.sp_account);
        et_code = (EditText) mRootFragmentView.findViewById(R.id.et_code);
        etPrice = (EditText) mRootFragmentView.findViewById(R.id.etPrice);
        et_number = (EditText) mRootFragmentView.findViewById(R.id.et_number);
        et_number.setFocusable(true);
        et_number.setFocusableInTouchMode(true);
        tv_name = (TextView) mRootFragmentView.findViewById(R.id.tv_name);
        tv_ava_count = (TextView) mRootFragmentView.findViewById(R.id.tv_ava_count);
        tv_number = (TextView) mRootFragmentView.findViewById(R.id.tv_number);
        tvPrice = (TextView) mRootFragmentView.findViewById(R.id.tvPrice);

        tvSubject = (TextView) mRootFragmentView.findViewById(R.id.tvSubject);
        tvSubjectCode = (TextView) mRootFragmentView.findViewById(R.id.tvSubjectCode);
        tvOfferPrice = (TextView) mRootFragmentView.findViewById(R.id.tvOfferPrice);
        tvEndData = (TextView) mRootFragmentView.findViewById(R.id.tvEndData);

        btn_minus = (Button) mRootFragmentView.findViewById(R.id.btn_minus);
        btn_plus = (Button) mRootFragmentView.findViewById(R.id.btn_plus);
        btn_all = (Button) mRootFragmentView.findViewById(R.id.btn_all);
        btn_half = (Button) mRootFragmentView.findViewById(R.id.btn_half);
        btn_third = (Button) mRootFragmentView.findViewById(R.id.btn_third);
        btn_confirm = (Button) mRootFragmentView.findViewById(R.id.btn_confirm);
        btn_choose = (Button) mRootFragmentView.findViewById(R.id.btn_choose);

        spNature = (DropDownEditTextView3) mRootFragmentView.findViewById(R.id.spNature);
        ll_price = mRootFragmentView.findViewById(R.id.ll_price);
        v_price = mRootFragmentView.findViewById(R.id.v_price);
        flInfo = mRootFragmentView.findViewById(R.id.flInfo);


        // Release mode relabels the quantity field, hides the bottom area and makes the code
        // picker invisible while keeping its space.
        if (entrustType == 4100) {
            et_number.setHint("请输入解除数量");
            tv_number.setText("解除数量");
            btn_confirm.setText("要约解除");

            mRootFragmentView.findViewById(R.id.ll_bottom).setVisibility(View.GONE);
            btn_choose.setVisibility(View.INVISIBLE);

        } else {
            et_number.setHint("请输入预售数量");
            tv_number.setText("预售数量");
            btn_confirm.setText("要约申报");
        }


        // 委托模式
        int mode = AppConfig.getGtFlag();
        // The price row is shown only for mode values 10 and 11; submit and confirm both check its
        // visibility.
        if (mode == 10 || mode == 11) {
            ll_price.setVisibility(View.VISIBLE);
            v_price.setVisibility(View.VISIBLE);
        } else {
            ll_price.setVisibility(View.GONE);
            v_price.setVisibility(View.GONE);
        }

        // Sets the initial "--" count, hides the info panel and loads the nature options before
        // accounts are set up.
        resetViews();

        // 股东账号
        sp_account.setEditable(false);
        // The position indexes optionData directly, so the dropdown list must be in optionData
        // order; selectDefaultAccount builds it that way when it is empty.
        sp_account.setOnItemChangeListener(new DropDownEditTextView3.OnItemChangeListener() {

            @Override
            public void onItemChange(String currentItem, int position) {
                currentMarket = optionData[position][0];
                currentCode = optionData[position][1];
                // Only declaration mode refreshes the available quantity, and it uses the subject
                // code, not the offer code.
                if (entrustType == 4099) {
                    //预售申报
                    String subjectCode = tvSubjectCode.getText().toString();
                    queryAvailableCount(currentCode, subjectCode);
                }
            }
        });
        selectDefaultAccount();

        // 性质选择
        spNature.setEditable(false);
        loadNatureList();
    }

    /**
     * Scans accounts from last to first for market "9". An account whose third column is "1" is
     * taken at once; otherwise each match overwrites currentCode, so the lowest-index market-9
     * account wins. Example: rows (9,A,0),(9,B,0),(1,C,1) give A; if B's flag were "1", B would be
     * chosen.
     */
    private void selectDefaultAccount() {
        String market = "9";

        if (optionData != null) {
            for (int index = optionData.length - 1; index >= 0; index--) {
                if (optionData[index][0].equals("9")) {
                    String main = optionData[index][2];
                    if (main != null && main.equals("1")) {
                        currentCode = optionData[index][1];
                        break;
                    } else {
                        currentCode = optionData[index][1];
                    }
                }
            }

            // The fallback to the first account and its market applies only when currentCode is
            // still empty after the scan.
            if (TextUtils.isEmpty(currentCode) && optionData.length > 0) {
                currentCode = Functions.nonNull(optionData[0][1]);
                market = Functions.nonNull(optionData[0][0]);
            }
        }
        // When the dropdown has no list yet, one is built from optionData in order as market name,
        // a space, then the code.
        ArrayList<String> dataList = sp_account.getDataList();
        if (dataList == null || dataList.isEmpty()) {
            dataList = new ArrayList<String>();
            if (optionData != null) {
                for (int i = 0; i < optionData.length; i++) {
                    dataList.add(TradeSession.getMarketName(optionData[i][0]) + " " + optionData[i][1]);
                }
            }
        }
        // The first entry containing both the code and the market name is selected; if none
        // matches, the dropdown is left untouched.
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i).contains(currentCode) && dataList.get(i).contains(TradeSession.getMarketName(market))) {
                sp_account.setData(dataList, i, true);
                break;
            }
        }


    }

    /**
     * 加载性质选项
     */
    private void loadNatureList() {
        //选择性质
        ArrayList<String> natureList = new ArrayList<String>();
        // The option list is rebuilt from NatureOptions.names each time.
        for (int i = 0; i < NatureOptions.names.length; i++) {
            natureList.add(NatureOptions.names[i]);
        }

        // Selects position 0, so each reset returns the nature to its first option.
        spNature.setData(natureList, 0, false);
    }

    @Override
    public void handleResponse(Request2 request, Response2 response) {
        // Base handling runs first, then this class picks out its own replies.
        super.handleResponse(request, response);
        if (response != null) {
            // Trade replies are matched to their request by identity; other replies are read as
            // raw packets.
            if (response instanceof TradeResponse) {
                TradeResponse r = (TradeResponse) response;
                com.android.dazhihui.ui.delegate.model.Packet packet = r.getPacket();
                // Parsing goes on only when this returns true; otherwise a failure toast has
                // already been shown.
                boolean errorMessage = com.android.dazhihui.ui.delegate.model.Packet.showFailToastIfNull(packet, getActivity());
                if (errorMessage) {
                    QueryResult result = QueryResult.parse(packet.getData());
                    if (request == codeRequest) {
                        if (!result.isSuccess()) {
                            tv_name.setText("");
                            showMessage(result.getMessage());
                        } else if (result.getRowCount() > 0) {
                            if (!TextUtils.isEmpty(result.getString(0, "1036"))) {
                                currentMarket = Functions.nonNull(result.getString(0, "1021"));
                                if (optionData != null) {
                                    for (int index = optionData.length - 1; index >= 0; index--) {
                                        if (optionData[index][0].equals(currentMarket)) {
                                            String main = optionData[index][2];
                                            if (main != null && main.equals("1")) {
                                                currentCode = optionData[index][1];
                                                break;
                                            } else {
                                                currentCode = optionData[index][1];
                                            }
                                        }
                                    }
                                }
                                ArrayList<String> accountList = sp_account.getDataList();
                                for (int i = 0; i < accountList.size(); i++) {
                                    if (accountList.get(i).contains(currentCode) && accountList.get(i).contains(TradeSession.getMarketName(currentMarket))) {
                                        sp_account.setData(sp_account.getDataList(), i, true);
                                        break;
                                    }
                                }
                                tv_name.setText(Functions.nonNull(result.getString(0, "1037")));
                            }
                        }
                    } else if (request == queryRequest) {
                        // Available-quantity reply.
                        if (!result.isSuccess()) {
                            showMessage(result.getMessage());
                        } else if (result.getRowCount() > 0) {
                            // 可申报数量
                            String count = Functions.nonNull(result.getString(0, "1060"));
                            if (TextUtils.isEmpty(count))
                                count = "--";
                            // Any decimal part is cut off, so "1500.00" shows as "1500" and
                            // Long.parseLong in onClick can read it.
                            if (count.contains("."))
                                count = count.substring(0, count.indexOf("."));
                            tv_ava_count.setText(count);
                        }
                    } else if (request == submitRequest) {
                        // On success the contract number is read from field "1042" of row 0.
                        if (!result.isSuccess()) {
                            showMessage(result.getMessage());
                        } else {
                            String msg = "委托请求提交成功。合同号为：" + result.getString(0, "1042");
                            showMessage(msg);
                        }
                    }
                }
            } else {
                // Non-trade replies are cast to PacketResponse without a check.
                PacketResponse packetResponse = (PacketResponse) response;
                PacketResponse.Packet pack = packetResponse.getPacket();
                if (pack != null) {
                    // Fields are read in fixed order; values the form does not use are still read
                    // so the reader reaches the next field.
                    if (pack.type == 3333) {// 要约信息查询
                        byte[] data = pack.data;
                        if (data != null && data.length > 0) {
                            PacketReader reader = new PacketReader(data);
                            // Decimal places used to format the raw prices below.
                            int num_dec = reader.readByte();// 小数位数
                            reader.readByte();
                            reader.readLong();
                            reader.readString();
                            String so_name = reader.readString();// 要约名称
                            // An empty or "--" name leaves the form as reset, with the panel
                            // hidden.
                            if (!TextUtils.isEmpty(so_name) && !"--".equals(so_name)) {
                                String ocgdh = reader.readString();// 标的代码
                                reader.readByte();
                                reader.readLong();
                                int state = reader.readByte();// 价格类型，决定显示哪个价格
                                reader.readPackedLong();
                                long dqsj = reader.readPackedLong();// 到期日期
                                long prize1 = reader.readPackedLong();
                                long prize2 = reader.readPackedLong();
                                reader.readPackedLong();
                                reader.close();

                                tv_name.setText(so_name);
                                tvSubjectCode.setText(ocgdh);
                                // Re-runs account selection once the subject code is filled in.
                                selectDefaultAccount();
                                // The price type picks which of the two prices to use; state 1
                                // takes prize1 and any other value takes prize2. The price is both
                                // shown and prefilled.
                                if (state == 1) {
                                    tvOfferPrice.setText(NumberFormatter.formatDecimal(prize1, num_dec));
                                    etPrice.setText(NumberFormatter.formatDecimal(prize1, num_dec));
                                } else {
                                    tvOfferPrice.setText(NumberFormatter.formatDecimal(prize2, num_dec));
                                    etPrice.setText(NumberFormatter.formatDecimal(prize2, num_dec));
                                }
                                tvEndData.setText(formatDate(dqsj));
                                flInfo.setVisibility(View.VISIBLE);
                                // Each offer reply gives the subject-name query two fresh resends,
                                // three attempts in all.
                                retryCount = 2;
                                querySubjectName(ocgdh);//查询标的名称
                            }

                        }
                    } else if (pack.type == 2939) {//标的名称查询
                        byte[] data = pack.data;
                        // The first string is skipped and the second is the name; an empty name
                        // leaves tvSubject unchanged.
                        if (data != null && data.length > 0) {
                            PacketReader reader = new PacketReader(data);
                            reader.readString();
                            String so_name = reader.readString();//标的证券名称
                            reader.close();
                            if (!TextUtils.isEmpty(so_name)) {
                                tvSubject.setText(so_name);
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * 0 gives "--". Otherwise the decimal digits are parsed as yyyyMMdd and written out as
     * yyyy/MM/dd by the same formatter; a parse failure returns the raw digits.
     */
    public String formatDate(long dateTime) {
        if (dateTime == 0) {
            return "--";
        } else {
            try {
                SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
                Date time = simpleDateFormat1.parse(String.valueOf(dateTime));
                simpleDateFormat1.applyLocalizedPattern("yyyy/MM/dd");
                return simpleDateFormat1.format(time);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return String.valueOf(dateTime);
    }

    @Override
    public void netException(Request2 request2, Exception e) {
        super.netException(request2, e);
        // Only subject-name failures are retried, silently. querySubjectName replaces
        // subjectRequest, so each resend is matched on its own failure; once retries run out, or
        // for any other request, a message is shown.
        if (subjectRequest == request2 && retryCount > 0) {
            retryCount--;
            querySubjectName((String) request2.getUserData());
        } else {
            showMessage("网络请求异常，请稍候再试。");
        }

    }

    @Override
    public void handleTimeout(Request2 request2) {
        super.handleTimeout(request2);
        // Timeouts follow the same retry rule as network errors.
        if (subjectRequest == request2 && retryCount > 0) {
            retryCount--;
            querySubjectName((String) request2.getUserData());
        } else {
            showMessage("网络请求超时，请稍候再试。");
        }
    }

    @Override
    public void onClick(View v) {
        // Plus and minus move the quantity in steps of 100.
        long n = 100;
        if (v.getId() == R.id.btn_minus) {// 减
            String number = et_number.getText().toString();
            // Minus does nothing on an empty field and stops at 0; for example 50 becomes 0.
            if (!TextUtils.isEmpty(number)) {
                long sum = Long.parseLong(number) - n;
                if (sum < 0)
                    sum = 0;
                et_number.setText(String.valueOf(sum));
                et_number.requestFocus();
                et_number.setSelection(String.valueOf(sum).length());
            }
        } else if (v.getId() == R.id.btn_plus) {// 加
            String number = et_number.getText().toString();
            // Plus treats an empty field as 0, so the first press gives 100.
            if (TextUtils.isEmpty(number))
                number = "0";
            long sum = Long.parseLong(number) + n;
            et_number.setText(String.valueOf(sum));
            et_number.requestFocus();
            et_number.setSelection(String.valueOf(sum).length());
        } else if (v.getId() == R.id.btn_all) {//全部
            String count = tv_ava_count.getText().toString();
            et_number.requestFocus();
            // With no known count ("--" or empty), all, half and third all enter 0.
            if (count.isEmpty() || "--".equals(count)) {
                et_number.setText("0");
                et_number.setSelection(1);
            } else {
                et_number.setText(count);
                et_number.setSelection(count.length());
            }
        } else if (v.getId() == R.id.btn_half) {//1/2按钮
            String count = tv_ava_count.getText().toString();
            et_number.requestFocus();
            if (count.isEmpty() || "--".equals(count)) {
                et_number.setText("0");
                et_number.setSelection(1);
            } else {
                // Halves, then rounds down to a multiple of 100; for example 1550 becomes 775,
                // then 700.
                long number = Long.parseLong(count);
                number /= 2;
                number = number / 100 * 100;
                et_number.setText(String.valueOf(number));
                et_number.setSelection(String.valueOf(number).length());
            }
        } else if (v.getId() == R.id.btn_third) {//1/3按钮
            String count = tv_ava_count.getText().toString();
            et_number.requestFocus();
            if (count.isEmpty() || "--".equals(count)) {
                et_number.setText("0");
                et_number.setSelection(1);
            } else {
                // Thirds, then rounds down to a multiple of 100; for example 1000 becomes 333,
                // then 300.
                long number = Long.parseLong(count);
                number /= 3;
                number = number / 100 * 100;
                et_number.setText(String.valueOf(number));
                et_number.setSelection(String.valueOf(number).length());
            }
        } else if (v.getId() == R.id.btn_confirm) {// 申报
            // Checks run in order: code, then price if shown, then quantity; the first one that
            // fails shows a message and stops.
            String code = et_code.getText().toString();
            if (TextUtils.isEmpty(code)) {
                showMessage("请输入要约代码。");
                return;
            }
            String price = etPrice.getText().toString();
            if (ll_price.getVisibility() == View.VISIBLE && TextUtils.isEmpty(price)) {
                showMessage("请输入委托价格。");
                return;
            }
            String number = et_number.getText().toString();
            if (TextUtils.isEmpty(number)) {
                String info = "请输入";
                if (entrustType == 4099)
                    info += "预售数量";
                else
                    info += "解除数量";
                showMessage(info);
                return;
            }

            // The summary uses the same price-visibility rule as submitEntrust and takes its
            // quantity label from tv_number, so it matches the mode.
            StringBuilder builder = new StringBuilder("");
            builder.append("股东账号:");
            builder.append(sp_account.getCurrentItem());
            builder.append("\n");
            builder.append("要约代码:");
            builder.append(code + "\n");
            if (ll_price.getVisibility() == View.VISIBLE) {
                builder.append("委托价格:");
                builder.append(price + "\n");
            }
            builder.append(tv_number.getText().toString() + ":");
            builder.append(number + "\n");


            // The entrust is sent only from the dialog's confirm button; cancel has no listener.
            CommonDialog.DialogListener dialogListener = new CommonDialog.DialogListener() {
                @Override
                public void onListener() {
                    submitEntrust();
                }
            };
            // 弹出页面
            CommonDialog dialog = new CommonDialog();
            dialog.setMessage("确认" + (entrustType == 4099 ? "申报" : "解除"));
            dialog.setContentText(builder.toString());
            dialog.setConfirmButton(getString(R.string.confirm), dialogListener);
            dialog.setCancelButton(getResources().getString(R.string.cancel), null);
            dialog.showDialog(getActivity());
        } else if (v.getId() == R.id.btn_choose) {//代码
            // Opens the market list on the three-board offer market, with the isThreeTrade flag,
            // under request code 0.
            MarketVo market = new MarketVo("三板要约", true, false, 0);
            market.setCurrentChild(0);
            Bundle bundle = new Bundle();
            bundle.putParcelable("market_vo", market);
            bundle.putBoolean("isThreeTrade", true);
            Intent intent = new Intent(getActivity(), MarketListScreenActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, 0x00);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returned intent carrying "stock_vo" is used; requestCode and resultCode are not
        // checked.
        if (data != null) {
            StockVo stock;
            stock = (StockVo) data.getParcelableExtra("stock_vo");
            if (stock != null) {
                // Clearing first resets the form, then setting a code with its first two
                // characters dropped fires the watcher, which queries if six characters remain.
                clearCode();
                et_code.setText(stock.getCode().substring(2));
            }
        }
    }
}
