/*
 * Binds several kinds of news data to Android list and flip views, one nested BaseAdapter per list
 * style. Every adapter builds its row once, caches the child views in a holder set as the row's
 * tag, and rebinds that holder when the list recycles the row. The two ViewFlow adapters start
 * empty and show nothing until refresh merges their header list with the extra list. The read
 * state comes from NewsListFragment's static methods, which all the list adapters share.
 * KxNewsAdapter also handles clicks: it marks the item read, counts the click and opens a screen
 * based on the item type or URL.
 */
package com.android.dazhihui.ui.model.stock.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.ui.model.stock.JpNewsVo;
import com.android.dazhihui.ui.model.stock.JsonNewsItem;
import com.android.dazhihui.ui.model.stock.KxNewsVo;
import com.android.dazhihui.ui.model.stock.KxNewsVo.KxItem;
import com.android.dazhihui.ui.model.stock.NewsVo;
import com.android.dazhihui.ui.model.stock.NewsXgfxVo;
import com.android.dazhihui.ui.model.stock.StockNewItem;
import com.android.dazhihui.ui.model.stock.StockNewsVo;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.screen.stock.NewsDetailInfo;
import com.android.dazhihui.ui.screen.stock.NewsListFragment;
import com.android.dazhihui.ui.screen.stock.NewsSpecialReportScreen;
import com.android.dazhihui.ui.widget.AutoLineTextView;
import com.android.dazhihui.ui.widget.image.ImageLoader;
import com.android.dazhihui.ui.widget.flip.ViewFlow;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据适配器
 */
public class NewsAdapter {
	/**
	 * Maps a type code from 0 to 6 to its fixed label. Any other code matches no case and returns
	 * null, which SelfStockAdapter turns into an empty segment instead of a bracketed label.
	 */
	private static String getTypeName(int type){
		String sType = null;
		switch (type) {
		case 0:
			sType = "个股资讯";
			break;
		case 1:
			sType = "信息地雷";
			break;
		case 2:
			sType = "研究报告";
			break;
		case 3:
			sType = "公司新闻";
			break;
		case 4:
			sType = "公司公告";
			break;
		case 5:
			sType = "舆情";
			break;
		case 6:
			sType = "通信社新闻";
			break;
		}
		return sType;
	}
	/**
	 * 快讯头条轮播滚动ViewFlow的适配器
	 * 
	 */
	public static class KxAdsAdapter extends BaseAdapter {
		private Context context;
		private ViewFlow mViewFlow;
		/**
		 * These are the rows the flow actually pages through. Only refresh fills this list, so
		 * getCount returns zero until refresh has run at least once.
		 */
		private List<KxItem> adsList = new ArrayList<KxItem>();
		/**
		 * The second source that refresh merges with the header images. The caller's list is kept
		 * by reference, so changes the caller makes appear at the next refresh.
		 */
		List<KxItem> avdList113;
		/**
		 * Supplies header.bigImgNews, which is read only in refresh, so header and bigImgNews must
		 * be non-null by the time refresh is called.
		 */
		private KxNewsVo mDataVo;

		/**
		 * Only stores its arguments. The adapter stays empty until refresh is called.
		 */
		public KxAdsAdapter(Context context, ViewFlow mViewFlow,
				KxNewsVo mDataVo, List<KxItem> avdList113) {
			super();
			this.context = context;
			this.mViewFlow = mViewFlow;
			this.mDataVo = mDataVo;
			this.avdList113 = avdList113;
		}

		public KxNewsVo getmDataVo() {
			return mDataVo;
		}

		@Override
		public int getCount() {
			return adsList.size();
		}

