/*
 * Shows finance audio programs in a list and handles playback and offline download for each row.
 * Each row shows title, date, listen count, duration, a "new" badge and a download or delete
 * button. Download state lives in downloadedMap, keyed by track URL and saved through ObjectCache
 * under "FM_DOWNLOAD_MUSIC". Each refresh checks that map against MusicHelper.isDownloaded. Row
 * taps go to FmPlayerManager and AudioServiceHelper, while the button starts a background thread
 * that reports back through uiHandler. The constructor and setMusicList both call refresh, so the
 * position-indexed downloading array is sized before getView reads it, and context must be a
 * BaseActivity because it is cast to one for caching and dialogs.
 */
package com.pelnotra;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.MusicTitleView;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.ObjectCache;
import com.android.dazhihui.R;
import com.pelnotra.model.FinanceMusic;
import com.pelnotra.util.MusicHelper;
import com.pelnotra.ui.FinanceProgramFragment;
import com.pelnotra.ui.music.AudioServiceHelper;
import com.pelnotra.ui.music.FmPlayerManager;
import com.pelnotra.ui.widget.AudioColumnView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class FinanceProgramAdapter extends BaseAdapter {
	
	private Context context;
	
	private List<FinanceMusic> musicList;
	
	private FinanceProgramFragment fragment;
	
	/**
	 * Holds one flag per list position, set while that row's download runs; getView shows a
	 * spinner for it and the download button ignores taps while it is set.
	 */
	private boolean[] downloading;          //是否在下载
	
	/**
	 * Keeps the tracks whose file was saved, keyed by URL in insertion order; it mirrors the
	 * cached copy and is written back after every change.
	 */
	private Map<String, FinanceMusic> downloadedMap = new LinkedHashMap<String, FinanceMusic>();
		
	/**
	 * Built without an explicit Looper, so it runs on the thread that created the adapter. The
	 * download thread sends what 0 with the row's ImageView as obj after a file is saved; this
	 * stops the spinner, shows the delete icon and rebinds the rows.
	 */
	private Handler uiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what) {
			case 0:
				ImageView iv = (ImageView) msg.obj;
				iv.clearAnimation();
				iv.setImageResource(R.drawable.program_delete);
				Toast.makeText(context, "下载成功", Toast.LENGTH_SHORT).show();
				notifyDataSetChanged();
				break;
			}
		}
		
	};

	/**
	 * Replaces the list and refreshes, so the flags array and downloaded fields are checked before
	 * the next bind.
	 */
	public void setMusicList(List<FinanceMusic> musicList) {
		this.musicList = musicList;
		refresh();
	}
	
	public void refresh() {
		loadDownloadState();
	}
		
	/**
	 * If the cache read returns null the current map is kept. Each track is then checked against
	 * storage: a missing file clears downloaded and drops its URL from the map, and a present file
	 * counts as downloaded only if the map also holds its URL.
	 */
	private void loadDownloadState() {
		// 读取下载状态
		LinkedHashMap<String, FinanceMusic> map = (LinkedHashMap<String, FinanceMusic>) ObjectCache.readObjectFromCache((BaseActivity)context, "FM_DOWNLOAD_MUSIC");
		if( map != null ){
			downloadedMap.clear();
			downloadedMap.putAll(map);
		}
		// The per-row flags are created, and downloaded reset, only on the first load or when the
		// list outgrows the array; other refreshes keep the array as it is.
		if(downloading == null || downloading.length < musicList.size()) {
			// For example, 5 tracks on first load give 5 false flags; a later list of 3 keeps that
			// array, but a list of 8 replaces it with 8 false flags and clears downloaded on all 8
			// before the check below.
			downloading = new boolean[musicList.size()];
			for(int i=0; i<downloading.length; i++) {
				downloading[i] = false;
				musicList.get(i).downloaded = false;
			}
		}
		for(FinanceMusic m : musicList) {
			if(!MusicHelper.isDownloaded(m)) {
				m.downloaded = false;
				for (Entry<String, FinanceMusic> entry : downloadedMap.entrySet()) {
					String key = entry.getKey();
					if (key != null && key.equals(m.url)) {
						// The break right after remove leaves the loop before the iterator steps
						// again over the changed map.
						downloadedMap.remove(m.url);
						break;
					}
				}
			} else {
				for (Entry<String, FinanceMusic> entry : downloadedMap.entrySet()) {
					String key = entry.getKey();
					if (key != null && key.equals(m.url)) {
						m.downloaded = true;
						break;
					}
				}
			}
		}
		// Saves after checking, so entries dropped for missing files stay dropped in the cache.
		saveDownloadState();
	}
	
	private void saveDownloadState() {
		// The cast holds because the field is always created as a LinkedHashMap and only cleared
		// or filled after that.
		ObjectCache.writeObjectToCache(((BaseActivity) context), "FM_DOWNLOAD_MUSIC", (LinkedHashMap<String, FinanceMusic>) downloadedMap);
		
	}

	public FinanceProgramAdapter(Context appContext, FinanceProgramFragment fragment, List<FinanceMusic> musicList) {
		this.context = appContext;
		this.fragment = fragment;
		this.musicList = musicList;
		refresh();
	}

	@Override
	public int getCount() {
		return musicList.size();
		
	}

	@Override
	public Object getItem(int position) {
		return musicList.get(position);
		
	}

	@Override
	public long getItemId(int position) {
		return position;
		
	}
	
	class ViewHolder {
		
		public MusicTitleView titleView;
		public AudioColumnView columnView; //跳图
		public TextView dateView;
		public TextView listenView; //浏览人数
		public TextView timeView; //语音时长
		public ImageView newView; //新
		public ImageView downloadStateView;  //下载状态
	}

	/**
	 * Reuses the recycled row's ViewHolder, then resets every view that depends on the track, so
	 * nothing from the row's previous track stays visible.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if( convertView == null ){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.fp_item, null);
			holder.titleView = (MusicTitleView) convertView.findViewById(R.id.title_tv);
			holder.columnView = (AudioColumnView) convertView.findViewById(R.id.acv);
			holder.dateView = (TextView) convertView.findViewById(R.id.date_tv);
			holder.listenView = (TextView) convertView.findViewById(R.id.listen_tv);
			holder.timeView = (TextView) convertView.findViewById(R.id.time_tv);
			holder.newView = (ImageView) convertView.findViewById(R.id.new_iv);
			holder.downloadStateView = (ImageView) convertView.findViewById(R.id.download_state_iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final FinanceMusic music = musicList.get(position);
		holder.titleView.setText(music.title);
		holder.dateView.setText(music.date);
		holder.listenView.setText(music.listenCount+"人");
		holder.timeView.setText(music.durationText);
		// Stops and hides the level animation first; the branches below turn it back on only for
		// the track that is playing or streaming.
		holder.columnView.stop();
		holder.columnView.setVisibility(View.GONE);
		// 2*60*60*1000 is 7,200,000 ms, so the badge shows for two hours after publishTime,
		// measured on the same millisecond clock.
		if( System.currentTimeMillis() - music.publishTime <= 2*60*60*1000) {
			holder.newView.setVisibility(View.VISIBLE);
		} else {  
			holder.newView.setVisibility(View.GONE);
		}
		// A saved track is highlighted when it is the one playing locally, and the level view is
		// placed at once. Any other track is highlighted when it is streaming, and the view is
		// placed after 500 ms.
		if( music.downloaded ) {
			if(MusicHelper.isPlayingTrack(music)) {
				//设置光圈
				holder.titleView.setTextColor(context.getResources().getColor(R.color.nodebar_textcolor_blue));
				startColumnAnimation(holder.titleView, holder.columnView, 0);
				holder.columnView.start();
				holder.columnView.setVisibility(View.VISIBLE);
			} else {
				//清空光圈
				holder.titleView.setTextColor(context.getResources().getColor(R.color.indexColor));
				holder.columnView.stop();
				holder.columnView.setVisibility(View.GONE);
			}
		} else {    //不管有没有在下载
			if (MusicHelper.isStreamingTrack(music)) {
				holder.titleView.setTextColor(context.getResources().getColor(R.color.nodebar_textcolor_blue));
				startColumnAnimation(holder.titleView, holder.columnView, 500);
				holder.columnView.start();
				holder.columnView.setVisibility(View.VISIBLE);	
			} else {
				holder.titleView.setTextColor(context.getResources().getColor(R.color.indexColor));
				holder.columnView.stop();
				holder.columnView.setVisibility(View.GONE);
			}
		}
		// Position must be below downloading.length; while the flag is set the spinner replaces
		// the delete or download icon.
		if(!downloading[position]) {
			holder.downloadStateView.clearAnimation();
			if( music.downloaded )
				holder.downloadStateView.setImageResource(R.drawable.program_delete);
			else {
				holder.downloadStateView.setImageResource(R.drawable.downloadimg);
			}
		} else {
			startRotateAnimation(holder.downloadStateView);
		}
		// A new listener is made on each bind, so it captures this row's track and position, not
		// the values from the row's previous track.
		convertView.setOnClickListener(new View.OnClickListener() {
				
			@Override
			public void onClick(View v) {
				if( TextUtils.isEmpty(music.url) ) {
					Toast.makeText(context, "暂无播放数据", Toast.LENGTH_SHORT).show();
				} else if( music.downloaded ) {  //直接播放
					// For a saved track, a tap on the track that is playing toggles pause. Any
					// other track first gets a search request if it is not the current track, then
					// plays through playFromNotice.
					if( MusicHelper.isPlayingTrack(music) ) {
						FmPlayerManager.getInstance().togglePlayPause();
					} else {
						FinanceMusic m = FmPlayerManager.getInstance().getCurrentTrack();
						if (!music.equals(m)) {
							MusicHelper.createRequest(0, MusicHelper.buildSearchParams(music.columnId, music.title), (BaseActivity)context);
						}
						FmPlayerManager.getInstance().playFromNotice(music);
					}
				} else {
					Intent i = new Intent("com.android.dazhihui.MUSIC");
					// While streaming, a playback state of 1 makes the tap do nothing. Otherwise
					// status 2 is broadcast under the app's permission and the service resumes. If
					// reading the state throws, the error is logged and the resume still runs.
					if( MusicHelper.isStreamingTrack(music) ) {
						try {
							if (AudioServiceHelper.audioService.getPlaybackState() == 1) {
								return;
							}
						} catch (Exception e) {
							Functions.logException(e);
						}
						i.putExtra("status", 2);
						context.sendBroadcast(i, MusicHelper.getPermissionPrefix(context) + context.getResources().getString(R.string.dzh_permission_fm_br));
						AudioServiceHelper.resume();
					} else {
						// The whole list becomes the player's playlist before the state check, so
						// this happens even when the tap then returns early.
						FmPlayerManager.getInstance().setPlaylist(musicList);
						try {
							if (AudioServiceHelper.audioService.getPlaybackState() == 1) {
								return;
							}
						} catch (Exception e) {
							Functions.logException(e);
						}
						if ( MusicHelper.isNetworkAvailable(context) || music.downloaded ) {
							if (!MusicHelper.isWifiConnected(context)) {
								Toast.makeText(context, "当前使用流量播放", Toast.LENGTH_SHORT).show();
							}
							FinanceMusic m = FmPlayerManager.getInstance().getCurrentTrack();
							if (!music.equals(m)) {
								MusicHelper.createRequest(0, MusicHelper.buildSearchParams(music.columnId, music.title), (BaseActivity)context);
							}
							// Starts the track, then broadcasts status 3 and hands the same track
							// to playFromNotice.
							FmPlayerManager.getInstance().playTrack(music);
							i.putExtra("status", 3);
							context.sendBroadcast(i, MusicHelper.getPermissionPrefix(context) + context.getResources().getString(R.string.dzh_permission_fm_br));
							FmPlayerManager.getInstance().playFromNotice(music);
						} else {
							showNetworkSettingsDialog();
						}
					}
				}
			}
		});
		// Saved tracks ask to be deleted. Unsaved ones need a URL and a network, and a row whose
		// download is already running ignores the tap.
		holder.downloadStateView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 需要提示
				if(music.downloaded) {
					confirmDelete(music); 
				} else {
					if( TextUtils.isEmpty(music.url) ) {
						Toast.makeText(context, "资源不存在", Toast.LENGTH_SHORT).show();
					} else if(!MusicHelper.isNetworkAvailable(context) ){
						showNetworkSettingsDialog();
					} else if(!downloading[position]) {
						confirmDownload(holder.downloadStateView, position);
					} 
				}
			}
		});
		return convertView;
	}
	
	/**
	 * The delay lets layout finish so the views' positions and columnView's height are set. The
	 * level view then sits 10 px past the title's getLastX offset, with its bottom 4 px above the
	 * title's bottom.
	 */
	private void startColumnAnimation(final MusicTitleView titleView, final AudioColumnView columnView, long duration) {
		titleView.postDelayed(new Runnable() {
			
			@Override
			public void run() {     //动态设置
				columnView.setX(titleView.getX() + titleView.getLastX() + 10);
				columnView.setY(titleView.getBottom() - columnView.getHeight() - 4);
			}
		}, duration);
	}
	
	private void confirmDelete(final FinanceMusic music) {
		CommonDialog cd = new CommonDialog();
		cd.setMessage(context.getResources().getString(R.string.warn));
		cd.setContentText("是否删除" + music.title + "？");
		cd.setConfirmButton(context.getResources().getString(R.string.confirm), new CommonDialog.DialogListener() {
			
			@Override
			public void onListener() {
				deleteMusic(music);
			}
		});
		cd.setCancelButton(context.getResources().getString(R.string.cancel), null);
		cd.showDialog((BaseActivity)context);
	}
	
	/**
	 * The local file is deleted through the stored map entry. Only when deletion succeeds are the
	 * entry removed, the cache saved and the flag cleared. The rows are rebound either way.
	 */
	private void deleteMusic(FinanceMusic music) {
		for (Entry<String, FinanceMusic> entry : downloadedMap.entrySet()) {
			String key = entry.getKey();
			FinanceMusic m = entry.getValue();
			if (key != null && key.equals(music.url) && MusicHelper.deleteLocalFile(m)) {
				downloadedMap.remove(m.url);
				saveDownloadState();
				music.downloaded = false;
				Toast.makeText(context, "已删除", Toast.LENGTH_SHORT).show();
				break;
			}
		}
		notifyDataSetChanged();
	}

	private void showNetworkSettingsDialog() {
		CommonDialog cd = new CommonDialog();
		cd.setMessage(context.getResources().getString(R.string.warn));
		cd.setContentText("网络不可用，请先设置网络！");
		cd.setConfirmButton(context.getResources().getString(R.string.confirm),
				new CommonDialog.DialogListener() {

					@Override
					public void onListener() {

						Intent intent;
						// Above API 10 this opens the Wi-Fi settings screen; older systems get an
						// explicit component for the wireless settings activity.
						if (android.os.Build.VERSION.SDK_INT > 10) {
							intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
						} else {
							intent = new Intent();
							intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.WirelessSettings"));
							intent.setAction("android.intent.action.VIEW");
						}
						((BaseActivity) context).startActivity(intent);
					}
				});
		cd.setCancelButton(context.getResources().getString(R.string.cancel), null);
		cd.showDialog((BaseActivity) context);
	}
	
	/**
	 * Shows the buffering image turning one full circle per 1000 ms at a steady speed, around its
	 * own center, for as long as the row is downloading.
	 */
	private void startRotateAnimation(ImageView iv) {
		iv.setImageResource(R.drawable.buff_img);
		RotateAnimation ra = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		LinearInterpolator lir = new LinearInterpolator();
		ra.setInterpolator(lir);
		ra.setDuration(1000);
		ra.setRepeatCount(Animation.INFINITE);
		ra.setFillAfter(true);
		ra.setStartOffset(10);
		iv.setAnimation(ra);
		iv.startAnimation(ra);
	}
	
	private void confirmDownload(final ImageView iv, final int position) {
		// Off Wi-Fi, the user confirms first and cancelling leaves the flag false. On Wi-Fi the
		// download starts at once. The flag is set before the thread starts, so further taps on
		// this row are ignored.
		if(!MusicHelper.isWifiConnected(context)) {
			CommonDialog cd = new CommonDialog();
			cd.setMessage(context.getResources().getString(R.string.warn));
			cd.setContentText("您正在使用移动移动网络，确定要下载吗？");
			cd.setConfirmButton(context.getResources().getString(R.string.confirm), new CommonDialog.DialogListener() {
				
				@Override
				public void onListener() {
					downloading[position] = true;
					startRotateAnimation(iv);
					downloadMusic(iv, position);
				}
			});
			cd.setCancelButton(context.getResources().getString(R.string.cancel), new CommonDialog.DialogListener() {
				
				@Override
				public void onListener() {
					downloading[position] = false;
				}
			});
			cd.showDialog((BaseActivity)context);
		} else {
			downloading[position] = true;
			startRotateAnimation(iv);
			downloadMusic(iv, position);
		}
	}
	
	/**
	 * The search request runs on the calling thread. The worker thread then deletes any old file
	 * at localPath and copies the response stream into it in 1024-byte chunks. mkdir creates only
	 * the last level of the download folder.
	 */
	private void downloadMusic(final ImageView iv, final int position) {
		final FinanceMusic music = musicList.get(position);
		fragment.requestSearch(MusicHelper.buildSearchParams(music.columnId, music.title));
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					URL url = new URL(music.url);
					URLConnection conn = url.openConnection();
					InputStream is = conn.getInputStream();
					
					Functions.log("finance music", "contentLength = " + conn.getContentLength());
					File dir = new File(MusicHelper.downloadDir);
					if( !dir.exists() )
						dir.mkdir();
					File file = new File(music.localPath);
					if(file.exists())
						file.delete();
					
					byte[] buffer = new byte[1024];
					int len = 0;
					OutputStream os = null;
					try {
						os = new FileOutputStream(music.localPath);
						while( (len = is.read(buffer)) != -1) {
							os.write(buffer, 0, len);
						}
						Functions.log("finance music", music.url + " download-finish"); 
					} finally {
						try {
							if (os != null)
								os.close();
						} finally {
							is.close();
						}
					}
					// This state is updated only after both streams are closed. On an exception the
					// flag is cleared and the row refreshed, and no success message is sent.
					downloading[position] = false;
					music.downloaded = true;
					music.downloadTime = SystemClock.uptimeMillis();
					// Posted so the map change and cache write run on the handler's thread, not on
					// the download thread.
					uiHandler.post(new Runnable() {
						
						@Override
						public void run() {
							downloadedMap.put(music.url, music);
							saveDownloadState();
						}
					});
					
					// Queued after the posted runnable, so the map is saved before case 0 rebinds
					// the rows and shows the toast.
					Message msg = new Message();
					msg.obj = iv;
					msg.what = 0;
					uiHandler.sendMessage(msg);
				} catch (Exception e) {
					// On failure downloaded stays false, so once the spinner is cleared the rebind
					// shows the download icon again and the user can retry.
					Functions.logException(e);
					downloading[position] = false;
					uiHandler.post(new Runnable() {
						
						@Override
						public void run() {
							iv.clearAnimation();
							notifyDataSetChanged();
						}
					});
				}
			}
		}).start();
	}

}
