/*
 * Builds a tabbed new-share subscription screen and a dialog for choosing which holder accounts
 * are stored for the current trade type and login. initFragments turns each tab title into a
 * fragment, and getDefaultTabIndex returns the tab index it read from the intent. setupTabs lists
 * session accounts of exchange types "2" and "3" as checkboxes, preselected from stored records.
 * On confirm, one or two checked accounts go through saveAccount into AppSettings accountRecords,
 * a table of rows holding trade type, user name, exchange type and account, which is then saved.
 */
package com.android.dazhihui.ui.delegate.screen.newstocktwo;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.db.AppSettings;
import com.android.dazhihui.ui.delegate.helper.TradeConfig;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;
import com.android.dazhihui.ui.delegate.screen.newstock.ConBondFragmentFactory;
import com.android.dazhihui.ui.delegate.screen.newstock.NewStockOtherMenu;
import com.android.dazhihui.ui.delegate.screen.newstock.NewStockQueryFragment;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.R;

import java.util.ArrayList;

public class NewStockTwoMainActivity extends TradeTabBaseActivity{
	/**
	 * Tab index returned by getDefaultTabIndex; initFragments sets it from the "type" extra, and
	 * Bundle.getInt gives 0 when that key is missing.
	 */
	private int type=0;
	/**
	 * Rows built by loadAccountData, one per account; it stays null when the session has no
	 * account of type "2" or "3".
	 */
	private String[][] accountData;
	/**
	 * Parallel to accountData, so checkbox i stands for account row i.
	 */
	private CheckBox[] checkBoxes;
	@Override
	public String getHeaderTitle() {
		return getResources().getString(R.string.NewStockMenu_XGSG);
	}

	@Override
	public int getTabArrayResId() {
		// Account type 0 uses the plain tab list; type 1 uses the margin list unless that array is
		// empty; any other value falls back to the plain list.
		if(TradeSession.accountType==0){
			return R.array.newstock_two;
		}else if(TradeSession.accountType==1){
			String[] array=getResources().getStringArray(R.array.newstock_two_margin);
			if (array==null||array.length==0) {
				return R.array.newstock_two;
			}
			else {
				return R.array.newstock_two_margin;
			}
		}
		return R.array.newstock_two;


	}

