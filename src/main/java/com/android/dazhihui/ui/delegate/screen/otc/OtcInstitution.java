/*
 * Lets the user pick a registration institution and submit an account-opening request for it. The
 * view is a table fragment whose list query gets field 1011 from the checked radio button: "2" for
 * unopen, "1" for open. When the radio choice changes, the fragment resets, queries again and
 * empties the institution dropdown. Successful results tagged "Unopen" refill two parallel lists
 * that feed the dropdown. The add button shows a confirmation dialog and then sends function 12900
 * with the selected code. The `requesting` flag blocks a second submission until a response,
 * timeout or network error clears it.
 */
package com.android.dazhihui.ui.delegate.screen.otc;

import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.android.dazhihui.app.ActivityTracker;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.delegate.helper.TradeConfig;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.model.screen.TradeTableBaseFragment;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.DropDownEditTextView3;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.Hashtable;

public class OtcInstitution extends TradeTableBaseFragment {

	private Button addButton;
	private DropDownEditTextView3 institutionDropDown;
	private EditText accountEdit;
	private RadioGroup accountTypeGroup;

	private RadioButton rbUnopen;

	private RadioButton rbOpen;

	@Override
	public void onInitViews() {
		View view = this.inflater
				.inflate(R.layout.trade_otc_institution, null);
		this.setContent(view);
		
		accountEdit = (EditText) view.findViewById(R.id.et_zczh);
		// The asset-account field only displays `TradeConfig.accountNumber`; setting it not
		// focusable keeps the user from editing it.
		accountEdit.setFocusable(false);
		accountEdit.setText(TradeConfig.accountNumber);

		accountTypeGroup = (RadioGroup) this.rootView.findViewById(R.id.radioGroup);
		rbUnopen = (RadioButton) view.findViewById(R.id.rb_unopen);
		rbOpen = (RadioButton) view.findViewById(R.id.rb_open);

		addButton = (Button) view.findViewById(R.id.btn_add);
		institutionDropDown = (DropDownEditTextView3) view.findViewById(R.id.dd_djjg);
		// The dropdown is not editable, so any selection comes from the names that
		// `onRequestResult` loads.
		institutionDropDown.setEditable(false);
		this.bindViews();
	}

