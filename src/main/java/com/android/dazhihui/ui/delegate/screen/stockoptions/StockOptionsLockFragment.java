/*
 * Screen for locking or unlocking option underlying shares. The user types a 6-character code, the
 * fragment looks up the name and then the lockable or unlockable quantity, and on confirmation
 * sends an entrust request. A table from the base class lists records and fills the code when a
 * row is clicked. The requests chain through handleResponse, which tells them apart by comparing
 * the request object with the stored nameRequest, quotaRequest and entrustRequest fields. The
 * "type" argument sets operationType and the labels before the first data load, and the
 * shareholder and branch values picked in prepareRequest are reused by later quota and entrust
 * requests.
 */
package com.android.dazhihui.ui.delegate.screen.stockoptions;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.model.screen.TradeTableBaseFragment;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

public class StockOptionsLockFragment extends TradeTableBaseFragment {
    private TextView availableLabel;
    private EditText availableCountInput;
    private EditText countInput;
    private ImageView countAddImg;
    private ImageView countSubtractImg;
    private TextView countLabel;
    private Button confirmButton;
    /**
     * Each outgoing request is kept so handleResponse can match a reply to its step by identity; a
     * new lookup replaces the old reference.
     */
    private TradeRequest nameRequest;
    private TradeRequest quotaRequest;
    private TradeRequest entrustRequest;
    private EditText codeInput;
    private EditText nameInput;

    /**
     * 0 means lock and 1 means unlock, read from the "type" argument; with no arguments it stays
     * 0, and applyLockType closes the activity for any other value.
     */
    private int lockType;
    /**
     * Sent as field "1026" of the entrust and table queries: "1" for lock, "2" for unlock.
     */
    private String operationType;
    /**
     * Non-null only while the code field holds exactly 6 characters; confirmSubmit uses it as its
     * first gate.
     */
    private String stockCode;
    /**
     * Set only by prepareRequest when account mode is "1"; while both are non-null, the quota and
     * entrust queries carry them as "1755" and "2321".
     */
    private String shareholderCode;
    private String branchCode;

    @Override
    public void onInitViews() {
        // Order matters: arguments are read first so applyLockType sees lockType, views are bound
        // before listeners and labels touch them, and the table loads last, once operationType is
        // set, since prepareRequest sends it.
        Bundle bundle = getArguments();
        readArguments(bundle);
        LinearLayout view = (LinearLayout) this.inflater.inflate(R.layout.stockoptions_lock, null);
        setContent(view);
        bindViews(view);
        initListeners();
        applyLockType();
        requestData(false);
    }

    private void readArguments(Bundle bundle) {
        if (bundle != null) {
            this.lockType = bundle.getInt("type", 0);
        }
    }

    private void applyLockType() {
        if (this.lockType == 0) {
            this.operationType = "1";
            this.availableLabel.setText("可锁定数");
            this.countLabel.setText("锁定数量");
        } else if (this.lockType == 1) {
            this.operationType = "2";
            this.availableLabel.setText("可解锁数");
            this.countLabel.setText("解锁数量");
        } else {
            // An unknown type ends the screen, but the filter line below still runs on the views
            // that are already bound.
            getActivity().finish();
        }
        // initListeners runs before this, so this 8-character limit replaces the 6-character
        // one set there. The name lookup still starts only when the text is exactly 6 characters.
        this.codeInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
    }

    private void bindViews(LinearLayout view) {
        this.codeInput = (EditText) view.findViewById(R.id.et_code);
        this.nameInput = (EditText) view.findViewById(R.id.et_name);
        this.availableLabel = (TextView) view.findViewById(R.id.tv_ava_num);
        this.availableCountInput = (EditText) view.findViewById(R.id.et_ava_count);
        this.countLabel = (TextView) view.findViewById(R.id.tv_num);
        this.countInput = (EditText) view.findViewById(R.id.et_count);
        this.countSubtractImg = (ImageView) view.findViewById(R.id.count_subtract_img);
        this.countAddImg = (ImageView) view.findViewById(R.id.count_add_img);
        this.confirmButton = (Button) view.findViewById(R.id.btn_confirm);
    }

