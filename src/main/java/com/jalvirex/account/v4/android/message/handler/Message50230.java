/*
 * Shows the OnekeyShare dialog with a title, text, link and image, and reports each platform's
 * outcome back as message 50232 to the "common" module. handlerMessage checks that the platform
 * list and the content are not empty, stores the calling Activity and the source module, and opens
 * the dialog. showShareDialog uses a network image URL directly, or otherwise writes a named
 * drawable into a fixed local JPEG and shares that file. A per-platform callback rewrites the text
 * for Weibo, SMS and WeChat Moments.
 */
package com.jalvirex.account.v4.android.message.handler;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.URLUtil;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;
import com.android.thinkive.framework.util.Log;
import com.android.thinkive.framework.util.ResourceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享功能
 */
public class Message50230 implements IMessageHandler {
    /**
     * This static image path is shared by every instance and overwritten on each local-image
     * share.
     */
    private static String TEST_IMAGE;
    private Activity mActivity;
    private String mSourceModule;
    /**
     * The outcome is reported with flag "1" on completion, "0" on error and "2" on cancel, and
     * info is always "".
     */
    private PlatformActionListener shareCallback = new PlatformActionListener() {
        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            sendMessage50232(platform.getName(), "1", "");
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            sendMessage50232(platform.getName(), "0", "");
        }

        @Override
        public void onCancel(Platform platform, int i) {
            sendMessage50232(platform.getName(), "2", "");
        }
    };

    @Override
    public String handlerMessage(Context context, AppMessage appMessage) {
        // These fields are reassigned on every message, so a result that arrives late is reported
        // with the latest Activity and source module.
        mActivity = (Activity) context;
        JSONObject content = appMessage.getContent();

        mSourceModule = content.optString("moduleName");
        String shareTypeList = content.optString("shareTypeList");
        String title = content.optString("title");
        String shareContent = content.optString("content");
        String link = content.optString("link");
        String imgUrl = content.optString("imgUrl");

        // Only an empty shareTypeList or empty content is rejected, in that order; the list's
        // value is not otherwise used, and title, link and imgUrl may be empty.
        if (shareTypeList.isEmpty()) {
            //分享平台为空
            return MessageManager.getInstance(context).buildMessageReturn(-5023001, "分享平台不能为空", null);
        } else if (shareContent.isEmpty()) {
            //分享内容为空
            return MessageManager.getInstance(context).buildMessageReturn(-5023002, "分享内容不能为空", null);
        } else {
            // Code 1 means the dialog was shown; the actual share result comes later through
            // shareCallback.
            showShareDialog(((Activity) context), title, shareContent, link, imgUrl, shareCallback);
            return MessageManager.getInstance(context).buildMessageReturn(1, null, null);
        }
    }

    /*
     * 返回分享结果
     */
    private void sendMessage50232(String shareType, String flag, String info) {
        // A put failure is only printed, so the 50232 message is still sent with whatever keys
        // were set.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("shareType", shareType);
            jsonObject.put("flag", flag);
            jsonObject.put("info", info);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AppMessage appMessage50232 = new AppMessage(50232, jsonObject);
        appMessage50232.setTargetModule("common");
        appMessage50232.setSourceModule(mSourceModule);
        MessageManager.getInstance(mActivity).sendMessage(appMessage50232);
    }

    /**
     * 启动分享
     */
    public static void showShareDialog(Activity activity, String title, String content, String downurl, String imgUrl, PlatformActionListener listener) {
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();

        // An empty title or empty content both fall back to "分享".
        if (TextUtils.isEmpty(title)) {
            title = "分享";
        }
        if (TextUtils.isEmpty(content)) {
            content = "分享";
        }
        // An imgUrl that is not an http or https URL is treated as a drawable resource name.
        if (URLUtil.isNetworkUrl(imgUrl)) {
            oks.setImageUrl(imgUrl);
        } else {
            int resourceID = ResourceUtil.getResourceID(activity, "drawable", imgUrl);
            try {
                initImagePath(activity, resourceID);
            } catch (IOException e) {
                // On failure only a log line is written, and the path already set in initImagePath
                // is still passed to setImagePath.
                Log.i("获取本地分享图标失败");
                e.printStackTrace();
            }
            oks.setImagePath(TEST_IMAGE);
        }

        oks.setTitle(title);
        oks.setText(content);

        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {

                // Weibo gets the link appended to the text, because it has no separate link field
                // in this setup.
                if (SinaWeibo.NAME.equals(platform.getName())) {
                    //重写文本内容
                    paramsToShare.setText(paramsToShare.getText() + downurl);

                } else if (ShortMessage.NAME.equals(platform.getName())) {//自定义短信分享内容
                    // From API 28, the SMS text becomes "#title#text" plus the link, and title and
                    // images are cleared. For example, title "T", text "hi" and link "u" give
                    // "#T#hiu".
                    if (Build.VERSION.SDK_INT >= 28) {
                        paramsToShare.setText("#" + paramsToShare.getTitle() + "#" + paramsToShare.getText() + downurl);
                        paramsToShare.setTitle(null);//将标题置空
                        paramsToShare.setImagePath(null);//不需要分享图片，置空
                        paramsToShare.setImageUrl(null);//不需要分享图片，置空
                    } else {
                        paramsToShare.setText(paramsToShare.getText() + downurl);
                    }
                } else {
                    paramsToShare.setText(paramsToShare.getText());
                }
                // This sets the title on paramsToShare, so it affects only the parameters of
                // this share.
                if (WechatMoments.NAME.equals(platform.getName())) {
                    // 微信朋友圈只显示text
                    paramsToShare.setTitle(paramsToShare.getText());
                }
            }
        });

        // The same link is used as the title URL, the page URL and the site URL.
        oks.setTitleUrl(downurl);
        oks.setUrl(downurl);
        oks.setSiteUrl(downurl);

        // The listener receives the per-platform outcome that becomes message 50232.
        oks.setCallback(listener);
        //启动分享GUI
        oks.show(activity);
    }

    /**
     * 将本地图片资源写入分享图片文件
     */
    private static void initImagePath(Context context, int resourceId) throws IOException {
        // External storage is used when it is mounted and its directory exists; otherwise the
        // app's internal files directory is used, with the same file name in both.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && Environment.getExternalStorageDirectory().exists()) {
            TEST_IMAGE = Environment.getExternalStorageDirectory().getAbsolutePath() + "/picShare.jpg";
        } else {
            TEST_IMAGE = context.getFilesDir().getAbsolutePath() + "/picShare.jpg";
        }
        File file = new File(TEST_IMAGE);
        // The return value is ignored; an existing file is reused and then truncated by the stream
        // below.
        file.createNewFile();

        Bitmap pic = BitmapFactory.decodeResource(context.getResources(), resourceId);
        // A resource that does not decode raises IOException, so the file stays created but is not
        // rewritten.
        if (pic == null) {
            throw new IOException("Unable to decode image resource " + resourceId);
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // The image is written as a JPEG at quality 100.
            pic.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } finally {
            // The stream is closed in finally, so a failed compress or flush still releases it.
            if (null != fos) {
                fos.close();
            }
        }
    }
}
