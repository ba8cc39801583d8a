/*
 * Lets the user pick a shareholder account and a vote item, then submit either an activation or a
 * report-loss request with an activation code where one is needed. On start it sends one list
 * query. handleResponse turns each reply row into a VoteItem, and populateAccounts then keeps only
 * the TradeSession accounts that have a matching item, filling the account spinner and the
 * parallel accounts list. Choosing an account refills the vote-way spinner with that account's
 * item names, and choosing a name sets voteCode and activationRequired and resets the code field.
 * A successful submit clears the field and reloads the list.
 */
package com.android.dazhihui.ui.delegate.screen.vote;

import android.view.Gravity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.android.dazhihui.ServerConnectionManager;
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
import com.android.dazhihui.ui.widget.DropDownEditTextView3;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

import java.util.ArrayList;

public class PasswordService extends DelegateBaseActivity implements View.OnClickListener, DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
    /**
     * Activation flag of the chosen vote item, "0" when the reply row lacks it; only a value that
     * trims to "1" enables the code field in report-loss mode.
     */
    private String activationRequired;
    private ImageView activationImage;
    private LinearLayout activationLayout;
    private EditText activationCodeEdit;
    /**
     * Each entry is {account id, second column of the matching TradeSession.accounts
     * row}. Entries are added in the same loop as the account spinner items, so a spinner position
     * indexes this list directly.
     */
    private ArrayList<String[]> accounts;
    /**
     * Both requests are kept so handleResponse can tell replies apart by reference; each send
     * replaces the stored object, so only the newest reply of each kind is handled.
     */
    private TradeRequest listRequest;
    private TradeRequest submitRequest;
    /**
     * Account id of the current spinner choice, set by the account listener and used both to
     * filter vote items and as a submit field.
     */
    private String selectedAccount;
    /**
     * Vote code of the chosen item, encoded with Functions.encodeValue when it is submitted.
     */
    private String voteCode;
    /**
     * Created on the first tap of the question row and reused after that.
     */
    private PopupWindow questionPopup;
    private LinearLayout questionLayout;
    /**
     * Rows of the latest list reply; null until the first successful reply, then cleared and
     * refilled on each reload.
     */
    private ArrayList<VoteItem> voteItems;
    private ImageView reportLossImage;
    private LinearLayout reportLossLayout;
    private DropDownEditTextView3 accountSpinner;
    private ImageView clearImage;
    private LinearLayout rootView;
    private DzhHeader header;
    // 1 = activation, 2 = report loss
    private int businessType = 1;
    private Button submitButton;
    private DropDownEditTextView3 voteWaySpinner;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        this.setContentView(R.layout.password_service_layout);
        bindViews();
        initViews();
        setListeners();
        // The order matters: views must be bound before initViews and setListeners use them, and
        // initViews must create the accounts list before a reply reaches populateAccounts, which
        // calls clear on it.
        requestAccounts();
    }

    private void bindViews() {
        this.rootView = (LinearLayout) findViewById(R.id.ll_rootview);
        this.header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        this.accountSpinner = (DropDownEditTextView3) findViewById(R.id.sp_account);
        this.voteWaySpinner = (DropDownEditTextView3) findViewById(R.id.sp_vote_way);
        this.activationLayout = (LinearLayout) findViewById(R.id.ll_activation);
        this.reportLossLayout = (LinearLayout) findViewById(R.id.ll_reportloss);
        this.activationImage = (ImageView) findViewById(R.id.img_activation);
        this.reportLossImage = (ImageView) findViewById(R.id.img_reportloss);
        this.questionLayout = (LinearLayout) findViewById(R.id.ll_question);
        this.activationCodeEdit = (EditText) findViewById(R.id.et_jhm);
        this.clearImage = (ImageView) findViewById(R.id.img_clear);
        this.submitButton = (Button) findViewById(R.id.btn_submit);
    }

    private void initViews() {
        this.header.setup(this, this);
        this.businessType = 1;
        // Created here because populateAccounts clears it and submit checks its size before any
        // reply arrives.
        this.accounts = new ArrayList();
        // Hidden at start; the text watcher shows it only while the field holds text.
        this.clearImage.setVisibility(View.INVISIBLE);
    }

    private void setListeners() {
        this.accountSpinner.setOnItemChangeListener(new DropDownEditTextView3.OnItemChangeListener() {
            @Override
            public void onItemChange(String text, int pos) {
                // The position indexes accounts directly because populateAccounts adds each
                // account and its spinner label in the same step.
                PasswordService.this.selectedAccount = PasswordService.this.accounts.get(pos)[0];
                // Only this account's items are offered, in reply order; for example, items for
                // accounts A, B, A give two names when A is chosen, and the first name is
                // preselected.
                ArrayList<String> voteWayItems = new ArrayList();

                for (VoteItem voteItem : PasswordService.this.voteItems) {
                    if (PasswordService.this.selectedAccount.equals(voteItem.accountId)) {
                        voteWayItems.add(voteItem.accountName);
                    }
                }

                PasswordService.this.voteWaySpinner.setData(voteWayItems, 0, true);
            }
        });
        this.voteWaySpinner.setOnItemChangeListener(new DropDownEditTextView3.OnItemChangeListener() {
            @Override
            public void onItemChange(String text, int pos) {
                for (VoteItem voteItem : PasswordService.this.voteItems) {
                    // Both the name and the account must match, since one name can appear under
                    // several accounts; the loop does not stop, so if several items match, the
                    // last one sets the fields.
                    if (text.equals(voteItem.accountName) && voteItem.accountId.equals(PasswordService.this.selectedAccount)) {
                        PasswordService.this.voteCode = voteItem.voteCode;
                        PasswordService.this.activationRequired = voteItem.activationFlag;
                        PasswordService.this.updateActivationHint();
                    }
                }

            }
        });
        this.activationCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Also fires for setText calls made by the code, so clearing the field from code
                // hides the icon too.
                if (s.toString().length() > 0) {
                    PasswordService.this.clearImage.setVisibility(View.VISIBLE);
                } else {
                    PasswordService.this.clearImage.setVisibility(View.INVISIBLE);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        this.submitButton.setOnClickListener(this);
        this.activationLayout.setOnClickListener(this);
        this.reportLossLayout.setOnClickListener(this);
        this.questionLayout.setOnClickListener(this);
        this.clearImage.setOnClickListener(this);
    }

    /**
     * Always empties the field. In report-loss mode (2) the field is enabled only when the flag
     * trims to "1" and is otherwise disabled with a no-code hint; in activation mode (1) it is
     * always enabled. For example, flag " 1 " in mode 2 enables entry, while "0" or null disables
     * it.
     */
    private void updateActivationHint() {
        if (this.businessType == 2) {
            if (this.activationRequired != null && this.activationRequired.trim().equals("1")) {
                this.activationCodeEdit.setText("");
                this.activationCodeEdit.setHint("请输入激活码");
                this.activationCodeEdit.setEnabled(true);
            } else {
                this.activationCodeEdit.setText("");
                this.activationCodeEdit.setHint("无需激活码");
                this.activationCodeEdit.setEnabled(false);
            }
        } else if (this.businessType == 1) {
            this.activationCodeEdit.setText("");
            this.activationCodeEdit.setHint("请输入激活码");
            this.activationCodeEdit.setEnabled(true);
        }

    }

    /**
     * Needs at least one filtered account. An empty code blocks submission only while the field is
     * enabled, so with a disabled field in report-loss mode an empty code is sent.
     */
    private void submit() {
        if (this.accounts != null && this.accounts.size() != 0) {
            if (this.activationCodeEdit.isEnabled() && this.activationCodeEdit.getText().toString().trim().length() == 0) {
                this.showMessage("请输入激活码。");
            } else {
                this.submitApplication();
            }
        } else {
            this.showMessage("无法完成密码服务。");
        }
    }

    private void requestAccounts() {
        // Each call builds a new request and replaces listRequest; it is sent again after each
        // successful submit.
        QueryResult queryResult = TradeSession.createQuery("22022");
        queryResult.put("2315", "1");
        Packet packet = new Packet(queryResult.build());
        this.listRequest = new TradeRequest(new Packet[]{packet});
        this.registRequestListener(this.listRequest);
        this.sendRequest(this.listRequest, true);
    }

    private void submitApplication() {
        QueryResult queryResult = TradeSession.createQuery("22020");
        // The second account column is read from accounts at the spinner's current position, while
        // the account id comes from selectedAccount set by the listener; businessType is sent as 1
        // or 2 unchanged.
        queryResult.put("1019", this.accounts.get(this.accountSpinner.getSelectedItemPosition())[1]).put("1021", this.selectedAccount).put("1036", Functions.encodeValue(this.voteCode)).put("6199", this.activationCodeEdit.getText().toString()).put("1026", this.businessType).put("2315", "1");
        Packet packet = new Packet(queryResult.build());
        this.submitRequest = new TradeRequest(new Packet[]{packet});
        this.registRequestListener(this.submitRequest);
        this.sendRequest(this.submitRequest, true);
    }

    private void populateAccounts() {
        // Cleared first so that a reload after a submit does not duplicate entries.
        this.accounts.clear();
        if (TradeSession.accounts != null && TradeSession.accounts.length != 0) {
            if (this.voteItems != null && this.voteItems.size() != 0) {
                ArrayList<String> items = new ArrayList();

                // An account is kept when some vote item carries its id and its third column
                // equals "1"; break stops at the first matching item, so each account appears at
                // most once. Its label is the market name followed by the second column.
                for (int i = 0; i < TradeSession.accounts.length; ++i) {
                    for (VoteItem voteItem : this.voteItems) {
                        if (TradeSession.accounts[i][0].equals(voteItem.accountId) && TradeSession.accounts[i][2].equals("1")) {
                            String[] account = new String[]{TradeSession.accounts[i][0], TradeSession.accounts[i][1]};
                            this.accounts.add(account);
                            items.add(TradeSession.getMarketName(account[0]) + " " + account[1]);
                            break;
                        }
                    }
                }

                // An empty filter result shows the same message as an empty vote list and does not
                // touch the spinner, which keeps any earlier data.
                if (items.size() == 0) {
                    this.showMessage("没有符合条件的股东账号。");
                } else {
                    this.accountSpinner.setData(items, 0, true);
                }
            } else {
                this.showMessage("没有符合条件的股东账号。");
            }
        } else {
            this.showMessage("没有股东帐号，无法进行密码服务功能。");
        }

    }

    @Override
    public void handleResponse(Request2 request, Response2 response) {
        super.handleResponse(request, response);
        // Replies are matched by reference to the stored requests; any other request is handled
        // only by the superclass.
        if (request == this.listRequest) {
            Packet packet = ((TradeResponse) response).getPacket();
            // The body runs only when showFailToastIfNull returns true for the packet.
            if (Packet.showFailToastIfNull(packet, this)) {
                QueryResult queryResult = QueryResult.parse(packet.getData());
                Toast toast;
                if (!queryResult.isSuccess()) {
                    toast = Toast.makeText(this, queryResult.getMessage(), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    int count = queryResult.getRowCount();
                    // The same list object is reused across reloads once it exists.
                    if (this.voteItems == null) {
                        this.voteItems = new ArrayList();
                    } else {
                        this.voteItems.clear();
                    }

                    for (int i = 0; i < count; ++i) {
                        VoteItem voteItem = new VoteItem();
                        voteItem.accountId = queryResult.getString(i, "1021", "");
                        voteItem.voteCode = queryResult.getString(i, "1036", "");
                        voteItem.accountName = queryResult.getString(i, "6250", "");
                        // A missing flag defaults to "0", which means no code is needed in
                        // report-loss mode.
                        voteItem.activationFlag = queryResult.getString(i, "1460", "0");
                        this.voteItems.add(voteItem);
                    }

                    // Runs only after every row is stored, because the account filter checks the
                    // full item list.
                    this.populateAccounts();
                }
            }
        } else if (this.submitRequest == request) {
            Packet packet = ((TradeResponse) response).getPacket();
            if (Packet.showFailToastIfNull(packet, this)) {
                QueryResult queryResult = QueryResult.parse(packet.getData());
                Toast toast;
                String contractCode;
                if (!queryResult.isSuccess()) {
                    toast = Toast.makeText(this, queryResult.getMessage(), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else if (queryResult.getRowCount() <= 0) {
                    this.showMessage("　　委托请求提交成功。");
                    this.activationCodeEdit.setText("");
                    this.requestAccounts();
                } else {
                    contractCode = queryResult.getString(0, "1042");
                    CommonDialog dialog = new CommonDialog();
                    dialog.setContentText("　　委托请求提交成功。合同号为：" + contractCode);
                    dialog.setConfirmButton(this.getString(R.string.confirm), new CommonDialog.DialogListener() {
                        @Override
                        public void onListener() {
                            PasswordService.this.activationCodeEdit.setText("");
                            PasswordService.this.requestAccounts();
                        }
                    });
                    dialog.showDialog(this);
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_submit) {
            this.submit();
        } else if (id == R.id.ll_activation) {
            // The guard skips the redraw and the field reset in updateActivationHint when the
            // already selected mode is tapped again.
            if (this.businessType != 1) {
                this.businessType = 1;
                this.activationImage.setImageResource(R.drawable.img_selected_2);
                this.reportLossImage.setImageResource(R.drawable.img_unselected_2);
                this.updateActivationHint();
            }
        } else if (id == R.id.ll_reportloss) {
            if (this.businessType != 2) {
                this.businessType = 2;
                this.activationImage.setImageResource(R.drawable.img_unselected_2);
                this.reportLossImage.setImageResource(R.drawable.img_selected_2);
                this.updateActivationHint();
            }
        } else if (id == R.id.ll_question) {
            this.showQuestionPopup();
        } else if (id == R.id.img_clear) {
            this.activationCodeEdit.setText("");
        }

    }

    private void showQuestionPopup() {
        // Built once; later taps show the same window again.
        if (this.questionPopup == null) {
            LinearLayout questionPopupview = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.password_service_question_item, null);
            Button iknowButton = (Button) questionPopupview.findViewById(R.id.btn_iknow);
            LinearLayout contentLayout = (LinearLayout) questionPopupview.findViewById(R.id.ll_view);
            iknowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PasswordService.this.questionPopup.dismiss();
                }
            });
            this.questionPopup = new PopupWindow(this);
            this.questionPopup.setWidth( ServerConnectionManager.getInstance().getFontSizeLevel());
            this.questionPopup.setHeight( ServerConnectionManager.getInstance().getNavBarHeight());
            // The popup is neither focusable nor outside-touchable, and its only dismiss call is
            // on the button in its layout.
            this.questionPopup.setFocusable(false);
            this.questionPopup.setOutsideTouchable(false);
            this.questionPopup.setBackgroundDrawable(new ColorDrawable(this.getResources().getColor(R.color.half_transparent)));
            this.questionPopup.setContentView(questionPopupview);
            // The content gets two thirds of the popup width, with the division done first; for
            // example, 1080 / 3 * 2 gives 720.
            contentLayout.getLayoutParams().width =  ServerConnectionManager.getInstance().getFontSizeLevel() / 3 * 2;
        }

        this.questionPopup.showAtLocation(this.rootView, 17, 0, 0);
    }

    @Override
    public boolean onHeaderButtonClick(View view) {
        // Only the header button tagged 0 is acted on, and it finishes the screen; false is
        // returned for every button.
        if ((Integer) view.getTag() == 0) {
            this.finish();
        }

        return false;
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        config.style = 40;
        config.title = "密码服务";
        config.listener = this;
    }

    @Override
    public void setHeader(DzhHeader header) {
        // Replaces the header that applyTheme refreshes.
        this.header = header;
    }

    @Override
    protected void applyTheme(ScreenState screenState) {
        super.applyTheme(screenState);
        // Runs after the base class has applied the theme, so the header redraws with it.
        this.header.refresh();
    }

    /**
     * One row of the list reply: the account id, the name shown in the vote-way spinner, the code
     * sent on submit, and the activation flag.
     */
    class VoteItem {
        String activationFlag;
        String accountName;
        String voteCode;
        String accountId;
    }
}
