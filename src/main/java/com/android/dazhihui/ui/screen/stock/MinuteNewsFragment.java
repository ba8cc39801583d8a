/*
 * Shows a stock's news list inside a fragment, loading it from the network or, when offline, from
 * the cache manager. Opening the view reads the stock code and URL suffix from args and builds the
 * list. It then either loads the cached StockNewsVo or calls requestNews, which builds a path from
 * the code and sends a StringRequest with this fragment as listener. handleResponse passes only
 * the reply to the latest request to handleNewsData, which decodes it into the shared newsVo and
 * newsItems, caches it on success and resizes the list. The adapter and the click handler both
 * read newsItems, and becoming visible triggers a fresh request.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.net.RawResponse;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.StringRequest;
import com.android.dazhihui.ui.model.stock.StockNewItem;
import com.android.dazhihui.ui.model.stock.StockNewsVo;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MinuteNewsFragment extends BaseFragment {
    private NewsAdapter adapter;
    private Context context;
    /**
     * Replaced on each send; handleResponse compares replies against it by identity, so only the
     * most recent request is handled.
     */
    private StringRequest newsRequest;
    private ListView newsListView;
    private boolean loaded;
    private String stockCode;
    private ArrayList<StockNewItem> newsItems;
    private StockNewsVo newsVo;
    private int marketType;
    private View rootView;
    /**
     * Resolves to "list/1.json" and is used when args gives no url_suffix.
     */
    private String defaultUrlSuffix = "list/"+1+".json";
    private LinearLayout.LayoutParams listLayoutParams;
    private  ViewPager viewPager;
    private int pageIndex  = -1;
    private String urlSuffix = "";
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// Stored before initView runs because the adapter inflates its rows with this context.
    	context  = getActivity();
        rootView = inflater.inflate(R.layout.minute_new_layout, null);        
        initView();
        return rootView;
    }
    
    
    /**
     * 初始化界面
     */
    public void initView(){
    	if(args != null){
    		StockVo sv = (StockVo)args.getParcelable("stock_vo");
    		if(sv != null){
    			stockCode = sv.getCode();	
    		}else{
    			stockCode = args.getString("code");
    		}
    		
    		// Falls back to defaultUrlSuffix when the key is absent; if args is null, urlSuffix
    		// stays empty.
    		urlSuffix = args.getString("url_suffix",defaultUrlSuffix);
    	}
    	
    	newsListView = (ListView) rootView.findViewById(R.id.minutelist);
    	adapter = new NewsAdapter();
    	newsListView.setAdapter(adapter);
    	// The full list is the default; only a cache load switches to the ten-row limit.
    	adapter.setLimited(false);
    	newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Ignores clicks made before any data arrives or past the end of the list.
			if(newsItems == null || position > newsItems.size()-1) return;
			String url = newsItems.get(position).getUrl();
			String strType = String.valueOf(newsItems.get(position).getType());
			String title = "";
			// Types 1 to 5 pick a title string and keep the item URL as it is; any other type
			// leaves the title empty and rebuilds the URL.
			if(strType.equals("1")){
				title = getResources().getString(R.string.news_xxdl);
			}else if(strType.equals("2")){
				title = getResources().getString(R.string.news_yjbg);
			}else if(strType.equals("3")){
				title = getResources().getString(R.string.news_gsxw);
			}else if(strType.equals("4")){
				title = getResources().getString(R.string.news_gsgg);
			}else if(strType.equals("5")){
				title = getResources().getString(R.string.news_zxyq);
			}else {
				// Keeps URL_STOCK_NEWS up to its first "wap/" and appends the item URL from its
				// first "wap" onward, so a base "A/wap/B" and an item "C/wap/D" give "A/wap/D".
				url = getString(R.string.URL_STOCK_NEWS).split("wap/")[0]+url.substring(url.indexOf("wap"), url.length());
			}
			
			NewsDetailInfo.startNewsDetail(getActivity(),url ,newsItems.get(position).getId(), newsItems.get(position).getTitle(), title,"","",stockCode);
		}
	});
    	
    	// Offline, the cached copy is shown. Online, a request is sent only when no newsVo is held
    	// yet, since setUserVisibleHint also requests.
    	if(!NetworkManager.getInstance().isNetworkAvailable()) {
    		loadCachedNews();
    	}else{
    		if(newsVo == null){
    			requestNews();
    		}
    	}
		
    }
    
    @Override
	public void onResume() {
		super.onResume();
		
	}

	/**
     * 发起咨询请求
     */
    public void requestNews(){
    	// Cleared first so that handleNewsData starts from a new StockNewsVo for the coming reply.
    	newsVo = null;
    	if(args != null){
    		StockVo sv = (StockVo)args.getParcelable("stock_vo");
    		if(sv != null){
    			stockCode = sv.getCode();	
    		}else{
    			stockCode = args.getString("code");
    		}
    	}
    	// Without a code there is no URL to build, so no request is sent.
    	if(TextUtils.isEmpty(stockCode))return;
    	marketType = Functions.getMarketType(stockCode);
        
    		if((!Functions.isExcludedCode(stockCode) && marketType == 1)|| marketType == 0){
        		
        		// The path is the first two characters, the last two, then everything after the
        		// first two, plus the suffix: code "XY1234" with the default suffix gives
        		// "XY/34/1234/list/1.json".
        		String url = getString(R.string.URL_STOCK_NEWS)+
        				stockCode.substring(0,2) + "/"+stockCode.substring(stockCode.length()-2) +
        				"/"+stockCode.substring(2)+"/"+urlSuffix;
        		sendNewsRequest(url);
        	}
    	
    }
    
    /**
     * 加载缓存中的咨询数据
     */
    private void loadCachedNews() {
    	TypeToken<StockNewsVo> typeToken = new TypeToken<StockNewsVo>() {};
    	// Keyed by stock code, matching the save in handleNewsData, so the cache holds data only
    	// after an error-free reply for this code.
    	newsVo = DzhApplication.getInstance().getCacheManager().readObject(stockCode, "dzhcahe", typeToken);
    	if (newsVo != null) {
			newsItems = newsVo.getNews();
			
		} 
    	if(newsItems == null || newsItems.size() <=0 || adapter == null){
			if (NetworkManager.getInstance().isNetworkAvailable()) {
			} 
		}else {
			// Cached data shows at most ten rows; a later network reply switches back to the full
			// list.
			adapter.setLimited(true);
		}
    	loaded = true;
    }
    
    
    @Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
    public void onInitData() {
        super.onInitData();
    }

    private void sendNewsRequest(String url) {
    	newsRequest = new StringRequest();
    	newsRequest.setText(url);
    	// Replies come back to this fragment through handleResponse, netException or
    	// handleTimeout.
    	newsRequest.setListener(this);
        sendRequest(newsRequest);
    }
    
    /**
     * 处理股票咨询返回数据
     */
    private void handleNewsData(String desids ,String text){
 	    if (newsVo == null) {
 	    	newsVo = new StockNewsVo();
 	    }
        // The request URL is stored as the current page, which the check below compares with the
        // last page.
        newsVo.setCurPage(desids);
        if (adapter == null) {
            return;
        }
        
        if (text == null) {
            return;
        }
        newsVo.decode(text);
             // Only an error-free reply replaces newsItems and overwrites the cache; on error, the
             // items already held stay listed.
             if (newsVo.getError() == 0) {
             newsItems = newsVo.getNews();
             DzhApplication.getInstance().getCacheManager().saveObject(stockCode, "dzhcahe", newsVo);
         }

            adapter.setLimited(false);
            // Re-measured after each reply because the list's height is fixed to the sum of its
            // rows.
            int height = updateListHeight();
            Functions.log("BigStock", "listview height:"+height);
            if(newsItems != null && newsItems.size() != 0 && newsVo.getLastPage() != null && !newsVo.getLastPage().equals(newsVo.getCurPage())){
            }
    }
    
   
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
    	super.setUserVisibleHint(isVisibleToUser);
    	if (isVisibleToUser) {
    		requestNews();
    		if(listLayoutParams != null){
    			// The saved params are applied only while the pager shows this fragment's page.
    			if(viewPager != null && viewPager.getCurrentItem() == pageIndex){
    				viewPager.setLayoutParams(listLayoutParams);	
    			}
    		}
        }
    }
    
    /**
     * Measures every row with unspecified size and sums height plus one divider each. Three 80px
     * rows with a 1px divider give 243. The list takes that height (it lies in the chart's scrolling
     * page); the params are kept so setUserVisibleHint can reapply them later.
     */
    public int updateListHeight(){    	        
    	int  totalHeight = 0;    		
        int count = adapter.getCount();        
        for (int i = 0; i < count; i++) {
            View listItem = adapter.getView(i, null, newsListView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight() + newsListView.getDividerHeight();
        }
        listLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        
        listLayoutParams.height = totalHeight;
        newsListView.setLayoutParams(listLayoutParams);
        // When the pager shows this page, the pager's own params get the same height and become
        // the kept params.
        if(viewPager != null && viewPager.getCurrentItem() == pageIndex){
            listLayoutParams = (android.widget.LinearLayout.LayoutParams) viewPager.getLayoutParams();
            listLayoutParams.height = totalHeight;
            viewPager.setLayoutParams(listLayoutParams);
        }
        
        return totalHeight;
    }

	private class NewsAdapter extends BaseAdapter {

        private boolean limited;

        private StockNewItem item;

        private String tsStr;
        private String goldOpenTag = "<font color=\"" + "#DAA520" + "\">";
        private String fontCloseTag = "</font>";
        private String whiteOpenTag = "<font color=\"white\">";
        /**
         * Captured once, in yyyy-MM-dd form, when the adapter is created, and compared with the
         * start of each item's time.
         */
        private String todayPrefix = new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        public void setLimited(boolean limited) {
            this.limited = limited;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            if (newsItems == null) return 0;
            // With 25 items, the limited mode shows 10 and the full mode shows 25.
            return limited ? (Math.min(10, newsItems.size())): newsItems.size();
        }

        @Override
        public Object getItem(int position) {
            if (newsItems == null) return null;
            return newsItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.ui_stock_newitem, null);
                holder.titleView = (TextView) convertView.findViewById(R.id.stocknew_title);
                holder.timeView = (TextView) convertView.findViewById(R.id.stocknew_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Reads newsItems directly, so positions must stay below getCount.
            item = newsItems.get(position);
            if (item != null) {
            	String title = whiteOpenTag  + item.getTitle();
                holder.titleView.setText(Html.fromHtml(title));
                tsStr = item.getOtime();
                // The time is read as "yyyy-MM-dd HH:mm": offsets 5 to 10 give MM-dd, 11 to 16
                // give HH:mm, and 5 to 16 give MM-dd HH:mm. Type 2 shows the source plus MM-dd.
                if(item.getType() == 2){
                	holder.timeView.setText(item.getSource() + "   " + tsStr.subSequence(5, 10));   
                }else if(item.getType() == 4){
                	String ts = "";
                	// Type 4 wraps the time in white font markup rendered through Html.fromHtml;
                	// the gold tag pair encloses nothing.
                	if(tsStr.startsWith(todayPrefix)){
                		ts = goldOpenTag + fontCloseTag + whiteOpenTag + "    " +tsStr.subSequence(11, 16) + fontCloseTag;
                	}else{
                		ts =  goldOpenTag + fontCloseTag + whiteOpenTag + "    " +tsStr.subSequence(5, 16) + fontCloseTag;
                	}
                	holder.timeView.setText(Html.fromHtml(ts));
                }
                else{
                	// Other types show only HH:mm for today's items and MM-dd HH:mm for older
                	// ones.
                	if(tsStr.startsWith(todayPrefix)){
                		holder.timeView.setText(tsStr.subSequence(11, 16));
                	}else{
                		holder.timeView.setText(tsStr.subSequence(5, 16));
                	}
                }
            } else {
                // Clears both views so a recycled row does not keep an earlier item's text.
                holder.titleView.setText("");
                holder.timeView.setText("");
            }

            return convertView;
        }

        class ViewHolder {
            TextView titleView;
            TextView timeView;
        }
    }


	@Override
	public void handleResponse(Request2 request, Response2 response) {
		if (response instanceof RawResponse) {
            RawResponse rawResponse = (RawResponse) response;
            if (request != null) {
            	 // Identity check drops replies to requests that a newer sendNewsRequest has
            	 // replaced.
            	 if (request == newsRequest) {
            		 // The bytes are decoded with the platform default charset.
            		 String text = new String(rawResponse.getBytes());
                     handleNewsData(newsRequest.getText(),text);
                 }
            }
        }
	}


	/**
	 * Network failures and timeouts are ignored, and the list keeps whatever it last showed.
	 */
	@Override
	public void netException(Request2 request, Exception ex) {
	}

	@Override
	public void handleTimeout(Request2 request) {
		
	}


	
}
