/*
 * A screen for switching an account's automatic setting on, changing its reserved amount, or
 * switching it off. At start-up initViews sends a status query for the selected account, and then
 * init sends the product-list query. A status reply with a row shows the close/change panel and
 * stores that row's extra value and current amount; a reply with no rows shows the open panel
 * instead. Picking another account hides both panels and the buttons, clears the stored value and
 * queries again. Confirm sends operation 1, 2 or 3, chosen from the visible panel and the radio
 * state. handleResponse routes each reply by comparing it with the three stored request fields.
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
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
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

public class OfferRepurchaseAutoBalanceSetting extends DelegateBaseActivity implements View.OnClickListener, DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {

	private DzhHeader header;
	
	private DropDownEditTextView3 accountSpinner;

	private Button cancelButton;
	
	private Button confirmButton;
	
	private TextView noticeView;
	
	private TextView balanceView;
	
	private View openAutoLayout; // 开启余额自动委托
	
	private View closeAutoLayout; // 关闭或修改余额自动委托
	
	private View buttonLayout;
	
	private View balanceLayout;
	
	private View balanceLine;
	
	private RadioButton openAutoRadio;
	
	private RadioButton closeAutoRadio;
	
	private RadioButton changeAutoRadio;
	
	private EditText balanceInput;
	
	private EditText changeBalanceInput;
	
	private ArrayList<String[]> accounts;
	
	private LinearLayout productLayout;
	
	private TradeRequest queryRequest = null;
	
	private Request2 accountRequest;
	
	private Request2 submitRequest;
	
	/**
	 * Extra value from row 0 of the status reply, sent back as "1800" on submit; it is reset to
	 * empty before each status query so one account's value is never sent for another.
	 */
	private String extInfo = "";
	
	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setContentView(R.layout.offerrepurchase_auto_balance_setting_layout);
		initViews();
		// Runs after initViews, so the account status query goes out before this product-list
		// query.
		queryAutoBalance();
	}

	/**
	 * 查询余额自动委托产品列表
	 */
	public void queryAutoBalance() {
		if (TradeSession.isLoggedIn()) {
			QueryResult queryResult = TradeSession.createQuery("22074");
			Packet[] packets = new Packet[] {new Packet(queryResult.build())};
			queryRequest = new TradeRequest(packets);
			registRequestListener(queryRequest);
			sendRequest(queryRequest, true);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnCancel) { // 取消按钮
			finish();
		} else if (v.getId() == R.id.btnConfirm) { // 确定按钮
			submitForm();
		}
	}

	/**
	 * 提交表单数据
	 */
	private void submitForm() {
		// A visible open panel means the status reply had no rows; the amount is required and the
		// operation type is 1.
		if (openAutoLayout.getVisibility() == View.VISIBLE) {
			if (TextUtils.isEmpty(balanceInput.getText())) {
				showMessage("请输入预留金额");
			} else {
				submitAutoBalance(1, balanceInput.getText().toString());
			}
		} else if (changeAutoRadio.isChecked() && TextUtils.isEmpty(changeBalanceInput.getText())) {
			showMessage("请输入预留金额");
		} else if (closeAutoRadio.isChecked()) {
			submitAutoBalance(3, "");
		} else {
			submitAutoBalance(2, changeBalanceInput.getText().toString());
		}
		
	}

	/**
	 * 初始化视图组件
	 */
	private void initViews() {
		header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		header.setup(this, this);
		
		accountSpinner = (DropDownEditTextView3)findViewById(R.id.spAccount);
		
		cancelButton = (Button)findViewById(R.id.btnCancel);
		cancelButton.setOnClickListener(this);

		confirmButton = (Button)findViewById(R.id.btnConfirm);
		confirmButton.setOnClickListener(this);
		
		productLayout = (LinearLayout)findViewById(R.id.llProduct);
		
		noticeView = (TextView)findViewById(R.id.tvNotice);
		
		balanceView = (TextView)findViewById(R.id.tvBalance);
		
		openAutoLayout = findViewById(R.id.llOpenAuto);
		
		closeAutoLayout = findViewById(R.id.llCloseAuto);
		
		buttonLayout = findViewById(R.id.llButton);
		
		openAutoRadio = (RadioButton)findViewById(R.id.rbOpenAuto);
		
		closeAutoRadio = (RadioButton)findViewById(R.id.rbCloseAuto);
		
		changeAutoRadio = (RadioButton)findViewById(R.id.rbChangeAuto);
		
		balanceInput = (EditText)findViewById(R.id.etBalance);
		
		changeBalanceInput = (EditText)findViewById(R.id.etBalance1);
		
		balanceLayout = findViewById(R.id.llBalance);
		
		balanceLine = findViewById(R.id.vBalanceLine);
		
		accountSpinner.setEditable(false);
		accountSpinner.setSelectIcon(R.drawable.arrow_right_contract);
		// The two listeners keep exactly one of close and change checked. Checking one unchecks
		// the other, and unchecking one checks the other. The mutual calls stop because setChecked
		// only notifies when the state actually changes.
		closeAutoRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if (isChecked) {
					changeAutoRadio.setChecked(false);
				} else {
					changeAutoRadio.setChecked(true);
				}
			}
		});
		changeAutoRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if (isChecked) {
					// The amount row and its line are shown only while change is selected.
					balanceLayout.setVisibility(View.VISIBLE);
                    balanceLine.setVisibility(View.VISIBLE);
					closeAutoRadio.setChecked(false);
				} else {
					balanceLayout.setVisibility(View.GONE);
					balanceLine.setVisibility(View.GONE);
					closeAutoRadio.setChecked(true);
				}
			}
		});
		accounts = RepurchaseDropDownHelper.fillDropDown(accountSpinner);
		// Choosing another account starts a new status query, with the position indexing accounts
		// in the same order the helper filled the spinner.
		accountSpinner.setOnItemChangeListener(new DropDownEditTextView3.OnItemChangeListener() {
			@Override
			public void onItemChange(String text, int position) {
				queryAccountProducts(accounts.get(position));
			}
		});
		
		// Guarded so that an empty account list is never indexed.
		if (accounts.size() > 0) {
			queryAccountProducts(accounts.get(accountSpinner.getSelectedItemPosition()));
		}
		
		SpannableStringBuilder spanBuilder = new SpannableStringBuilder();
		String text = noticeView.getText().toString();
		spanBuilder.append(text);
		ClickableSpan clickSpan = new ClickableSpan() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OfferRepurchaseAutoBalanceSetting.this, BrowserActivity.class);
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
		// As in the other screen, the link covers the text from the first "《" to the end, and the
		// movement method makes it tappable.
		spanBuilder.setSpan(clickSpan, text.indexOf("《"), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		noticeView.setText(spanBuilder);
	}

	@Override
	public void handleResponse(Request2 baseRequest, Response2 baseResponse) {
		super.handleResponse(baseRequest, baseResponse);
		Packet packet = ((TradeResponse)baseResponse).getPacket();
		boolean valid = Packet.showFailToastIfNull(packet, this);
		if (valid) {
			QueryResult queryResult = QueryResult.parse(packet.getData());
			if (baseRequest == accountRequest) {
				if (queryResult.isSuccess()) {
					// The buttons appear only after a successful status reply; a failed reply
					// leaves the panels and buttons hidden and shows no message.
					buttonLayout.setVisibility(View.VISIBLE);
					if (queryResult.getRowCount() > 0) {
						// A row means the setting is already on: its extra value is kept for later
						// submits, and column "1737" fills the current-amount view.
						extInfo = Functions.nonNull(queryResult.getString(0, "1800"));
						closeAutoLayout.setVisibility(View.VISIBLE);
						// If close was checked, unchecking it makes the listener check change, and
						// the next call does nothing; if it was not checked, checking change shows
						// the amount row. Either way change ends up selected with the amount row
						// visible.
						closeAutoRadio.setChecked(false);
						changeAutoRadio.setChecked(true);
						balanceView.setText(Functions.nonNull(queryResult.getString(0, "1737")));
					} else {
						// No row means the setting is off: the open panel is shown with its radio
						// checked and the input cleared.
						openAutoLayout.setVisibility(View.VISIBLE);
						openAutoRadio.setChecked(true);
						balanceInput.setText("");
					}
				}
			} else if (baseRequest == submitRequest) {
				if (!queryResult.isSuccess()) {
					showMessage(queryResult.getMessage());
				} else {
					showMessage(Functions.nonNull(queryResult.getString(0, "1208")), true);
				}
			} else if (baseRequest == queryRequest) {
				if (!queryResult.isSuccess()) {
					showMessage(queryResult.getMessage());
				} else {
					LayoutInflater inflater = LayoutInflater.from(this);
					// Same rendering as the balance screen: old rows are cleared, one item is
					// added per row with the name and a two-decimal income, and dividers go only
					// between items.
					productLayout.removeAllViews();
					int nums = queryResult.getRowCount();
					if (nums > 0) {
						productLayout.setVisibility(View.VISIBLE);
					}
					for (int i = 0; i < nums; i++) {
						View view = inflater.inflate(R.layout.offerrepurchase_auto_balance_item_layout, null);
						TextView nameView = (TextView)view.findViewById(R.id.tvProductName);
						nameView.setText(Functions.nonNull(queryResult.getString(i, "1037")));
						TextView incomeView = (TextView)view.findViewById(R.id.tvIncome);
						incomeView.setText(NumberFormatter.formatDecimal(CommonUtils.parseDoubleOrZero(queryResult.getString(i, "1695")), 2));
						productLayout.addView(view);
						// With 2 rows a single divider is added, after row 0.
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
			}
		}
		
	}

	/**
	 * type comes from submitForm (1 open, 2 change, 3 close); the selected account row supplies
	 * the first two fields, and extInfo is whatever the last status reply stored.
	 */
	private void submitAutoBalance(int type, String balance) {
		String account[] = accounts.get(accountSpinner.getSelectedItemPosition());
		QueryResult queryResult = TradeSession.createQuery("22070");
		queryResult = queryResult.put("1021", account[0]).put("1019", account[1]).put("1026", type).put("1737", balance).put("1800", extInfo);
		Packet[] packets = new Packet[] {new Packet(queryResult.build())};
		submitRequest = new TradeRequest(packets);
		registRequestListener(submitRequest);
		sendRequest(submitRequest, true);
	}

	private void queryAccountProducts(String account[]) {
		// Everything is hidden and extInfo is cleared first, so no stale panel or value is used
		// while the new reply is pending; the reply decides which panel reappears.
		openAutoLayout.setVisibility(View.GONE);
		closeAutoLayout.setVisibility(View.GONE);
		buttonLayout.setVisibility(View.GONE);
		extInfo = "";
		QueryResult queryResult = TradeSession.createQuery("22072");
		queryResult = queryResult.put("1021", account[0]).put("1019", account[1]);
		Packet[] packets = new Packet[] {new Packet(queryResult.build())};
		accountRequest = new TradeRequest(packets);
		registRequestListener(accountRequest);
		sendRequest(accountRequest, true);
	}
	
	@Override
	public boolean onHeaderButtonClick(View v) {
        // Tag 0 closes the screen; false is returned for every tag.
        int id = (Integer)v.getTag();
        if (id == 0) {
            finish();
        }
        return false;
	}

	@Override
	public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
		config.title = "自动委托设置";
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
        // The header is redrawn after the base theme is applied.
        header.refresh();
    }

}