		@Override
		public Object getItem(int position) {
			return adsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rebuilds adsList by alternating one item from each source until both are used up. For
		 * example, with 3 header items and 1 extra item the order is h0, a0, h1, h2. Each call
		 * clears the list first, so calling it twice does not duplicate rows.
		 */
		public void refresh() {
			adsList.clear();
			List<KxItem> headList = mDataVo.header.bigImgNews;
			// Loops to the longer list's length. Each size check inside the loop skips a source
			// once its index runs past the end.
			int maxSize = headList.size() > avdList113.size() ? headList.size()
					: avdList113.size();
			for (int i = 0; i < maxSize; i++) {
				if (headList.size() > i) {
					adsList.add(headList.get(i));
				}
				if (avdList113.size() > i) {
					adsList.add(avdList113.get(i));
				}
			}
			// Moves the flow back to the first page only when there is at least one page to show.
			if (adsList.size() > 0) {
				mViewFlow.setSelection(0);
			}
			// Must run after the list is rebuilt so that the ViewFlow rebinds its pages against
			// the new contents.
			this.notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HeaderNews mHeaderNews;
			// Inflates a page only when there is none to recycle. A recycled page gets its holder
			// back from the tag, which saves a findViewById lookup on every bind.
			if (convertView == null) {
				mHeaderNews = new HeaderNews();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.news_kuaixun_head_image_item, parent, false);
				mHeaderNews.imageView = (ImageView) convertView
						.findViewById(R.id.headImage);
				mHeaderNews.textView = (TextView) convertView
						.findViewById(R.id.headText);
				convertView.setTag(mHeaderNews);
			} else {
				mHeaderNews = (HeaderNews) convertView.getTag();
			}
			// Every bind overwrites both the image and the title, so a recycled page never keeps
			// content from its previous position.
			KxItem mDataItem = adsList.get(position);
			ImageLoader.getInstance(context).displayImage(mDataItem.img, mHeaderNews.imageView);
			mHeaderNews.textView.setText(mDataItem.title);
			return convertView;
		}

		/**
		 * View holder stored as the page's tag. It keeps only the two views that getView rebinds.
		 */
		public class HeaderNews {
			public ImageView imageView;
			public TextView textView;
		}
	}

	/**
	 * ViewFlow的适配器
	 * 
	 */
	public static class AdsAdapter extends BaseAdapter {
		private Context context;
		private ViewFlow mViewFlow;
		private List<NewsVo> adsList = new ArrayList<NewsVo>();
		/**
		 * Extra items merged into the header list by refresh. The list is kept by reference, like
		 * the constructor argument.
		 */
		List<NewsVo> avdList113;
		private JpNewsVo mDataVo;

		public JpNewsVo getmDataVo() {
			return mDataVo;
		}

		public AdsAdapter(Context context, ViewFlow mViewFlow,
				JpNewsVo mDataVo, List<NewsVo> avdList113) {
			super();
			this.context = context;
			this.mViewFlow = mViewFlow;
			this.mDataVo = mDataVo;
			this.avdList113 = avdList113;
		}

		@Override
		public int getCount() {
			return adsList.size();
		}

		@Override
		public Object getItem(int position) {
			return adsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Same interleaving as KxAdsAdapter.refresh, except the first source is
		 * mDataVo.getHeadList(). For example, heads h0 and h1 with extras a0, a1 and a2 give h0,
		 * a0, h1, a1, a2.
		 */
		public void refresh() {
			adsList.clear();
			List<NewsVo> headList = mDataVo.getHeadList();
			int maxSize = headList.size() > avdList113.size() ? headList.size()
					: avdList113.size();
			for (int i = 0; i < maxSize; i++) {
				if (headList.size() > i) {
					adsList.add(headList.get(i));
				}
				if (avdList113.size() > i) {
					adsList.add(avdList113.get(i));
				}
			}
			if (adsList.size() > 0) {
				mViewFlow.setSelection(0);
			}
			this.notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HeaderNews mHeaderNews;
			if (convertView == null) {
				mHeaderNews = new HeaderNews();
				// Uses the plain news head layout rather than the one used for the quick-news
				// flow.
				convertView = LayoutInflater.from(context).inflate(
						R.layout.news_head_image_item, parent, false);
				mHeaderNews.imageView = (ImageView) convertView
						.findViewById(R.id.headImage);
				mHeaderNews.textView = (TextView) convertView
						.findViewById(R.id.headText);
				convertView.setTag(mHeaderNews);
			} else {
				mHeaderNews = (HeaderNews) convertView.getTag();
			}
			NewsVo mDataItem = adsList.get(position);
			ImageLoader.getInstance(context).displayImage(mDataItem.getImgUrl(),
					mHeaderNews.imageView);
			mHeaderNews.textView.setText(mDataItem.getTitle());
			return convertView;
		}

		public class HeaderNews {
			public ImageView imageView;
			public TextView textView;
		}
	}

