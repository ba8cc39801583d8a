/*
 * A screen where the user picks a trading account, types a reserved amount and submits it, while a
 * product list is fetched and shown below. init builds the views and, only when logged in, sends
 * the product query. handleResponse tells the two replies apart by comparing the incoming request
 * with the stored queryRequest and submitRequest fields. Confirm sends the amount for the selected
 * account, and the skip row closes the screen. The notice text is turned into a link, from its
 * first "《" to its end, that opens a browser screen.
 */
package com.android.dazhihui.ui.delegate.screen.offerrepurchase.n;

import com.android.dazhihui.util.NumberFormatter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.DropDownEditTextView3;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.CommonUtils;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

import java.util.ArrayList;

public class OfferRepurchaseAutoBalance extends DelegateBaseActivity implements View.OnClickListener, DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
	
	private DzhHeader header;

	private DropDownEditTextView3 accountSpinner;
	
	private EditText balanceInput;
	
	private TextView noticeView;
	
	private Button confirmButton;
	
	private LinearLayout productLayout;
	
	private LinearLayout jumpOverLayout;
	
	/**
	 * Rows returned by RepurchaseDropDownHelper.fillDropDown in spinner order; the spinner's
	 * selected position indexes this list, and each row's first two entries are sent as the
	 * account fields.
	 */
	private ArrayList<String[]> accounts;
	
	/**
	 * Kept so handleResponse can recognise the product-list reply by reference; it stays null when
	 * the user is not logged in, so no reply can match it.
	 */
	private TradeRequest queryRequest = null;
	
	private Request2 submitRequest;
	
	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setContentView(R.layout.offerrepurchase_auto_balabce_layout);
		initViews();
		// Sent after initViews because the reply writes into productLayout, which must already be
		// looked up.
		queryAutoBalance();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnConfirm) { // 确定按钮
			// Only emptiness is checked; whatever text was typed is sent to the server unchanged.
			if (TextUtils.isEmpty(balanceInput.getText())) {
				showMessage("请输入预留金额");
			} else {
				submitBalance(balanceInput.getText().toString());
			}
		} else if (v.getId() == R.id.llJumpOver) { // 跳过按钮
			finish();
		}
	}
	
	/**
	 * 提交预留金额
	 */
	private void submitBalance(String balance) {
		// Relies on accounts holding a row at the spinner's selected position; the account row
		// supplies the first two fields of the request.
		String account[] = accounts.get(accountSpinner.getSelectedItemPosition());
		QueryResult queryResult = TradeSession.createQuery("22070");
		// The operation field is fixed at 1 and the trailing field is sent empty; the request is
		// built as a chain of put calls on the query.
		queryResult = queryResult.put("1021", account[0]).put("1019", account[1]).put("1026", 1).put("1737", balance).put("1800", "");
		Packet[] packets = new Packet[] {new Packet(queryResult.build())};
		submitRequest = new TradeRequest(packets);
		// The listener is registered before sending so that the reply is routed to handleResponse.
		registRequestListener(submitRequest);
		sendRequest(submitRequest, true);
	}

	@Override
	public void handleResponse(Request2 baseRequest, Response2 baseResponse) {
		super.handleResponse(baseRequest, baseResponse);
		super.handleResponse(baseRequest, baseResponse);
		Packet packet = ((TradeResponse)baseResponse).getPacket();
		// The rest runs only when this check passes, so a missing packet leads to no parsing and
		// no view updates.
		boolean valid = Packet.showFailToastIfNull(packet, this);
		if (valid) {
			QueryResult queryResult = QueryResult.parse(packet.getData());
			// Reference comparison; a reply to any other request falls through both branches and
			// is ignored.
			if (baseRequest == queryRequest) {
				if (!queryResult.isSuccess()) {
					showMessage(queryResult.getMessage());
				} else {
					LayoutInflater inflater = LayoutInflater.from(this);
					// Clearing first stops a repeated reply from stacking duplicate rows.
					productLayout.removeAllViews();
					int nums = queryResult.getRowCount();
					// The layout is only ever made visible here, never hidden, so an empty list
					// keeps the visibility set in the layout file.
					if (nums > 0) {
						productLayout.setVisibility(View.VISIBLE);
					}
					for (int i = 0; i < nums; i++) {
						View view = inflater.inflate(R.layout.offerrepurchase_auto_balance_item_layout, null);
						TextView nameView = (TextView)view.findViewById(R.id.tvProductName);
						nameView.setText(Functions.nonNull(queryResult.getString(i, "1037")));
						TextView incomeView = (TextView)view.findViewById(R.id.tvIncome);
						// The income column is parsed as a double and shown with two decimal
						// places.
						incomeView.setText(NumberFormatter.formatDecimal(CommonUtils.parseDoubleOrZero(queryResult.getString(i, "1695")), 2));
						productLayout.addView(view);
						// Dividers go only between rows: with 3 rows, dividers follow rows 0 and
						// 1, giving 5 children in total.
						if (i < nums-1) {
							View divider = new View(this);
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 
									this.getResources().getDimensionPixelOffset(R.dimen.dipHalf));
							divider.setLayoutParams(params);
							divider.setBackgroundResource(R.color.background_gray_light);
							productLayout.addView(divider);
						}
					}
				}
			} else if (baseRequest == submitRequest) {
				if (!queryResult.isSuccess()) {
					showMessage(queryResult.getMessage());
				} else {
					// On success the text in column "1208" of row 0 is shown, with null turned
					// into an empty string by Functions.nonNull.
					showMessage(Functions.nonNull(queryResult.getString(0, "1208")), true);
				}
			}
		}
	}

	
	/**
	 * 查询余额自动委托产品列表
	 */
	public void queryAutoBalance() {
		// Without a login nothing is sent and the product area stays as the layout defines it.
		if (TradeSession.isLoggedIn()) {
			QueryResult queryResult = TradeSession.createQuery("22074");
			Packet[] packets = new Packet[] {new Packet(queryResult.build())};
			queryRequest = new TradeRequest(packets);
			registRequestListener(queryRequest);
			sendRequest(queryRequest, true);
		}
	}

	private void initViews() {
		header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		header.setup(this, this);
		
		balanceInput = (EditText)findViewById(R.id.etBalance);
		
		noticeView = (TextView)findViewById(R.id.tvNotice);
		
		productLayout = (LinearLayout)findViewById(R.id.llProduct);
		
		jumpOverLayout = (LinearLayout)findViewById(R.id.llJumpOver);
		
		confirmButton = (Button)findViewById(R.id.btnConfirm);
		confirmButton.setOnClickListener(this);
		
		jumpOverLayout.setOnClickListener(this);
		
		accountSpinner = (DropDownEditTextView3)findViewById(R.id.spAccount);
        accountSpinner.setEditable(false);
        accountSpinner.setSelectIcon(R.drawable.arrow_right_contract);
        // Fills the spinner and returns the account rows in the same order, so a spinner position
        // maps straight to a row.
        accounts = RepurchaseDropDownHelper.fillDropDown(accountSpinner);
        
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder();
		String text = noticeView.getText().toString();
		spanBuilder.append(text);
		ClickableSpan clickSpan = new ClickableSpan() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OfferRepurchaseAutoBalance.this, BrowserActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("names", "示例券商质押式报价回购业务客户协议");
				String nexturl = "http://docs.example/wap/data/news/xmt/2019/11/321340.html";//安卓协议链接
				bundle.putString("nexturl", nexturl);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			
			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setColor(Color.parseColor("#ff266be4"));
			}
		};
		noticeView.setMovementMethod(LinkMovementMethod.getInstance());
		// The span runs from the first "《" to the end of the text; the movement method set above
		// is what lets the span receive taps.
		spanBuilder.setSpan(clickSpan, text.indexOf("《"), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		noticeView.setText(spanBuilder);
	}
	
	
	@Override
	public boolean onHeaderButtonClick(View v) {
        // Header buttons carry an Integer tag; tag 0 closes the screen, other tags do nothing
        // here, and false is returned in every case.
        int id = (Integer)v.getTag();
        if (id == 0) {
            finish();
        }
        return false;
	}

	@Override
	public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
		config.title = "余额自动委托";
        config.style = 40;
        config.listener = this;
	}

	@Override
	public void setHeader(DzhHeader header) {
		this.header = header;
	}
	
	@Override
    protected void applyTheme(ScreenState paramScreenState) {
        super.applyTheme(paramScreenState);
        // The header is refreshed after the base class applies the theme so that it redraws with
        // the new state.
        header.refresh();
    }
}
