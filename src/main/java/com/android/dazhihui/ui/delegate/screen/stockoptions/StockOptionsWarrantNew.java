/*
 * Drives a stock option exercise order form shown above a table loaded by the base class. An
 * eight-character contract code starts a contract lookup, whose reply fills the name and exercise
 * price. Filling the price while priceStale is set leads into an available-quantity query; its
 * reply fills the available field and clears priceStale. Confirm validates the form, shows a
 * dialog and sends the order, and handleResponse routes each reply by matching it against the
 * stored request fields. A background RefreshThread counts 500 ms ticks that the price watcher
 * resets, and it stops when the view is destroyed.
 */
package com.android.dazhihui.ui.delegate.screen.stockoptions;

import android.content.Context;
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
import com.android.dazhihui.util.DrawUtil;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

public class StockOptionsWarrantNew extends TradeTableBaseFragment {

    /** 当前合约代码 */
    private String contractCode;

    private EditText codeEdit;
    private EditText nameEdit;
    private EditText priceEdit;
    private TextView availableCountText;
    private EditText countEdit;

    private ImageView countSubtractImg;
    private ImageView countAddImg;

    private Button confirmButton;
    /**
     * True when the shown available quantity no longer matches the contract, so the next price
     * change queries it at once instead of restarting the tick count.
     */
    private boolean priceStale;
    /**
     * Volatile so a running thread sees when it has been replaced and leaves its loop; the price
     * watcher also locks on this object to reset the tick count.
     */
    private volatile RefreshThread refreshThread;

    /**
     * Each request is kept so handleResponse can match its reply by reference; a newer request of
     * the same kind replaces the field, and replies to the older one then match no branch.
     */
    private TradeRequest contractInfoRequest;
    private TradeRequest queryRequest;
    private TradeRequest entrustRequest;

    /**
     * Written in onDestroyView and read by the refresh loop on its own thread, so it is volatile.
     */
    private volatile boolean destroyed = false;

    /**
     * 清空自定义文本框数据
     */
    private void clearInputs() {
        codeEdit.setText("");
        nameEdit.setText("");
        priceEdit.setText("");
        availableCountText.setText("");
        countEdit.setText("");
    }

    /**
     * 无效合约代码，清空合约名称/行权价格/可行权量/委托数量
     */
    private void clearContractInfo() {
        nameEdit.setText("");
        priceEdit.setText("");
        availableCountText.setText("");
        countEdit.setText("");
    }