	/**
	 * 快讯
	 * 
	 */
	public static class KxNewsAdapter extends BaseAdapter implements
			AdapterView.OnItemClickListener {
		private Context context;
		/**
		 * Source of both the rows and the click targets. getCount treats a null data list as zero
		 * rows.
		 */
		private KxNewsVo kxNewsVo;
		/**
		 * Not shown in any row. It is only passed to the detail or browser screen when a row is
		 * clicked.
		 */
		private String titleName;

		public KxNewsVo getKxNewsVo() {
			return kxNewsVo;
		}

		public KxNewsAdapter(Context context, String titleName,
				KxNewsVo kxNewsVo) {
			this.context = context;
			this.kxNewsVo = kxNewsVo;
			this.titleName = titleName;
		}

		@Override
		public int getCount() {
			// A null data list gives an empty list instead of an exception.
			return kxNewsVo.data != null ? kxNewsVo.data.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Always returns null, so callers must read items through getKxNewsVo rather than
			// getItem.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder mHolder;
			if (convertView == null) {
				mHolder = new Holder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.ui_news_kx_item, parent, false);
				mHolder.image = (ImageView) convertView
						.findViewById(R.id.newsLeftImg);
				mHolder.news_title = (TextView) convertView
						.findViewById(R.id.news_title);
				mHolder.news_time = (TextView) convertView
						.findViewById(R.id.news_time);
				mHolder.news_yuedu = (TextView) convertView
						.findViewById(R.id.news_yuedu);
				mHolder.news_biaozhi = (TextView) convertView
						.findViewById(R.id.news_biaozhi);
				mHolder.news_summary = (TextView) convertView
						.findViewById(R.id.news_summary);
				convertView.setTag(mHolder);
			} else {
				mHolder = (Holder) convertView.getTag();
			}
			KxItem mKxItem = kxNewsVo.data.get(position);
			// Resets the summary to hidden and the title to two lines on every bind. A recycled
			// row could otherwise keep the layout it had for a different item.
			mHolder.news_summary.setVisibility(View.GONE);
			mHolder.news_title.setMaxLines(2);
			// An item without an image frees that space: the image is cleared and hidden, and if a
			// summary exists it is shown with the title cut to one line so the row height stays
			// about the same.
			if (TextUtils.isEmpty(mKxItem.img)) {
				mHolder.image.setImageBitmap(null);
				mHolder.image.setVisibility(View.GONE);
				if (!TextUtils.isEmpty(mKxItem.summary)) {
					mHolder.news_summary.setVisibility(View.VISIBLE);
					mHolder.news_summary.setText(mKxItem.summary);
					mHolder.news_title.setMaxLines(1);
				}
			} else {
				mHolder.image.setVisibility(View.VISIBLE);
				// An item with an image shows it and passes a default drawable resource to the
				// shared ImageLoader.
				ImageLoader.getInstance(context).displayImage(mKxItem.img, mHolder.image,R.drawable.news_def_ico);
			}
			mHolder.news_title.setText(mKxItem.title);
			// Read items get the read color for both title and summary. Both colors are reset in
			// every branch because rows are recycled.
			if(NewsListFragment.isNewsRead(mKxItem.id)){
				mHolder.news_title.setTextColor(context.getResources().
						getColor(R.color.zixun_title_haslook));
				mHolder.news_summary.setTextColor(context.getResources().
						getColor(R.color.zixun_title_haslook));
			}else{
				mHolder.news_title.setTextColor(context.getResources().
						getColor(R.color.zixun_title));
				mHolder.news_summary.setTextColor(context.getResources().
						getColor(R.color.zixun_summary));
			}
			String date = Functions.formatNewsTime(mKxItem.otime);
			mHolder.news_time.setText(date);
			// Shows the resource type tag when one is present. The literal compared here gets the
			// red color, and any other tag gets the fixed color literal.
			if (!TextUtils.isEmpty(mKxItem.resType)) {
				mHolder.news_biaozhi.setVisibility(View.VISIBLE);
				mHolder.news_biaozhi.setText(mKxItem.resType);
				if (mKxItem.resType.equals("专题")) {
					mHolder.news_biaozhi.setTextColor(context.getResources()
							.getColor(R.color.red));
				} else {
					mHolder.news_biaozhi.setTextColor(0xff3f83cf);
				}
			} else {
				mHolder.news_biaozhi.setVisibility(View.GONE);
			}
			// The read count is hidden when it is empty or exactly "0". Otherwise it is shown with
			// the read suffix appended.
			if (TextUtils.isEmpty(mKxItem.views) || mKxItem.views.equals("0")) {
				mHolder.news_yuedu.setVisibility(View.GONE);
			} else {
				mHolder.news_yuedu.setVisibility(View.VISIBLE);
				mHolder.news_yuedu.setText(mKxItem.views + "阅读");
			}
			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Shifts the position by one when the ListView has any header views, so a list with
			// one header maps its first data row to index 0.
			int pos = ((ListView) parent).getHeaderViewsCount() > 0 ? position - 1
					: position;
			KxItem mKxItem = kxNewsVo.data.get(pos);
			// Marks the item read and refreshes the list only on the first click, so the row
			// switches to the read color right away.
			if(!NewsListFragment.isNewsRead(mKxItem.id)){
				NewsListFragment.markNewsRead(mKxItem.id);
				notifyDataSetChanged();
			}
			// Reports the click when either the count id or the item id is present. An empty count
			// id is sent as 0.
			String contextid = String.valueOf(mKxItem.countid);
			String testid = mKxItem.id;
			if ((contextid != null && !contextid.isEmpty())
					|| (testid != null && !testid.isEmpty())) {
				int contextidTem = 0;
				if (contextid != null && !contextid.isEmpty()) {
					contextidTem = Integer.parseInt(contextid);
				}
				Functions.countNewsClick(testid, contextidTem);
			}
			// Picks the target screen from the item. Type "2" opens the special report screen, a
			// URL ending in ".json" opens the native news detail, and any other URL opens the
			// in-app browser with the list title.
			if ("2".equals(mKxItem.type)) {
				Intent intent = new Intent(context,
						NewsSpecialReportScreen.class);
				Bundle bData = new Bundle();
				bData.putString("url", mKxItem.url);
				intent.putExtras(bData);
				context.startActivity(intent);
				// 如果是json.
			} else if (mKxItem.url.endsWith(".json")) {
				NewsDetailInfo.startNewsDetail(context, mKxItem.url, testid, mKxItem.title,
						titleName, mKxItem.source, mKxItem.summary, "");
			} else {
				Intent intent = new Intent(context, BrowserActivity.class);
				Bundle bData = new Bundle();
				bData.putString("nexturl", mKxItem.url);
				bData.putString("names", titleName);
				intent.putExtras(bData);
				context.startActivity(intent);
			}
		}

