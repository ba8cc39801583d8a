/*
 * Lets the user look up entries by a six-character code in one of two markets, then hands the
 * picked row's code back to the calling activity. Typing the sixth character stores the code,
 * reloads the table and hides the keyboard, and the two market tabs switch market and reload.
 * prepareRequest adds the current code and market to each request. A row click returns the row's
 * 2285 value through an Intent result and finishes the activity.
 */
package com.android.dazhihui.ui.delegate.screen.stockoptions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.screen.TradeTableBaseFragment;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.R;

public class StockOptionsSearchFragment extends TradeTableBaseFragment implements View.OnClickListener{
	
	private EditText codeEdit;	
	//标识 1 sh  标识 2 sz
	private int market = 1 ;
	private String code ;
	private LinearLayout shLayout ;
	private LinearLayout szLayout ;
	private View shIndicator ;
	private View szIndicator ;
	private TextView shText  ;
	private TextView szText ;
	

	@Override
	public void onInitViews() {
		LinearLayout layoutView = (LinearLayout)inflater.inflate(R.layout.stockoptions_searchfragment, null) ;
		setContent(layoutView);
		// The finder overload has to run first, because the listener overload uses the fields it
		// fills.
		bindViews(layoutView);
		bindViews();
	}
	
	private void bindViews(LinearLayout layoutView) {
		codeEdit = (EditText)layoutView.findViewById(R.id.edit);
		shLayout = (LinearLayout)layoutView.findViewById(R.id.lay_sh);
		szLayout = (LinearLayout)layoutView.findViewById(R.id.lay_sz);
		shIndicator = layoutView.findViewById(R.id.v_sh);
		szIndicator = layoutView.findViewById(R.id.v_sz);
		shText = (TextView)layoutView.findViewById(R.id.tv_sh);
		szText = (TextView)layoutView.findViewById(R.id.tv_sz);
	}

	private void bindViews() {
		shLayout.setOnClickListener(this);
		szLayout.setOnClickListener(this);
		// With this six-character limit, the length check below is true only for a complete code.
		codeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
		codeEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.length() == 6){
					code = s.toString() ;
					reload();
					// 自动关闭手机键盘
					InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(codeEdit.getWindowToken(), 0);
				}else{
					// Any shorter text clears code, so the next reload, for example one triggered
					// by a market tab, sends an empty code.
					code = null;
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}


	@Override
	public QueryResult prepareRequest(QueryResult queryResult) {
		// A null code is sent as an empty string.
		queryResult.put("2285", "").put("2287", code == null ? "" : code).put("2288", market);
		return queryResult;
	}

	@Override
	public void onRowClick(TableLayoutGroup.TableRow2 row, int position, String[] data, String[] colors) {
		// Positions outside the table's current rows are ignored.
		if (position >= 0 && position < this.tableLayout.getDataModel().size()) {
			String stockCode = getRowData(position).get("2285");
			Intent intent = new Intent() ;
			Bundle bundle = new Bundle() ;
			bundle.putString("code",  stockCode);
			intent.putExtras(bundle);
			// The code travels in the Intent extras under "code" while the result code is
			// RESULT_CANCELED.
			getActivity().setResult(Activity.RESULT_CANCELED,intent) ; 
			getActivity().finish();
		}
	}

	@Override
	public void loadData() {
		requestData(false) ;
	}
	
	@Override
	public void onInitLayout() {
		isStockOptionMode = true ;
	}

	@Override
	public void onClick(View v) {
		// 根据不同的市场深沪重新请求数据
		int id = v.getId() ;
		if (id == R.id.lay_sh) {
			 // Tapping the tab that is already selected returns early, so no reload is sent.
			 if(market == 1){
				 return ;
			 }
			 shIndicator.setVisibility(View.VISIBLE);
			 szIndicator.setVisibility(View.GONE);
			 szText.setTextColor(Color.parseColor("#ff999999"));
			 shText.setTextColor(Color.parseColor("#ff508cee"));
			 market = 1 ;
		}else if(id == R.id.lay_sz){
			if(market == 2){
				return ;
			}
			shIndicator.setVisibility(View.GONE);
			szIndicator.setVisibility(View.VISIBLE);
			shText.setTextColor(Color.parseColor("#ff999999"));
			szText.setTextColor(Color.parseColor("#ff508cee"));
			market = 2 ;
		}
		reload();
	}
}
