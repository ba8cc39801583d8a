/*
 * Base activity for the screens in this package. onCreate runs a fixed sequence of subclass hooks.
 * onStart syncs cookies for a URL taken from the launching intent or from stored data. A
 * full-screen loading overlay is built on first use and then shown or hidden, with showProgress
 * and dismissProgress both moving onto the UI thread and sharing the overlay fields. A logout
 * dialog and postResultToH5 send a result to the module named in the intent parameters through the
 * framework's MessageManager.
 */
package com.jalvirex.fxc.open.base;

import com.android.dazhihui.R;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.compatible.TKActivity;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;
import com.android.thinkive.framework.storage.MemoryStorage;
import com.jalvirex.fxc.open.base.common.BaseConstant;
import com.jalvirex.fxc.open.base.tools.MyLogger;
import com.jalvirex.fxc.open.base.tools.SystemUtil;
import com.jalvirex.fxc.open.base.tools.WebViewCompat;
import com.jalvirex.fxc.open.base.widget.CommonAlertDialog;
import com.jalvirex.fxc.open.base.widget.Titanic;
import com.jalvirex.fxc.open.base.widget.TitanicTextView;
import com.jalvirex.fxc.open.base.widget.circularprogressbar.CircularProgressBar;
import com.jalvirex.fxc.open.base.widget.circularprogressbar.CircularProgressDrawable;
import android.support.v4.view.animation.FastOutSlowInInterpolator;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class OpenAcBaseActivity extends TKActivity {

    /**
     * Overlay root, inflated on the first showProgress call and null until then; dismissProgress
     * only hides it, so later calls reuse the same views.
     */
    protected FrameLayout mProgress;
    /**
     * Spinner stroke width in dp, converted by dpToPx in updateValues; for example, 4 dp at a
     * density of 2.0 becomes 8 px.
     */
    private int mStrokeWidth = 4;
    private float mSpeed = 1.0f;
    private CircularProgressBar circularProgressBar;
    protected TitanicTextView lockTips;
    /**
     * Caption text kept for the overlay. It is applied when the overlay is first inflated, so
     * setLockTips may be called before showProgress.
     */
    protected String tipsString;
    private Titanic titanic;
    /**
     * Parameters read from the launching intent in initData. When the intent carries none this is
     * null: getCookieUrl then falls back to stored data and postResultToH5 sends nothing.
     */
    protected IntentTransformer transformer;

    protected static final int MSG_SELECT_SUCCESS = 0;
    protected static final int MSG_SELECT_FAILED = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // On API 26 and later, a translucent or floating activity is the case the log line marks
        // as crashing on orientation changes, so the orientation is fixed before super.onCreate
        // runs.
        if (Build.VERSION.SDK_INT >= 26 && SystemUtil.isTranslucentOrFloating(this)) {
            SystemUtil.fixOrientation(this);
            MyLogger.d("api 26 全屏横竖屏切换 crash");
        }
        super.onCreate(savedInstanceState);
        // The layout is set before findViews so view lookups succeed, and initData runs before
        // initViews and setListeners so those hooks can use transformer. A subclass that overrides
        // initData must call super, or transformer stays null.
        setContentView(getLayoutId());
        findViews();
        initData();
        initViews();
        setListeners();
        initReceiver();
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Same case as in onCreate: orientation requests are dropped, leaving only a log line,
        // instead of reaching the framework.
        if (Build.VERSION.SDK_INT >= 26 && SystemUtil.isTranslucentOrFloating(this)) {
            MyLogger.d("api 26 全屏横竖屏切换 crash");
        } else {
            super.setRequestedOrientation(requestedOrientation);
        }
    }

    protected String getCookieUrl(){
        String url = "";
        // Uses the intent's URL when it is present and non-empty, otherwise the value stored under
        // serverUrl, which may be null; syncMyCookies skips syncing when it is null.
        if (transformer != null && !TextUtils.isEmpty(transformer.getUrl())){
            url = transformer.getUrl();
        } else {
            url = new MemoryStorage().loadData("serverUrl");
        }
        return url;
    }

    private void syncMyCookies(){
        String url= getCookieUrl();
        if (url != null)
            WebViewCompat.syncCookie(this, url);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, not only the first, so cookies are synced again each time the
        // activity comes back to the foreground.
        syncMyCookies();
    }

    @Override
    protected boolean enableStatusBarColor() {
        return false;
    }

    @Override
    protected void findViews() {

    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected void initData() {
        transformer = (IntentTransformer) getIntent().getSerializableExtra(BaseConstant.INTENT_TRANS_PARAMS);
    }

    @Override
    protected void initViews() {

    }

    protected void initReceiver() {

    }

    /**
     * 获取当前锁定状态
     * @return true:锁定，page不可交互
     */
    public boolean isLocked() {
        boolean result = false;
        try {
            // Locked means the overlay exists and is on screen; before the first showProgress call
            // this is always false.
            if (mProgress != null) {
                result = mProgress.isShown();
            }
        } catch (Exception ex) {
            Log.e("asos", "get lock status error: " + ex.getMessage());
        }

        return result;
    }

    /**
     * 设置加载提示语
     * @param lockTips
     */
    public void setLockTips(String lockTips) {
        if (this.lockTips != null) {
            this.lockTips.setText(lockTips);
        }
        // Stored even when the caption view does not exist yet, so the text is picked up when the
        // overlay is first inflated.
        this.tipsString = lockTips;
    }

    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }

    protected void updateValues() {
        // Builds a new indeterminate drawable from the color array and the speed and stroke
        // fields. It needs circularProgressBar to be set, so it is called only after the overlay
        // is inflated.
        int[] colors = getResources().getIntArray(R.array.gplus_colors);
        CircularProgressDrawable.Builder builder = new CircularProgressDrawable.Builder(this)
                .colors(colors)
                .sweepSpeed(mSpeed)
                .rotationSpeed(mSpeed)
                .strokeWidth(dpToPx(mStrokeWidth))
                .style(1);
        builder.sweepInterpolator(new FastOutSlowInInterpolator());
        CircularProgressDrawable indeterminateDrawable = builder
                .build();
        circularProgressBar.setIndeterminateDrawable(indeterminateDrawable);
    }

    /**
     * 显示App加载动画
     */
    public void showProgress() {
        // Skipped while the overlay is already visible, so repeated calls do not restart the
        // animations.
        if(!isLocked()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Reuse path: all overlay views already exist, so only the animations are
                    // restarted and the overlay is made visible again.
                    if(mProgress != null && circularProgressBar != null && lockTips != null) {
                        ((CircularProgressDrawable) circularProgressBar.getIndeterminateDrawable()).start();
                        titanic.start(lockTips);
                        mProgress.setVisibility(View.VISIBLE);
                    } else {
                        LayoutInflater inflater = (LayoutInflater) OpenAcBaseActivity.this.getSystemService(LAYOUT_INFLATER_SERVICE);
                        // First-time path: inflate the overlay, build its drawable, apply any
                        // stored caption, add the overlay over the content at MATCH_PARENT size,
                        // then start both animations.
                        mProgress = (FrameLayout) inflater.inflate(R.layout.fxc_kh_frame_lock, null);
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT);
                        circularProgressBar = (CircularProgressBar)mProgress.findViewById(R.id.progressbar_circular);
                        updateValues();
                        lockTips = (TitanicTextView) mProgress.findViewById(R.id.fxc_kh_lock_tips);
                        if(!TextUtils.isEmpty(tipsString)) {
                            lockTips.setText(tipsString);
                        }
                        OpenAcBaseActivity.this.addContentView(mProgress, params);

                        ((CircularProgressDrawable) circularProgressBar.getIndeterminateDrawable()).start();
                        titanic = new Titanic();
                        titanic.start(lockTips);
                        mProgress.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * 隐藏App加载动画
     */
    public void dismissProgress() {
        // Nothing to hide before the first showProgress call. Inside the task the spinner gets
        // progressiveStop, and the overlay is set to GONE rather than removed.
        if (mProgress != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (titanic != null) {
                        titanic.cancel();
                    }

                    if (circularProgressBar != null) {
                        ((CircularProgressDrawable) circularProgressBar.getIndeterminateDrawable()).progressiveStop();
                    }
                    mProgress.setVisibility(View.GONE);
                }
            });
        }
    }

    protected abstract int getLayoutId() ;

    public void showLogoutNoticeDialog(final int errorNo, final String rejectReason) {

        // The listener is registered before showDialog. It returns true for every button, and only
        // a which value of 24 posts the result and then finishes the activity.
        CommonAlertDialog.setOnClickListener(new CommonAlertDialog.OnUserClickListener() {
            @Override
            public boolean onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 24:
                        postResultToH5(errorNo, rejectReason);
                        finish();
                        break;
                }
                return true;
            }
        });
        CommonAlertDialog.showDialog(this, "因为客户端长时间没有操作，您需要重新登陆!", "确定", null);
    }

    protected void postResultToH5(final int errorNo, final String rejectReason) {

        // Runs later on the framework handler, so transformer is read when the task runs, not when
        // postResultToH5 is called.
        JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (transformer == null) {
                    return;
                }
                JSONObject jsonObject = new JSONObject();
                AppMessage appMessage = new AppMessage(transformer.getModuleName(),
                        60051, jsonObject);
                try {
                    // The errorNo key is added only for -999, while videoFlag always carries
                    // errorNo. For -999 and reason "r" the payload holds errorNo -999, videoFlag
                    // -999 and rejectReason "r"; for 2 it holds only videoFlag 2 and rejectReason
                    // "r".
                    if (-999 == errorNo) {
                        jsonObject.put("errorNo", -999);
                    }
                    jsonObject.put("videoFlag", errorNo);
                    jsonObject.put("rejectReason", rejectReason);
                    MessageManager.getInstance(OpenAcBaseActivity.this).sendMessage(appMessage);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    protected void onDestroy() {
        // Called before super.onDestroy. Called from the main thread, runOnUiThread runs the task
        // at once, so the animations stop before teardown continues.
        dismissProgress();
        super.onDestroy();
    }
}