		public static class Holder {
			public ImageView image;
			public TextView news_time;
			public TextView news_title;
			public TextView news_yuedu;
			public TextView news_biaozhi;
			public TextView news_summary;
		}
	}

	/**
	 * 个股资讯
	 * 
	 */
	public static class StockNewsAdapter extends BaseAdapter {
		private Context context;
		private StockNewsVo mStockNewsVo;
		/**
		 * Theme used for row backgrounds and text colors. It starts as BLACK and is changed only
		 * through changeLookFace.
		 */
		private ScreenState mLookFace = ScreenState.BLACK;

		public StockNewsAdapter(Context context, StockNewsVo mStockNewsVo) {
			this.context = context;
			this.mStockNewsVo = mStockNewsVo;
		}

		public StockNewsVo getmStockNewsVo() {
			return mStockNewsVo;
		}

		@Override
		public int getCount() {
			// A null data object gives zero rows, but getItem and getView still call getNews()
			// without a null check.
			return mStockNewsVo == null ? 0 : mStockNewsVo.getNews().size();
		}

		@Override
		public Object getItem(int position) {
			return mStockNewsVo.getNews().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder mHolder;
			if (convertView == null) {
				mHolder = new Holder();
				// Inflates with a null parent, then sets the black background at creation. Each
				// bind below sets the background again to match the current theme.
				convertView = LayoutInflater.from(context).inflate(
						R.layout.ui_news_item, null);
				convertView
						.setBackgroundResource(
								R.drawable.theme_black_item_stock_news_bg);
				mHolder.newsLeftImg = (ImageView) convertView
						.findViewById(R.id.newsLeftImg);
				mHolder.newsTitle = (TextView) convertView
						.findViewById(R.id.news_title);
				mHolder.news_summary = (TextView) convertView
						.findViewById(R.id.news_summary);
				mHolder.newsBottom = (AutoLineTextView) convertView
						.findViewById(R.id.tv_title);
				convertView.setTag(mHolder);
			} else {
				mHolder = (Holder) convertView.getTag();
			}
			// The background is reapplied on every bind so that recycled rows follow a theme
			// change made after they were created.
			if(mLookFace== ScreenState.WHITE){
				convertView.setBackgroundResource(
						R.drawable.theme_white_item_stock_news_bg);
			}else{
				convertView.setBackgroundResource(
						R.drawable.theme_black_item_stock_news_bg);
			}
			StockNewItem mItem = mStockNewsVo.getNews().get(position);
			String summary = mItem.getSummary();
			mHolder.newsTitle.setVisibility(View.VISIBLE);
			mHolder.newsTitle.setText(mItem.getTitle());
			// This first color choice is always replaced by the theme block below, which sets the
			// title color again in both themes.
			if(NewsListFragment.isNewsRead(mItem.getId())){
				mHolder.newsTitle.setTextColor(0xffb4bdce);
				mHolder.news_summary.setTextColor(0xffb4bdce);
			}else{
				mHolder.newsTitle.setTextColor(0xffffffff);
			}
			// WHITE takes its colors from resources. Any other theme uses fixed literals, and read
			// items get the same color for title and summary.
			if (mLookFace == ScreenState.WHITE) {
				if(NewsListFragment.isNewsRead(mItem.getId())){
					mHolder.newsTitle.setTextColor(context.getResources().
							getColor(R.color.zixun_title_haslook));
					mHolder.news_summary.setTextColor(context.getResources().
							getColor(R.color.zixun_title_haslook));
				}else{
					mHolder.newsTitle.setTextColor(context.getResources().
							getColor(R.color.zixun_title));
					mHolder.news_summary.setTextColor(context.getResources().
							getColor(R.color.zixun_summary));
				}
			}else{
				if(NewsListFragment.isNewsRead(mItem.getId())){
					mHolder.newsTitle.setTextColor(0xffb4bdce);
					mHolder.news_summary.setTextColor(0xffb4bdce);
				}else{
					mHolder.newsTitle.setTextColor(0xffffffff);
					mHolder.news_summary.setTextColor(0xff808080);
				}
			}
			// The summary is shown only when it is non-empty, and hidden otherwise so a recycled
			// row does not keep an old summary.
			if (summary != null && !summary.isEmpty()) {
				mHolder.news_summary.setVisibility(View.VISIBLE);
				mHolder.news_summary.setText(summary);
			} else {
				mHolder.news_summary.setVisibility(View.GONE);
			}
			String imgUrl = mItem.getImg();
			// When the URL is missing the image is cleared and hidden, which also stops a recycled
			// row from showing another item's picture.
			if (imgUrl != null && !imgUrl.isEmpty()) {
				mHolder.newsLeftImg.setVisibility(View.VISIBLE);
				ImageLoader.getInstance(context).displayImage(imgUrl, mHolder.newsLeftImg,R.drawable.news_default_img);
			} else {
				mHolder.newsLeftImg.setImageBitmap(null);
				mHolder.newsLeftImg.setVisibility(View.GONE);
			}
			String time = mItem.getOtime();
			// The bottom line is laid out on two fixed lines without an outline. Only right-side
			// text is set on it here.
			mHolder.newsBottom.fixedLines = 2;
			mHolder.newsBottom.setOutlined(false);
			String mTimeStr = Functions.formatNewsTime(time);
			// Looks up the type label in the map from getTypes(). A missing label becomes an empty
			// string, and a found label loses its first and last character; for example a
			// five-character "(abc)" becomes "abc".
			String mTypeStr = mStockNewsVo.getTypes().get(mItem.getType());
			String mLeftStr = "";
			if (mTypeStr != null) {
				mTypeStr = mTypeStr.substring(1, mTypeStr.length() - 1);
			} else {
				mTypeStr = "";
			}
			// Type 2 rows put the source in front of the type and time. All other types show only
			// the type and the time.
			if (mItem.getType() == 2) {
				mLeftStr = mItem.getSource() + "      " + mTypeStr + "     "
						+ mTimeStr;
			} else {
				mLeftStr = mTypeStr + "     " + mTimeStr;
			}

			mHolder.newsBottom.setRightText(
					mLeftStr,
					context.getResources().getDimensionPixelSize(
							R.dimen.font12),
					context.getResources().getColor(R.color.zixun_time));
			return convertView;
		}

