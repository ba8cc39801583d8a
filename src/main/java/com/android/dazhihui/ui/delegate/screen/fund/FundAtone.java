/*
 * Adds a redeem action to the fund holdings table. A row tap reads the fund's code, and a dialog
 * asks for the shares to redeem in a decimal field. Confirming sends the redeem order. Replies are
 * told apart from the table's own by comparing the request with redeemRequest; other replies go to
 * the superclass. On success the order number (1042) is shown and the list reloaded. amountEdit is
 * shared by the dialog, its confirm listener and the keyboard helpers.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.Functions;

import java.util.Hashtable;

/**
 * 基金赎回 (FundMenu, FundActivity, FundRoute: page kind 3 of FundFragmentActivity): the fund holdings
 * list (the "category" argument, 11906 or 12696 with the new fund interface); a tapped fund asks
 * for the shares to redeem and sends the fund order 12694 with "1026" = "2" (赎回) on the fund
 * channel ("2315" = "2"), as OtcEntrustGuoSheng sends 12694 for its orders.
 */
public class FundAtone extends FundTableFragment {
    /**
     * Replaced each time a dialog opens, so it always holds the latest dialog's field; null until
     * the first row tap, which the keyboard helpers check for.
     */
    private EditText amountEdit;
    /**
     * Kept so handleResponse can recognise the reply to the most recent redeem sent; a new order
     * replaces it.
     */
    private TradeRequest redeemRequest;

    @Override
    public void onRowClick(TableLayoutGroup.TableRow2 tableRow, int position, String[] ids, String[] indexs) {
        // The superclass runs first, so the table's own row handling happens even when no dialog
        // follows.
        super.onRowClick(tableRow, position, ids, indexs);
        Hashtable<String, String> row = getRowData(position);
        if (row == null) {
            return;
        }
        // 1090 is used whenever present; 6002 only when 1090 is absent. An empty 1090 is not
        // replaced by 6002 and stops at the empty check.
        String code = row.get("1090") != null ? row.get("1090") : row.get("6002");
        if (TextUtils.isEmpty(code)) {
            return;
        }
        showRedeemDialog(code, Functions.nonNull(row.get("1091")));
    }

    private void showRedeemDialog(final String code, String name) {
        this.amountEdit = new EditText(getActivity());
        // Number input with the decimal flag allows digits and one decimal point, so fractional
        // shares can be typed but no sign.
        this.amountEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        this.amountEdit.setHint("赎回份额");
        CommonDialog dialog = new CommonDialog();
        dialog.setMessage("基金赎回");
        dialog.setContentText(code + " " + name);
        dialog.setCustomView(this.amountEdit);
        dialog.setConfirmButton("赎回", new CommonDialog.DialogListener() {
            @Override
            public void onListener() {
                String amount = amountEdit.getText().toString().trim();
                // The keyboard is hidden before validation, so it closes even when the empty-field
                // prompt appears.
                hideKeyboard();
                if (TextUtils.isEmpty(amount)) {
                    showMessage("　　请输入赎回份额。");
                    return;
                }
                redeem(code, amount);
            }
        });
        dialog.setCancelButton("取消", null);
        dialog.showDialog(getActivity());
    }

    private void redeem(String code, String amount) {
        // Without a logged-in trade session nothing is sent and no message is shown.
        if (!TradeSession.isLoggedIn()) {
            return;
        }
        // 6002 carries the fund code and 1040 the trimmed shares text as typed.
        QueryResult query = TradeSession.createQuery("12694").put("6002", code).put("1040", amount)
                .put("1026", "2").put("2315", "2");
        this.redeemRequest = new TradeRequest(new Packet[]{new Packet(query.build())});
        // Registered before sending, so the reply reaches this fragment's handleResponse.
        registRequestListener(this.redeemRequest);
        sendRequestWithDialog(this.redeemRequest, true);
    }

    @Override
    public void handleResponse(Request2 request, Response2 response) {
        // Identity comparison: only the exact request object from redeem is handled here, and any
        // other reply goes to the table logic.
        if (request != this.redeemRequest) {
            super.handleResponse(request, response);
            return;
        }
        Packet packet = ((TradeResponse) response).getPacket();
        // Handling stops when the helper reports that the reply carried no packet.
        if (!Packet.showFailToastIfNull(packet, getActivity())) {
            return;
        }
        QueryResult result = QueryResult.parse(packet.getData());
        if (!result.isSuccess()) {
            showMessage(result.getMessage());
            return;
        }
        showMessage("委托成功，委托编号：" + Functions.nonNull(result.getString(0, "1042")));
        // Reloads the holdings so the redeemed shares are reflected.
        refreshData();
    }

    /** The shares field of the redeem dialog has the soft keyboard. */
    public boolean isKeyboardShowing() {
        // False when no dialog has been opened yet or the fragment has no activity.
        if (this.amountEdit == null || getActivity() == null) {
            return false;
        }
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // All three must hold: the field is on screen, the input manager exists, and it is active
        // on that field.
        return this.amountEdit.isShown() && imm != null && imm.isActive(this.amountEdit);
    }

    public void hideKeyboard() {
        // The same guards as isKeyboardShowing; nothing happens before the first dialog or after
        // the fragment is detached.
        if (this.amountEdit == null || getActivity() == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(this.amountEdit.getWindowToken(), 0);
        }
    }
}