	@Override
	public void initFragments(ArrayList<Fragment> fragments) {
		Resources res = getResources();
		Bundle extras = getIntent().getExtras();
		if(extras != null){
			type=extras.getInt("type");
		}
		String[] titles = getTabTitles();
		for(String s : titles){
		// Tabs are matched by their displayed text, so a title matching none of these strings adds
		// no fragment.
		if (s.equals(res.getString(R.string.one_key_stock))){
			fragments.add(new OneKeyStock());
		}else if(s.equals(res.getString(R.string.shot_search))){
				fragments.add(new ZqQueryFragment());
		} else if(s.equals(res.getString(R.string.NewStockMenu_RGXX))){
			Fragment fragment = new NewStockQueryFragment();
			// The bundle read above, which also carries "type", is reused as the query fragment's
			// arguments; a new bundle is made only when the intent had none.
			if (extras == null) {
				extras = new Bundle();
			}
			// Any account type other than 0 takes the second category value.
			if(TradeSession.accountType==0){
				extras.putInt("category", 12926);
			}else {
				extras.putInt("category", 12940);
			}
			fragment.setArguments(extras);
			fragments.add(fragment);
				
			} else if (s.equals(res.getString(R.string.ConvertibleBondMenu_KZZSG))) {
				fragments.add(ConBondFragmentFactory.create());
			} else if(s.equals(res.getString(R.string.NewStockMenu_Other))){
				fragments.add(new NewStockOtherMenu());
			}
		}
	}
	public void setupTabs() {
		final CommonDialog dialog=new CommonDialog();
		dialog.setMessage("选择股东账号");
		dialog.setCustomView(buildAccountView());
		dialog.setConfirmButton("确定", new CommonDialog.DialogListener() {
			@Override
			public void onListener() {
				// checkBoxes is still null when buildAccountView found no accounts, so confirming
				// then saves nothing.
				if (checkBoxes==null) {
					return;
				}
				int n=0;
				for (int i = 0; i < checkBoxes.length; i++) {
					if (checkBoxes[i].isChecked()) {
						n++;
					}
				}
				// Each rejected choice sets keep-open and shows a toast before returning; accepted
				// choices set neither.
				if (n==0) {
					dialog.setKeepOpen(true);
					showToast("必须选一个股东账号");
					return;
				}else if (n==1) {
					for (int i = 0; i < checkBoxes.length; i++) {
						if (checkBoxes[i].isChecked()) {
							// With whid true, saveAccount first drops every stored row for this
							// type and user, so the one checked account replaces them all.
							saveAccount(TradeSession.accountType+"", TradeConfig.accountNumber, accountData[i][0], accountData[i][1],true);
							break;
						}
					}
					return;
				}else if (n==2) {
					// temp collects the exchange types of the two checked rows; two rows of the
					// same type are rejected even though the checkbox listener normally prevents
					// that.
					String[] temp=new String[2];
					int m=0;
					for (int i = 0; i < checkBoxes.length; i++) {
						if (checkBoxes[i].isChecked()) {
							temp[m]=accountData[i][0];
							m++;
						}
					}
					if (temp[0].equals(temp[1])) {
						dialog.setKeepOpen(true);
						showToast("保存时最多两个且只能是一个沪A一个深A");
						return;
					}
					for (int i = 0; i < checkBoxes.length; i++) {
						if (checkBoxes[i].isChecked()) {
							// With whid false, each account updates the stored row with the same
							// type, user and exchange type, or is appended when none exists.
							saveAccount(TradeSession.accountType+"", TradeConfig.accountNumber, accountData[i][0], accountData[i][1],false);
						}
					}
					return;
				}else {
					dialog.setKeepOpen(true);
					showToast("保存时最多两个且只能是一个沪A一个深A");
					return;
				}
			}
		});
		dialog.setCancelButton("取消", null);
		dialog.showDialog(NewStockTwoMainActivity.this);


	}
	/**
	 * If no table exists, it gets a single row. Otherwise whid true removes all rows for type and
	 * userName and appends the new one. whid false rewrites column 3 of the matching row or
	 * appends. Example: rows [0,u,2,A] and [0,u,3,B] with ("0","u","3","C",false) give [0,u,2,A]
	 * and [0,u,3,C]; with whid true only [0,u,3,C] remains.
	 */
	public static void saveAccount(String type, String userName, String exchangeType, String account,boolean whid) {
		boolean have=false;
		if (AppSettings.getInstance().accountRecords == null) {
			AppSettings.getInstance().accountRecords = new String[1][4];
			AppSettings.getInstance().accountRecords[0][0] = type;
			AppSettings.getInstance().accountRecords[0][1] = userName;
			AppSettings.getInstance().accountRecords[0][2] = exchangeType;
			AppSettings.getInstance().accountRecords[0][3] = account;
		}else {
			if (!whid) {
				// 如果存在，更新
				for (int i = 0; i < AppSettings.getInstance().accountRecords.length; ++i) {
					if (AppSettings.getInstance().accountRecords[i][0].equals(type + "")
							&& AppSettings.getInstance().accountRecords[i][1].equals(userName)
							&& AppSettings.getInstance().accountRecords[i][2].equals(exchangeType)) {
						AppSettings.getInstance().accountRecords[i][3] = account;
						have = true;
						break;
					}
				}
			}else {
				AppSettings.getInstance().accountRecords=filterAccounts(type,userName);
			}
			// 如果不存在，添加
			if (!have) {
				// The new table is one row longer and reuses the old row arrays, with the added
				// row at the end.
				String[][] records = AppSettings.getInstance().accountRecords.clone();
				AppSettings.getInstance().accountRecords = new String[records.length + 1][4];
				for (int i = 0; i < records.length; ++i) {
					AppSettings.getInstance().accountRecords[i] = records[i];
				}
				AppSettings.getInstance().accountRecords[records.length][0] = type;
				AppSettings.getInstance().accountRecords[records.length][1] = userName;
				AppSettings.getInstance().accountRecords[records.length][2] = exchangeType;
				AppSettings.getInstance().accountRecords[records.length][3] = account;
			}
		}
		AppSettings.getInstance().save(54);
	}
	private static String[][] filterAccounts(String type,String userName){
		int n = 0;
		// The first pass counts the rows to remove so the result can be sized exactly.
		for (int i = 0; i < AppSettings.getInstance().accountRecords.length; ++i) {
			if (AppSettings.getInstance().accountRecords[i][0].equals(type + "")
					&& AppSettings.getInstance().accountRecords[i][1].equals(userName)) {
				++n;
			}
		}
		// Every slot is filled by the loop below with an existing four-column row, so the
		// three-column rows made here are replaced.
		String[][] records = new String[AppSettings.getInstance().accountRecords.length - n][3];
		n = 0;
		for (int i = 0; i < AppSettings.getInstance().accountRecords.length; ++i) {
			if (!(AppSettings.getInstance().accountRecords[i][0].equals(type + "") && AppSettings.getInstance().accountRecords[i][1].equals(userName))) {
				records[n++] = AppSettings.getInstance().accountRecords[i];
			}
		}
		return records;
	}
	/**
	 * Builds a vertical list with one checkbox row per account, or returns null when there are no
	 * accounts.
	 */
	private View buildAccountView() {
		LinearLayout viewGroup = new LinearLayout(this);
		viewGroup.setOrientation(LinearLayout.VERTICAL);
		loadAccountData();
		if (accountData == null) {
			return null;
		}
		TextView[] typeTv = new TextView[accountData.length];
		TextView[] codeTv = new TextView[accountData.length];
		checkBoxes = new CheckBox[accountData.length];
		ArrayList<String> selectedAccounts = getSelectedAccounts();
		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < accountData.length; ++i) {
			View view = inflater.inflate(R.layout.choose_account_item, null);
			typeTv[i] = (TextView)view.findViewById(R.id.tv_type);
			codeTv[i] = (TextView)view.findViewById(R.id.tv_code);
			checkBoxes[i] = (CheckBox)view.findViewById(R.id.cb);
			typeTv[i].setText(TradeSession.getMarketName(accountData[i][0]));
			codeTv[i].setText(accountData[i][1]);
			// A box starts checked when its account code equals any selected account, whatever the
			// exchange type.
			checkBoxes[i].setChecked(false);
			for (String selectedAccount : selectedAccounts) {
				if (accountData[i][1].equals(selectedAccount)) {
					checkBoxes[i].setChecked(true);
				}
			}
			// Copied into a final local so the listener can use it.
			final int index = i;
			// Unchecking the other box runs this listener again with isChecked false, which does
			// nothing, so the calls never loop.
			checkBoxes[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						// only one account per exchange type may stay checked
						for (int j = 0; j < checkBoxes.length; ++j) {
							if (checkBoxes[j].isChecked() && index != j  && accountData[index][0].equals(accountData[j][0])) {
								checkBoxes[j].setChecked(false);
								break;
							}
						}
					}
				}
			});
			viewGroup.addView(view);
		}
		return viewGroup;
	}
	/**
	 * Returns account numbers from column 3 of stored rows whose type and user match the session.
	 */
	private ArrayList<String> getSelectedAccounts() {
		ArrayList<String> accounts = new ArrayList<String>();
		if (AppSettings.accountRecords != null) {
			for (int i = 0; i < AppSettings.accountRecords.length; ++i) {
				if (AppSettings.accountRecords[i][0].equals(TradeSession.accountType + "") && AppSettings.accountRecords[i][1].equals(TradeConfig.accountNumber)) {
					accounts.add(AppSettings.accountRecords[i][3]);
				}
			}
		}
		// Without a stored record for this trade type and key, the session accounts for "3" and
		// "2" are preselected; otherwise the account numbers of those stored records are.
		if (accounts.isEmpty()) {
			String shAccount = TradeSession.getAccount("3");
			if (shAccount != null) {
				accounts.add(shAccount);
			}
			String szAccount = TradeSession.getAccount("2");
			if (szAccount != null) {
				accounts.add(szAccount);
			}
		}
		return accounts;
	}
	private void loadAccountData() {
		int count = 0;
		// Two passes: count the type "2" and "3" accounts, then fill an array of exactly that size
		// in session order.
		for (int i = 0; i < TradeSession.accounts.length; ++i) {
			if (TradeSession.accounts[i][0].equals("2") || TradeSession.accounts[i][0].equals("3")) {
				++count;
			}
		}
		// With no matches, accountData keeps its previous value, which is null the first time.
		if (count == 0) {
			return;
		}
		accountData = new String[count][3];
		int accountDataIndex = 0;
		for (int i = 0; i < TradeSession.accounts.length; ++i) {
			if (TradeSession.accounts[i][0].equals("2") || TradeSession.accounts[i][0].equals("3")) {
				// Rows are shared with TradeSession.accounts: column 0 is the exchange type,
				// column 1 the account code.
				accountData[accountDataIndex] = TradeSession.accounts[i];
				++accountDataIndex;
			}
		}
	}
	/**
	 * Returns the index stored by initFragments, or 0 if it has not run.
	 */
	@Override
	public int getDefaultTabIndex() {
		return type;
	}

}
