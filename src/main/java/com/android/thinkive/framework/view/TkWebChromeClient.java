/*
 * Bridges an X5 WebView's JavaScript prompts and file-upload requests to native code. Prompts with
 * the message "callMessage" are parsed as JSON and sent to a plugin helper, which returns a
 * synchronous string and pushes later async results back into the page by flow number. Prompts
 * with "callback" complete a native callback that was registered under a flow number. File inputs
 * go through openFileInput, which stores the page's pending upload callback, requests storage and
 * camera permission, and opens an image chooser that can include a camera entry. The host Activity
 * or Fragment must forward onActivityResult here so the chosen or captured image URI reaches that
 * callback and the callback is cleared.
 */
package com.android.thinkive.framework.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.grand.IPermissionCallback;
import com.android.thinkive.framework.grand.TKPermission;
import com.android.thinkive.framework.js.ICallBack;
import com.android.thinkive.framework.message.MessageManager;
import com.android.thinkive.framework.util.Log;
import com.android.thinkive.framework.util.logger.LogBuilder;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.jalvirex.framework.support.message.OnPlugCallBack;
import com.jalvirex.framework.support.message.TkPluginMsgHelper;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TkWebChromeClient extends WebChromeClient {

    /**
     * Page whose prompts are handled here; async plugin results are loaded into it, and it owns
     * the H5 callback manager used for "callback" prompts.
     */
    private MyWebView mWebView;

    /**
     * Used to resolve the camera intent. Without a fragment, it is also the Activity that asks for
     * permissions and launches the chooser, but only when it is an Activity.
     */
    private Context mContext;

    /**
     * When non-null, onActivityResult hands the whole result to it and delivers nothing here.
     */
    private WrapperTkWebChromeClient mMasterTKWebChromeClient;

    /**
     * Preferred over mContext when getting the Activity and starting the chooser; it stays null
     * with the two-argument constructor.
     */
    private Fragment mFragment;

    /**
     * Pending single-URI upload callback from the openFileChooser path; reset to null once it has
     * been answered.
     */
    private ValueCallback<Uri> mFileUploadCallbackFirst;
    
    /**
     * Pending multi-URI upload callback from onShowFileChooser; reset to null once it has been
     * answered.
     */
    private ValueCallback<Uri[]> mFileUploadCallbackSecond;

    /**
     * "file:"-prefixed path of the last temp photo file, delivered when the chooser returns OK
     * without a data URI.
     */
    private String mCameraPhotoPath;

    /**
     * 文件选择requestCode
     */
    private static final int INPUT_FILE_REQUEST_CODE = 0x1001;

    public TkWebChromeClient(Fragment fragment, Context mContext, MyWebView mWebView) {
        this.mWebView = mWebView;
        this.mFragment = fragment;
        this.mContext = mContext;
    }

    public TkWebChromeClient(Context mContext, MyWebView mWebView) {
        this.mWebView = mWebView;
        this.mContext = mContext;
    }

    /**
     * Replaces the context used for later camera resolution and Activity lookup; calls already in
     * progress are unaffected.
     */
    public void setContext(Context context) {
        this.mContext = context;
    }

    /**
     * The prompt is always confirmed on both branches, so the page's prompt() call returns with
     * either the handler's string or an error message.
     */
    @Override
    public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult result) {
        boolean isMessage;
        String messageReturn = handleMessage(message, defaultValue);
        if (messageReturn != null) {
            result.confirm(messageReturn);
            isMessage = true;
        } else {
            // The superclass's return value is kept, but the prompt is still confirmed with a code
            // -1 message built by MessageManager.
            isMessage = super.onJsPrompt(webView, url, message, defaultValue, result);

            String callMsg = MessageManager.getInstance().buildMessageReturn(-1, null, null);
            result.confirm(callMsg);
        }
        return isMessage;
    }

    /**
     * Returns null for any message other than the two handled ones, for an empty defaultValue, and
     * on any parse or dispatch exception. Synchronized, so prompts on the same client configure
     * the helper chain one at a time.
     */
    private synchronized String handleMessage(String message, String defaultValue) {
        String result_msg = null;

        if (message.equals("callMessage")) {
            String str_flowNo = "";
            String str_isJsCallBack = "";
            String str_funcNo = "";

            if (!TextUtils.isEmpty(defaultValue)) {
                try {
                    JSONObject jsonObject = new JSONObject(defaultValue);
                    String sourceModule = jsonObject.optString("sourceModule");
                    String targetModule = jsonObject.optString("targetModule");
                    str_funcNo = jsonObject.optString("funcNo");
                    str_isJsCallBack = jsonObject.optString("isJsCallBack");
                    str_flowNo = jsonObject.optString("flowNo");
                    // A missing or non-numeric flowNo leaves 0 for the helper, while the raw
                    // string is still used when replying to JS.
                    long flowNo = 0;
                    try {
                        flowNo = Long.parseLong(str_flowNo);
                    } catch (Throwable tr) {

                    }

                    // Effectively final copies, required because the anonymous async callback
                    // below reads them.
                    final String finalFlowNo = str_flowNo;
                    final String finalIsJsCallBack = str_isJsCallBack;
                    final String finalFuncNo = str_funcNo;

                    // Function number 50500 is dispatched with both modules cleared. A non-integer
                    // funcNo throws NumberFormatException here, which is caught below and leaves
                    // result_msg null.
                    if (Integer.parseInt(str_funcNo) == 50500) {
                        targetModule = null;
                        sourceModule = null;
                    }

                    // Configures the helper with this page's context before call() runs; call()'s
                    // return is the synchronous reply, and any later result arrives through
                    // onCallBack.
                    result_msg = TkPluginMsgHelper
                            .getInstance()
                            .initFlowNo(flowNo)
                            .initWebView(mWebView)
                            .initIsJsCallBack(str_isJsCallBack)
                            .initSourceModule(sourceModule)
                            .initTargetModule(targetModule)
                            .setAsyncCallBackStr(new OnPlugCallBack<String>() {
                                @Override
                                public void onCallBack(final String result) {

                                    // Pushes an async result only when the page sent a non-empty
                                    // flowNo and isJsCallBack equal to "1"; otherwise the result
                                    // is dropped.
                                    if (!TextUtils.isEmpty(finalFlowNo) && !TextUtils.isEmpty(finalIsJsCallBack) &&
                                            finalIsJsCallBack.equals("1")) {
                                        // Posted to the initializer's handler so that loadUrl runs
                                        // on that handler's thread rather than the caller's.
                                        JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // For example, flowNo "12" and result {"a":1} load
                                                // javascript:callMessageByFlowNo('12',{"a":1}). The
                                                // result is inserted unquoted, so it must already be
                                                // a JS literal.
                                                mWebView.loadUrl("javascript:callMessageByFlowNo('" + finalFlowNo + "'," + result + ")");
                                                if (Log.isDebug) {
                                                    outputCallbackLog(finalFuncNo, finalFlowNo, result);
                                                }
                                            }
                                        });
                                    }
                                }
                            })
                            .call(Integer.parseInt(str_funcNo), jsonObject);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (message.equals("callback")) {
            // This branch always returns null, so onJsPrompt also confirms it with the -1 message.
            Log.d("h5 callback = " + defaultValue);
            try {
                JSONObject jsonObject = new JSONObject(defaultValue);
                // getString throws JSONException when flowNo is absent; that is caught below, so
                // no callback is looked up or removed.
                String flowNo = jsonObject.getString("flowNo");
                ICallBack iCallBack = mWebView.getH5CallBackManager().getH5CallBackByFlowNo(flowNo);

                if (iCallBack != null) {
                    iCallBack.callBack(defaultValue);
                } else {
                    Log.d("there is't register flowNo = " + flowNo + " callback!!!");
                }

                // Removed whether or not one was found, so each flowNo is answered at most once.
                mWebView.getH5CallBackManager().removeCallback(flowNo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return result_msg;
    }

    /**
     * 打印回调记录
     */
    private void outputCallbackLog(String moduleName, String flowNo, Object result) {
        // Writes only when both Log.isDebug (checked by the caller) and Log.isTkMessageLog are
        // set.
        if (Log.isTkMessageLog) {
            // 日志展示
            LogBuilder builder = new LogBuilder();
            builder.appendln("Message | "
                    + "+ + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + +");
            builder.appendln("Message | "
                    + "-------AppMessage-H5-回调---------");
            builder.appendln("Message | "
                    + "-------插件号---------");
            builder.appendln("Message | " + moduleName);
            builder.appendln("Message | "
                    + "-------流水号-------");
            builder.appendln("Message | " + "flowNo:" + flowNo);
            builder.appendln("Message | "
                    + "-------给H5异步回调结果集-------");
            builder.appendln("Message | " + result);
            builder.appendln("Message | "
                    + "-------H5插件回调end--------");
            builder.appendln("Message | "
                    + "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - ");

            // Splits JSON onto prefixed lines. For example, "{a:1,b:2}" becomes "{\nMessage |
            // a:1,\nMessage | b:2\nMessage | }".
            String logContent = builder.toString().trim()
                    .replace(",", ",\n" + "Message | ")
                    .replace("{", "{\n" + "Message | ")
                    .replace("}", "\n" + "Message | " + "}");

            Log.d(logContent);
            // 日志展示完毕
        }
    }

    //--------------------------------------------------------------------------------------------------------------

    @Override
    @Deprecated
    public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        // Returning true tells the WebView that filePathCallback will be answered later, via
        // onActivityResult or a cancel.
        openFileInput(null, filePathCallback);
        return true;
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        // Older single-URI hooks funnel into the three-argument form.
        openFileChooser(uploadMsg, "");
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        openFileChooser(uploadMsg, acceptType, null);
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        openFileInput(uploadMsg, null);
    }

    /**
     * 拦截文件选择，默认不拦截
     *
     * @return true 拦截 false 不拦截
     */
    public boolean interceptOpenFileInput(ValueCallback<Uri> msg, ValueCallback<Uri[]> filePathCallback) {
        // A subclass returns true to take over the request; nothing is then stored or launched
        // here.
        return false;
    }

    public void openFileInput(ValueCallback<Uri> msg, ValueCallback<Uri[]> filePathCallback) {
        if(interceptOpenFileInput(msg,filePathCallback)){
            return;
        }
        // Any still-pending callback is answered with null before being replaced, so an earlier
        // input is not left waiting.
        if (mFileUploadCallbackFirst != null) {
            mFileUploadCallbackFirst.onReceiveValue(null);
        }
        mFileUploadCallbackFirst = msg;

        if (mFileUploadCallbackSecond != null) {
            mFileUploadCallbackSecond.onReceiveValue(null);
        }
        mFileUploadCallbackSecond = filePathCallback;

        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera is only offered when some app can handle image capture.
        if (captureIntent.resolveActivity(mContext.getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                Log.e("Unable to create Image File", ex);
            }

            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The "file:" prefix makes Uri.parse in onActivityResult yield a file URI.
                mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                captureIntent.putExtra("PhotoPath", mCameraPhotoPath);
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(photoFile));
            } else {
                // If the photo file could not be created, no camera entry is added.
                captureIntent = null;
            }
        }

        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("image/*");

        // These become the chooser's extra initial entries; the array is empty when there is no
        // camera intent.
        Intent[] intentArray;
        if (captureIntent != null) {
            intentArray = new Intent[]{captureIntent};
        } else {
            intentArray = new Intent[0];
        }


        // Same lookup order as startActivityForResult: the fragment's Activity first, then
        // mContext if it is an Activity.
        Activity activity = null;
        if (mFragment != null) {
            activity = mFragment.getActivity();
        } else {
            if (mContext instanceof Activity) {
                activity = (Activity) mContext;
            }
        }

        if (activity != null) {
            final Intent[] intentArrayCopy = intentArray;
            final Intent finalContentSelectionIntent = contentSelectionIntent;
            final Activity finalActivity = activity;
            // The chooser is launched only after WRITE_EXTERNAL_STORAGE and CAMERA are granted.
            TKPermission
                    .with(activity)
                    .callback(new IPermissionCallback() {
                        @Override
                        public void onGrant() {

                            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                            chooserIntent.putExtra(Intent.EXTRA_INTENT, finalContentSelectionIntent);
                            chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
                            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArrayCopy);

                            // The result goes to the fragment or Activity, which must call
                            // onActivityResult on this client.
                            startActivityForResult(chooserIntent, INPUT_FILE_REQUEST_CODE);
                        }

                        @Override
                        public void onDenied(List<String> deniedPermissions) {
                            // Answering with null lets the page's file input reset instead of
                            // staying busy.
                            cancelPendingFileCallbacks();
                            Toast.makeText(finalActivity,
                                    "无法获取权限，可重新启动应用允许权限！", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void needShowRationale(List<String> deniedPermissions) {
                            cancelPendingFileCallbacks();
                            Toast.makeText(finalActivity,
                                    "无法获取权限，可进入系统设置中开启权限许可！", Toast.LENGTH_SHORT).show();
                        }
                    })
                    .permissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
                    .request();
        } else {
            // With no Activity to launch from, the pending callbacks are cancelled at once.
            cancelPendingFileCallbacks();
        }

    }

    private void startActivityForResult(Intent chooserIntent, int requestCode) {
        if (mFragment != null) {
            mFragment.startActivityForResult(chooserIntent, requestCode);
        } else {
            if (mContext instanceof Activity) {
                Activity activity = (Activity) mContext;
                activity.startActivityForResult(chooserIntent, requestCode);
            }
        }
    }

    /**
     * Sends null to each pending callback and clears it; with nothing pending it does nothing.
     */
    private void cancelPendingFileCallbacks() {
        if (mFileUploadCallbackFirst != null) {
            mFileUploadCallbackFirst.onReceiveValue(null);
            mFileUploadCallbackFirst = null;
        }
        if (mFileUploadCallbackSecond != null) {
            mFileUploadCallbackSecond.onReceiveValue(null);
            mFileUploadCallbackSecond = null;
        }
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        File imageFile = File.createTempFile(imageFileName, ".jpg", storageDir);
        return imageFile;
    }

    /**
     * requestCode is not checked, so any result forwarded here is treated as the file chooser's.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (mMasterTKWebChromeClient != null) {
            mMasterTKWebChromeClient.onActivityResult(requestCode, resultCode, intent);
        } else if (resultCode == Activity.RESULT_OK) {
            // A picked item's data URI takes precedence over the camera path, and the single-URI
            // callback is served before the array one.
            if (intent != null && intent.getData() != null) {
                if (mFileUploadCallbackFirst != null) {
                    mFileUploadCallbackFirst.onReceiveValue(intent.getData());
                    mFileUploadCallbackFirst = null;
                } else if (mFileUploadCallbackSecond != null) {
                    Uri[] dataUris = new Uri[]{Uri.parse(intent.getDataString())};
                    mFileUploadCallbackSecond.onReceiveValue(dataUris);
                    mFileUploadCallbackSecond = null;
                }
            } else if (mCameraPhotoPath != null) {
                Uri[] results = new Uri[]{Uri.parse(mCameraPhotoPath)};
                if (mFileUploadCallbackFirst != null) {
                    mFileUploadCallbackFirst.onReceiveValue(Uri.parse(mCameraPhotoPath));
                    mFileUploadCallbackFirst = null;
                } else if (mFileUploadCallbackSecond != null) {
                    mFileUploadCallbackSecond.onReceiveValue(results);
                    mFileUploadCallbackSecond = null;
                }
            }
        } else {
            // Any non-OK result, such as the user backing out, answers the pending callbacks with
            // null.
            cancelPendingFileCallbacks();
        }
    }

    @Override
    public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
        // 全屏处理需在子类中实现
    }

    @Override
    public void onShowCustomView(View view, int i, IX5WebChromeClient.CustomViewCallback customViewCallback) {
        // 全屏处理需在子类中实现
    }

    /**
     * Once set, onActivityResult forwards every result to this client instead of handling it.
     */
    public void setMasterTKWebChromeClient(WrapperTkWebChromeClient masterTKWebChromeClient) {
        this.mMasterTKWebChromeClient = masterTKWebChromeClient;
    }

    public String onJsPromptSub(WebView webView, String url, String message, String defaultValue, JsPromptResult result) {
        return null;
    }
}
