/*
 * Edits the reserved-information text and saves it with request 13036. A length filter counts
 * ASCII characters as 1 and all other characters as 2 against maxLength: 20 by default, 30 when
 * the market flag is 8623. When the market flag is 8654, isEditMode is set, which skips prefilling
 * from Security.infoText and changes the title. On success the saved text is copied back to
 * Security.infoText, the server message is shown, and closing the dialog finishes with result code
 * 2.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.ToastMaker;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.R;

/**
 * 预留信息编辑
 *
 */
public class EarmarkedEitor extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
    private DzhHeader header;
    private Button confirmButton;
    private EditText infoEdit;
    /**
     * True only when the market flag is 8654.
     */
    private boolean isEditMode;
    /**
     * The trimmed text captured at click time. handleResponse stores this same value on success.
     */
    private String inputText;
    /**
     * Sent as field 6251 only when the market flag is 8623. Nothing in this class assigns it
     * beyond the initial empty string.
     */
    public static String accountCode = "";
    private TradeRequest saveRequest;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.edit_information);
        initViews();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        if (AppConfig.getMarketFlag() == 8654) {
            isEditMode = true;
        }
        confirmButton = (Button) findViewById(R.id.btn_ok);
        infoEdit = (EditText) findViewById(R.id.et_information);
        if (!isEditMode) {
            infoEdit.setText(Security.infoText);
        }
        if (AppConfig.getMarketFlag() == 8623) {
            // The initializer has already set 20 before init runs, and this override happens
            // before the filter is installed.
            maxLength = 30;
        }
        header = (DzhHeader) findViewById(R.id.header);
        header.setup(this, this);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputText = infoEdit.getText().toString().trim();
                // Whitespace-only input trims to empty and is rejected without a request.
                if (TextUtils.isEmpty(inputText)) {
                    ToastMaker.showToast(EarmarkedEitor.this, "预留信息不能为空");
                } else {
                    requestSave();
                }
            }
        });
        infoEdit.setFilters(new InputFilter[]{lengthFilter});
    }

    /**
     * Budget in units, where ASCII costs 1 and any other char costs 2. A limit of 20 fits 20 ASCII
     * chars or 10 wide ones.
     */
    int maxLength = 20;
    InputFilter lengthFilter = new InputFilter() {
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // source:当前输入的字符
            // start:输入字符的开始位置
            // end:输入字符的结束位置
            // dest：输入框中原来的内容
            // dstart:输入框中原始内容的开始位置
            // dend:输入框中原始内容的结束位置
            /*
             * 计算旧字符串中字符的个数
             */
            int dindex = 0;
            int count = 0;

            // Counts the existing text, skipping the range dstart..dend that the edit replaces.
            // The loop stops as soon as the count passes maxLength.
            while (count <= maxLength && dindex < dest.length()) {
                char c = dest.charAt(dindex++);
                if (dindex > dstart && dindex <= dend) {
                    continue;
                }
                if (c < 128) {
                    count = count + 1;
                } else {
                    count = count + 2;
                }
            }

            // 如果超过限制长度了，返回原始内容
            if (count > maxLength) {
                // The scan of the old text crossed maxLength. The return value is dest up to just
                // before the char that crossed it.
                return dest.subSequence(0, dindex - 1);
            }

            int sindex = 0;
            // Adds the new chars one at a time until the budget is exceeded.
            while (count <= maxLength && sindex < source.length()) {
                char c = source.charAt(sindex++);
                if (c < 128) {
                    count = count + 1;
                } else {
                    count = count + 2;
                }
            }

            // 如果source可以允许接受
            if (count <= maxLength) {
                return source.subSequence(0, sindex);
            } else {
                // 不能整个接受
                return source.subSequence(0, sindex - 1);
            }
        }
    };

    /**
     * 请求预留信息编辑
     */
    private void requestSave() {
        QueryResult result = TradeSession.createQuery("13036").put("9007", inputText);
        // Only the market flag 8623 adds the account field.
        if (AppConfig.getMarketFlag() == 8623) {
            result.put("6251", TextUtils.isEmpty(accountCode) ? "" : accountCode);
        }
        Packet[] packets = {new Packet(result.build())};
        saveRequest = new TradeRequest(packets);
        registRequestListener(saveRequest);
        sendRequest(saveRequest, true);
    }

    @Override
    public void handleResponse(Request2 request, Response2 response) {
        super.handleResponse(request, response);
        if (request == saveRequest) {
            Packet packet = ((TradeResponse) response).getPacket();
            if (Packet.showFailToastIfNull(packet, this)) {
                QueryResult result = QueryResult.parse(packet.getData());
                if (result.isSuccess()) {
                    // Updated only on success, so the next non-edit-mode screen prefills with the
                    // saved value.
                    Security.infoText = inputText;
                    // Both listeners passed here set result code 2 and finish, so either way of
                    // closing returns 2.
                    showDialog("提示", result.getString("1208"), "确认", null, new CommonDialog.DialogListener() {
                        @Override
                        public void onListener() {
                            setResult(2);
                            finish();
                        }
                    }, null, new CommonDialog.DialogListener() {
                        @Override
                        public void onListener() {
                            setResult(2);
                            finish();
                        }
                    });

                } else {
                    Toast toast = Toast.makeText(this, result.getMessage(), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            } else {
                // Reached when showFailToastIfNull returns false.
                Toast toast = Toast.makeText(this, "　　连接失败，请重试。", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
    }


    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig hc) {
        // The title depends only on isEditMode, which initViews has already set.
        hc.title = isEditMode ? "预留信息编辑" : "预留信息修改";
        hc.style = 40;
        hc.listener = this;
    }

    @Override
    public void setHeader(DzhHeader header) {

    }

    @Override
    public boolean onHeaderButtonClick(View view) {
        int tag = (Integer) view.getTag();
        switch (tag) {
            case 0:
                finish();
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    protected void applyTheme(ScreenState state) {
        super.applyTheme(state);
        // The header is refreshed after the base class has applied the theme.
        header.refresh();
    }

}