		/**
		 * 改变主题颜色。
		 */
		public void changeLookFace(ScreenState mLookFace) {
			// A null theme is ignored. Otherwise the theme is stored and the list is redrawn so
			// that getView applies the new colors and backgrounds.
			if (mLookFace != null) {
				this.mLookFace = mLookFace;
				notifyDataSetChanged();
			}
		}

		class Holder {
			ImageView newsLeftImg;
			TextView newsTitle;
			TextView news_summary;
			AutoLineTextView newsBottom;
		}
	}

	/**
	 * 我的自选股资讯
	 * 
	 */
	public static class MyStockInfoAdapter extends BaseAdapter {
		Context context;
		JpNewsVo mDataVo;

		public JpNewsVo getmDataVo() {
			return mDataVo;
		}

		public MyStockInfoAdapter(Context context, JpNewsVo mDataVo) {
			super();
			this.mDataVo = mDataVo;
			this.context = context;
		}

		@Override
		public int getCount() {
			// No null check here, so mDataVo and its data list must be non-null while the adapter
			// is attached.
			return mDataVo.getDataList().size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder mHolder;
			if (convertView == null) {
				mHolder = new Holder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.ui_news_item, null);
				mHolder.newsLeftImg = (ImageView) convertView
						.findViewById(R.id.newsLeftImg);
				mHolder.newsTitle = (TextView) convertView
						.findViewById(R.id.news_title);
				mHolder.news_summary = (TextView) convertView
						.findViewById(R.id.news_summary);
				mHolder.newsBottom = (AutoLineTextView) convertView
						.findViewById(R.id.tv_title);
				convertView.setTag(mHolder);
			} else {
				mHolder = (Holder) convertView.getTag();
			}
			NewsVo mItem = mDataVo.getDataList().get(position);
			// Uses the item's content as the summary line. It is hidden when the content is null
			// or empty.
			String summary = mItem.getContent();
			mHolder.newsTitle.setVisibility(View.VISIBLE);
			mHolder.newsTitle.setText(mItem.getTitle());
			if(NewsListFragment.isNewsRead(mItem.getId())){
				mHolder.newsTitle.setTextColor(context.getResources().
						getColor(R.color.zixun_title_haslook));
			}else{
				mHolder.newsTitle.setTextColor(context.getResources().
						getColor(R.color.zixun_title));
			}
			if (summary != null && !summary.isEmpty()) {
				mHolder.news_summary.setVisibility(View.VISIBLE);
				mHolder.news_summary.setText(summary);
			} else {
				mHolder.news_summary.setVisibility(View.GONE);
			}
			String imgUrl = mItem.getImgUrl();
			if (imgUrl != null && !imgUrl.isEmpty()) {
				mHolder.newsLeftImg.setVisibility(View.VISIBLE);
				ImageLoader.getInstance(context).displayImage(imgUrl, mHolder.newsLeftImg,R.drawable.news_default_img);
			} else {
				mHolder.newsLeftImg.setImageBitmap(null);
				mHolder.newsLeftImg.setVisibility(View.GONE);
			}
			String time = Functions.formatNewsTime(mItem.getTime());
			// When a resource type exists, the bottom view uses one fixed line, shows the time on
			// the right, and shows the type as outlined main text.
			if (mItem.getResType() != null && !mItem.getResType().isEmpty()) {
				mHolder.newsBottom.fixedLines = 1;
				mHolder.newsBottom.setRightText(
						time,
						context.getResources().getDimensionPixelSize(
								R.dimen.font12),
						context.getResources().getColor(R.color.zixun_time));
				mHolder.newsBottom.setOutlined(true);
				mHolder.newsBottom.setMainText(mItem.getResType(), context
						.getResources().getDimensionPixelSize(R.dimen.font12),
						context.getResources().getColor(R.color.zixun_resType));
			} else {
				// Without a resource type, the bottom view uses two lines with origins and time on
				// the right. The main text is cleared so a recycled row does not keep an old type
				// tag.
				mHolder.newsBottom.fixedLines = 2;
				mHolder.newsBottom.setOutlined(false);
				String timeStr = mItem.getOrigins() + "     "
						+ time;
				mHolder.newsBottom.setText("");
				mHolder.newsBottom.setRightText(
						timeStr,
						context.getResources().getDimensionPixelSize(
								R.dimen.font12),
						context.getResources().getColor(R.color.zixun_time));
			}
			return convertView;
		}

