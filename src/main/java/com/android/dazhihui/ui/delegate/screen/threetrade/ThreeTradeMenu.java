/*
 * Builds a trading menu screen with two parts: a four-column grid of trade actions taken from one
 * string array, and a vertical list of query actions taken from another. Both arrays are chosen by
 * AppConfig.isSupportNewThreeBan(). init sets the layout, then initExtras reads the has_new_stock
 * flag and loads the arrays, and only then does initViews fill the grid and the list. Each item's
 * icon and click target are found by comparing its displayed text with string resources, so
 * labels, icons and routing are tied together only through those strings. Both click listeners
 * first check TradeSession.hasShareholderAccount() and show a warning dialog instead of opening a
 * screen when it is false.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.R;

public class ThreeTradeMenu extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback{
	private TableLayout menuTable = null;
	private LinearLayout menuList = null;
	private LayoutInflater inflater = null;
	private DzhHeader header;
	/**
	 * Labels for the grid, one cell per entry, filled four per row by fillMenuTable.
	 */
	private String[] menuNames;
	/**
	 * Labels for the vertical list, one row per entry, filled by fillMenuList.
	 */
	private String[] searchMenuNames;
	/**
	 * Set from the has_new_stock intent extra; when true, the list row for ThreeTradeMenu_XGSGXJ
	 * shows its tv_tip view.
	 */
	private boolean hasNewStock;
	/**
	 * 加载顶部和查询的Menu信息
	 */
	private void loadMenuNames() {
        // The setting picks which pair of arrays to load. The null checks make each array load
        // only once per instance, so whatever was loaded first stays, even if the setting later
        // changes.
        if (AppConfig.isSupportNewThreeBan()) {
        	if(menuNames == null)
        		menuNames = getResources().getStringArray(R.array.ThreeTradeNewMenu);
        	if(searchMenuNames == null)
        		searchMenuNames = getResources().getStringArray(R.array.ThreeTradeSearchNewMenu);
        } else {
        	if(menuNames == null)
        		menuNames = getResources().getStringArray(R.array.ThreeTradeMenu);
        	if(searchMenuNames == null)
        		searchMenuNames = getResources().getStringArray(R.array.ThreeTradeSearchMenu);
        }
	}


    @Override
	public void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		// The layout must be set before initViews, because initViews looks up the header, table
		// and list by id.
		setContentView(R.layout.trade_three_ban_menu);

		// initExtras must run before initViews: the fill methods use the inflater, the arrays and
		// hasNewStock that it sets up.
		initExtras();
		initViews();
	}


	private void initExtras() {
		// Shared by both fill methods to inflate every grid cell and list row.
		inflater = LayoutInflater.from(this);
        Bundle bundle = getIntent().getExtras();
        // With no extras at all, hasNewStock keeps its default of false.
        if(bundle != null)
        	hasNewStock = bundle.getBoolean("has_new_stock", false);
        loadMenuNames();
	}

	private void initViews() {
		header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		// This activity is both the header callback (configureHeader) and its item listener
		// (onHeaderButtonClick).
		header.setup(this, this);
		menuTable = (TableLayout) findViewById(R.id.tl_menu);
		menuList = (LinearLayout) findViewById(R.id.ll_menu);
		fillMenuTable();
		fillMenuList();
	}

	private void fillMenuList() {
		// Clears old rows first, so a second fill does not add duplicates.
		menuList.removeAllViews();
		for (int i = 0; i < searchMenuNames.length; i++) {
			LinearLayout linearLayout = (LinearLayout) inflater
					.inflate(R.layout.trade_three_ban_menu_ll_item, null);
			menuList.addView(linearLayout);
			((TextView) linearLayout.findViewById(R.id.tv_text))
					.setText(searchMenuNames[i]);
			((ImageView) linearLayout.findViewById(R.id.iv_icon))
					.setImageResource(getIconResId(searchMenuNames[i]));
			// The listener is set on the inner ll view. listClickListener then finds tv_text
			// inside that view, so tv_text must be a descendant of ll in the row layout.
			linearLayout.findViewById(R.id.ll).setOnClickListener(
					listClickListener);

			/*
			 * 最后一个列表项隐藏分割线
			 */
			if (i == searchMenuNames.length - 1) {
				// Only the last row hides its iv divider, so no line is drawn below the final
				// entry.
				linearLayout.findViewById(R.id.iv).setVisibility(View.GONE);
			}
			// The tip needs both a label match and the hasNewStock flag. Other rows keep tv_tip as
			// the layout defines it.
			if(searchMenuNames[i].equals(getString(R.string.ThreeTradeMenu_XGSGXJ))
					&& hasNewStock)
				linearLayout.findViewById(R.id.tv_tip).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 菜单项图标
	 */
	private int getIconResId(String name) {
		// Compares the label against each resource string in turn and returns the first match's
		// drawable. A label with no match falls through to -1, which the callers pass straight to
		// setImageResource or setBackgroundResource.
		if (name.equals(getResources().getString(R.string.ThreeTradeMenu_XJMR))) {
			// A market flag equal to 8661 selects the _red variant of this icon. Any other flag
			// gets the plain one.
			return AppConfig.getMarketFlag() == 8661 ?  R.drawable.trade_three_ban_xjmr_red: R.drawable.trade_three_ban_xjmr;
		} else if (name.equals(getResources().getString(
				R.string.ThreeTradeMenu_XJMC))) {
			return R.drawable.trade_three_ban_xjmc;
		} else if (name.equals(getResources().getString(
				R.string.ThreeTradeMenu_DJMR))) {
			return R.drawable.trade_three_ban_djmr;
		} else if (name.equals(getResources().getString(
				R.string.ThreeTradeMenu_DJMC))) {
			return R.drawable.trade_three_ban_djmc;
		} else if (name.equals(getResources().getString(
				R.string.ThreeTradeMenu_CJQRMR))) {
			return R.drawable.trade_three_ban_cjqrm;
		} else if (name.equals(getResources().getString(
				R.string.ThreeTradeMenu_CJQRMC))) {
			return R.drawable.trade_three_ban_cjqrmc;
		}  else if (name.equals(getResources().getString(
				R.string.ThreeTradeMenu_HBCJQRMR))) {
			return R.drawable.trade_three_ban_hbqrmr;
		} else if (name.equals(getResources().getString(
				R.string.ThreeTradeMenu_HBCJQRMC))) {
			return R.drawable.trade_three_ban_hbqrmc;
		} else if (name.equals(getResources().getString(
				R.string.ThreeTradeMenu_DZMR))) {
			// Two settings pick one of four icons. For example, new-ban support with flag 8661
			// gives trade_three_ban_xymr_red, and no support with any other flag gives
			// trade_three_ban_djmr.
			return AppConfig.isSupportNewThreeBan() ? (AppConfig.getMarketFlag() == 8661 ?  R.drawable.trade_three_ban_xymr_red: R.drawable.trade_three_ban_xymr): 
				(AppConfig.getMarketFlag() == 8661 ?  R.drawable.trade_three_ban_djmr_red: R.drawable.trade_three_ban_djmr);
		} else if (name.equals(getResources().getString(
				R.string.ThreeTradeMenu_DZMC))) {
			return AppConfig.isSupportNewThreeBan() ? R.drawable.trade_three_ban_xymc: R.drawable.trade_three_ban_djmc;
		} else if (name.equals(getResources().getString(
				R.string.ThreeTradeMenu_DJSBHQ))) {
			// Uses the same drawable as the ThreeTradeMenu_CJCX entry below.
			return R.drawable.trade_three_ban_cjcx;
		} else if (name.equals(getResources().getString(
				R.string.ThreeTradeMenu_DRWT))) {
			return R.drawable.trade_three_ban_wtcx;
		} else if (name.equals(getResources().getString(
				R.string.ThreeTradeMenu_WTCD))) {
			return R.drawable.trade_three_ban_wtcd;
		} else if (name.equals(getResources().getString(
				R.string.ThreeTradeMenu_CJCX))) {
			return R.drawable.trade_three_ban_cjcx;
		} else if (name.equals(getResources().getString(
				R.string.ThreeTradeMenu_KJYZQCX))) {
			return R.drawable.trade_three_ban_kjyzqcx;
		} else if (name.equals(getResources().getString(
				R.string.ThreeTradeMenu_YXGBJZR))) {
			return R.drawable.trade_three_ban_yxgbjzr;
		} else if (name.equals(getResources().getString(
				R.string.ThreeTradeMenu_CCCX))) {
			return R.drawable.trade_three_ban_cccx;
		} else if (name.equals(getResources().getString(
				R.string.ThreeTradeMenu_XGSGXJ))) {
			return R.drawable.trade_three_ban_xgsg;
		} else if (name.equals(getResources().getString(
				R.string.ThreeTradeMenu_TZZXXCX))) {
			return R.drawable.trade_three_ban_tzzxxcx;
		} else if (name.equals(getResources().getString(
				R.string.ThreeTradeMenu_TZZKJYSX))) {
			return R.drawable.trade_three_ban_tzzkjysx;
		} else if (name.equals(getResources().getString(
				R.string.ThreeTradeMenu_YYSG))) {
			return R.drawable.trade_three_ban_yysb;
		} else if (name.equals(getResources().getString(
				R.string.ThreeTradeMenu_LSWT))) {
			return R.drawable.three_trade_ban_lswt;
		} else if (name.equals(getResources().getString(
				R.string.ThreeTradeMenu_LSCJ))) {
			return R.drawable.three_trade_ban_lscj;
		} else if (name.equals(getResources().getString(
				R.string.ThreeTradeMenu_JGD))) {
			return R.drawable.three_trade_ban_jgd;
		}  else {
			// Returned when the label matches none of the strings above.
			return -1;
		}
	}

	private void fillMenuTable() {
		menuTable.removeAllViews();
		// Row count is the item count divided by 4, rounded up. The 4f forces float division: 10
		// items give 2.5, which rounds up to 3 rows. Integer division would give 2 rows and drop
		// the last two items.
		int line = (int) Math.ceil(menuNames.length / 4f);
		for (int i = 0; i < line; i++) {
			TableRow tableRow = new TableRow(this);
			tableRow.setOrientation(TableRow.HORIZONTAL);
			menuTable.addView(tableRow);

			// Every row gets exactly four cells, even when fewer items remain.
			for (int j = 0; j < 4; j++) {
				int index = i * 4 + j;
				LinearLayout linearLayout = (LinearLayout) inflater
						.inflate(R.layout.trade_three_ban_menu_table_item, null);
				// A zero width with weight 1.0 splits each row into four equal columns, whatever
				// the label lengths.
				linearLayout.setLayoutParams(new TableRow.LayoutParams(
						0,
						TableRow.LayoutParams.WRAP_CONTENT, 1.0f));
				tableRow.addView(linearLayout);
				// With 10 items, indexes 10 and 11 of the third row have no label. They stay
				// INVISIBLE rather than GONE so they keep their share of the width, and the last
				// row's cells line up with the rows above.
				if (index >= menuNames.length) {
					linearLayout.setVisibility(View.INVISIBLE);
					continue;
				}
				TextView textView = (TextView) linearLayout
						.findViewById(R.id.tv_text);
				ImageView imageView = (ImageView) linearLayout
						.findViewById(R.id.iv_icon);
				textView.setText(this.menuNames[index]);
				// Grid cells set the icon as the ImageView background, while list rows set it as
				// the image source.
				imageView.setBackgroundResource(getIconResId(menuNames[index]));
				// The listener is on the cell root, which gridClickListener searches for tv_text.
				linearLayout.setOnClickListener(gridClickListener);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen. The method returns false for every key, back included, and
		// never calls super.onKeyDown.
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				finish();
				break;
		}
		return false;
	}

	@Override
	public boolean onHeaderButtonClick(View v) {
		// Header buttons must carry an Integer tag. Tag 0 closes the screen, and other tags do
		// nothing.
		int tag = (Integer) v.getTag();
		switch (tag) {
			case 0:
				finish();
				break;
		}
		return false;
	}

	@Override
	public void configureHeader(Context context, DzhHeader.HeaderConfig h) {
		h.title = getResources().getString(R.string.TradeMenu_ThreeTrade);
		// Header style number used by DzhHeader to lay out this screen's header.
		h.style = 40;
		h.listener = this;
	}

	/**
	 * Handles grid taps: it reads the tapped label and opens the matching trade screen, passing a
	 * Bundle that always holds the label under "name".
	 */
	private View.OnClickListener gridClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			// Without a shareholder account, only the warning dialog appears and no screen opens.
			// The confirm button just dismisses it.
			if(!TradeSession.hasShareholderAccount()){
				final CommonDialog dialog = new CommonDialog();
				dialog.setMessage(ThreeTradeMenu.this.getString(R.string.warn));
				dialog.setContentText("没有股东账号不能交易。");
		        dialog.setConfirmButton(ThreeTradeMenu.this.getString(R.string.confirm),
						new CommonDialog.DialogListener() {

							@Override
							public void onListener() {
								dialog.dismiss();
							}
		        });
		        dialog.showDialog(ThreeTradeMenu.this);
			}else{
				
				// The label is read back from the tapped view and trimmed, then matched against
				// resource strings. A label that matches no branch does nothing.
				String menu = ((TextView) v.findViewById(R.id.tv_text)).getText().toString()
						.trim();
				Resources res = getResources();
				Bundle bd = new Bundle();
				bd.putString("name", menu);
				
				// The two ThreeTradeMenu_XJ* entries use screenId 0 and 1. With new-ban support
				// they send id_Mark 22032 and mark_type 9, otherwise 11146 and 2, always to
				// ThreeTradeFragmentActivity.
				if (menu.equals(res.getString(R.string.ThreeTradeMenu_XJMR))) {
					if (AppConfig.isSupportNewThreeBan()) {
						bd.putInt("screenId", 0);
						bd.putInt("id_Mark", 22032);
						bd.putInt("mark_type", 9);
						bd.putString("name_Mark", menu);
						startScreen(ThreeTradeFragmentActivity.class, bd);
					} else {
						bd.putInt("screenId", 0);
						bd.putInt("id_Mark", 11146);
						bd.putInt("mark_type", 2);
						bd.putString("name_Mark", menu);
						startScreen(ThreeTradeFragmentActivity.class, bd);
					}

				} else if (menu.equals(res
						.getString(R.string.ThreeTradeMenu_XJMC))) {
					if (AppConfig.isSupportNewThreeBan()) {
						bd.putInt("screenId", 1);
						bd.putInt("id_Mark", 22032);
						bd.putInt("mark_type", 9);
						bd.putString("name_Mark", menu);
						startScreen(ThreeTradeFragmentActivity.class, bd);
					} else {
						bd.putInt("screenId", 1);
						bd.putInt("id_Mark", 11146);
						bd.putInt("mark_type", 2);
						bd.putString("name_Mark", menu);
						startScreen(ThreeTradeFragmentActivity.class, bd);
					}
				} else if (menu.equals(res
						.getString(R.string.ThreeTradeMenu_DZMR))) {
					// The ThreeTradeMenu_DZ* entries use screenId 8 and 9. The setting picks
					// OrderWithEachOtherEntrustNew or OrderWithEachOtherEntrust as the target
					// class.
					if (AppConfig.isSupportNewThreeBan()) {
						bd.putInt("screenId", 8);
						startScreen(OrderWithEachOtherEntrustNew.class, bd);
					} else {
						bd.putInt("screenId", 8);
						startScreen(OrderWithEachOtherEntrust.class, bd);
					}

				} else if (menu.equals(res
						.getString(R.string.ThreeTradeMenu_DZMC))) {
					if (AppConfig.isSupportNewThreeBan()) {
						bd.putInt("screenId", 9);
						startScreen(OrderWithEachOtherEntrustNew.class, bd);
					} else {
						bd.putInt("screenId", 9);
						startScreen(OrderWithEachOtherEntrust.class, bd);
					}
				} else if (menu.equals(res
						.getString(R.string.ThreeTradeMenu_DJMR))) {
					// The ThreeTradeMenu_DJ* entries use screenId 2 and 3 and always send 11146
					// with mark_type 2, whatever the new-ban setting.
					bd.putInt("screenId", 2);
					bd.putInt("id_Mark", 11146);
					bd.putInt("mark_type", 2);
					bd.putString("name_Mark", menu);
					startScreen(ThreeTradeFragmentActivity.class, bd);
				} else if (menu.equals(res
						.getString(R.string.ThreeTradeMenu_DJMC))) {
					bd.putInt("screenId", 3);
					bd.putInt("id_Mark", 11146);
					bd.putInt("mark_type", 2);
					bd.putString("name_Mark", menu);
					startScreen(ThreeTradeFragmentActivity.class, bd);
				} else if (menu.equals(res
						.getString(R.string.ThreeTradeMenu_CJQRMR))) {
					// The ThreeTradeMenu_CJQR* entries use screenId 4 and 5 and go to
					// OrderConfirmEntrust.
					bd.putInt("screenId", 4);
					startScreen(OrderConfirmEntrust.class, bd);
				} else if (menu.equals(res
						.getString(R.string.ThreeTradeMenu_CJQRMC))) {
					bd.putInt("screenId", 5);
					startScreen(OrderConfirmEntrust.class, bd);
				} else if (menu.equals(res
						.getString(R.string.ThreeTradeMenu_HBCJQRMR))){
					// The ThreeTradeMenu_HBCJQR* entries use screenId 6 and 7 and always go to
					// OrderWithEachOtherEntrust, even with new-ban support.
					bd.putInt("screenId", 6);
					startScreen(OrderWithEachOtherEntrust.class, bd);
				} else if (menu.equals(res
						.getString(R.string.ThreeTradeMenu_HBCJQRMC))){
					bd.putInt("screenId", 7);
					startScreen(OrderWithEachOtherEntrust.class, bd);
				} 
			}
						
		}
	};

	/**
	 * Handles list taps: the same account check as the grid, then each query label opens its own
	 * screen.
	 */
	private View.OnClickListener listClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Without a shareholder account, the dialog is shown and nothing opens.
			if(!TradeSession.hasShareholderAccount()){
				final CommonDialog dialog = new CommonDialog();
				dialog.setMessage(ThreeTradeMenu.this.getString(R.string.warn));
				dialog.setContentText("没有股东号不能查询。");
		        dialog.setConfirmButton(ThreeTradeMenu.this.getString(R.string.confirm),
						new CommonDialog.DialogListener() {

							@Override
							public void onListener() {
								dialog.dismiss();
							}
		        });
		        dialog.showDialog(ThreeTradeMenu.this);
			}else{
				// Trimmed label used to pick the target screen. An unmatched label does nothing.
				String menu = ((TextView) v.findViewById(R.id.tv_text)).getText()
						.toString().trim();
				Resources res = getResources();
				Bundle bd = new Bundle();
				bd.putString("name", menu);
				if (menu.equals(res.getString(R.string.ThreeTradeMenu_DRWT))) {
					// Most query entries build a fresh bundle with their own id_Mark, mark_type 1
					// and the label as name_Mark, with no screenId, and open
					// ThreeTradeFragmentActivity.
					Bundle pushBundle = new Bundle();
					pushBundle.putInt("id_Mark", 12598);
					pushBundle.putInt("mark_type", 1);
					pushBundle.putString("name_Mark", menu);
					startScreen(ThreeTradeFragmentActivity.class, pushBundle);
				} else if (menu.equals(res
						.getString(R.string.ThreeTradeMenu_WTCD))) {
					Bundle pushBundle = new Bundle();
					pushBundle.putInt("id_Mark", 12600);
					pushBundle.putInt("mark_type", 1);
					pushBundle.putString("name_Mark", menu);
					startScreen(ThreeTradeFragmentActivity.class, pushBundle);
				} else if (menu.equals(res
						.getString(R.string.ThreeTradeMenu_CJCX))) {
					Bundle pushBundle = new Bundle();
					pushBundle.putInt("id_Mark", 12622);
					pushBundle.putInt("mark_type", 1);
					pushBundle.putString("name_Mark", menu);
					startScreen(ThreeTradeFragmentActivity.class, pushBundle);
				} else if (menu.equals(res
						.getString(R.string.ThreeTradeMenu_DJSBHQ))) {
					// ThreeMarketTableNew receives only the label, under "name".
					Bundle pushBundle = new Bundle();
					pushBundle.putString("name", menu);
					startScreen(ThreeMarketTableNew.class, pushBundle);

				} else if (menu.equals(res
						.getString(R.string.ThreeTradeMenu_KJYZQCX))) {
					Bundle pushBundle = new Bundle();
					pushBundle.putInt("id_Mark", 22026);
					pushBundle.putInt("mark_type", 1);
					pushBundle.putString("name_Mark", menu);
					startScreen(ThreeTradeFragmentActivity.class, pushBundle);
				} else if (menu.equals(res
						.getString(R.string.ThreeTradeMenu_YXGBJZR))) {
					// This entry and the next two open their screens with no bundle at all.
					startScreen(OrderTransferMenu.class);
				} else if (menu.equals(res.getString(R.string.ThreeTradeMenu_CCCX))){
					startScreen(NewThreeMarketCaptialHoldActivity.class);
				} else if (menu.equals(res.getString(R.string.ThreeTradeMenu_XGSGXJ))){
					startScreen(ThreeTradeSharePurchase.class);
				}else if (menu.equals(res.getString(R.string.ThreeTradeMenu_YYSG))){
					Bundle bd1 = new Bundle();
					// ThreeTradeTenderOfferActivity is opened at position 0.
					bd1.putInt("first_show_position", 0);
					startScreen(ThreeTradeTenderOfferActivity.class, bd1);
				} else if (menu.equals(res.getString(R.string.ThreeTradeMenu_TZZXXCX))){
					Bundle pushBundle = new Bundle();
					pushBundle.putInt("id_Mark", 22084);
					pushBundle.putInt("mark_type", 1);
					pushBundle.putString("name_Mark", menu);
					startScreen(ThreeTradeFragmentActivity.class, pushBundle);
				} else if (menu.equals(res.getString(R.string.ThreeTradeMenu_TZZKJYSX))){
					Bundle pushBundle = new Bundle();
					pushBundle.putInt("id_Mark", 22086);
					pushBundle.putInt("mark_type", 1);
					pushBundle.putString("name_Mark", menu);
					startScreen(ThreeTradeFragmentActivity.class, pushBundle);
				} else if (menu.equals(res.getString(R.string.ThreeTradeMenu_LSWT))){
					Bundle pushBundle = new Bundle();
					pushBundle.putInt("id_Mark", 22090);
					pushBundle.putInt("mark_type", 1);
					pushBundle.putString("name_Mark", menu);
					startScreen(ThreeTradeFragmentActivity.class, pushBundle);
				} else if (menu.equals(res.getString(R.string.ThreeTradeMenu_LSCJ))){
					Bundle pushBundle = new Bundle();
					pushBundle.putInt("id_Mark", 22092);
					pushBundle.putInt("mark_type", 1);
					pushBundle.putString("name_Mark", menu);
					startScreen(ThreeTradeFragmentActivity.class, pushBundle);
				} else if (menu.equals(res.getString(R.string.ThreeTradeMenu_JGD))){
					Bundle pushBundle = new Bundle();
					pushBundle.putInt("id_Mark", 22094);
					pushBundle.putInt("mark_type", 1);
					pushBundle.putString("name_Mark", menu);
					startScreen(ThreeTradeFragmentActivity.class, pushBundle);
				}  
				
				
				
			}
		}
	};

	@Override
	public void setHeader(DzhHeader header) {
		// Replaces the header reference found in initViews with the one the caller passes in.
		this.header = header;
	}

	@Override
	protected void applyTheme(ScreenState state) {
		super.applyTheme(state);
		// Refreshes the header after the base theme is applied, so it picks up the new state. This
		// needs header to be set already.
		header.refresh();
	}
}
