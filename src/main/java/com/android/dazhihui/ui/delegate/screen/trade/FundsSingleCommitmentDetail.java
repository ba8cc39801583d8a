/*
 * Shows one agreement document for the user to read and, when signing is required, accept it
 * before going on. Extras from the launching intent decide where the document comes from: a
 * serialized item, or one parsed from the generalInfo string. A type "0" document has its text
 * fetched from the trade server into a TextView, and a type "1" document is a URL loaded in the
 * WebView. The confirm button either closes the screen, sends a sign request (mark 12376) or sends
 * a confirm request. handleResponse routes each reply by comparing the request object with the
 * four stored request fields, and a confirm reply may ask for re-confirmation, which resends with
 * a higher retryCount.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.delegate.domain.FundCommitmentData;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.fund.FundEntrust;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

/**
 * 承诺函单页详情
 */
public class FundsSingleCommitmentDetail extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
    /*********************
     * UI 相关定义
     ***********************/
    private DzhHeader header;// 导航
    private ScrollView scrollContent;
    private TextView titleView, contentView;
    private CheckBox agreeCheckBox;// 同意按钮
    private Button confirmButton;// 确定
    private WebView webView;
    /*********************
     * 数据相关定义
     ***********************/
    private String fundCode, qsCode, callArg, protocolId, signType, account, accountType, generalInfo;
    private String extraCode;// 发送6225使用
    /**
     * needSign falls back to true when the extra is missing but stays false when there are no
     * extras at all, which hides the checkbox and makes the button just close the screen;
     * isElectric picks result code 2 or 3 after a successful sign.
     */
    private boolean needSign, isElectric;
    /**
     * Sent as field 1396 on each confirm request; it starts at 1, goes up by one per
     * re-confirmation and goes back to 1 when that dialog is cancelled or dismissed.
     */
    private int retryCount = 1;
    private int marketType;
    /**
     * When 12376, the document text comes from request 12378 and the button sends sign request
     * 12380; otherwise they are 12384 and 12386.
     */
    private int mark;
    /**
     * The agreement being shown, taken from the intent or parsed from generalInfo; it stays null
     * if neither is present.
     */
    FundsCommitmentDetail.AgreementItem document;
    /*********************
     * 请求相关定义
     ***********************/
    private TradeRequest initRequest, confirmRequest, signRequest, docRequest;

    /**
     * The layout must be set before initViews looks up views, and loadIntentData runs last because
     * it writes to those views and may send a request at once.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.funds_single_commitment_detail);
        initViews();
        bindListeners();
        loadIntentData();
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        header = (DzhHeader) findViewById(R.id.header);
        titleView = (TextView) findViewById(R.id.tv_title);
        contentView = (TextView) findViewById(R.id.tv_content);
        agreeCheckBox = (CheckBox) findViewById(R.id.checkbox);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        webView = (WebView) findViewById(R.id.webview);
        scrollContent = (ScrollView) findViewById(R.id.scroll_content);
    }

    /**
     * 绑定按钮事件
     */
    private void bindListeners() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // An unchecked box blocks only when signing is needed; without signing the button
                // simply closes the screen.
                if (!agreeCheckBox.isChecked() && needSign) {
                    showToast("\t\t请仔细阅读并接受相关条款");
                    return;
                }
                if (!needSign) {// 不需要签的情况下
                    finish();
                    return;
                }
                // extraCode may be null, in which case the sign request carries no field 6225.
                if(mark == 12376){
                    requestSignProtocol(extraCode);
                }else{
                	requestConfirm();
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A URL containing "download" anywhere is handed to an outside viewer through
                // ACTION_VIEW, while any other URL stays in this WebView; returning true tells the
                // WebView the load has been handled here.
                if (url.contains("download")) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } else {
                    view.loadUrl(url);
                }
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int newProgress) {
                // WebView progress runs 0 to 100 and Activity.setProgress expects 0 to 10000, so
                // 50 percent becomes 5000.
                setProgress(newProgress * 100);
            }
        });

        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.getSettings().setSavePassword(false);
    }

    /**
     * 获取传递的意图数据
     */
    private void loadIntentData() {

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            needSign = extras.getBoolean("isneedsign", true);
            FundCommitmentData data = (FundCommitmentData) extras.getSerializable("data");
            if (data != null) {
                generalInfo = data.getGeneralInfo(); // 综合信息
                callArg = data.getCallArg();
                qsCode = data.getQsCode();
                fundCode = data.getFundCode();
            }
            protocolId = extras.getString("id_protocol");
            signType = extras.getString("id_signtype");
            mark = extras.getInt("id_Mark");
            account = extras.getString("id_account");
            accountType = extras.getString("id_accounttype");
            extraCode = extras.getString("str6225");
            isElectric = extras.getBoolean("iselectric", false);
            marketType = extras.getInt("sh_sz_type");
            document = (FundsCommitmentDetail.AgreementItem) extras.getSerializable("document");
            // The intent item wins; otherwise generalInfo is parsed; if both are missing and the
            // market flag is 8659 with mark 12376, a message is shown and the method returns
            // before the checkbox and header handling below.
            if (document == null && !TextUtils.isEmpty(generalInfo)) {
                document = parseDocument(generalInfo);
            }else if(document == null && TextUtils.isEmpty(generalInfo) && AppConfig.getMarketFlag() == 8659 && mark == 12376) {
                // marketType 0 picks the first message and any other value picks the second.
                String message = marketType==0?"无相关协议，不能正常开通沪港通权限。":"无相关协议，不能正常开通深港通权限。";
                showMessage(message,true);
                return;
            }
            if (document != null) {
                titleView.setText(document.name == null ? "" : document.name);
                // Type "0" keeps the scrolling text view and fills it from the server reply; type
                // "1" swaps to the WebView; any other type only sets the title.
                if ("0".equals(document.type)) {
                    if (mark == 12376) {
                        requestAgreement(document);
                    } else {
                        requestSignInfo(document);
                    }
                } else if ("1".equals(document.type)) {
                    scrollContent.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                    // Under the same market flag and mark, an empty URL shows the message instead
                    // of loading.
                    if(TextUtils.isEmpty(document.content) && AppConfig.getMarketFlag() == 8659 && mark == 12376) {
                    	String message = marketType==0?"无相关协议，不能正常开通沪港通权限。":"无相关协议，不能正常开通深港通权限。";
                        showMessage(message,true);
                    }else{
                        webView.loadUrl(document.content);
                    }
                }
            }
        }
        if (!needSign) {
            agreeCheckBox.setVisibility(View.GONE);
        }
        header.setup(this, this);
    }

    /**
     * 解析协议内容返回对象
     */
    private static FundsCommitmentDetail.AgreementItem parseDocument(String content) {
        // Splits on the character with code 2, escaped with a backslash because split takes a
        // regex; limit -1 keeps trailing empty fields, so "A<2>B<2>0<2>" still gives four parts
        // with an empty content. Fewer than four parts makes the array reads below throw.
        String[] datas = content.split("\\" + String.valueOf((char) 2), -1);
        FundsCommitmentDetail.AgreementItem item = new FundsCommitmentDetail.AgreementItem();
        item.name = datas[0];
        item.id = datas[1];
        item.type = datas[2];
        item.content = datas[3];
        return item;
    }

    /**
     * 请求签署信息
     */
    private void requestSignInfo(FundsCommitmentDetail.AgreementItem agreementItem) {
        // Each value passes through Functions.nonNull before it is put; the reply goes through the
        // same branch as the document request and fills contentView with field 1208.
        String requestId = String.valueOf(12384);
        String u1090_fundCode = Functions.nonNull(fundCode);
        String u1115_qsCode = Functions.nonNull(qsCode);
        String u1868_agreementNum = Functions.nonNull(agreementItem.id);
        String u1800_callArg = Functions.nonNull(callArg);

        QueryResult qr = TradeSession
                .createQuery(requestId)
                .put("1090", u1090_fundCode)
                .put("1115", u1115_qsCode)
                .put("1868", u1868_agreementNum)
                .put("1800", u1800_callArg);
        Packet packet = new Packet(qr.build());
        // Kept in a field because handleResponse identifies this reply by reference.
        this.initRequest = new TradeRequest(new Packet[]{packet});
        this.registRequestListener(this.initRequest);
        this.sendRequest(initRequest, true);
    }

    /**
     * 确认协议内容
     */
    private void requestConfirm() {
        // Field 1026 is fixed at "0" and 1396 carries retryCount; each resend replaces
        // confirmRequest, so only the latest reply matches the confirm branch.
        String requestId = String.valueOf(12386);
        String u1090_fundCode = Functions.nonNull(fundCode);
        String u1115_qsCode = Functions.nonNull(qsCode);
        String u1800_callArg = Functions.nonNull(callArg);

        QueryResult qr = TradeSession
                .createQuery(requestId)
                .put("1090", u1090_fundCode)
                .put("1115", u1115_qsCode)
                .put("1026", "0")
                .put("1800", u1800_callArg)
                .put("1396", retryCount);
        Packet packet = new Packet(qr.build());
        this.confirmRequest = new TradeRequest(new Packet[]{packet});
        this.registRequestListener(this.confirmRequest);
        this.sendRequest(confirmRequest, true);
    }

    /**
     * 处理协议内容确认返回
     */
    private void handleConfirmResponse(QueryResult qr) {
        // A non-blank 1947 means the server asks to confirm again and a dialog offers a resend;
        // otherwise field 1208 is shown, or the fixed success text when 1208 is null or blank.
        String confirmLabel = qr.getString(0, "1208");
        String retryLabel = qr.getString(0, "1947");
        if (retryLabel != null && !TextUtils.isEmpty(retryLabel.trim())) {// 是否需要重新确认
            CommonDialog d = new CommonDialog();
            d.setContentText(retryLabel);
            d.setConfirmButton(getString(R.string.confirm), new CommonDialog.DialogListener() {
                public void onListener() {
                    // For example the first send carries 1396 = 1 and the send after one
                    // re-confirmation carries 2.
                    retryCount++;
                    requestConfirm();
                }
            });
            d.setCancelButton(getString(R.string.cancel), new CommonDialog.DialogListener() {
                @Override
                public void onListener() {
                    retryCount = 1;
                }
            });

            d.setDismissListener(new CommonDialog.DialogListener() {
                @Override
                public void onListener() {
                    retryCount = 1;
                }
            });
            d.showDialog(this);
        } else {
            if (confirmLabel != null) {
                if (!TextUtils.isEmpty(confirmLabel.trim())) {
                	showMessage(confirmLabel, true);
                } else {
                	showMessage("电子产品开通成功!", true);
                }
            } else {
            	showMessage("电子产品开通成功!", true);
            }
        }
    }

    /**
     * 请求协议内容
     */
    private void requestAgreement(FundsCommitmentDetail.AgreementItem agreement) {
        // Sends protocolId, the agreement id and callArg; the reply shares the text-display branch
        // with the sign-info request.
        String requestId = String.valueOf(12378);
        String u1864_proId = Functions.nonNull(protocolId);
        String u1868_agreementId = Functions.nonNull(agreement.id);
        String u1800_callArg = Functions.nonNull(callArg);

        QueryResult qr = TradeSession
                .createQuery(requestId)
                .put("1864", u1864_proId)
                .put("1868", u1868_agreementId)
                .put("1800", u1800_callArg);
        Packet packet = new Packet(qr.build());
        this.docRequest = new TradeRequest(new Packet[]{packet});
        this.registRequestListener(docRequest);
        this.sendRequest(docRequest, true);
    }

    /**
     * 通知服务器签署协议
     */
    private void requestSignProtocol(String str6225) {
        String requestId = String.valueOf(12380);
        String u1864_proId = Functions.nonNull(protocolId);
        Functions.nonNull(signType);
        String u1800_callArg = Functions.nonNull(callArg);

        // accountType and account are concatenated with "", so a null value is sent as the text
        // "null".
        QueryResult qr = TradeSession
                .createQuery(requestId)
                .put("1864", u1864_proId)
                .put("1026", "0")
                .put("1021", accountType + "")
                .put("1019", account + "")
                .put("1800", u1800_callArg);

        // Field 6225 is added only when a value was passed in.
        if (str6225 != null) {
            qr.put("6225", str6225);
        }

        Packet packet = new Packet(qr.build());
        this.signRequest = new TradeRequest(new Packet[]{packet});
        this.registRequestListener(signRequest);
        this.sendRequest(signRequest, true);
    }

    @Override
    public void handleResponse(Request2 request2, Response2 response2) {
        super.handleResponse(request2, response2);
        // The cast assumes each reply delivered here is a TradeResponse.
        Packet packet = ((TradeResponse) response2).getPacket();

        // When this returns false the reply is dropped with nothing else done.
        if (!Packet.showFailToastIfNull(packet, this)) {
            return;
        }

        // Replies are matched by object identity against the stored requests, so a reply for a
        // request that has since been replaced matches no branch.
        if (request2 == docRequest || request2 == initRequest) {
            QueryResult qr = QueryResult.parse(packet.getData());
            if (!qr.isSuccess()) {
                showToast(qr.getMessage());
            } else {
                String confirmLabel = qr.getString(0, "1208");
                contentView.setText(confirmLabel);
            }
        } else if (request2 == confirmRequest) {
            QueryResult qr = QueryResult.parse(packet.getData());
            if (!qr.isSuccess()) {
                showToast(qr.getMessage());
            } else {
                handleConfirmResponse(qr);
            }
        } else if (request2 == signRequest) {
            QueryResult qr = QueryResult.parse(packet.getData());
            if (!qr.isSuccess()) {
                showToast(qr.getMessage());
            } else {
                String confirmLabel = qr.getString(0, "1208");
                // The dialog cannot be cancelled, so the only way out is its confirm button, which
                // sets result 2 when isElectric and 3 otherwise before finishing.
                CommonDialog cd = new CommonDialog();
                cd.setMessage(getResources().getString(R.string.warn));
                cd.setContentText(confirmLabel);
                cd.setCancelable(false);
                cd.setConfirmButton(getResources().getString(R.string.confirm), new CommonDialog.DialogListener() {
                    @Override
                    public void onListener() {
                        if (isElectric) {
                            setResult(2);
                        } else {
                            setResult(3);
                        }
                        finish();
                    }
                });
                cd.showDialog(this);
            }
        }
    }

    @Override
    public void handleTimeout(Request2 request2) {
        super.handleTimeout(request2);
    }

    @Override
    public void onBackPressed() {
        // Back and header button 0 both set the static FundEntrust.backFlag to 1 before closing.
        FundEntrust.backFlag = 1;
        finish();
    }

    @Override
    public boolean onHeaderButtonClick(View v) {
        // The header button's tag holds its index; only index 0 acts, and false is returned in
        // every case.
        int what = (Integer) v.getTag();
        switch (what) {
            case 0:
                FundEntrust.backFlag = 1;
                finish();
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void configureHeader(Context ctx, DzhHeader.HeaderConfig config) {
        config.style = 40;
        config.title = "协议";
        config.listener = this;
    }

    @Override
    public void setHeader(DzhHeader header) {
        // Replaces the header field with whatever header the DzhHeader callback supplies.
        this.header = header;
    }

}