	private void bindViews() {

		addButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				confirmOpenAccount();
			}
		});

		accountTypeGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Switching mode refreshes the table and empties both lists and the
						// dropdown, so names from the previous mode cannot be confirmed or
						// submitted.
						resetState();
						requestData(true);
						codeList.clear();
						nameList.clear();
						institutionDropDown.setData(null, 0, false);
					}
				});
	}

	private void confirmOpenAccount() {
		// At least one institution must be loaded. The dropdown position indexes `codeList`,
		// because entry i of `codeList` and `nameList` come from the same result row.
		if (codeList.size() > 0
				&& codeList.get(institutionDropDown.getSelectedItemPosition()) != null) {
			StringBuffer buffer = new StringBuffer();
			buffer.append("").append(accountEdit.getText().toString())
					.append("\n").append("")
					.append(institutionDropDown.getCurrentItem()).append("\n")
					.append("");
			final CommonDialog dialog = new CommonDialog();
			dialog.setMessage("");
			dialog.setContentText(buffer.toString());
			dialog.setConfirmButton("", new CommonDialog.DialogListener() {

				@Override
				public void onListener() {
					submitOpenAccount();
				}
			});
			dialog.setCancelButton("", new CommonDialog.DialogListener() {

				@Override
				public void onListener() {
					dialog.dismiss();
				}
			});
			dialog.showDialog(getActivity());
		} else {
			this.showMessage("");
		}
	}
	
	/**
	 * These are parallel lists: `nameList` supplies the dropdown's items, and `codeList` holds the
	 * code sent for the same position. Both are cleared only on a radio change.
	 */
	private ArrayList<String> codeList = new ArrayList<String>();
	private ArrayList<String> nameList = new ArrayList<String>();
	
	/**
	 * This flag is true from the moment a 12900 submission is sent until `handleResponse`,
	 * `handleTimeout` or `netException` clears it.
	 */
	private boolean requesting = false;
	/**
	 * This field holds the last submission so the response callbacks can tell it apart from list
	 * queries.
	 */
	private TradeRequest queryRequest = null;
	private void submitOpenAccount() {
		if (requesting) {
			Toast toast = Toast.makeText(getActivity(),
					"　　委托请求正在发送中，请稍后点击。", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else {
			// The request carries the selected institution code under 6110, plus the fixed fields
			// 1010 = "1" and 2315 = "2". `requesting` is set only after the send call.
			QueryResult query = TradeSession.createQuery("12900");
			query.put("6110",
					codeList.get(institutionDropDown.getSelectedItemPosition()));
			query.put("1010", "1");
			query.put("2315", "2");
			Packet[] p = { new Packet(query.build()) };
			queryRequest = new TradeRequest(p);
			registRequestListener(queryRequest);
			sendRequestWithDialog(queryRequest, true);
			requesting = true;
		}
	}
	
	@Override
	public QueryResult prepareRequest(QueryResult queryResult) {
		// If neither button is checked, no 1011 is added, but 2315 = "2" is always added.
		if(rbUnopen.isChecked()){
			queryResult.put("1011", "2");
		}else if(rbOpen.isChecked()){
			queryResult.put("1011", "1");
		}
		queryResult.put("2315", "2");
		return queryResult;
	}
	
	@Override
	public Object getRequestExtra() {
		// Any state other than unopen, including no button checked, yields "Open".
		if(rbUnopen.isChecked()){
			return "Unopen";
		}else{
			return "Open";
		}
	}

	@Override
	public void handleResponse(Request2 request, Response2 response) {
		// `requesting` is cleared for every response that reaches here, not only the submission.
		// Only a `queryRequest` response shows a message: the failure text, or field 1208 of row 0
		// on success.
		super.handleResponse(request, response);
		Packet packet = ((TradeResponse) response).getPacket();
		boolean pass = Packet.showFailToastIfNull(packet, getActivity());
		requesting = false;
		if (pass) {
			if (request == queryRequest) {
				QueryResult result = QueryResult.parse(packet.getData());
				if (!result.isSuccess()) {
					this.showMessage(result.getMessage());
				} else {
					String msg = Functions.nonNull(result.getString(0, "1208"));
					this.showMessage(msg, true);
				}
			}
		}
	}

	@Override
	public void onRequestResult(QueryResult result, Request2 request) {
		int size = result.getRowCount();

		// Only successful results whose user data is "Unopen" fill the lists. New rows are
		// appended to whatever the lists already hold.
		if (request.getUserData() != null
				&& "Unopen".equals(request.getUserData()) && result.isSuccess()) {
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					
					// With market flag 8662, the code comes from 6110 and the name from 3195.
					// Otherwise they come from 1115 and 1089.
					if(AppConfig.getMarketFlag() == 8662){
						codeList.add(Functions.nonNull(result.getString(i,
								"6110")));
						nameList.add(Functions.nonNull(result.getString(i,
								"3195")));
					}else{
						codeList.add(Functions.nonNull(result.getString(i,
								"1115")));
						nameList.add(Functions
								.nonNull(result.getString(i, "1089")));
					}
				}
				// The dropdown is refilled with all names and reset to position 0.
				institutionDropDown.setData(nameList, 0, false);
			}
		}
	}

	@Override
	public void onRowClick(TableLayoutGroup.TableRow2 clickRow, int row, String[] keys,
                           String[] result) {
		// In unopen mode, a row click selects the dropdown entry equal to the row's trimmed 1089
		// value. For example, " ABC " matches "ABC". If no entry matches, the current selection is
		// kept.
		if (rbUnopen.isChecked()) {
			Hashtable<String, String> item = getRowData(row);
			String institution = item.get("1089") == null ? ""
					: item.get("1089");

			int index = -1;
			for (int i = 0; i < institutionDropDown.getDataList().size(); i++) {
				if (institution.trim().equals(
						institutionDropDown.getDataList().get(i))) {
					index = i;
					break;
				}
			}
			if (index != -1) {
				institutionDropDown.setData(
						institutionDropDown.getDataList(), index, true);
			}
		}
	}

	@Override
	public void loadData() {
		requestData(true);
	}
	
	@Override
	public void handleTimeout(Request2 request) {
		super.handleTimeout(request);
		// The fragment reacts only while its activity is the tracked current one. A submission
		// timeout clears `requesting` and shows a toast; any other timeout calls `promptError(1)`.
		if (getActivity() == ActivityTracker.getInstance().getCurrentActivity()) {
			if (request == this.queryRequest) {
				this.requesting = false;
				Toast toast = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {
				this.promptError(1);
			}
		}
	}

	@Override
	public void netException(Request2 request, Exception e) {
		super.netException(request, e);
		// Network errors follow the same split as timeouts: the submission clears `requesting`,
		// and other requests call `promptError(9)`.
		if (getActivity() == ActivityTracker.getInstance().getCurrentActivity()) {
			if (request == this.queryRequest) {
				this.requesting = false;
				Toast toast = Toast.makeText(getActivity(), "",Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {
				this.promptError(9);
			}
		}
	}
}
