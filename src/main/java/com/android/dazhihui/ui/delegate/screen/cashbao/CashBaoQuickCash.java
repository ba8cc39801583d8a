/*
 * Runs a quick cash-withdrawal screen. On start it clears the inputs and sends an info query; the
 * reply fills the available-amount text and enables input. If the business id or shareholder code
 * is still empty after that reply, a second query fills them. The confirm button checks the typed
 * amount and shows a confirmation dialog; confirming sends a submit request with the amount and
 * those two values. A successful submit clears the inputs and queries the info again. All three
 * replies arrive in handleResponse, which tells them apart by comparing the request object with
 * the stored fields, so each field must hold the request most recently sent.
 */
package com.android.dazhihui.ui.delegate.screen.cashbao;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

import java.math.BigDecimal;

/**
 * 快速取款
 */
public class CashBaoQuickCash extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {

	/**
	 * Reassigned by setHeader and refreshed in applyTheme.
	 */
	private DzhHeader header;
	private TextView shareText;
	private EditText amountEdit;
	private Button confirmButton;
	private TradeRequest initRequest,submitRequest;
	/**
	 * Starts empty and is set only from the first row of the limit reply; a submit sent before
	 * that reply carries an empty string.
	 */
	private String bizId = "";
	private String shareholderCode = "";
	/**
	 * Trimmed value of field "1462" from the info reply, or "" when the field is absent.
	 */
	private String availableAmount;
	private TradeRequest limitRequest;
	private TextView noticeText;

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setContentView(R.layout.trade_cashbao_quickcash);
		header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		header.setup(this, this);
		initViews();
	}


	private void initViews() {
		shareText = (TextView) findViewById(R.id.tv_share);
		amountEdit = (EditText) findViewById(R.id.et_quickcash);
		confirmButton = (Button) findViewById(R.id.Button01);
		noticeText = (TextView) findViewById(R.id.notce_tip);
		if (AppConfig.getMarketFlag() == 8659) {
			noticeText.setText("");
		}
		// Stays disabled until the info reply enables it, so nothing can be submitted before an
		// amount has been loaded.
		confirmButton.setEnabled(false);
		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (amountEdit.getText().toString().equals("")) {
					showMessage("快取金额不能为空");
				} else {
					// The 1000 minimum applies only under market flag 8659: "500" is rejected
					// there but goes on to the dialog elsewhere.
					if (Functions.toFloat(amountEdit.getText().toString()) < 1000
							&& AppConfig.getMarketFlag() == 8659) {
						showMessage("快取金额最少为1000元");
					} else {
						// The dialog echoes the raw text, so "1500" gives "1500元，且快速取款请求提交后不可撤销。";
						// the request is sent only from the dialog's confirm listener.
						String msg = amountEdit.getText().toString() + "元，且快速取款请求提交后不可撤销。";
						showDialog("", msg, "", "",new CommonDialog.DialogListener() {
							@Override
							public void onListener() {
								submitQuickCash();
							}
						}, null, null);
					}
				}
			}
		});
		// Clears the old values before the query so stale figures are not shown while the reply is
		// pending.
		clearInputs();
		requestCashBaoInfo();
	}


	private void requestCashBaoInfo() {
		QueryResult query = TradeSession.createQuery("12124").put("1026", "76").put("1021", "").put("1019", "").put("1036", "").put("1041", "");
		Packet rPacket = new Packet(query.build());
		// Each call replaces initRequest, so only the reply to the latest query matches in
		// handleResponse.
		initRequest = new TradeRequest(new Packet[] {rPacket});
		registRequestListener(initRequest);
		sendRequest(initRequest, true);
	}

	private void requestLimit() {
		QueryResult query = TradeSession.createQuery("12310");
		Packet rPacket = new Packet(query.build());
		limitRequest = new TradeRequest(new Packet[] {rPacket});
		registRequestListener(limitRequest);
		sendRequest(limitRequest, true);
	}

	private void submitQuickCash() {
		// The amount goes out exactly as typed; the click handler's checks are the only
		// validation.
		String amountWithSeparator = Functions.nonNull(amountEdit.getText()
				.toString());
		QueryResult query = TradeSession.createQuery("12888").put("1115", bizId).put("1090", shareholderCode)
				.put("1040", amountWithSeparator).put("1114", "").put("1041", "").put("1026", "");
		Packet rPacket = new Packet(query.build());
		submitRequest = new TradeRequest(new Packet[] {rPacket});
		registRequestListener(submitRequest);
		sendRequest(submitRequest, true);
	}

	@Override
	public void handleResponse(Request2 request, Response2 baseRes) {
		super.handleResponse(request, baseRes);
		TradeResponse response = (TradeResponse) baseRes;
		Packet dataPacket = response.getPacket();
		// Replies are processed only when this returns true.
		if (Packet.showFailToastIfNull(dataPacket, this)) {
			if (request == submitRequest) {
				QueryResult result = QueryResult.parse(dataPacket.getData());
				if (!result.isSuccess()) {
					showMessage(result.getMessage());
					return;
				}
				// The success text is read from row 0, field "1208".
				showMessage(result.getString(0, "1208"));
				clearInputs();
				// Queries again so the displayed available amount reflects the withdrawal.
				requestCashBaoInfo();
			} else if (request == initRequest) {
				QueryResult result = QueryResult.parse(dataPacket.getData());
				if (!result.isSuccess()) {
					showMessage(result.getMessage());
					return;
				}
				availableAmount = result.getString(0, "1462") == null ? "" : result.getString(0, "1462").trim();
				shareText.setText(availableAmount);
				// Enabling comes first because showAvailableAmount then disables the controls
				// again for an empty, zero or unparsable amount.
				confirmButton.setEnabled(true);
				amountEdit.setEnabled(true);
				showAvailableAmount(availableAmount);
				// 提交所需的字段缺失时补查
				if (TextUtils.isEmpty(bizId) || TextUtils.isEmpty(shareholderCode)) {
					requestLimit();
				}
			} else if (request == limitRequest) {
				QueryResult result = QueryResult.parse(dataPacket.getData());
				if (!result.isSuccess()) {
					showMessage(result.getMessage());
					return;
				}
				// An empty result keeps the previous values, which may still be empty.
				if(result.getRowCount() != 0) {
					bizId = result.getString(0, "1115") == null ? "" : result.getString(0, "1115").trim();
					shareholderCode = result.getString(0, "1090") == null ? "" : result.getString(0, "1090").trim();
				}
			}
		}
	}

	/**
	 * Disables input in three cases: "" or null, a value equal to zero such as "0.00" (which
	 * parses to 0.0), or text that fails to parse, such as "abc". A value like "12.5" leaves the
	 * controls enabled.
	 */
	private void showAvailableAmount(String availableAmount) {
		if (availableAmount == null || availableAmount.equals("")) {
			amountEdit.setEnabled(false);
			amountEdit.setHint("无可快取金额");
			confirmButton.setEnabled(false);
		} else {
			try {
				double amount = Double.parseDouble(availableAmount);
				// compareTo ignores scale, so any zero representation counts as zero.
				if (new BigDecimal(amount).compareTo(new BigDecimal(0)) == 0) {
					amountEdit.setEnabled(false);
					amountEdit.setHint("无可快取金额");
					confirmButton.setEnabled(false);
				}
			} catch (Exception e) {
				amountEdit.setEnabled(false);
				amountEdit.setHint("无可快取金额");
				confirmButton.setEnabled(false);
			}
		}
	}


	private void clearInputs() {
		shareText.setText("");
		amountEdit.setText("");
	}


	@Override
	public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
		String BranchName =  getResources().getString(R.string.CashBaoMenu_KSQX);
		config.title = BranchName;
		config.style = 40;
		config.listener = this;
	}

	@Override
	public void setHeader(DzhHeader view) {
		header = view;
	}

	@Override
	public boolean onHeaderButtonClick(View view) {
		// Tag 0 closes the screen; the method returns false for every tag.
		int tag = ((Integer) view.getTag()).intValue();
		if (tag == 0) {
			finish();
		}
		return false;
	}

	@Override
	protected void applyTheme(ScreenState screenState) {
		super.applyTheme(screenState);
		header.refresh();
	}
}