		class Holder {
			ImageView newsLeftImg;
			TextView newsTitle;
			TextView news_summary;
			AutoLineTextView newsBottom;
		}
	}

	/**
	 * 自选股新闻。
	 * 
	 */
	public static class SelfStockAdapter extends BaseAdapter {
		Context context;
		private ArrayList<JsonNewsItem> mineStockNewsList;
		public ArrayList<JsonNewsItem> getMineStockNewsList() {
			return mineStockNewsList;
		}

		public SelfStockAdapter(Context context,
				ArrayList<JsonNewsItem> mineStockNewsList) {
			super();
			this.mineStockNewsList = mineStockNewsList;
			this.context = context;
		}

		@Override
		public int getCount() {
			// A null list gives zero rows, and getItem also guards both null and out-of-range
			// positions by returning null.
			return mineStockNewsList != null ? mineStockNewsList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mineStockNewsList != null
					&& mineStockNewsList.size() > position ? mineStockNewsList
					.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder mHolder;
			if (convertView == null) {
				mHolder = new Holder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.ui_news_item, null);
				mHolder.news_title = (TextView) convertView
						.findViewById(R.id.news_title);
				mHolder.mTitle = (AutoLineTextView) convertView
						.findViewById(R.id.tv_title);
				convertView.setTag(mHolder);
			} else {
				mHolder = (Holder) convertView.getTag();
			}
			JsonNewsItem mItem = mineStockNewsList.get(position);
			String mStockName = mItem.getStockname();
			mHolder.news_title.setVisibility(View.VISIBLE);
			// Multi-line mode and the two-line cap are set again on every bind because the layout
			// is shared with other adapters.
			mHolder.news_title.setSingleLine(false);
			mHolder.news_title.setMaxLines(2);
			mHolder.news_title.setText(mItem.getTitle());
			if(NewsListFragment.isNewsRead(mItem.getId())){
				mHolder.news_title.setTextColor(context.getResources().
						getColor(R.color.zixun_title_haslook));
			}else{
				mHolder.news_title.setTextColor(context.getResources().
						getColor(R.color.zixun_title));
			}
			mHolder.mTitle.fixedLines = 2;
			// The type string must parse as an integer or Integer.parseInt throws. Codes outside 0
			// to 6 produce no label.
			String type = getTypeName(Integer.parseInt(mItem.getType()));
			// Builds "name   [label]   time", for example type 3 gives the stock name, the type-3
			// label in brackets, then the formatted time. Without a label, the brackets are left
			// out but the spacing stays.
			String mTimeStr = mStockName + "   " + (type != null ? ("["+ type+ "]") : "") + "   " + Functions.formatNewsTime(mItem.getOtime());
			mHolder.mTitle.setRightText(
					mTimeStr,
					context.getResources().getDimensionPixelSize(
							R.dimen.font12),
					context.getResources().getColor(R.color.zixun_time));
			return convertView;
		}

		class Holder {
			TextView news_title;
			AutoLineTextView mTitle;
		}
	}

	/**
	 * 新股发行适配器
	 * 
	 */
	public static class NewStockAdapter extends BaseAdapter {
		Context context;
		private List<NewsXgfxVo> xgfaList;

		public List<NewsXgfxVo> getXgfaList() {
			return xgfaList;
		}

		public NewStockAdapter(Context context, List<NewsXgfxVo> xgfaList) {
			super();
			this.context = context;
			this.xgfaList = xgfaList;
		}

		@Override
		public int getCount() {
			// A null list gives zero rows, but getView still indexes xgfaList directly.
			return xgfaList == null ? 0 : xgfaList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			// Returns 0 for every row, unlike the other adapters, which return the position.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder mHolder;
			if (convertView == null) {
				mHolder = new Holder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.new_stock_item, null);
				mHolder.stockName = (TextView) convertView
						.findViewById(R.id.stockName);
				mHolder.sgr = (TextView) convertView.findViewById(R.id.sgr);
				mHolder.ssr = (TextView) convertView.findViewById(R.id.ssr);
				convertView.setTag(mHolder);
			} else {
				mHolder = (Holder) convertView.getTag();
			}
			// Binds the name and two date strings exactly as the data object returns them, with no
			// formatting.
			NewsXgfxVo mXgfaVo = xgfaList.get(position);
			mHolder.stockName.setText(mXgfaVo.getGpmc());
			mHolder.sgr.setText(mXgfaVo.getOipsdate());
			mHolder.ssr.setText(mXgfaVo.getLdate());
			return convertView;
		}

		class Holder {
			private TextView stockName;
			private TextView sgr;
			private TextView ssr;
		}
	}
}
