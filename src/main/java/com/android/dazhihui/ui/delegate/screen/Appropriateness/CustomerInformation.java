/*
 * Loads the customer's contact details into a form as soon as the screen opens, then lets the user
 * edit and resubmit them. init binds the views, wires the buttons and sends the query.
 * handleResponse tells the two replies apart by comparing the request against the two stored
 * request fields: the query reply fills the form, and the submit reply shows the server's result.
 * Submission first runs field checks in a fixed order, and only the seven editable contact fields
 * are sent.
 */
package com.android.dazhihui.ui.delegate.screen.Appropriateness;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.delegate.helper.TradeConfig;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.R;

/**
 * 客户信息查询修改
 */
public class CustomerInformation extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
    /**
     * Name, account and ID number are only displayed. The other seven fields are both loaded from
     * the query and sent on submit.
     */
    private EditText nameEdit, accountEdit, idNumberEdit, phoneEdit, faxEdit,
            mobileEdit, emailEdit, postcodeEdit, addressEdit, idAddressEdit;
    private Button cancelButton, submitButton;//取消  提交

    private DzhHeader header;

    /**
     * Compared by identity in handleResponse to decide whether a reply fills the form or reports
     * the submit result.
     */
    private TradeRequest queryRequest = null;
    private TradeRequest submitRequest = null;

    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.trade_customer_information);
        header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        header.setup(this, this);

        nameEdit = (EditText)findViewById(R.id.khxm_et);
        // The grey background marks the three fields that submitCustomerInfo never sends.
        nameEdit.setBackgroundColor(0xff888888);
        accountEdit = (EditText)findViewById(R.id.khh_et);
        accountEdit.setBackgroundColor(0xff888888);
        idNumberEdit = (EditText)findViewById(R.id.zjhm_et);
        idNumberEdit.setBackgroundColor(0xff888888);
        phoneEdit = (EditText)findViewById(R.id.lxdh_et);
        faxEdit = (EditText)findViewById(R.id.czhm_et);
        mobileEdit = (EditText)findViewById(R.id.sjhm_et);
        emailEdit = (EditText)findViewById(R.id.dzxx_et);
        postcodeEdit = (EditText)findViewById(R.id.yzbm_et);
        addressEdit = (EditText)findViewById(R.id.lxdz_et);
        idAddressEdit = (EditText)findViewById(R.id.sfdz_et);

        submitButton = (Button)findViewById(R.id.xg_bt);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                //check
                if(phoneEdit.getText().toString().length()==0){
                    showToast("　　请输入联系电话！");
                    return;
                }
                if(faxEdit.getText().toString().length()==0){
                    showToast("　　请输入传真号码！");
                    return;
                }
                if(mobileEdit.getText().toString().length()==0){
                    showToast("　　请输入手机号码！");
                    return;
                }
                // Only the length is checked, not whether it is all digits; for example, "12345"
                // passes the empty check but fails here with the "enter a correct mobile number"
                // toast.
                if(mobileEdit.getText().toString().length()!=11){
                    showToast("　　请输入正确的手机号码！");
                    return;
                }
                if(emailEdit.getText().toString().length()==0){
                    showToast("　　请输入电子信箱！");
                    return;
                }
                if(postcodeEdit.getText().toString().length()==0){
                    showToast("　　请输入邮政编码！");
                    return;
                }
                if(addressEdit.getText().toString().length()==0){
                    showToast("　　请输入联系地址！");
                    return;
                }
                if(idAddressEdit.getText().toString().length()==0){
                    showToast("　　请输入身份证地址！");
                    return;
                }

                // The toast appears before sending; the outcome arrives later through
                // handleResponse.
                showToast("　　数据提交中，请稍候……");
                submitCustomerInfo();

            }
        });
        cancelButton = (Button)findViewById(R.id.qx_bt);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        // Sent last in init, after every field is bound, so the reply can fill the form.
        showToast("　　正在读取中，请稍候……");
        queryCustomerInfo();
    }

    /**
     * Sends the bare query from createQuery with no added fields, registering the listener before
     * sending.
     */
    public void queryCustomerInfo() {
        QueryResult res = TradeSession.createQuery("12364");
        Packet packet = new Packet(res.build());
        this.queryRequest = new TradeRequest(new Packet[]{packet});
        registRequestListener(this.queryRequest);
        sendRequest(this.queryRequest, true);
    }

    private void submitCustomerInfo() {
        // Each key matches the one handleResponse reads for the same field from the query, such as
        // "1185" for the postcode. Changing a key on one side needs the same change on the other.
        QueryResult res = TradeSession.createQuery("12366")
                .put("1185",postcodeEdit.getText().toString())
                .put("1182",addressEdit.getText().toString())
                .put("1853",idAddressEdit.getText().toString())
                .put("1024",phoneEdit.getText().toString())
                .put("3147",faxEdit.getText().toString())
                .put("2002",mobileEdit.getText().toString())
                .put("1025",emailEdit.getText().toString());

        Packet packet = new Packet(res.build());
        this.submitRequest = new TradeRequest(new Packet[]{packet});
        registRequestListener(this.submitRequest);
        sendRequest(this.submitRequest, true);
    }

    @Override
    public void handleResponse(Request2 request, Response2 response) {
        super.handleResponse(request, response);
        // Two independent identity checks; replies to any other request fall through untouched.
        if (response != null) {
            if (request == queryRequest) {
                Packet packet = ((TradeResponse) response).getPacket();
                if (Packet.showFailToastIfNull(packet, this)) {
                    QueryResult res = QueryResult.parse(packet.getData());
                    // The form is filled only on a successful reply with at least one row.
                    // Otherwise the fields keep their current contents and nothing is shown.
                    if (res.isSuccess() && res.getRowCount() > 0) {
                        // Each value comes from row 0, and a missing value becomes an empty string
                        // so the field is cleared.
                        String name = res.getString(0, "1018");
                        if (name == null) {
                            name = "";
                        }
                        nameEdit.setText(name);
                        String account = res.getString(0, "1016");
                        // Unlike the other fields, the account also treats an empty string as
                        // missing and falls back to TradeConfig.accountNumber.
                        if (account == null || account.length()==0) {
                            account = TradeConfig.accountNumber;
                        }
                        accountEdit.setText(account);

                        String idNumber = res.getString(0, "1183");
                        if (idNumber == null) {
                            idNumber = "";
                        }
                        idNumberEdit.setText(idNumber);
                        String phone = res.getString(0, "1024");
                        if (phone == null) {
                            phone = "";
                        }
                        phoneEdit.setText(phone);
                        String fax = res.getString(0, "3147");
                        if (fax == null) {
                            fax = "";
                        }
                        faxEdit.setText(fax);
                        String mobile = res.getString(0, "2002");
                        if (mobile == null) {
                            mobile = "";
                        }
                        mobileEdit.setText(mobile);
                        String email = res.getString(0, "1025");
                        if (email == null) {
                            email = "";
                        }
                        emailEdit.setText(email);
                        String postcode = res.getString(0, "1185");
                        if (postcode == null) {
                            postcode = "";
                        }
                        postcodeEdit.setText(postcode);
                        String address = res.getString(0, "1182");
                        if (address == null) {
                            address = "";
                        }
                        addressEdit.setText(address);
                        String idAddress = res.getString(0, "1853");
                        if (idAddress == null) {
                            idAddress = "";
                        }
                        idAddressEdit.setText(idAddress);
                    }
                }
            }
            if (request == submitRequest) {
                Packet packet = ((TradeResponse) response).getPacket();
                if (Packet.showFailToastIfNull(packet, this)) {
                    QueryResult res = QueryResult.parse(packet.getData());
                    // On success, the text under key "1208" (empty if absent) is shown with the
                    // flag set to true. On failure, the server's error message is shown.
                    if(res.isSuccess()){
                        String message = res.getString(0, "1208");
                        if(message==null){
                            message = "";
                        }
                        showMessage(message,true);
                    }else{
                        showMessage(res.getMessage());

                    }
                }
            }
        }
    }

    @Override
    public boolean onHeaderButtonClick(View v) {
        // A header button tagged 0 closes the screen. The method always returns false.
        if (((Integer) v.getTag()).intValue() == 0) {
            finish();
        }
        return false;
    }

    @Override
    public void configureHeader(Context ctx, DzhHeader.HeaderConfig config) {
        config.style = 40;
        config.title = "客户信息查询修改";
        config.listener = this;
    }

    @Override
    public void setHeader(DzhHeader header) {
        this.header = header;
    }

    @Override
    protected void applyTheme(ScreenState screenState) {
        super.applyTheme(screenState);
        // Refreshes the header after the base class applies the new theme.
        this.header.refresh();
    }

}
