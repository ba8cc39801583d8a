/*
 * Shows a list of audio columns fetched from the server, one row per column, and starts, pauses or
 * resumes playback when a row is tapped. onCreate builds the views and sends the column request.
 * handleResponse parses the JSON into per-column track lists, keeps the first track of each as the
 * visible row, and then merges cached download records so rows know whether a local file exists.
 * Play state comes from FmPlayerManager, MusicHelper and AudioServiceHelper. A MUSIC broadcast,
 * updateFmPlayer or onResume redraws the bottom player bar and the list. columnMusicMap is public
 * and static, so its contents outlive this activity and are visible to other classes.
 */
package com.pelnotra.ui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.RawResponse;
import com.android.dazhihui.net.StringRequest;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.MusicTitleView;
import com.android.dazhihui.ui.widget.RoundRectImageView;
import com.android.dazhihui.ui.widget.image.ImageLoader;
import com.android.dazhihui.util.CommonUtils;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.ObjectCache;
import com.android.dazhihui.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelnotra.model.FinanceMusic;
import com.pelnotra.model.MusicListResponse;
import com.pelnotra.util.MusicHelper;
import com.pelnotra.ui.music.AudioServiceHelper;
import com.pelnotra.ui.music.FmPlayerManager;
import com.pelnotra.ui.widget.AudioColumnView;
import com.pelnotra.ui.widget.FMPlayBottomLayout;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class FMMain extends DelegateBaseActivity implements DzhHeader.HeaderCallback, DzhHeader.OnHeaderItemListener {
    private DzhHeader header;
    private ListView listView;
    private ColumnAdapter adapter;

    /**
     * Rows shown by the adapter: the first track of each column after sorting, in the same index
     * order as columnTitles.
     */
    private List<FinanceMusic> musicList = new ArrayList<FinanceMusic>();

    /**
     * Download records keyed by play URL. They are loaded from ObjectCache in refreshDownloadState
     * and written back after stale entries are pruned, and LinkedHashMap keeps their insertion
     * order.
     */
    private Map<String, FinanceMusic> downloadedMusic = new LinkedHashMap<String, FinanceMusic>();

    private boolean[] itemChecked;
    private boolean[] columnChecked;

    /**
     * Column id to title, rebuilt from each response; handleResponse walks it by index, so its
     * index order decides row order.
     */
    private android.support.v4.util.ArrayMap<Integer, String> columnTitles = new android.support.v4.util.ArrayMap<Integer, String>();
    /**
     * Column title to that column's sorted tracks; the click handler passes the list for a row's
     * title to FmPlayerManager as the playlist. Being static, it holds whatever the last parsed
     * response put there.
     */
    public static android.support.v4.util.ArrayMap<String, List<FinanceMusic>> columnMusicMap = new android.support.v4.util.ArrayMap<String, List<FinanceMusic>>();
    private static android.support.v4.util.ArrayMap<String, List<FinanceMusic>> firstMusicMap = new android.support.v4.util.ArrayMap<String, List<FinanceMusic>>();


    private FMPlayBottomLayout playBottomLayout;

    /**
     * Cache key shared by refreshDownloadState and saveDownloadState.
     */
    final private static String DOWNLOAD_MUSIC = "FM_DOWNLOAD_MUSIC";


    /**
     * 音频广播接收者
     */
    private BroadcastReceiver musicReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Any MUSIC broadcast redraws the bottom bar and the list, so play and pause icons
            // follow the player.
            if (action.equals("com.android.dazhihui.MUSIC")) {
                Bundle bundle = intent.getExtras();
                int status = bundle.getInt("status");
                playBottomLayout.refresh();
                adapter.notifyDataSetChanged();
            }

        }
    };

    /**
     * 网络请求实体
     */
    private StringRequest request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fm_main_layout);
        initViews();
        initList();
        // Registered with a broadcast permission, so only senders holding that permission reach
        // musicReceiver; the matching unregister is in onDestroy.
        registerReceiver(musicReceiver, new IntentFilter("com.android.dazhihui.MUSIC"),
                MusicHelper.getPermissionPrefix(this) + getResources().getString(R.string.dzh_permission_fm_br), null);
    }

    private void initViews() {
        header = (DzhHeader) findViewById(R.id.fm_header);
        header.setup(this, this);

        listView = (ListView) findViewById(R.id.fmList);

        playBottomLayout = (FMPlayBottomLayout) findViewById(R.id.fm_play_layout);
    }

    private void initList() {
        View footerView = LayoutInflater.from(this).inflate(R.layout.fm_footer_view, null);
        listView.addFooterView(footerView);
        adapter = new ColumnAdapter();
        listView.setAdapter(adapter);
        // Sent after the adapter is set, so handleResponse always has an adapter to notify.
        requestColumns();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume, so download records written to the cache while another screen
        // was showing are picked up.
        refreshDownloadState();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (playBottomLayout != null) {
            playBottomLayout.refresh();
        }
    }


    private void requestColumns() {
        // Stored in request so handleResponse can tell this response apart. Calling again, as
        // header tag 3 does, replaces the field, and a response to the older request is then
        // ignored.
        request = MusicHelper.createRequest(1, null, this);
    }

    /**
     * 处理服务器返回的数据
     */
    @Override
    public void handleResponse(Request2 request2, Response2 response2) {
        // Only the response to the latest column request is parsed.
        if (response2 instanceof RawResponse && request2 == request) {
            RawResponse finalResponse = (RawResponse) response2;
            if (finalResponse != null) {
                // Everything is cleared before parsing, so a response with no items leaves the
                // list empty.
                columnTitles.clear();
                musicList.clear();
                columnMusicMap.clear();
                firstMusicMap.clear();
                adapter.notifyDataSetChanged();
                // Decoded with the platform default charset, which is UTF-8 on Android.
                String content = new String(finalResponse.getBytes());
                Functions.log("request900107", "content = " + content);
                Gson gson = new Gson();
                MusicListResponse columnsResponse = null;
                // Malformed JSON makes fromJson throw; nothing here catches it, and the lists stay
                // cleared.
                columnsResponse = gson.fromJson(content, new TypeToken<MusicListResponse>() {
                }.getType());
                if (columnsResponse != null && columnsResponse.getItems() != null) {
                    int length = columnsResponse.getItems().size();
                    // Walks the items from last to first, so when several items share an id, the
                    // title of the first of them wins. For items [7 'A', 7 'B'], 'B' is put first
                    // and then overwritten by 'A'.
                    for (int i = length; i > 0; i--) {
                        MusicListResponse.MusicColumnItem columnsItem = columnsResponse.getItems().get(i - 1);
                        columnTitles.put(columnsItem.getId(), columnsItem.getTitle());
                    }
                    columnChecked = new boolean[columnTitles.size()];
                    for (int i = 0, len = columnChecked.length; i < len; i++) {
                        columnChecked[i] = false;
                        Functions.log(columnTitles.keyAt(i) + "", columnTitles.valueAt(i));
                    }
                    // For each distinct column id, scans every item and collects those with that
                    // id. Every key in columnTitles came from an item, so each lastList gets at
                    // least one track and lastList.get(0) below cannot fail.
                    for (int i = 0, len = columnChecked.length; i < len; i++) {
                        List<FinanceMusic> lastList = new ArrayList<FinanceMusic>();
                        for (int j = 0; j < length; j++) {
                            MusicListResponse.MusicColumnItem columnsItem = columnsResponse.getItems().get(j);
                            FinanceMusic item = new FinanceMusic();
                            item.id = columnsItem.getId();
                            item.subtitle = columnsItem.getSubtitle();
                            item.title = Functions.nonNull(columnsItem.getTitle());
                            item.lecturer = Functions.nonNull(columnsItem.getLecturer());
                            item.imageUrl = Functions.nonNull(columnsItem.getImageUrl());
                            item.url = Functions.nonNull(columnsItem.getUrl());
                            item.durationSeconds = CommonUtils.parseIntOrZero(columnsItem.getDuration());
                            // Seconds become milliseconds for formatDuration; a duration of 0
                            // gives '00分00秒'.
                            item.durationText = formatDuration(item.durationSeconds * 1000);
                            item.upCount = columnsItem.getUpCount();
                            item.upCountText = MusicHelper.formatCount(item.upCount);
                            item.detail = Functions.nonNull(columnsItem.getDetail());
                            item.intro = Functions.nonNull(columnsItem.getIntro());
                            item.playUrl = Functions.nonNull(columnsItem.getPlayUrl());
                            item.upText = Functions.nonNull(columnsItem.getUpText());
                            item.localPath = MusicHelper.buildLocalPath(item);
                            // Reset here; refreshDownloadState sets the flag from the cache once
                            // every column is built.
                            item.downloaded = false;
                            if (columnsItem.getId() == columnTitles.keyAt(i)) {
                                lastList.add(item);
                                // Sorting after each insert keeps lastList in MusicHelper's mode-1
                                // order throughout, so get(0) is the first track in that order.
                                MusicHelper.sortList(lastList, 1);
                            }
                        }
                        // Keyed by title, so when two columns share a title, the later column's
                        // list replaces the earlier one.
                        columnMusicMap.put(columnTitles.valueAt(i), lastList);
                        // Row i of the list is column i's first track; firstMusicMap keeps that
                        // same track in a one-element list per title.
                        musicList.add(lastList.get(0));

                        List<FinanceMusic> firstList = new ArrayList<FinanceMusic>();
                        firstList.add(lastList.get(0));
                        firstMusicMap.put(columnTitles.valueAt(i), firstList);
                    }
                    // Download flags are applied only now, when musicList holds every row.
                    refreshDownloadState();
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Minutes are not wrapped into hours: 125 s gives '02分05秒' and 3700 s gives '61分40秒'.
     */
    private String formatDuration(long mills) {
        String hms = String.format("%02d分%02d秒", TimeUnit.MILLISECONDS.toMinutes(mills),
                TimeUnit.MILLISECONDS.toSeconds(mills) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(mills)));
        return hms;
    }

    /**
     * 列表Adapter
     */
    class ColumnAdapter extends BaseAdapter {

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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ColumnViewHolder holder;
            // A new row inflates the layout once and caches its child views in a ColumnViewHolder
            // tag; a recycled row reuses that holder.
            if (convertView == null) {
                holder = new ColumnViewHolder();
                convertView = LayoutInflater.from(FMMain.this).inflate(R.layout.fm_column_item, null);
                holder.nameTv = (TextView) convertView.findViewById(R.id.nameTv);
                holder.moreLayout = (LinearLayout) convertView.findViewById(R.id.more_ll);
                holder.headImage = (RoundRectImageView) convertView.findViewById(R.id.head_iv);
                holder.lecturerTv = (TextView) convertView.findViewById(R.id.lectureer_tv);
                holder.detailTv = (MusicTitleView) convertView.findViewById(R.id.detail_tv);
                holder.timeTv = (TextView) convertView.findViewById(R.id.time_tv);
                holder.upTv = (TextView) convertView.findViewById(R.id.up_tv);
                holder.playIcon = (ImageView) convertView.findViewById(R.id.play_iv);
                holder.playTv = (TextView) convertView.findViewById(R.id.play_tv);
                holder.columnView = (AudioColumnView) convertView.findViewById(R.id.acv);
                convertView.setTag(holder);
            } else {
                holder = (ColumnViewHolder) convertView.getTag();
            }
            final FinanceMusic music = musicList.get(position);

            holder.nameTv.setText(music.title);

            // Placeholder first, then remember the URL this row now shows, since a recycled view
            // may still have an older image load pending.
            holder.headImage.setImageResource(R.drawable.fm_default_png);
            holder.imageUrl = music.imageUrl;

            ImageLoader.getInstance(FMMain.this).load(music.imageUrl, new ImageLoader.ImageCallback() {
                @Override
                public void onLoaded(String url, byte[] bytes) {
                    Bitmap bitmap = decodeBitmap(bytes);
                    // The bitmap is applied only if the holder is still bound to the same URL, so
                    // a late load for a reused row cannot overwrite its new image.
                    if (bitmap != null && music.imageUrl.equals(holder.imageUrl)) {
                        holder.headImage.setImageBitmap(bitmap);
                    }
                }
            });


            holder.detailTv.setText(music.detail);

            holder.timeTv.setText(music.durationText);

            holder.upTv.setText(music.upCountText);

            // The animation is reset before a state is chosen, because a recycled row may have
            // been the playing one.
            holder.columnView.stop();
            holder.columnView.setVisibility(View.GONE);

            // Downloaded rows check isPlayingTrack and other rows check isStreamingTrack. In both
            // cases the playing row gets the pause icon, blue text and the running bar animation
            // beside its text.
            if (music.downloaded) {
                if (MusicHelper.isPlayingTrack(music)) {
                    holder.playIcon.setImageResource(R.drawable.list_pause);
                    holder.playTv.setText("暂停");
                    holder.detailTv.setTextColor(getResources().getColor(R.color.nodebar_textcolor_blue));

                    positionColumnView(holder.detailTv, holder.columnView);
                    holder.columnView.start();
                    holder.columnView.setVisibility(View.VISIBLE);
                } else {
                    holder.playIcon.setImageResource(R.drawable.list_start);
                    holder.playTv.setText("播放");
                    holder.detailTv.setTextColor(getResources().getColor(R.color.indexColor));
                    holder.columnView.stop();
                    holder.columnView.setVisibility(View.GONE);
                }
            } else {
                if (MusicHelper.isStreamingTrack(music)) {
                    holder.playIcon.setImageResource(R.drawable.list_pause);
                    holder.playTv.setText("暂停");
                    holder.detailTv.setTextColor(getResources().getColor(R.color.nodebar_textcolor_blue));

                    positionColumnView(holder.detailTv, holder.columnView);
                    holder.columnView.start();
                    holder.columnView.setVisibility(View.VISIBLE);
                } else {
                    holder.playIcon.setImageResource(R.drawable.list_start);
                    holder.playTv.setText("播放");
                    holder.detailTv.setTextColor(getResources().getColor(R.color.indexColor));
                    holder.columnView.stop();
                    holder.columnView.setVisibility(View.GONE);
                }
            }


            // A new listener per bind carries this row's title, url and intro to the detail
            // screen.
            FinanceClickListener myClickListener = new FinanceClickListener(music.title, music.url, music.intro);
            holder.moreLayout.setOnClickListener(myClickListener);


            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //没有播放地址，不响应点击
                    if (TextUtils.isEmpty(music.playUrl)) {
                        Toast.makeText(FMMain.this, "暂无播放数据", Toast.LENGTH_SHORT).show();
                        return;
                    }


                    // A downloaded track toggles if it is the one playing. Otherwise
                    // playFromNotice starts it, after a mode-0 request with the track's search
                    // params, sent only when the track differs from the player's current one.
                    if (music.downloaded) {
                        if (MusicHelper.isPlayingTrack(music)) {
                            FmPlayerManager.getInstance().togglePlayPause();
                        } else {
                            FinanceMusic checkMusic = FmPlayerManager.getInstance().getCurrentTrack();
                            if (!music.equals(checkMusic)) {
                                // The returned request is not stored in request, so handleResponse
                                // does not parse its response.
                                MusicHelper.createRequest(0, MusicHelper.buildSearchParams(music.id, music.subtitle), FMMain.this);
                            }
                            FmPlayerManager.getInstance().playFromNotice(music);

                        }

                        return;
                    }


                    // A streaming track is resumed through the audio service and announced with
                    // status 2, unless the service reports playback state 1, in which case the tap
                    // does nothing.
                    if (MusicHelper.isStreamingTrack(music)) {

                        try {
                            if (AudioServiceHelper.audioService.getPlaybackState() == 1) {
                                return;
                            }
                        } catch (Exception e) {
                            Functions.logException(e);
                        }
                        //广播播放状态
                        Intent intent = new Intent("com.android.dazhihui.MUSIC");
                        intent.putExtra("status", 2);
                        sendBroadcast(intent, MusicHelper.getPermissionPrefix(FMMain.this) + getResources().getString(
                                R.string.dzh_permission_fm_br));
                        //播放
                        AudioServiceHelper.resume();
                        return;
                    }

                    // The same state-1 check applies to a track that is neither downloaded nor
                    // streaming.
                    try {
                        if (AudioServiceHelper.audioService.getPlaybackState() == 1) {
                            return;
                        }
                    } catch (Exception e) {
                        Functions.logException(e);
                    }

                    //没有网络且音频未缓存
                    if (!MusicHelper.isNetworkAvailable(FMMain.this) && !music.downloaded) {
                        showNetworkDialog();
                        return;
                    }

                    //提示
                    if (!MusicHelper.isWifiConnected(FMMain.this)) {
                        Toast.makeText(FMMain.this, "当前使用流量播放", Toast.LENGTH_SHORT).show();
                    }


                    FinanceMusic checkMusic = FmPlayerManager.getInstance().getCurrentTrack();
                    if (!music.equals(checkMusic)) {
                        MusicHelper.createRequest(0, MusicHelper.buildSearchParams(music.id, music.subtitle), FMMain.this);
                    }

                    // The listener and playlist are set before playFromNotice; the playlist is the
                    // whole column list, looked up in columnMusicMap by this row's title.
                    FmPlayerManager.getInstance().addListener(music);
                    FmPlayerManager.getInstance().setPlaylist(columnMusicMap.get(music.title));
                    FmPlayerManager.getInstance().playFromNotice(music);

                    //广播播放状态
                    Intent intent = new Intent("com.android.dazhihui.MUSIC");
                    // Status 3 announces a new start; musicReceiver picks it up and redraws the
                    // list.
                    intent.putExtra("status", 3);
                    sendBroadcast(intent,
                            MusicHelper.getPermissionPrefix(FMMain.this) + getResources().getString(R.string.dzh_permission_fm_br));


                }
            });
            return convertView;
        }
    }

    ;

    private void positionColumnView(final MusicTitleView detailTv, final AudioColumnView columnView) {
        // Posted so it runs after the next layout pass, when detailTv's position and columnView's
        // height are known.
        detailTv.post(new Runnable() {
            @Override
            public void run() {
                // Places the animation 10 px right of the point getLastX reports within detailTv,
                // with its bottom 4 px above detailTv's bottom edge.
                columnView.setX(detailTv.getX() + detailTv.getLastX() + 10);
                columnView.setY(detailTv.getBottom() - columnView.getHeight() - 4);
            }
        });
    }

    ;

    /**
     * viewholder
     */
    class ColumnViewHolder {
        /**
         * 标题
         */
        TextView nameTv;
        /**
         * 查看简介
         */
        LinearLayout moreLayout;
        /**
         * 头像
         */
        RoundRectImageView headImage;
        /**
         * 讲师
         */
        TextView lecturerTv;
        /**
         * 内容
         */
        MusicTitleView detailTv;
        /**
         * 播放时长
         */
        TextView timeTv;
        /**
         * 已赞
         */
        TextView upTv;
        /**
         * 播放按钮
         */
        ImageView playIcon;
        /**
         * 播放文字
         */
        TextView playTv;

        AudioColumnView columnView;

        /**
         * URL the row is currently bound to; the image callback checks it to ignore loads from an
         * earlier binding.
         */
        String imageUrl;
    }

    /**
     * Opens FinanceMain with the row's title, url and intro; the extra key 'intruduce' is the same
     * spelling FinanceDetailFragment reads from its arguments.
     */
    class FinanceClickListener implements View.OnClickListener {

        private String title;
        private String url;
        private String intruduce;


        public FinanceClickListener(String title, String url, String intruduce) {
            this.title = title;
            this.url = url;
            this.intruduce = intruduce;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(FMMain.this, FinanceMain.class);
            Bundle bundle = new Bundle();
            bundle.putString("title", title);
            bundle.putString("url", url);
            bundle.putString("intruduce", intruduce);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }


    /**
     * 将字节数据解码为bitmap，数据为空时返回null
     */
    private Bitmap decodeBitmap(byte[] data) {
        // BitmapFactory returns null for bytes it cannot decode, so callers get null in that case
        // as well.
        Bitmap bitmap = null;
        if (data != null) {
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            bitmap = BitmapFactory.decodeStream(bais);
        }
        return bitmap;
    }

    /**
     * 提示用户设置网络
     */
    private void showNetworkDialog() {
        CommonDialog dzhNewDialog = new CommonDialog();
        dzhNewDialog.setMessage(getResources().getString(R.string.warn));
        dzhNewDialog.setContentText("网络不可用，请先设置网络！");
        dzhNewDialog.setConfirmButton(getResources().getString(R.string.confirm),
                new CommonDialog.DialogListener() {

                    @Override
                    public void onListener() {
                        Intent intent = null;
                        // API levels above 10 open the Wi-Fi settings action; older ones target
                        // the settings app's wireless activity by component name.
                        if (Build.VERSION.SDK_INT > 10) {
                            intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                        } else {
                            intent = new Intent();
                            ComponentName component = new ComponentName("com.android.settings",
                                    "com.android.settings.WirelessSettings");
                            intent.setComponent(component);
                            intent.setAction("android.intent.action.VIEW");
                        }
                        startActivity(intent);
                    }
                });
        dzhNewDialog.setCancelButton(getResources().getString(R.string.cancel), null);
        dzhNewDialog.showDialog(this);
    }

    private void refreshDownloadState() {
        // The cache must hold a LinkedHashMap or the cast throws; a null result leaves the current
        // records untouched.
        Map<String, FinanceMusic> downFinanceMusic = (LinkedHashMap<String, FinanceMusic>) ObjectCache.readObjectFromCache(this, DOWNLOAD_MUSIC);
        if (downFinanceMusic != null) {
            downloadedMusic.clear();
            downloadedMusic.putAll(downFinanceMusic);
        }

        // Every row starts as not downloaded, so a row with no matching record stays that way.
        itemChecked = new boolean[musicList.size()];
        for (int i = 0, len = itemChecked.length; i < len; i++) {
            itemChecked[i] = false;
            musicList.get(i).downloaded = false;
        }

        // 失效的下载记录在遍历结束后再移除
        List<String> staleKeys = new ArrayList<String>();
        // Each record's key is matched against the rows' play URLs, and only the first matching
        // row is updated.
        Iterator<Map.Entry<String, FinanceMusic>> it = downloadedMusic.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, FinanceMusic> entry = it.next();
            String checkUrl = entry.getKey();
            FinanceMusic downloadTrack = entry.getValue();
            if (checkUrl == null) {
                continue;
            }

            for (FinanceMusic channel : musicList) {
                if (checkUrl.equals(channel.playUrl)) {
                    // A record whose file MusicHelper no longer counts as downloaded is queued for
                    // removal, and its row is marked not downloaded. A valid record copies its
                    // local path and size onto the row.
                    if (!MusicHelper.isDownloaded(downloadTrack)) {
                        staleKeys.add(downloadTrack.playUrl);
                        channel.downloaded = false;
                    } else {
                        channel.downloaded = true;
                        channel.localPath = downloadTrack.localPath;
                        channel.localSize = downloadTrack.localSize;
                    }
                    break;
                }
            }
        }
        // Removing inside the loop would make the entry iterator throw
        // ConcurrentModificationException.
        for (String staleKey : staleKeys) {
            downloadedMusic.remove(staleKey);
        }
        // Persists the map on every call, even when nothing was pruned.
        saveDownloadState();
    }

    private void saveDownloadState() {
        ObjectCache.writeObjectToCache(this, DOWNLOAD_MUSIC, (LinkedHashMap<String, FinanceMusic>) downloadedMusic);
    }

    @Override
    public void updateFmPlayer() {
        // Same redraw as a MUSIC broadcast.
        playBottomLayout.refresh();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        // Pairs with the registerReceiver in onCreate.
        unregisterReceiver(musicReceiver);
        super.onDestroy();
    }

    @Override
    public void configureHeader(Context activity, DzhHeader.HeaderConfig con) {
        con.style = 8232;
        con.rightIcon = getResources().getDrawable(R.drawable.icon_refresh);
        con.title = "示例FM";
        // The header reports button clicks to onHeaderButtonClick through this listener.
        con.listener = this;
    }


    @Override
    public void setHeader(DzhHeader de) {
        header = de;

    }

    @Override
    public boolean onHeaderButtonClick(View view) {
        // The clicked view's tag must be an Integer. Tag 0 closes the screen, tag 3 requests the
        // columns again, and any other tag returns false.
        int id = (Integer) view.getTag();
        boolean handled = false;
        switch (id) {
            case 0:
                FMMain.this.finish();
                handled = true;
                break;
            case 3:
                requestColumns();
                handled = true;
                break;
        }
        return handled;
    }
}
