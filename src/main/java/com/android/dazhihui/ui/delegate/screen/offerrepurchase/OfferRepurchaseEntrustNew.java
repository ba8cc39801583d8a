/*
 * Drives a screen for entering a repurchase-offer order for one code passed in through the
 * launching intent. On start it fills the account drop-down from TradeSession.accounts and sends a
 * stock query. Each successful reply starts the next query: stock details, then the order
 * quantity, then the maximum quantity. handleResponse tells the replies apart by comparing the
 * request against the four stored TradeRequest fields. Values parsed from the stock reply (rates,
 * enable flag) are kept in fields and later read by the confirm dialog and the order submission.
 * The checkbox and the date field work together through a DatePickerDialog.
 */
package com.android.dazhihui.ui.delegate.screen.offerrepurchase;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.ui.delegate.helper.QueryCodeBuilder;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.DropDownEditTextView3;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.AppConfig;

import java.util.ArrayList;

public class OfferRepurchaseEntrustNew extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
	private EditText stockCodeEdit;
	private EditText canEdit;
	private CheckBox zhangwanCheck;
	private DropDownEditTextView3 accountSpinner;
	private TextView resultText;
	private EditText operateEdit;
	private EditText numEdit;
	/**
	 * Code string from the intent's "codes" extra; it seeds stockCodeEdit, which every request
	 * then reads.
	 */
	private String stockCodes;
	private EditText dateEdit;
	private EditText unitEdit;
	private TableRow unitRow;
	private String unitMark;
	private DzhHeader header;
	private String o = "", p = "", q = "", r = "";
	/**
	 * Value of field 1688 from the stock reply; only the value "1" makes isRenewable() true.
	 */
	private String enableFlag;
	private String[] accountKeys;
	private String[] accountValues;
	/**
	 * Rates from fields 1683 and 1684 of the stock reply; they are shown in the confirm dialog and
	 * sent with the order, as empty strings via Functions.nonNull if no reply row has set them
	 * yet.
	 */
	private String expireRate;
	private String earlyRate;
	private String canQuantity;

	/**
	 * Each request is stored in its own field so handleResponse can route the reply by reference
	 * equality, so a field must be assigned before its request is sent.
	 */
	private TradeRequest queryRequest = null;
	private TradeRequest canQuantityRequest = null;
	private TradeRequest checkRequest = null;
	private TradeRequest entrustRequest = null;
	/**
	 * Date state shared by the picker dialog and the date text; parseDateText and onDateSet both
	 * write it.
	 */
	private int year, month, day;
	private String autoExtendFlag;

	/**
	 * Order matters here: setContentView must run before the findViewById calls, and queryStock is
	 * called last because it reads stockCodeEdit, which must already hold the passed code.
	 */
	@Override
	public void init(Bundle savedInstanceState) {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			stockCodes = bundle.getString("codes");
			unitMark = bundle.getString("unit_Mark");
		}
		String[][] accountPair = QueryCodeBuilder.loadColumnPair("");
		accountKeys = accountPair[0];
		accountValues = accountPair[1];

		setContentView(R.layout.trade_offerrepurchase_entrust_shanghai);

		header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		header.setup(this, this);

		stockCodeEdit = (EditText) findViewById(R.id.StockCodeEdit);
		accountSpinner = (DropDownEditTextView3) findViewById(R.id.AccountSpinner);
		canEdit = (EditText) findViewById(R.id.CanEdit);
		operateEdit = (EditText) findViewById(R.id.OperateEdit);
		zhangwanCheck = (CheckBox) findViewById(R.id.ZhangwanCheck);
		dateEdit = (EditText) findViewById(R.id.DateEdit);
		resultText = (TextView) findViewById(R.id.TextView01);

		numEdit = (EditText) findViewById(R.id.NumEdit);
		unitEdit = (EditText) findViewById(R.id.unitEdit);
		if (unitMark != null) {
			unitEdit.setText(unitMark);
		}

		stockCodeEdit.setText(stockCodes);
		unitRow = (TableRow) findViewById(R.id.danweriRow);
		accountSpinner.setEditable(false);

		// Each entry is the market name plus the account number, in the same order as
		// TradeSession.accounts, so a drop-down position indexes that array directly in
		// getSelectedAccount.
		ArrayList<String> accountList = new ArrayList<String>();
		if (TradeSession.accounts != null) {
			for (int i = 0; i < TradeSession.accounts.length; i++) {
				accountList
						.add(TradeSession.getMarketName(TradeSession.accounts[i][0]) + " " + TradeSession.accounts[i][1]);
			}
		}
		accountSpinner.setData(accountList, 0, true);
		// 履约委托
		Button entrustButton = (Button) findViewById(R.id.Button01);
		// An empty quantity field shows a message and stops; otherwise the confirm dialog is shown
		// and decides whether to submit.
		entrustButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (operateEdit.getText().toString().equals("")) {
					showMessage("");
				} else {
					showConfirmDialog();
				}
			}
		});
		
		// The date field only reacts to taps while the box is checked; unchecking detaches the
		// listener so no picker can open.
		zhangwanCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (dateEdit != null) {
                    if (isChecked) {
                        dateEdit.setClickable(true);
                        dateEdit.setOnClickListener(dateClickListener);
                    } else {
                        dateEdit.setClickable(false);
                        dateEdit.setOnClickListener(null);
                    }
                }
            }
        });

		parseDateText();

		queryStock();
	}
	
	/**
	 * Reads the date text as fixed-width digits: characters 0–3 are the year, 4–5 the month and
	 * 6–7 the day. The month is lowered by one, so a month field of 03 gives 2. Any failure, such
	 * as text shorter than eight characters or a non-digit, is logged and the fixed values below
	 * are used instead.
	 */
	private void parseDateText() {
        try {
            year = Integer.valueOf(dateEdit.getText().toString().substring(0, 4));
            month = Integer.valueOf(dateEdit.getText().toString().substring(4, 6)) - 1;
            day = Integer.valueOf(dateEdit.getText().toString().substring(6, 8));
        } catch (Exception e) {
            Functions.log("OfferRepurchaseEntrust", e.toString());
            year = 2099;
            month = 12;
            day = 31;
        }
    }

    /**
     * Opens dialog id 1, which onCreateDialog builds as the date picker.
     */
    public View.OnClickListener dateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showDialog(1);
        }
    };


    /**
     * Only id 1 yields a dialog, a DatePickerDialog seeded from the current year, month and day
     * fields; any other id returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 1:
                dialog = new DatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, dateSetListener, year, month, day);
                ((DatePickerDialog) dialog).setTitle("请选择 终止日期");
                break;
            default:
        }
        return dialog;
    }

    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

        // Stores the picked values and rewrites the date text. month is stored as monthOfYear plus
        // one.
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            OfferRepurchaseEntrustNew.this.year = year;
            month = monthOfYear + 1;
            day = dayOfMonth;
            updateDateText();
        }
    };

    /**
     * Writes year, month and day back to the date field, each passed through
     * TradeSession.formatPart.
     */
    private void updateDateText() {
        StringBuilder sb = new StringBuilder();
        sb.append(TradeSession.formatPart(year))
                .append(TradeSession.formatPart(month)).append(TradeSession.formatPart(day));
        dateEdit.setText(sb.toString());
    }

	/**
	 * Reads code, account and quantity fresh from the widgets at the moment the dialog opens. The
	 * rates come from the last stock reply.
	 */
	private void showConfirmDialog() {
		String code = stockCodeEdit.getText().toString();
		String account = accountSpinner.getCurrentItem().toString();
		String num = operateEdit.getText().toString();
		StringBuilder sb = new StringBuilder();
		sb.append("").append(account).append("\n");
		sb.append("").append(code).append("\n");
		sb.append("").append(num).append("\n");
		sb.append("到期合约利率:\t").append(expireRate).append("\n");
		sb.append("提前终止利率:\t").append(earlyRate).append("\n");
		sb.append("").append("\n");
		CommonDialog dialog = new CommonDialog();
		dialog.setMessage("");
		dialog.setContentText(sb.toString());
		dialog.setConfirmButton(getString(R.string.confirm),
				new CommonDialog.DialogListener() {
					@Override
					public void onListener() {
						submitEntrust();
						clearOperateEdit();
					}
				});
		dialog.setCancelButton(getString(R.string.cancel), new CommonDialog.DialogListener() {
			@Override
			public void onListener() {
			}
		});
		dialog.showDialog(this);
	}

	private void clearOperateEdit() {
		operateEdit.setText("");
	}

	/**
	 * Returns the TradeSession.accounts row at the drop-down position. Index 0 is the market and
	 * index 1 the account number, which submitEntrust and requestCheck send. An empty array gives
	 * three empty strings.
	 */
	private String[] getSelectedAccount() {
		int index = accountSpinner.getSelectedItemPosition();
		if (TradeSession.accounts.length == 0) {
			return new String[] { "", "", "" };
		} else {
			return TradeSession.accounts[index];
		}
	}

	private boolean isRenewable() {
		return enableFlag != null && enableFlag.equals("1");
	}

	/**
	 * 查询，查询股票信息
	 */
	private void queryStock() {
		// First link of the chain: its reply leads to queryCanQuantity in handleResponse.
		String code = stockCodeEdit.getText().toString();
		QueryResult request = TradeSession.createQuery(
				String.valueOf(12190)).put(
				"1036", code);
		queryRequest = new TradeRequest(new Packet[] { new Packet(
				request.build()) });
		registRequestListener(queryRequest);
		sendRequest(queryRequest, true);
	}

	/**
	 * 查询可委托数量
	 */
	private void queryCanQuantity() {
		// Sent only after the stock reply. Its reply fills canEdit and then triggers requestCheck.
		QueryResult request = TradeSession.createQuery(String.valueOf(12328));
		canQuantityRequest = new TradeRequest(new Packet[] { new Packet(request.build()) });
		registRequestListener(canQuantityRequest);
		sendRequest(canQuantityRequest, true);
	}

	/**
	 * 查询最大委托数量
	 */
	private void requestCheck() {
		// Last query in the chain. It sends the selected account and the code, and its reply fills
		// numEdit.
		String[] account = getSelectedAccount();
		String code = stockCodeEdit.getText().toString();
		QueryResult request = TradeSession.createQuery("12124");
		request.put("1026", "9")
				.put("1021", account[0])
				.put("1019", account[1])
				.put("1036", code)
				.put("1041", "");
		checkRequest = new TradeRequest(new Packet[] { new Packet(request.build()) });
		registRequestListener(checkRequest);
		sendRequest(checkRequest, true);
	}

	/**
	 * When AppConfig.getMarketFlag() equals 8621, the 1688 flag comes from isRenewable() and the
	 * checkbox is ignored; otherwise the checkbox alone decides. endday is sent empty on both
	 * paths.
	 */
	private void submitEntrust() {
		String code = stockCodeEdit.getText().toString();
		String number = operateEdit.getText().toString();
		String[] account = getSelectedAccount();
		String exprience = Functions.nonNull(expireRate);
		String earlyZhongzhi = Functions.nonNull(earlyRate);

		String isTearly = "0";
		String endday = "";
		if (AppConfig.getMarketFlag() == 8621) {
			if (isRenewable()) {
				isTearly = "1";
				endday = "";
			}
		} else {
			isTearly = zhangwanCheck.isChecked() ? "1" : "0";
		}
		QueryResult request = TradeSession.createQuery(String.valueOf(12192));
		request.put("1021", account[0])
				.put("1019", account[1])
				.put("1036", code)
				.put("1683", exprience).put("1684", earlyZhongzhi)
				.put("1040", number)
				.put("1688", isTearly).put("1023", endday);
		entrustRequest = new TradeRequest(new Packet[] { new Packet(request.build()) });
		registRequestListener(entrustRequest);
		sendRequest(entrustRequest, true);
	}

	/**
	 * A failed reply only shows its message and ends the chain there; later queries are never
	 * sent. A successful reply is matched against each stored request and starts the next step.
	 */
	@Override
	public void handleResponse(Request2 request, Response2 response) {
		super.handleResponse(request, response);
		Packet mPacket = ((TradeResponse) response).getPacket();
		Packet.showFailToastIfNull(mPacket, this);
		QueryResult result = QueryResult.parse(mPacket.getData());
		if (!result.isSuccess()) {
			showMessage(result.getMessage());
		} else {
			if (request == queryRequest) {
				selectAccount(result);
				showDetail(result);
				queryCanQuantity();
			} else if (request == entrustRequest) {
				// Shows field 1042 of the first reply row as the contract number.
				showMessage("\t\t委托请求提交成功。合同号为：" + result.getString(0, "1042"));
			} else if (request == canQuantityRequest) {
				setCanQuantity(result);
				requestCheck();
			} else if (request == checkRequest) {
				setMaxNumber(result);
			}
		}
	}

	/**
	 * Fills the shared rate, flag and quantity fields only when the reply has a row; with no rows
	 * they keep their earlier values and the local code and rate stay null.
	 */
	private String parseDetailText(QueryResult result) {
		StringBuilder sb = new StringBuilder();
		int rowNum = result.getRowCount();
		String code = null;
		String disscountRate = null;
		if (rowNum > 0) {
			expireRate = Functions.nonNull(result.getString(0, "1683"));
			earlyRate = Functions.nonNull(result.getString(0, "1684"));
			enableFlag = Functions.nonNull(result.getString(0, "1688"));
			canQuantity = Functions.nonNull(result.getString(0, "1687"));
			disscountRate = Functions.nonNull(result.getString(0, "1686"));
			code = Functions.nonNull(result.getString(0, "1037"));
		}
		sb.append("").append(code).append("\n");
		sb.append("").append(disscountRate).append("\n");
		sb.append("").append(expireRate).append("\n");
		sb.append("提前终止利率:\t").append(earlyRate).append("\n");
		return sb.toString();
	}

	/**
	 * Variant used when the market flag equals 8621. It also reads field 1689 into autoExtendFlag
	 * and writes field 1869 into the unit field, overriding any "unit_Mark" extra.
	 */
	private String parseDetailTextSh(QueryResult result) {
		StringBuilder sb = new StringBuilder();
		int rowNum = result.getRowCount();
		String name = null;
		if (rowNum > 0) {
			expireRate = Functions.nonNull(result.getString(0, "1683"));
			earlyRate = Functions.nonNull(result.getString(0, "1684"));
			enableFlag = Functions.nonNull(result.getString(0, "1688"));
			canQuantity = Functions.nonNull(result.getString(0, "1687"));
			autoExtendFlag = Functions.nonNull(result.getString(0, "1689"));
			String danweiliang = Functions.nonNull(result.getString(0, "1869"));
			name = Functions.nonNull(result.getString(0, "1037"));
			if (danweiliang != null) {
				unitEdit.setText(danweiliang);
			}
		}
		sb.append("").append(name).append("\n");
		sb.append("自动展期标志:\t").append(autoExtendFlag).append("\n");
		sb.append("").append(expireRate).append("\n");
		sb.append("提前终止利率:\t").append(earlyRate).append("\n");
		return sb.toString();
	}

	/**
	 * Overwrites canQuantity, first set from field 1687, with field 1078 of this reply and shows
	 * it.
	 */
	private void setCanQuantity(QueryResult result) {
		int rowNum = result.getRowCount();
		if (rowNum > 0) {
			canQuantity = result.getString(0, "1078");
			canEdit.setText(canQuantity);
		}
	}

	/**
	 * Puts field 1462 of the first row into numEdit; an empty reply leaves the field unchanged.
	 */
	private void setMaxNumber(QueryResult result) {
		int rowNum = result.getRowCount();
		if (rowNum > 0) {
			String maxNumber = result.getString(0, "1462");
			numEdit.setText(maxNumber);
		}
	}

	/**
	 * 选择资金账号
	 * 
	 * @param result
	 */
	private void selectAccount(QueryResult result) {
		// Finds rows of TradeSession.accounts whose market matches field 1021 and prefers one
		// whose index 2 is "1". For example, if rows 0 and 2 match and only row 2 has "1", the
		// loop selects row 0 and then row 2 and stops. If no match has "1", the second loop
		// reselects the first match, undoing the first loop's choice of the last match.
		int rowNum = result.getRowCount();
		if (rowNum > 0) {
			String id = result.getString(0, "1021");
			int len = TradeSession.accounts.length;
			boolean find = false;
			for (int i = 0; i < len; i++) {
				if (TradeSession.accounts[i][0] != null && TradeSession.accounts[i][0].equals(id)) {
					String isMain = TradeSession.accounts[i][2];
					if (isMain != null && isMain.equals("1")) {
						find = true;
						accountSpinner.setData(accountSpinner.getDataList(), i, true);
						break;
					} else {
						accountSpinner.setData(accountSpinner.getDataList(), i, true);
					}
				}
			}
			if (!find) {
				for (int i = 0; i < len; i++) {
					if (TradeSession.accounts[i][0] != null && TradeSession.accounts[i][0].equals(id)) {
						accountSpinner.setData(accountSpinner.getDataList(), i, true);
						return;
					}
				}
			}
		}
	}

	/**
	 * 显示详细信息
	 * 
	 * @param result
	 */
	private void showDetail(QueryResult result) {
		// The market flag picks the parser, and both parsers set enableFlag before isRenewable()
		// is read. Calling setChecked fires the listener set in init, which also attaches or
		// removes the date click handler.
		String text = "";
		if (AppConfig.getMarketFlag() == 8621) {
			text = parseDetailTextSh(result);
		} else {
			text = parseDetailText(result);
		}
		resultText.setText(text);
		if (isRenewable()) {
			zhangwanCheck.setEnabled(true);
			zhangwanCheck.setChecked(true);
			dateEdit.setClickable(true);
            dateEdit.setOnClickListener(dateClickListener);
		} else {
			zhangwanCheck.setEnabled(false);
			zhangwanCheck.setChecked(false);
			zhangwanCheck.setFocusable(false);
		}
	}

	/**
	 * Only the button tagged 0 closes the screen; the return value is always false.
	 */
	@Override
	public boolean onHeaderButtonClick(View v) {
		int index = ((Integer) v.getTag()).intValue();
		if (index == 0) {
			finish();
		}
		return false;
	}

	/**
	 * Supplies the title and style the header uses, and registers this screen for header clicks.
	 */
	@Override
	public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
		config.title = getResources().getString(R.string.OfferRepurchaseMenu_HGSB);
		config.style = 40;
		config.listener = this;
	}

	@Override
	public void setHeader(DzhHeader mHeader) {
		this.header = mHeader;
	}

	/**
	 * Refreshes the header after the base theme is applied, so it follows the new screen state.
	 */
	@Override
	protected void applyTheme(ScreenState screenState) {
		super.applyTheme(screenState);
		header.refresh();
	}
}
