/*
 * Displays the saved list of downloaded tracks and lets the user play, pause or delete them. The
 * map persisted under "FM_DOWNLOAD_MUSIC" is the stored state, and musicList is a sorted view
 * rebuilt from it that holds only entries MusicHelper still reports as downloaded. Pruned entries
 * are written back at once. Deleting removes the local file first, then the map entry and the list
 * item, saves the map, and posts a message so the toast and the refresh or empty-state switch
 * happen through the handler.
 */
package com.pelnotra;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.widget.MusicTitleView;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.util.ObjectCache;
import com.android.dazhihui.R;
import com.pelnotra.util.MusicHelper;
import com.pelnotra.model.FinanceMusic;
import com.pelnotra.ui.FinanceDownloadFragment;
import com.pelnotra.ui.FinanceMain;
import com.pelnotra.ui.music.FmPlayerManager;
import com.pelnotra.ui.widget.AudioColumnView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class DownloadMusicAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The saved map; saveToStorage casts it to LinkedHashMap, so it must stay that type.
	 */
	private Map<String, FinanceMusic> downloadMap = new LinkedHashMap<String, FinanceMusic>();
	private List<FinanceMusic> musicList;
	private FinanceDownloadFragment fragment;
	
	public DownloadMusicAdapter(Context context, FinanceDownloadFragment fragment){
		this.context = context;
		this.fragment = fragment;
		reload();
	}
	
	public void reload(){
		loadFromStorage();
	}
	
	@SuppressWarnings("unchecked")
	private void loadFromStorage(){
		// A null read leaves downloadMap as it was, so a reload with nothing stored rebuilds from
		// the entries already held.
		Map<String, FinanceMusic> map = (LinkedHashMap<String, FinanceMusic>)ObjectCache.readObjectFromCache((BaseActivity)context, "FM_DOWNLOAD_MUSIC");
		if(map!=null){
			downloadMap.clear();
			downloadMap.putAll(map);
		}
		// Runs even when nothing was read, so an empty cache still reaches the empty-state call.
		buildList();
	}
	
	private void buildList(){
		// A new list replaces the old one on every rebuild, and getView and the play click use
		// whichever list is current.
		musicList = new ArrayList<FinanceMusic>();
		// 遍历结束后再移除，避免遍历中修改集合
		List<String> staleKeys = new ArrayList<String>();
		for (Iterator<Entry<String, FinanceMusic>> ite = downloadMap.entrySet().iterator(); ite.hasNext();) {
			Entry<String, FinanceMusic> entry = ite.next();
			String key = entry.getKey();
			FinanceMusic m = entry.getValue();
			// Entries with a null key are neither shown nor pruned; they stay in the map.
			if(key==null)
				continue;
			// Entries whose download is gone are pruned by url, the key the program list stores
			// them under.
			if(!MusicHelper.isDownloaded(m))
				staleKeys.add(m.url);
			else
				musicList.add(m);
		}
		for (String staleKey : staleKeys) {
			downloadMap.remove(staleKey);
		}
		// Saves on every rebuild, whether or not anything was pruned.
		saveToStorage();
		// Sorting is only needed when there are rows; an empty list instead switches the fragment
		// to its empty view.
		if(musicList.size() > 0){
			MusicHelper.sortList(musicList, 2);
		}else{
			fragment.showEmpty();
		}
	}
	
	// 保存下载列表
	private void saveToStorage(){
		ObjectCache.writeObjectToCache((BaseActivity)context, "FM_DOWNLOAD_MUSIC", (LinkedHashMap<String, FinanceMusic>)downloadMap);
	}
	
	@Override
	public int getCount() {
		// Row count follows musicList, not downloadMap, so pruned or skipped entries never appear.
		return musicList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return musicList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The position doubles as the id, so ids shift after a delete.
		return arg0;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		ViewHolder holder = null;
		 if (view == null) {
			 holder = new ViewHolder();
			 view = LayoutInflater.from(context).inflate(R.layout.fp_item, null);
	         holder.titleView = (MusicTitleView)view.findViewById(R.id.title_tv);
	         holder.audioColumn = (AudioColumnView)view.findViewById(R.id.acv);
	         holder.dateView = (TextView)view.findViewById(R.id.date_tv);
	         holder.listenView = (TextView)view.findViewById(R.id.listen_tv);
	         holder.timeView = (TextView)view.findViewById(R.id.time_tv);
	         holder.newIcon = (ImageView)view.findViewById(R.id.new_iv);
	         holder.downloadStateIcon = (ImageView)view.findViewById(R.id.download_state_iv);
	         view.setTag(holder);
		 }else{
			 holder = (ViewHolder) view.getTag();
		 }
         final FinanceMusic item = musicList.get(position);
         holder.titleView.setText(item.title);
         holder.dateView.setText(item.date);
         holder.listenView.setText(item.listenCount+"人");
         holder.timeView.setText(item.durationText);
         // The badge shows for two hours: 1000*60*120 = 7,200,000 ms. A track published 90 minutes
         // ago gives 5,400,000, which is within the limit, so it is shown. A publishTime in the
         // future gives a negative difference and also shows it.
         if(((System.currentTimeMillis() - item.publishTime) <= (1000 * 60 * 120))){
         	holder.newIcon.setVisibility(View.VISIBLE);
         }else{
         	holder.newIcon.setVisibility(View.GONE);
         }
         // Both branches set colour, animation and visibility, because a recycled row keeps
         // whatever the previous track set.
         if(MusicHelper.isPlayingTrack(item)){
         	holder.titleView.setTextColor(context.getResources().getColor(R.color.nodebar_textcolor_blue));
         	positionColumn(holder.titleView, holder.audioColumn);
         	holder.audioColumn.start();
         	holder.audioColumn.setVisibility(View.VISIBLE);
         }else{
         	holder.titleView.setTextColor(context.getResources().getColor(R.color.indexColor));
         	holder.audioColumn.stop();
         	holder.audioColumn.setVisibility(View.GONE);
         }
		 holder.downloadStateIcon.setImageResource(R.drawable.program_delete);
		 // Listeners are rebound on each call so the captured item matches this position and not
		 // the recycled row's old one.
		 holder.downloadStateIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				confirmDelete(item);
			}
		});

         view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// A tap on the playing track pauses it. Otherwise a request is sent only when the
				// item differs from the player's current track, and then the whole list becomes
				// the playlist, starting at this item.
				if(MusicHelper.isPlayingTrack(item)){
					FmPlayerManager.getInstance().pause();
				}else{
					FinanceMusic current = FmPlayerManager.getInstance().getCurrentTrack();
					if(!item.equals(current)){
						MusicHelper.createRequest(0, MusicHelper.buildSearchParams(item.columnId, item.title), (BaseActivity)context);
					}
					FmPlayerManager.getInstance().setPlaylist(musicList);
					FmPlayerManager.getInstance().playTrack(item);
				}
			}
		});
		 
         return view;
	}
	
	/**
	 * Caches the row's child views in the view's tag so recycled rows skip findViewById.
	 */
	class ViewHolder{
		MusicTitleView titleView;
		ImageView newIcon;
		TextView dateView,listenView,timeView;
		ImageView downloadStateIcon;
		AudioColumnView audioColumn;
	}
	
	/**
     * 调整条动画 位置
     * 
     * @param titleView
     * @param audioColumn
     */
    private void positionColumn(final MusicTitleView titleView, final AudioColumnView audioColumn) {
        // Posted so it runs after layout, when the title's position and the column's height are
        // measured. The column then sits 10 px right of the title's last text position and 4 px
        // above the title's bottom.
        titleView.post(new Runnable() {

            @Override
            public void run() {
                audioColumn.setX(titleView.getX() + titleView.getLastX() + 10);
                audioColumn.setY(titleView.getBottom() - audioColumn.getHeight() - 4);
            }
        });
    }
	
	private void confirmDelete(final FinanceMusic item){
		CommonDialog dialog = new CommonDialog();
		dialog.setMessage(context.getResources().getString(R.string.warn));
		dialog.setContentText("是否删除"+item.title+"？");
		dialog.setConfirmButton(context.getResources().getString(R.string.confirm), new CommonDialog.DialogListener() {
			@Override
			public void onListener() {
				deleteItem(item);
			}
		});
		// Cancel has no listener, so only the confirm button leads to deleteItem.
		dialog.setCancelButton(context.getResources().getString(R.string.cancel), null);
		dialog.showDialog((BaseActivity) context);
	}
	// 删除下载的音乐
	private void deleteItem(FinanceMusic item) {
		// If the file cannot be deleted, the map, list and storage are left unchanged and no toast
		// appears.
		if(!MusicHelper.deleteLocalFile(item))	return;
		downloadMap.remove(item.url);
		// Removal here depends on FinanceMusic.equals, while the map is keyed by url.
		musicList.remove(item);
		saveToStorage();
		// The handler is built with the no-argument constructor, so it runs on the looper of the
		// thread that created the adapter.
		handler.sendEmptyMessage(0);
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Toast.makeText(context, "已删除", Toast.LENGTH_SHORT).show();
				// The empty case reaches the fragment through FinanceMain.getCurrentFragment.
				// Context must therefore be a FinanceMain whose current fragment is a
				// FinanceDownloadFragment, or the casts fail.
				if(musicList.size()>0){
					notifyDataSetChanged();
				}else{
					((FinanceDownloadFragment)((FinanceMain)context).getCurrentFragment()).showEmpty();
				}
				break;
			}
		}
	};

}
