/*
 * Shows a fixed list of seven menu labels and opens a screen when one is tapped. The click handler
 * reads the tapped row's text view and compares it with the label strings, so menuItems and the
 * if-chain must use identical text. Only the "沪港通" entry passes arguments: a bundle with
 * "sh_sz_type" 0 and the label as "title".
 */
package com.android.dazhihui.ui.delegate.screen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.ui.delegate.adapter.ChildText4Adapter;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessMenu;
import com.android.dazhihui.ui.delegate.screen.fund.IFundMenu;
import com.android.dazhihui.ui.delegate.screen.ggt.GgtTradeMenu;
import com.android.dazhihui.ui.delegate.screen.otc.OtcMenu;
import com.android.dazhihui.ui.delegate.screen.setplan.SetPlanMenu;
import com.android.dazhihui.ui.delegate.screen.vote.VoteShareholderMeetingChioceScreen;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.R;

public class TradeMoreFragment extends BaseFragment implements View.OnClickListener {
	public ListView listView;
	public ChildText4Adapter adapter;
	public String[] menuItems;
	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View root= inflater.inflate(R.layout.trade_more_layout,container,false);
		listView=(ListView)root.findViewById(R.id.lv);
		menuItems=new String[]{"基金","券商理财","集合计划","沪港通","场内基金","适当性管理","投票"};
		adapter=new ChildText4Adapter(getActivity(),menuItems);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new MenuItemClickListener());
		return root;
	}

	@Override public void onClick(View v){
	}
	/**
	 * Matching on displayed text rather than position means reordering menuItems is harmless, but
	 * renaming a label needs the same change here; a label with no branch opens nothing.
	 */
	class MenuItemClickListener implements AdapterView.OnItemClickListener {
		@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id){
			// The row layout must contain child_tv, or the lookup returns null.
			TextView tv=(TextView)view.findViewById(R.id.child_tv);
			String tvText=tv.getText().toString();
			if(tvText.equals("基金")){
				((BaseActivity)getActivity()).startScreen(FundActivity.class);
			}else if(tvText.equals("集合计划")){
				((BaseActivity)getActivity()).startScreen(SetPlanMenu.class);
			}else if(tvText.equals("沪港通")){
				Bundle b=new Bundle();
				b.putInt("sh_sz_type",0);//沪港通
				b.putString("title",tvText);
				((BaseActivity)getActivity()).startScreen(GgtTradeMenu.class, b);
			}else if(tvText.equals("券商理财")){
				// 券商理财
				((BaseActivity)getActivity()).startScreen(OtcMenu.class);
			}else if(tvText.equals("场内基金")){
				// 场内基金
				((BaseActivity)getActivity()).startScreen(IFundMenu.class);
			}else if(tvText.equals("适当性管理")){
				// 适当性管理
				((BaseActivity)getActivity()).startScreen(AppropriatenessMenu.class);
			}else if(tvText.equals("投票")){
				// 投票
				((BaseActivity)getActivity()).startScreen(VoteShareholderMeetingChioceScreen.class);
			}
		}
	}
}
