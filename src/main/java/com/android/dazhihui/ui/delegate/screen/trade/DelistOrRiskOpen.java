/*
 * Shows a stock-account opening screen in one of two modes, chosen by the "type" extra, and lets
 * the user open the mode for selected accounts. On start it sends request 12332, then
 * handleResponse turns the reply into one checkbox row per account and one row per eligibility
 * tip. The confirm button either starts the shared AppropriatenessFlow, whose onShowMessage
 * callback comes back here with a verify code, or goes straight to the confirm dialog. Confirming
 * sends request 12334 for the checked accounts, and the success dialog runs the query again to
 * refresh each account's status. The items list and the four view arrays are index-aligned, and
 * handleResponse tells the two requests apart by object identity.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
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
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessFlow;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.widget.AgreementDialog2;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

import java.util.ArrayList;

/** 退市整理板开通/风险警示板开通 */
public class DelistOrRiskOpen extends DelegateBaseActivity implements
		AppropriatenessFlow.FlowListener, DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
	/**
	 * Rebuilt together by showAccountList, so that index i in each array matches items.get(i). The
	 * confirm handler and onShowMessage rely on that match.
	 */
	private CheckBox cbs[];
	private TextView tvsMarket[];
	private TextView tvsAccount[];
	private ImageView imgsIsOpen[];

	private LinearLayout llAccount, llTipContent, llTips, llContent,
			llCondition;
	private Button btnConfirm;
	/**
	 * Accounts from the last query that had rows. The field is null until the first reply arrives,
	 * and confirm clicks return early until then.
	 */
	private ArrayList<AccountItem> items;
	/**
	 * riskFlag comes from field "1819" and defaults to "0". verifyCode is set only by
	 * onShowMessage. confirmMessage is the body text of the confirm dialog.
	 */
	private String title, type, businessFlag, riskFlag, verifyCode, confirmMessage;
	private TradeRequest queryRequest, openRequest;
	private DzhHeader header;

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setContentView(R.layout.delist_risk_open_activity);
		// Must run before queryDelistInfo, because the query reads type.
		parseIntent();
		initViews();
		queryDelistInfo();
	}

	private void parseIntent() {
		Bundle bundle = getIntent().getExtras();
		// Defaults to "delistopen" when there are no extras or no "type" key. Any other value
		// gives businessFlag "1" and the risk title.
		type = "delistopen";
		if (bundle != null) {
			type = bundle.getString("type", "delistopen");
		}
		businessFlag = type.equals("delistopen") ? "0" : "1";
		title = type.equals("delistopen") ? "退市整理板开通" : "风险警示板开通";
	}

	public void onResume() {
		super.onResume();
		// Advances the flow only when this activity is its current callback and the flow has
		// navigated away to another screen.
		if (AppConfig.isNewAppropriateness() && AppropriatenessFlow.getSecondInstance().isCallbackCurrent(this) && AppropriatenessFlow.getSecondInstance().isNavigatedAway()) {
			AppropriatenessFlow.getSecondInstance().advance();
		}
	}
	private void initViews() {
		header = (DzhHeader) findViewById(R.id.header);
		header.setup(this, this);
		llContent = (LinearLayout) findViewById(R.id.llContent);
		llAccount = (LinearLayout) findViewById(R.id.llAccount);
		llTips = (LinearLayout) findViewById(R.id.llTips);
		llTipContent = (LinearLayout) findViewById(R.id.llTipContent);
		llCondition = (LinearLayout) findViewById(R.id.ll_Condition);
		btnConfirm = (Button) findViewById(R.id.btn_confirm);
		// Stays hidden until a query returns at least one account row.
		llContent.setVisibility(View.INVISIBLE);
		btnConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (items == null || items.isEmpty()) {
					return;
				}
				ArrayList<AccountItem> openItems = new ArrayList<DelistOrRiskOpen.AccountItem>();
				// cbs.length equals items.size() because both come from the same list. Disabled
				// rows are unchecked, so they are never picked.
				for (int i = 0; i < cbs.length; i++) {
					if (cbs[i].isChecked()) {
						openItems.add(items.get(i));
					}
				}
				if (!openItems.isEmpty()) {
					// The flow object is shared through getSecondInstance, so reset is called
					// before each new run.
					AppropriatenessFlow.getSecondInstance().reset();
					if (AppConfig.isNewAppropriateness()) {
						if (businessFlag.equals("0")) {
							// The two startFlow calls differ only in "12" versus "13", chosen by
							// businessFlag.
							AppropriatenessFlow.getSecondInstance().startFlow(DelistOrRiskOpen.this, DelistOrRiskOpen.this, null, null, null, "23", "12", "0");
						} else {
							AppropriatenessFlow.getSecondInstance().startFlow(DelistOrRiskOpen.this, DelistOrRiskOpen.this, null, null, null, "23", "13", "0");
						}
						
					} else {
						// Without the flow, verifyCode keeps its earlier value, which is null
						// unless onShowMessage ran before.
						showConfirmDialog(confirmMessage, openItems);
					}
				} else {
					showMessage("请勾选需要开通的账号！");
				}
			}
		});
	}

	@Override
	public void onPass(String authResult) {
		// A null result shows nothing.
		if (authResult != null)
			showMessage(authResult);
		
	}

	@Override
	public void initCategory() {
		showMessage("网络或接口异常，适当性检查中断");
	}

	@Override
	public void onShowMessage(String verifyCode) {
		if (items == null || items.isEmpty()) {
            return;
        }
        // The checked list is rebuilt from the current checkboxes here rather than passed in from
        // onClick. It therefore reflects the state when the flow returns.
        DelistOrRiskOpen.this.verifyCode = verifyCode;
        ArrayList<AccountItem> openItems = new ArrayList<DelistOrRiskOpen.AccountItem>();
        for (int i = 0; i < cbs.length; i++) {
            if (cbs[i].isChecked()) {
                openItems.add(items.get(i));
            }
        }
        showConfirmDialog(DelistOrRiskOpen.this.confirmMessage, openItems);
	}

	private void showConfirmDialog(String tips, final ArrayList<AccountItem> items) {
		// The cancel listener does nothing. Only confirm sends the request, passing riskFlag as
		// the first argument of submitOpen.
		AgreementDialog2 dialog = new AgreementDialog2();
		dialog.setMessage(title);
		dialog.setContentText(tips);
		dialog.setCancelable(false);
		dialog.setConfirmButton("确定", new CommonDialog.DialogListener() {
			@Override
			public void onListener() {
				submitOpen(riskFlag, verifyCode, items);
			}
		});
		dialog.setCancelButton(getString(R.string.cancel),
				new CommonDialog.DialogListener() {
					@Override
					public void onListener() {
					}
				});
		dialog.showDialog(this);
	}

	/**
	 * context receives riskFlag. When it is "1", each list is comma-terminated: accounts (market
	 * "2", account "A1") and ("3", "A2") give 1021 = "2,3," and 1019 = "A1,A2,". Any other value
	 * sends both fields empty.
	 */
	private void submitOpen(String context, String verifyCode, ArrayList<AccountItem> items) {
		StringBuilder businessType = new StringBuilder("");
		StringBuilder exchangeType = new StringBuilder("");
		if (context.equals("1")) {
			for (AccountItem item : items) {
				String assetprop = item.account;
				businessType.append(item.market + ",");
				exchangeType.append(assetprop + ",");
			}
		}
		QueryResult result = TradeSession.createQuery("12334").put("1026", "0").put("1021", businessType.toString()).put("1019", exchangeType.toString()).put("1820", businessFlag);
		// Field 6225 is added only when the flow has supplied a verify code.
		if (verifyCode != null) {
			result.put("6225", verifyCode);
		}
		Packet[] packets = {new Packet(result.build())};
		openRequest = new TradeRequest(packets);
		// Registering before sending is what routes the reply to handleResponse.
		registRequestListener(openRequest);
		sendRequest(openRequest, true);
	}

	private void queryDelistInfo() {
		// Field 1820 is derived from type in the same way as businessFlag.
		QueryResult result = TradeSession.createQuery("12332").put("1820", type.equals("delistopen") ? "0" : "1").put("1021", "");
		Packet[] packets = {new Packet(result.build())};
		queryRequest = new TradeRequest(packets);
		registRequestListener(queryRequest);
		sendRequest(queryRequest, true);
	}

	public void handleResponse(Request2 request, Response2 response) {
		super.handleResponse(request, response);
		Packet packet = ((TradeResponse) response).getPacket();
		// Everything below runs only when showFailToastIfNull returns true.
		if (Packet.showFailToastIfNull(packet, this)) {
			QueryResult result = QueryResult.parse(packet.getData());
			if (request == queryRequest) {
				if (result.isSuccess()) {
					// A successful reply with zero rows leaves the current screen unchanged. All
					// fields are read from row 0 only.
					if (result.getRowCount() > 0) {
						String itemstr = Functions.nonNull(result.getString(0, "1326"));
						String tipsstr = Functions.nonNull(result.getString(0, "1947"));
						confirmMessage = Functions.nonNull(result.getString(0, "1208"));
						
						riskFlag = result.getString(0, "1819");
						if (riskFlag == null) {
							riskFlag = "0";
						}
						
						// Records are split on "|" and fields on ",". In delist mode,
						// "2,A1,0|3,A2,1" keeps both records, with the status taken from index 2.
						// Risk mode keeps only market "3", with the status taken from index 3, as
						// in "3,A2,x,0".
						String itemparts[] = itemstr.split("\\|");
						ArrayList<AccountItem> items = new ArrayList<DelistOrRiskOpen.AccountItem>();
						for (String itemstr1 : itemparts) {
							AccountItem item = new AccountItem();
							String detail[] = itemstr1.split(",");
							if (type.equals("delistopen")) {
								if (detail[0].equals("2") || detail[0].equals("3")) {
									item.market = detail[0];
									item.account = detail[1];
									item.status = detail[2];
									items.add(item);
								}
							} else if (type.equals("riskopen")) {
								if (detail[0].equals("3")) {
									item.market = detail[0];
									item.account = detail[1];
									item.status = detail[3];
									items.add(item);
								}
							}
						}
						// Assigned before showAccountList, so the checkbox arrays and this list
						// come from the same data.
						this.items = items;
						showAccountList(items);
						
						// Tips are redrawn only when the field is non-empty. Each record is
						// "fitFlag,tip,cause".
						if (!TextUtils.isEmpty(tipsstr)) {
							String tipsparts[] = tipsstr.split("\\|");
							ArrayList<TipItem> tips = new ArrayList<DelistOrRiskOpen.TipItem>();
							for (String tipstr : tipsparts) {
								TipItem item = new TipItem();
								String detail[] = tipstr.split(",");
								item.fitFlag = detail[0];
								item.tip = detail[1];
								item.cause = detail[2];
								tips.add(item);
							}
							showTips(tips);
						}
					}
				} else {
					showMessage(result.getMessage());
				}
			} else if (request == openRequest) {
				if (result.isSuccess()) {
					// The result dialog is not cancelable, and its confirm runs queryDelistInfo
					// again so that the statuses refresh.
					showResultDialog(result.getString(0, "1208"), new CommonDialog.DialogListener() {
						@Override
						public void onListener() {
							queryDelistInfo();
						}
					});
				} else {
					showMessage(result.getMessage());
				}
			}
		}
	}

	public void handleTimeout(Request2 request) {
		super.handleTimeout(request);
	}

	@Override
	public void configureHeader(Context context, DzhHeader.HeaderConfig hc) {
		hc.style = 40;
		hc.title = title;
		hc.listener = this;
	}

	@Override
	public void setHeader(DzhHeader header) {
		this.header = header;
	}

	@Override
	public boolean onHeaderButtonClick(View view) {
		// Tag 0 closes the screen. The method returns false for every tag.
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

	private void showAccountList(final ArrayList<AccountItem> items) {
		llAccount.removeAllViews();
		// An empty list hides the whole content panel.
		if (items.isEmpty()) {
			llContent.setVisibility(View.INVISIBLE);
		} else {
			cbs = new CheckBox[items.size()];
			tvsMarket = new TextView[items.size()];
			tvsAccount = new TextView[items.size()];
			imgsIsOpen = new ImageView[items.size()];
			for (int i = 0; i < items.size(); i++) {
				View view = LayoutInflater.from(this).inflate(
						R.layout.delist_risk_main_open_item, null);
				cbs[i] = (CheckBox) view.findViewById(R.id.cb);
				tvsMarket[i] = (TextView) view.findViewById(R.id.tvMarket);
				tvsMarket[i].setText(TradeSession.getMarketName(items.get(i).market));
				tvsAccount[i] = (TextView) view.findViewById(R.id.tvAccount);
				tvsAccount[i].setText(items.get(i).account);
				imgsIsOpen[i] = (ImageView) view.findViewById(R.id.ivOpen);
				// Rows with status "0" are enabled, pre-checked and show the unopened image. Any
				// other status disables and unchecks the box.
				if ("0".equals(items.get(i).status)) {
					cbs[i].setEnabled(true);
					cbs[i].setChecked(true);
					imgsIsOpen[i]
							.setImageResource(R.drawable.trade_cdr_unopen);
				} else {
					cbs[i].setEnabled(false);
					cbs[i].setChecked(false);
					imgsIsOpen[i].setImageResource(R.drawable.trade_cdr_open);
				}
				// Only the first row hides its divider.
				if (i == 0) {
					view.findViewById(R.id.vLine).setVisibility(View.GONE);
				}
				llAccount.addView(view);
			}
			llContent.setVisibility(View.VISIBLE);
		}
	}

	private void showTips(ArrayList<TipItem> tips) {
		llTipContent.removeAllViews();
		ImageView imgs[] = new ImageView[tips.size()];
		TextView tv_tips[] = new TextView[tips.size()];
		TextView tv_cause[] = new TextView[tips.size()];
		for (int i = 0; i < tips.size(); i++) {
			View view = LayoutInflater.from(this).inflate(
					R.layout.delist_risk_open_item, null);
			tv_tips[i] = (TextView) view.findViewById(R.id.tv_tips);
			tv_tips[i].setText(tips.get(i).tip);
			tv_cause[i] = (TextView) view.findViewById(R.id.tv_cause);
			tv_cause[i].setText(tips.get(i).cause);
			tv_cause[i].setTextColor(getResources().getColor(
					R.color.white_gray));
			imgs[i] = (ImageView) view.findViewById(R.id.img);
			// Any tip with fitFlag "0" disables confirm. Nothing in this class enables it again.
			if ("0".equals(tips.get(i).fitFlag)) {
				btnConfirm.setEnabled(false);
				imgs[i].setImageResource(R.drawable.disfit);
			} else {
				imgs[i].setImageResource(R.drawable.fit);
			}
			llTipContent.addView(view);
		}
		llCondition.setVisibility(View.VISIBLE);
		llTips.setVisibility(View.VISIBLE);
		llTipContent.setVisibility(View.VISIBLE);
	}

	/**
	 * One eligibility row parsed from the "1947" field.
	 */
	static class TipItem {
		String fitFlag;
		String tip;
		String cause;
	}

	/**
	 * One account row parsed from the "1326" field. status decides whether the row can be checked.
	 */
	static class AccountItem {
		String market;
		String account;
		String status;
	}


	/** The result of the opening (12334): the server's text, then the listener on confirm. */
	private void showResultDialog(String message, CommonDialog.DialogListener listener) {
		CommonDialog dialog = new CommonDialog();
		dialog.setMessage(getString(R.string.warn));
		dialog.setContentText(message);
		dialog.setConfirmButton(getString(R.string.confirm), listener);
		// With cancel off, the confirm button is the only way to close the dialog and run the
		// listener.
		dialog.setCancelable(false);
		dialog.showDialog(this);
	}
}
