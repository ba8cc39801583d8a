/*
 * Collects and submits a shareholder vote for a five-character security code, filling the account
 * list, security name and account choice from trade server replies. On start it loads shareholder
 * accounts in one of two ways: by a server query when the market flag is 8659, or from
 * GgtTradeMenu otherwise. Typing a full code, or returning from VoteInfo, sends a holding query
 * whose reply picks the matching account and shows the name. Submitting validates the inputs and
 * shows a confirmation dialog, and only confirmation sends the vote request. Every reply arrives
 * in handleResponse, which tells the replies apart by comparing the request against the stored
 * request fields; spinner positions index directly into the accounts array.
 */
package com.android.dazhihui.ui.delegate.screen.ggt;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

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

public class VoteDeclare extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
	/**
	 * Read from the "sh_sz_type" extra; queries send "21" when it is 1 and "17" otherwise, while
	 * the account filter accepts "17" only for 0 and "21" only for 1.
	 */
	private int shType;
	private DzhHeader header;
	private EditText codeInput;
	private EditText codeNameInput;
	private EditText announceCodeInput;
	private EditText proposalCodeInput;
	private EditText prosNumInput;
	private EditText conNumInput;
	private EditText abstentNumInput;
	private EditText countInput;
	private Button okButton;//委托按钮
	private Button clearButton;//清空按钮
	private Button searchButton;//查询按钮
	private LinearLayout countLayout;
	private Spinner accountSpinner;
	/**
	 * Holds the last complete code typed, or the code returned by VoteInfo; queryHolding and
	 * queryVoteInfo read this field rather than the input box.
	 */
	private String code = "";
	//账号类型，账号，标志
	private String[][] accounts;
	//账号请求
	private TradeRequest accountRequest;
	//股东代码查询请求
	private TradeRequest holdingRequest;
	//投票委托请求
	private TradeRequest declareRequest;
	//查询投票数量请求
	private TradeRequest voteInfoRequest;

	@Override
	public void init(Bundle savedInstanceState) {
		// Views must exist before initData clears them and fills the spinner, and listeners are
		// attached last, so the initial clearing does not fire the code watcher.
		setContentView(R.layout.hgt_votedeclare_layout);
		initViews();
		initData();
		bindListeners();
	}

	private void initViews() {
		header = (DzhHeader) findViewById(R.id.vote_mainmenu_upbar);
		header.setup(this, this);
		accountSpinner = (Spinner) findViewById(R.id.vote_sp_account);
		codeInput = (EditText) findViewById(R.id.vote_code);
		codeNameInput = (EditText) findViewById(R.id.vote_codeName);
		searchButton = (Button)findViewById(R.id.vote_search);
		if (AppConfig.getMarketFlag() == 8615) {
			searchButton.setText("议案信息");
		}
		announceCodeInput = (EditText) findViewById(R.id.vote_announceCode);
		proposalCodeInput = (EditText) findViewById(R.id.vote_proposalCode);
		prosNumInput = (EditText) findViewById(R.id.vote_prosNum);
		conNumInput = (EditText) findViewById(R.id.vote_conNum);
		abstentNumInput = (EditText) findViewById(R.id.vote_abstentNum);
		okButton = (Button) findViewById(R.id.vote_ok);
		clearButton = (Button) findViewById(R.id.vote_clear);
		countLayout = (LinearLayout) findViewById(R.id.ll_count);
		countInput = (EditText) findViewById(R.id.vote_count);
		// The count row is only shown under flag 8626, the same flag under which onActivityResult
		// runs queryVoteInfo to fill it.
		if (AppConfig.getMarketFlag() == 8626){
			countLayout.setVisibility(View.VISIBLE);
		}
	}

	private void initData() {
		clearCode();
		clearFields();
		Bundle b = getIntent().getExtras();
		if (b != null)
			shType = b.getInt("sh_sz_type");
		// In this branch the spinner is filled later, from the accountRequest reply; until then
		// accounts stays null and submitting reports that there is no shareholder account.
		if (AppConfig.getMarketFlag() == 8659) {
			queryAccounts();
		} else {
			accounts = GgtTradeMenu.getShareholderAccounts(shType);
			// A null result triggers one regrouping of records and a retry; if it is still null,
			// fillAccountSpinner disables the spinner.
			if (accounts == null) {
				GgtTradeMenu.splitRecordsByType();
				accounts = GgtTradeMenu.getShareholderAccounts(shType);
			}
			fillAccountSpinner(accounts);
		}
	}

	/**
	 * Row i of indices becomes spinner item i, labelled with the market name of column 0 and the
	 * account in column 1. Later lookups of accounts[getSelectedItemPosition()] depend on this
	 * one-to-one order.
	 */
	private void fillAccountSpinner(String[][] indices) {
		if (indices != null) {
			String[] arr = new String[indices.length];
			for (int i = 0; i < arr.length; i++)
				arr[i] = TradeSession.getMarketName(indices[i][0]) + " " + indices[i][1];
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, arr);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			accountSpinner.setAdapter(adapter);
			accountSpinner.setSelection(0);
		} else {
			accountSpinner.setEnabled(false);
		}
	}

	private void bindListeners() {
		// Capping input at five characters means the watcher's length test fires exactly once,
		// when the code is complete.
		codeInput.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(5)});
		codeInput.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// At five characters the code is stored, the keyboard hidden and the holding query
				// sent. Any other length, including the empty text set by clearCode, wipes the
				// dependent fields, so a name or vote counts from an earlier code do not linger.
				if (s.length() == 5) {
					code = s.toString();
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);
					queryHolding(false);
				} else {
					clearFields();
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});

		//议案信息按钮
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(VoteDeclare.this, VoteInfo.class);
				Bundle bundle = new Bundle();
				// The code is read straight from the input here, so a partial code can be passed
				// on. Account type and number are only added once accounts are loaded.
				code = codeInput.getText().toString();
				bundle.putString("code", code);
				bundle.putInt("sh_sz_type", shType);
				if(accounts!=null && accounts.length>0) {
					bundle.putString("AccountType", accounts[accountSpinner.getSelectedItemPosition()][0]);
					bundle.putString("AccountCode", accounts[accountSpinner.getSelectedItemPosition()][1]);
				}
				intent.putExtras(bundle);
				// onActivityResult tests the result code for 100, not this request code.
				startActivityForResult(intent, 100);
			}
		});
		//委托按钮
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitDeclare();
			}
		});
		//清空按钮
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearCode();
				clearFields();
			}
		});
	}

	/**
	 * Sends the selected account plus the announcement and proposal codes currently in the inputs.
	 * It must therefore run after those inputs are filled, as onActivityResult does, and the reply
	 * fills countInput.
	 */
	private void queryVoteInfo() {
		if (code != null && accounts != null && accounts.length > 0) {
			String type = shType == 1 ? "21" : "17";
			QueryResult result = TradeSession.createQuery("12990").put("1036", code)
					.put("1021", type).put("2315", "3").put("1019", accounts[accountSpinner.getSelectedItemPosition()][1])
					.put("6021",announceCodeInput.getText().toString())
					.put("6076",proposalCodeInput.getText().toString());
			Packet[] packets = new Packet[1];
			packets[0] = new Packet(result.build());
			voteInfoRequest = new TradeRequest(packets);
			registRequestListener(voteInfoRequest);
			sendRequest(voteInfoRequest);
		}
	}

	/**
	 * Takes no parameters; the reply is filtered by shType in handleResponse before it replaces
	 * accounts.
	 */
	private void queryAccounts() {
		QueryResult result = TradeSession.createQuery("11154");
		Packet[] packets = new Packet[1];
		packets[0] = new Packet(result.build());
		accountRequest = new TradeRequest(packets);
		registRequestListener(accountRequest);
		sendRequest(accountRequest);
	}

	/**
	 * Uses the stored code, not the input text. GgtTradeMenu.applyAccountType adds fields that
	 * depend on shType before the packet is built.
	 */
	private void queryHolding(Boolean silent) {
		if (code != null) {
			String type = shType == 1 ? "21" : "17";
			QueryResult result = TradeSession.createQuery("12670").put("1036", code)
					.put("1021", type).put("2315", "3");
			GgtTradeMenu.applyAccountType(shType, result);
			Packet[] packets = new Packet[1];
			packets[0] = new Packet(result.build());
			holdingRequest = new TradeRequest(packets);
			registRequestListener(holdingRequest);
			sendRequest(holdingRequest);
		}
	}

	/**
	 * The checks run in order, and the first failure shows its message and stops. At least one of
	 * the three vote counts must be filled, and any empty one is shown and later sent as "0". For
	 * example, pros "100" with the others empty confirms as 100, 0, 0.
	 */
	private void submitDeclare() {
		if (codeInput.getText().length() < 5) {
			showMessage("请输入5位股票代码。");
		} else if( codeInput.getText().toString().equals("") || announceCodeInput.getText().toString().equals("")
				|| proposalCodeInput.getText().toString().equals("")) {
			showMessage("请输入股票代码、公告编号、议案编号、赞成数量、反对数量、弃权数量。");
		} else if(prosNumInput.getText().toString().equals("") && conNumInput.getText().toString().equals("") &&
				abstentNumInput.getText().toString().equals("")) {
			showMessage("赞成数量、反对数量、弃权数量至少一项不能为空");
		} else if (accounts == null || accounts.length == 0) {
			showMessage("没有股东账号，无法完成委托。");
		} else {
			String msg = "";
			if (accounts != null)
				msg += "股东账号:" + accounts[accountSpinner.getSelectedItemPosition()][1] + "\n";
			msg += "证券代码:" + codeInput.getText().toString() + "\n";
			msg += "证券名称:" + codeNameInput.getText().toString() + "\n";
			msg += "公告编号:" + announceCodeInput.getText().toString() + "\n";
			msg += "议案编号:" + proposalCodeInput.getText().toString() + "\n";
			msg += "赞成数量:" + (TextUtils.isEmpty(prosNumInput.getText().toString()) ? "0" : prosNumInput.getText().toString()) + "\n";
			msg += "反对数量:" + (TextUtils.isEmpty(conNumInput.getText().toString()) ? "0" : conNumInput.getText().toString()) + "\n";
			msg += "弃权数量:" + (TextUtils.isEmpty(abstentNumInput.getText().toString()) ? "0" : abstentNumInput.getText().toString()) + "\n";
			msg += "是否确认投票？";
			CommonDialog dialog = new CommonDialog();
			dialog.setMessage("委托确认");
			dialog.setContentText(msg);
			dialog.setConfirmButton(getString(R.string.confirm), new CommonDialog.DialogListener() {
				@Override
				public void onListener() {
					// confirmDeclare reads the inputs before clearCode empties the code. Emptying
					// the code also fires the watcher, which clears every other field, so swapping
					// these two calls would send blank values.
					confirmDeclare();
					clearCode();
				}
			});
			dialog.setCancelButton(getString(R.string.cancel), null);
			dialog.showDialog(this);
		}
	}

	private void clearCode() {
		codeInput.setText("");
	}

	private void clearFields() {
		codeNameInput.setText("");
		announceCodeInput.setText("");
		proposalCodeInput.setText("");
		prosNumInput.setText("");
		conNumInput.setText("");
		abstentNumInput.setText("");
		countInput.setText("");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 100 is handled. The code is set before the announcement and proposal
		// codes, so a clear triggered by the watcher for a code that is not five characters cannot
		// wipe the two values set after it.
		if(resultCode==100) {
			code = data.getExtras().getString("code");
			queryHolding(false);
			codeInput.setText(code);
			announceCodeInput.setText(data.getExtras().getString("announceCode"));
			proposalCodeInput.setText(data.getExtras().getString("proposalCode"));
			//议案信息
			if (AppConfig.getMarketFlag() == 8626){
				queryVoteInfo();
			}
		}
	}
	public void onHeaderSelect(int id) {
	}

	@Override
	public void handleResponse(Request2 request, Response2 response) {
		// The base handler runs first; the branches below run only when Packet.showFailToastIfNull
		// returns true.
		super.handleResponse(request, response);
		Packet packet = ((TradeResponse) response).getPacket();
		if (Packet.showFailToastIfNull(packet, this)) {
			if (request == accountRequest) {
				QueryResult result = QueryResult.parse(packet.getData());
				if (!result.isSuccess()) {
					showMessage(result.getMessage());
				} else {
					// Two passes are made: the first counts matching rows to size the array, and
					// the second copies type, account and flag. For example, row types 17, 21, 17
					// with shType 0 give j=2, keeping rows 0 and 2.
					int size = result.getRowCount();
					int j = 0;
					for(int i=0; i<size; i++) {
						String type = Functions.nonNull(result.getString(i, "1021"));
						if (shType == 0 && type.equals("17") || shType == 1 && type.equals("21")) {
							j ++;
						}
					}
					if (j == 0) {
						String msg = "";
						if (shType == 0) {
							msg = "您还未开通沪港通权限！请先去开通权限。";
						} else if (shType == 1) {
							msg = "您还未开通深港通权限！请先去开通权限。";
						}

						// Both buttons finish this screen, and confirming also opens the authority
						// screen, so the screen does not stay open without accounts on this path.
						showDialog("", msg, "确定", "取消", new CommonDialog.DialogListener() {
							@Override
							public void onListener() {
								GhGgtAuthorityActivity.start(VoteDeclare.this, shType);
								finish();
							}
						}, new CommonDialog.DialogListener() {
							@Override
							public void onListener() {
								finish();
							}
						}, null);
					} else {
						String[][] indices = new String[j][3];
						int idx = 0;
						for (int i = 0; i < size; i++) {
							String type = Functions.nonNull(result.getString(i, "1021"));
							if (shType == 0 && type.equals("17") || shType == 1 && type.equals("21")) {
								indices[idx][0] = result.getString(i, "1021");
								indices[idx][1] = result.getString(i, "1019");
								indices[idx][2] = result.getString(i, "1394");
								idx++;
							}
						}
						accounts = indices;
						fillAccountSpinner(accounts);
					}
				}
			} else if (request == holdingRequest) {
				QueryResult result = QueryResult.parse(packet.getData());
				if (!result.isSuccess()) {
					showMessage(result.getMessage());
				} else {
					// The account type comes from reply row 0. The final selection is the first
					// same-type account whose flag is "1", or else the first same-type account.
					// For example, types 17, 17, 17 with flags 0, 1, 0 select index 1, and
					// all-zero flags select index 0. The name is set even when no account matches.
					String type = result.getString(0, "1021");
					if (type != null && accounts != null) {
						//优先选中标志为"1"的同类型账号
						boolean selected = false;
						int idx;
						for (idx = 0; idx < accounts.length; idx++)
							if (accounts[idx][0].equals(type)) {
								String attr = accounts[idx][2];
								if (attr != null && attr.equals("1")) {
									accountSpinner.setSelection(idx);
									selected = true;
									break;
								}
								accountSpinner.setSelection(idx);
							}
						if (!selected) {
							for (idx = 0; idx < accounts.length; idx++)
								if (accounts[idx][0].equals(type)) {
									accountSpinner.setSelection(idx);
									break;
								}
						}
					}
					codeNameInput.setText(result.getString(0, "1037"));
				}
			} else if (request == declareRequest) {
				QueryResult result = QueryResult.parse(packet.getData());
				if (!result.isSuccess()) {
					showMessage(result.getMessage());
				} else {
					// Field "1208", when present, is shown as the whole message. Otherwise "1042"
					// is shown as the entrustment number. If both are null, nothing is shown and
					// the code stays.
					String hth = result.getString(0, "1208");
					String htbh = result.getString(0, "1042");
					if (hth != null) {
						showMessage(""+hth);
						clearCode();
					} else if (htbh != null) {
						showMessage("委托成功，委托编号：" + htbh + "。");
						clearCode();
					}
				}
			} else if (request == voteInfoRequest) {
				// This reply is not checked for success; the value passes through
				// Functions.nonNull before display.
				QueryResult result = QueryResult.parse(packet.getData());
				String countStr = Functions.nonNull(result.getString(0, "1462"));
				countInput.setText(countStr);
			}
		}
	}

	/**
	 * The accounts are checked again, and the values are read at confirmation time, not taken from
	 * the dialog text. Empty counts are sent as "0", as in the dialog.
	 */
	private void confirmDeclare() {
		if (accounts == null || accounts.length == 0) {
			showMessage("没有股东账号，无法完成委托。");
		} else {
			String code = codeInput.getText().toString();
			String announceCode = announceCodeInput.getText().toString();
			String proposalCode = proposalCodeInput.getText().toString();
			String prosNum = prosNumInput.getText().toString();
			String conNum = conNumInput.getText().toString();
			String abstentNum = abstentNumInput.getText().toString();
			QueryResult result = TradeSession.createQuery("12674")
					.put("1021", accounts[accountSpinner.getSelectedItemPosition()][0])
					.put("1019", accounts[accountSpinner.getSelectedItemPosition()][1])
					.put("1036", code)
					.put("6021", announceCode)
					.put("6020",proposalCode)
					.put("6017",TextUtils.isEmpty(prosNum) ? "0" : prosNum)
					.put("6018",TextUtils.isEmpty(conNum) ? "0" : conNum)
					.put("6019",TextUtils.isEmpty(abstentNum) ? "0" : abstentNum)
					.put("2315", "3");
			GgtTradeMenu.applyAccountType(shType, result);
			Packet[] packets = new Packet[1];
			packets[0] = new Packet(result.build());
			declareRequest = new TradeRequest(packets);
			registRequestListener(declareRequest);
			sendRequest(declareRequest);
		}
	}

	@Override
	public boolean onHeaderButtonClick(View view) {
		// Only the item tagged 0 acts, by closing the screen; the method returns false in every
		// case.
		if (((Integer) view.getTag()).intValue() == (0)) {
			finish();
		}
		return false;
	}

	@Override
	public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
		// The title comes from a string resource, and this activity is set as the header listener.
		String model = getResources().getString(R.string.SH_AND_HK_VOTE_DECLARE);
		config.style = 40;
		config.title=model;
		config.listener = this;
	}

	@Override
	public void setHeader(DzhHeader header) {
		this.header = header;
	}

	@Override
	protected void applyTheme(ScreenState state) {
		super.applyTheme(state);
		// The header is refreshed after the base theme is applied, so it picks up the new state.
		header.refresh();
	}
}