    private void initListeners() {
        this.codeInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        this.codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Cleared on every edit so no older code survives a change; for example, deleting
                // one digit of "123456" leaves 5 characters, stockCode null, and the name,
                // available and count fields emptied.
                StockOptionsLockFragment.this.stockCode = null;
                // Exactly 6 characters starts the chain: name lookup, then (on success) the quota
                // lookup in requestQuota. Any other length clears name, available and count, so
                // stale values never pair with a partial code.
                if (s.length() == 6) {
                    StockOptionsLockFragment.this.stockCode = s.toString();
                    StockOptionsLockFragment.this.requestStockName();
                    ((InputMethodManager) StockOptionsLockFragment.this.getActivity().getSystemService("input_method")).hideSoftInputFromWindow(StockOptionsLockFragment.this.codeInput.getWindowToken(), 0);
                    return;
                }
                StockOptionsLockFragment.this.clearStockInfo();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        this.countSubtractImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only once a name has been looked up and a count exists; it steps by 100 and
                // never goes negative, so 250 gives 150, then 50, then stays at 50.
                if (!StockOptionsLockFragment.this.nameInput.getText().toString().equals("") && !StockOptionsLockFragment.this.countInput.getText().toString().equals("")) {
                    int num = Functions.toInt(StockOptionsLockFragment.this.countInput.getText().toString());
                    if (num >= 100) {
                        StockOptionsLockFragment.this.countInput.setText((num - 100) + "");
                    }
                }
            }
        });
        this.countAddImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Also needs a looked-up name; an empty count starts at 100, otherwise 100 is
                // added, so 300 becomes 400.
                if (!StockOptionsLockFragment.this.nameInput.getText().toString().equals("")) {
                    if (!StockOptionsLockFragment.this.countInput.getText().toString().equals("")) {
                        int num = Functions.toInt(StockOptionsLockFragment.this.countInput.getText().toString());
                        StockOptionsLockFragment.this.countInput.setText((num + 100) + "");
                    } else {
                        StockOptionsLockFragment.this.countInput.setText("100");
                    }
                }
            }
        });
        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StockOptionsLockFragment.this.confirmSubmit();
            }
        });
    }

    public void requestStockName() {
        // Needs a complete code and accounts in TradeSession, otherwise nothing is sent.
        // Registering the request lets handleResponse receive the reply, where a success fills the
        // name and chains to requestQuota.
        if (this.stockCode != null && TradeSession.accounts != null) {
            QueryResult query = TradeSession.createQuery("11102").put("1003", "0").put("1036", this.stockCode).put("2315", "");
            Packet[] sendArray = {new Packet(query.build())};
            this.nameRequest = new TradeRequest(sendArray);
            registRequestListener(this.nameRequest);
            sendRequestWithDialog(this.nameRequest, true);
        }
    }

    private void submitEntrust() {
        // Uses the two values of the first account entry and sends the count as typed; the reply
        // is handled in the entrustRequest branch of handleResponse.
        if (TradeSession.accounts != null) {
            QueryResult query = TradeSession.createQuery("12582").put("1026", this.operationType).put("1021", TradeSession.accounts[0][0]).put("1019", TradeSession.accounts[0][1]).put("2287", this.stockCode).put("1040", this.countInput.getText().toString());
            if (this.shareholderCode != null && this.branchCode != null) {
                query.put("1755", this.shareholderCode).put("2321", this.branchCode);
            }
            Packet[] sendArray = {new Packet(query.build())};
            this.entrustRequest = new TradeRequest(sendArray);
            registRequestListener(this.entrustRequest);
            sendRequestWithDialog(this.entrustRequest, true);
        }
    }

    public void requestQuota() {
        // Reads the code field directly rather than stockCode, so it sends only while the field
        // still holds 6 characters. Lock mode sends "8" in field "1026" and any other mode sends
        // "9", a different pair from operationType.
        String code = this.codeInput.getText().toString();
        if (code.length() == 6 && TradeSession.accounts != null) {
            QueryResult query = TradeSession.createQuery("12570").put("1026", this.lockType == 0 ? "8" : "9").put("1021", TradeSession.accounts[0][0]).put("1019", TradeSession.accounts[0][1]).put("2285", "").put("1041", "").put("1213", "").put("2287", code);
            if (this.shareholderCode != null && this.branchCode != null) {
                query.put("1755", this.shareholderCode).put("2321", this.branchCode);
            }
            Packet[] sendArray = {new Packet(query.build())};
            this.quotaRequest = new TradeRequest(sendArray);
            registRequestListener(this.quotaRequest);
            sendRequestWithDialog(this.quotaRequest, true);
        }
    }

    /**
     * Keeps the code field so the user can go on typing; the watcher calls this for incomplete
     * codes.
     */
    private void clearStockInfo() {
        this.nameInput.setText("");
        this.availableCountInput.setText("");
        this.countInput.setText("");
    }

    /**
     * Clearing the code runs the watcher, which also sets stockCode to null, so the next submit
     * needs a new lookup.
     */
    private void clearInputs() {
        this.codeInput.setText("");
        this.nameInput.setText("");
        this.availableCountInput.setText("");
        this.countInput.setText("");
    }

    private void confirmSubmit() {
        // Checks run in order: no complete code, then a code whose name lookup failed or has not
        // returned, then an empty code or count. The dialog is built only when all of them pass.
        if (this.stockCode == null) {
            showToast("  股票代码必须为完整的6位。");
        } else if (this.stockCode != null && this.nameInput.getText().toString().equals("")) {
            showToast("  请输入正确的股票代码。");
        } else if (this.codeInput.getText().toString().equals("") || this.countInput.getText().toString().equals("")) {
            showToast("  股票代码、数量必须填写。");
        } else {
            String content = "证券标的:" + this.stockCode + "\n";
            String content2 = (content + "证券名称:" + this.nameInput.getText().toString() + "\n") + "委托数量:" + this.countInput.getText().toString() + "\n";
            // Too large a quantity only warns and does not block: with count 500 and available 300
            // the warning is added and the user may still confirm. The check is skipped while the
            // available field is empty.
            if (!this.availableCountInput.getText().toString().equals("") && Functions.toNumber(this.countInput.getText().toString()) > Functions.toNumber(this.availableCountInput.getText().toString())) {
                content2 = content2 + "\t\t委托数量大于最大委托，交易可能不成功。";
            }
            String content3 = content2 + "\t\t是否交易?";
            CommonDialog buysellDialog = new CommonDialog();
            buysellDialog.setMessage("交易确认");
            buysellDialog.setContentText(content3);
            buysellDialog.setConfirmButton(getString(R.string.confirm), new CommonDialog.DialogListener() {
                @Override
                public void onListener() {
                    // Only the confirm button sends the entrust; the cancel listener sends
                    // nothing.
                    StockOptionsLockFragment.this.showToast("  委托请求提交中，请稍等……");
                    StockOptionsLockFragment.this.submitEntrust();
                }
            });
            buysellDialog.setCancelButton(getString(R.string.cancel), new CommonDialog.DialogListener() {
                @Override
                public void onListener() {
                }
            });
            buysellDialog.showDialog(getActivity());
        }
    }

    @Override
    public int mapCategory(int searchType) {
        // Returns the same category for every search type.
        return 12586;
    }

    @Override
    public QueryResult prepareRequest(QueryResult query) {
        query.put("1021", TradeSession.accounts[0][0]).put("1019", TradeSession.accounts[0][1]).put("2287", "").put("1026", this.operationType);
        if (StockOptionsState.accountMode.equals("1") && StockOptionsState.accountList != null) {
            String mainHolder = TradeSession.accounts[0][0];
            // Prefer the matching entry flagged "1", else the first match, else the first entry.
            int free = -1;
            int i = 0;
            int size = StockOptionsState.accountList.size();
            while (true) {
                if (i >= size) {
                    break;
                }
                StockOptionsState.StockOptionsItem item = StockOptionsState.accountList.get(i);
                // Example: with entries [X flagged "0", X flagged "1"] and main holder X, the
                // first sets free to 0, the second is flagged "1" so free becomes 1 and the loop
                // stops. With no entry matching X, index 0 is used.
                if (mainHolder.equals(item.stockCode)) {
                    if (item.lockedFlag != null && item.lockedFlag.equals("1")) {
                        free = i;
                        break;
                    } else if (free == -1) {
                        free = i;
                    }
                }
                i++;
            }
            if (free == -1) {
                free = 0;
            }
            // These stored values are what the later quota and entrust queries reuse.
            this.shareholderCode = StockOptionsState.accountList.get(free).shareholderCode;
            this.branchCode = StockOptionsState.accountList.get(free).accountId;
            query.put("1755", this.shareholderCode);
            query.put("2321", this.branchCode);
        }
        return query;
    }

    @Override
    public void onInitLayout() {
        // Turns on the base class's stock-option mode flag.
        this.isStockOptionMode = true;
    }

    @Override
    public void onRowClick(TableLayoutGroup.TableRow2 row, int index, String[] titles, String[] titleCodes) {
        // Guards against an index outside the table and rows without a code. Setting the text runs
        // the watcher, so a 6-character row code starts the name and quota lookups, and the cursor
        // moves to the end.
        if (index >= 0 && index < this.tableLayout.getDataModel().size() && !TextUtils.isEmpty(row.code)) {
            this.codeInput.setText(row.code);
            this.codeInput.setSelection(row.code.length());
        }
    }

    @Override
    public void loadData() {
        // Reloads the table the same way onInitViews does.
        requestData(false);
    }

    @Override
    public void handleResponse(Request2 request, Response2 response) {
        // The base class handles the reply first; the branches below compare request identity, so
        // only the latest request of each kind is matched.
        super.handleResponse(request, response);
        TradeResponse commonResponse = (TradeResponse) response;
        Packet packet = commonResponse.getPacket();
        // Goes on only when this packet check returns true.
        if (Packet.showFailToastIfNull(packet, getActivity())) {
            if (request == this.nameRequest) {
                QueryResult first = QueryResult.parse(packet.getData());
                // A failed or empty name result leaves the name field empty, which makes
                // confirmSubmit report a wrong code, and no quota is requested.
                if (first.isSuccess() && first.getRowCount() != 0) {
                    this.nameInput.setText(first.getString(0, "1037"));
                    requestQuota();
                }
            } else if (request == this.quotaRequest) {
                QueryResult second = QueryResult.parse(packet.getData());
                if (!second.isSuccess()) {
                    showMessage(second.getMessage());
                } else if (second.getRowCount() == 0) {
                    // No rows means nothing is available, shown as "0" rather than left blank, so
                    // the quantity warning in confirmSubmit still compares against it.
                    this.availableCountInput.setText("0");
                } else {
                    this.availableCountInput.setText(second.getString(0, "1462"));
                }
            } else if (request == this.entrustRequest) {
                QueryResult third = QueryResult.parse(packet.getData());
                // Inputs are cleared whether the entrust succeeded or not; on success the table
                // reloads and the entrust number from the first row is shown.
                clearInputs();
                if (third.isSuccess()) {
                    showMessage("  委托请求提交成功，委托号为：" + third.getString(0, "1042"));
                    reload();
                    return;
                }
                showMessage(third.getMessage());
            }
        }
    }
}