    /**
     * 注册输入框与按钮的监听
     */
    private void initListeners() {
        codeEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reacts only when the code reaches eight characters, the cap set by the length
                // filter; a shorter or cleared code drops contractCode and marks the price stale.
                if(s.length() == 8) {
                    contractCode = s.toString();
                    queryContractInfo();
                    // Hides the soft keyboard once a full code has been entered and the lookup
                    // sent.
                    InputMethodManager mInputMethodManager = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    mInputMethodManager.hideSoftInputFromWindow(codeEdit.getWindowToken(), 0);

                } else {
                    contractCode = null;
                    priceStale = true;
                    // Clearing the price here fires the price watcher with empty text, which
                    // resets the tick count and clears pending.
                    clearContractInfo();
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        priceEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                /* 行权价格为空时重置计数 */
                if(priceEdit.getText().toString().length() == 0) {
                    // Both fields change under the thread's monitor, the same lock the thread
                    // holds while incrementing ticks.
                    synchronized(refreshThread) {
                        refreshThread.ticks = 0;
                        refreshThread.pending = false;
                    }
                }
                /* 合约代码位数全时，价格待更新则查询可行权量，否则重新计时 */
                if(codeEdit.getText().toString().length() == 8) {
                    // A stale price means the available quantity is out of date, so it is queried
                    // at once; otherwise each edit restarts the count at zero with pending set, so
                    // triggered is set only after about two seconds with no further edits.
                    if(priceStale)
                        requestAvailableCount();
                    else {
                        synchronized(refreshThread) {
                            refreshThread.ticks = 0;
                            refreshThread.pending = true;
                        }
                    } 
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        countSubtractImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Decrements only for a resolved contract (non-empty name) and a filled quantity;
                // the count >= 1 check keeps it at zero or above, so 1 becomes 0 and 0 stays 0.
                if(!nameEdit.getText().toString().equals("")
                        && !countEdit.getText().toString().equals("")) {
                    int count = DrawUtil.parseIntSafe(countEdit.getText().toString());
                    if(count >= 1) {
                        countEdit.setText((count - 1) + "");
                    }
                }
            }
        });
        countAddImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Incrementing needs a resolved contract; an empty quantity starts at 1 instead of
                // parsing blank text.
                if(!nameEdit.getText().toString().equals("")) {
                    if(!countEdit.getText().toString().equals("")) {
                        int count = DrawUtil.parseIntSafe(countEdit.getText().toString());
                        countEdit.setText((count + 1) + "");
                    } else {
                        countEdit.setText("1");
                    }
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmSubmit();
            }
        });
    }

    /**
     * 校验输入并弹出交易确认对话框
     */
    private void confirmSubmit() {
        // Checks run in order: a code that is not eight characters, then a code whose lookup
        // filled no name, then any empty code, price or quantity; each stops with a message before
        // the dialog.
        if(contractCode == null)
            showMessage("  合约代码必须为完整的8位。");
        else {
            if(contractCode != null && nameEdit.getText().toString().equals("")) {
                showMessage("  请输入正确的合约编码。");
                return;
            } else if(codeEdit.getText().toString().equals("")
                    || priceEdit.getText().toString().equals("")
                    || countEdit.getText().toString().equals("")) {
                showMessage("  合约代码、价格、数量必须填写。");
                return;
            }

            String message = "合约编号:" + contractCode + "\n";
            message += "合约名称:" + nameEdit.getText().toString() + "\n";
            message += "行权价格:" + priceEdit.getText().toString() + "\n";
            message += "委托数量:" + countEdit.getText().toString() + "\n";
            // Exceeding the available quantity only adds a warning and the order can still be
            // confirmed; quantity 10 against available 8 appends it, while an empty available
            // field skips the comparison.
            if(!availableCountText.getText().toString().equals("")
                    && Float.parseFloat(countEdit.getText().toString()) > Float
                            .parseFloat(availableCountText.getText().toString())) {
                message += "\t\t委托数量大于可行权量，交易可能不成功。";
            }
            message += "\t\t是否交易?";
            CommonDialog mCommonDialog = new CommonDialog();
            mCommonDialog.setMessage("交易确认");
            mCommonDialog.setContentText(message);
            mCommonDialog.setConfirmButton(getString(R.string.confirm),
                    new CommonDialog.DialogListener() {

                        @Override
                        public void onListener() {
                            showToast("  委托请求提交中，请稍等……");
                            // The order is sent only from the confirm button; cancelling does
                            // nothing.
                            submitEntrust();
                        }
                    });
            mCommonDialog.setCancelButton(getString(R.string.cancel),
                    new CommonDialog.DialogListener() {

                        @Override
                        public void onListener() {
                        }
                    });
            mCommonDialog.showDialog(getActivity());
        }
    }

    public void queryContractInfo() {
        // Nothing is sent without a full code or without loaded accounts; the lookup uses the
        // first entry of the first account row.
        if(contractCode == null)
            return;
        if(TradeSession.accounts == null)
            return;
        QueryResult result = TradeSession.createQuery("12566")
                .put("2285", contractCode)
                .put("1021", TradeSession.accounts[0][0]);

        Packet[] packets = { new Packet(result.build()) };
        contractInfoRequest = new TradeRequest(packets);

        registRequestListener(contractInfoRequest);
        sendRequestWithDialog(contractInfoRequest, true);
    }

    public void requestAvailableCount() {
        // Guarded by the text length rather than contractCode; the query sends the contract code
        // with the current price text, so the available quantity depends on both.
        if(codeEdit.getText().toString().length() != 8) {
            return;
        }
        QueryResult result = TradeSession.createQuery("12570")
                .put("1026", "7")
                .put("1021", TradeSession.accounts[0][0])
                .put("1019", TradeSession.accounts[0][1])
                .put("2285", contractCode)
                .put("1041", priceEdit.getText().toString())
                .put("1213", "")
                .put("2287", "");

        Packet[] packets = { new Packet(result.build()) };
        queryRequest = new TradeRequest(packets);

        registRequestListener(queryRequest);
        sendRequestWithDialog(queryRequest, true);
    }

    /**
     * 委托请求
     */
    private void submitEntrust() {
        if(TradeSession.accounts == null)
            return;
        // Sends the first account row's two entries with the contract code, price and quantity
        // exactly as typed in the fields.
        QueryResult result = TradeSession.createQuery("12562")
                    .put("1019", TradeSession.accounts[0][1])
                    .put("1021", TradeSession.accounts[0][0])
                    .put("2285", contractCode)
                    .put("1041", priceEdit.getText().toString())
                    .put("1040", countEdit.getText().toString());

            Packet[] packets = { new Packet(result.build()) };
            entrustRequest = new TradeRequest(packets);

            registRequestListener(entrustRequest);
            sendRequestWithDialog(entrustRequest, true);
    }

    @Override
    public void onInitViews() {
        View realContent = inflater.inflate(R.layout.stockoptions_warrantnew, null);
        setContent(realContent);

        // Views are bound before the listeners that read them are attached; the refresh thread is
        // created right after, and the price watcher locks on it.
        bindViews((LinearLayout) realContent);

        initListeners();

        initInputFilterAndThread();
        // Loads the table; clicking one of its rows puts that row's code into the form.
        requestData(false);
    }

    private void bindViews(LinearLayout v) {
        codeEdit = (EditText) v.findViewById(R.id.et_code);
        nameEdit = (EditText) v.findViewById(R.id.et_name);
        priceEdit = (EditText) v.findViewById(R.id.et_price);
        availableCountText = (TextView) v.findViewById(R.id.tv_ava_count);
        countEdit = (EditText) v.findViewById(R.id.et_count);

        countSubtractImg = (ImageView) v.findViewById(R.id.count_subtract_img);
        countAddImg = (ImageView) v.findViewById(R.id.count_add_img);

        confirmButton = (Button) v.findViewById(R.id.btn_confirm);
    }

    private void initInputFilterAndThread() {
        // Caps the code at eight characters, the length every watcher and check here treats as
        // complete.
        codeEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
        // Reset so a re-created view gets a live thread after an earlier onDestroyView.
        destroyed = false;
        refreshThread = new RefreshThread();
        // A new thread has pending false, so this always starts it; a previous thread leaves its
        // loop because refreshThread no longer points to it.
        if(!refreshThread.pending)
            refreshThread.start();
    }

    @Override
    public QueryResult prepareRequest(QueryResult data) {
        // Adds an empty 2285 and a 2286 of 0 to the table query the base class builds.
        data.put("2285", "").put("2286", "0");
        return data;
    }

    @Override
    public void onInitLayout() {
        isStockOptionMode = true;
    }

    @Override
    public void onDestroyView() {
        // Set before the base teardown so the refresh loop ends after its current sleep of up to
        // 500 ms.
        destroyed = true;
        super.onDestroyView();
    }

    @Override
    public void onRowClick(TableLayoutGroup.TableRow2 row, int column, String[] columnNames, String[] currentRow) {
        // Only columns inside the data model's size are handled, and rows without a code are
        // ignored.
        if(column >= 0 && column < tableLayout.getDataModel().size()) {
            String rowCode = row.code;
            if(!TextUtils.isEmpty(rowCode)) {
                // setText fires the code watcher, which starts the lookup for an eight-character
                // code; priceStale is set before that reply arrives, so the price it fills leads
                // into the available-quantity query.
                codeEdit.setText(rowCode);
                codeEdit.setSelection(rowCode.length());
                priceStale = true;
            }
        }
    }

    @Override
    public void loadData() {
        requestData(false);
    }

    @Override
    public void handleResponse(Request2 request, Response2 response) {
        // Replies are told apart by comparing the request with the three stored fields; other
        // replies, such as the table query, are left to the base class.
        super.handleResponse(request, response);
        Packet packet = ((TradeResponse) response).getPacket();
        // A missing packet is reported only for an order, since its outcome is then unknown and
        // the user is told to check today's orders.
        if(packet == null) {
            if(request == entrustRequest)
                showMessage("　　网络连接异常，请查询今日委托，检查本次委托是否提交成功。");
            return;
        }
        if(request == queryRequest) {
            QueryResult queryResult = QueryResult.parse(packet.getData());
            if(!queryResult.isSuccess()) {
                showMessage(queryResult.getMessage());
                return;
            } else {
                // No rows shows 0 instead of leaving the field blank, so confirmSubmit still
                // compares against it; clearing priceStale makes later price edits restart the
                // count instead of querying again.
                if(queryResult.getRowCount() == 0)
                    availableCountText.setText("0");
                else
                    availableCountText.setText(queryResult.getString(0, "1462"));
                priceStale = false;
            }
        } else if(request == contractInfoRequest) {
            QueryResult result = QueryResult.parse(packet.getData());
            if(!result.isSuccess()) {
                showMessage(result.getMessage());
                return;
            } else if(result.getRowCount() != 0) {
                nameEdit.setText(result.getString(0, "1037"));
                // Setting the price fires the price watcher. While priceStale is still true, that
                // watcher calls requestAvailableCount, so a successful contract lookup leads straight
                // into the available-quantity query.
                priceEdit.setText(result.getString(0, "2294"));
            }
        } else if(request == entrustRequest) {
            QueryResult result = QueryResult.parse(packet.getData());
            // Inputs are cleared whether or not the order succeeded; clearing the code fires its
            // watcher, which nulls contractCode and marks the price stale.
            clearInputs();
            if(result.isSuccess())
                showMessage("  委托请求提交成功，委托号为：" + result.getString(0, "1042"));
            else
                showMessage(result.getMessage());
        }
    }

    /**
     * 每 500 毫秒计数一次，待更新且计满 4 次时置位 triggered
     */
    class RefreshThread extends Thread {

        public volatile int  ticks     = 0;
        public volatile boolean pending   = false;
        public volatile boolean triggered = false;
        
        @Override
        public void run() {
            // Runs until the view is destroyed or another RefreshThread replaces this one in the
            // field.
            while(!destroyed && refreshThread == this) {
                // The check runs before each sleep and ticks keeps rising past 4, so triggered is
                // set only while ticks is exactly 4: after a reset to 0, the fourth increment,
                // about two seconds later, lets the next pass set it. Nothing here clears
                // triggered.
                if(pending && ticks == 4)
                    triggered = true;
                try {
                    sleep(500);
                } catch(InterruptedException e) {
                    Functions.logError("EntrustNew", e.toString());
                }
                // The increment holds the same monitor the price watcher uses for its resets.
                synchronized(this) {
                    ticks++;
                }
            }
        }
    }
}
