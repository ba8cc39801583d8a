/*
 * Decides, for each resource URL a WebView requests, whether a newer copy exists on the module's
 * server, by comparing per-file MD5 values from a local H5MD5.json against the server's copy. A
 * singleton reads its settings once. When online update is enabled, a background HandlerThread
 * loads each configured module's local map from app storage or assets, and OkHttp fetches the
 * remote map into a synchronized map. filter() returns the server URL for new or changed files and
 * posts a download to the same thread. The download is MD5-checked and written under the files
 * directory, then the local map is updated and saved encrypted so the next lookup matches.
 */
package com.android.thinkive.framework.hybrid;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.android.jalvirex.framework.hybrid.Md5Filter;
import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.config.ConfigManager;
import com.android.thinkive.framework.config.ModuleConfigBean;
import com.android.thinkive.framework.util.AESUtil;
import com.android.thinkive.framework.util.Constant;
import com.android.thinkive.framework.util.ConvertUtils;
import com.android.thinkive.framework.util.FileUtil;
import com.android.thinkive.framework.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class WebViewUrlFilter extends Md5Filter {

    private static final String H5MD5_JSON = "H5MD5.json";
    private static final int MESSAGE_PARSE_MD5 = 1;
    private static final int MESSAGE_DOWNLOAD_REMOTE_FILE = 3;
    /**
     * Lazily created single instance; the first getInstance() call builds it, which also starts
     * the background loading when online update is enabled.
     */
    private static WebViewUrlFilter mFilter;

    /**
     * Root for downloaded files and the saved local map: the app files directory plus "www". Every
     * local path is this value followed by platRoot and the module name.
     */
    private String fileDir;

    private List<ModuleConfigBean> modules;
    /**
     * Module name to (md5key to MD5) for files on the device; filled on the handler thread and
     * updated after each verified download, so a file fetched once then compares equal.
     */
    private Map<String,Map<String,String>> mLocalH5UrlMd5Map;
    /**
     * Module name to (md5key to MD5) as published by each server; written from OkHttp callback
     * threads and read by filter(), hence the synchronized wrapper. A module has no entry until
     * its fetch succeeds.
     */
    private Map<String,Map<String,String>> mRemoteH5UrlMd5Map;

    private OkHttpClient mClient;
    /**
     * Runs on the "WebViewUrlFilter" HandlerThread and is created only when online update is
     * enabled, so sendDownloadMessage() relies on filter() having checked the same flag first.
     */
    private Handler mAsyncHandler;
    private WebViewFilterSettings mFilterSettings;


    public static WebViewUrlFilter getInstance(){
        if(mFilter==null){
            mFilter = new WebViewUrlFilter();
        }
        return mFilter;
    }


    /**
     * Settings must be read first, because the flag they set decides whether the handler thread is
     * started and the initial map loading is queued.
     */
    private WebViewUrlFilter(){
        initMyFilterVariable();
        if(mFilterSettings.isUseOnLineUpdate){
            initAsyncHandler();
            mAsyncHandler.sendEmptyMessage(MESSAGE_PARSE_MD5);
        }
    }


    /**
     * Returns the server URL only for a file that the remote map lists with an MD5 that is absent
     * from, or different from, the local map, and queues its download; every other path returns
     * null, including a remote map not yet loaded or a file type that is not filtered.
     */
    @Override
    public String filter(String url) {
        if(mFilterSettings.isUseOnLineUpdate){
            UrlImpress urlImpress = getUrlImpress(url);
            if(urlImpress!=null){
                ModuleConfigBean moduleConfig = getMyModule(urlImpress.moduleName);
                // An empty or missing remote map means the fetch has not finished or has failed,
                // so no comparison is made until it is in place.
                if(moduleConfig != null && mRemoteH5UrlMd5Map.get(urlImpress.moduleName)!=null && mRemoteH5UrlMd5Map.get(urlImpress.moduleName).size()>0){
                    String remoteMd5 = mRemoteH5UrlMd5Map.get(urlImpress.moduleName).get(urlImpress.md5key);
                    urlImpress.remoteMd5 = remoteMd5;
                    String filterUrl =moduleConfig.getServer()+urlImpress.md5key;
                    urlImpress.filterUrl = filterUrl;
                    // Stays "" when the module has no local map, which makes any remote entry
                    // count as a new file; a missing key yields null, which TextUtils.isEmpty
                    // treats the same way.
                    String localMd5 = "";
                    if(mLocalH5UrlMd5Map.get(urlImpress.moduleName)!=null && mLocalH5UrlMd5Map.get(urlImpress.moduleName).size()>0){
                        localMd5 = mLocalH5UrlMd5Map.get(urlImpress.moduleName).get(urlImpress.md5key);
                        urlImpress.localMd5 = localMd5;
                        Log.d("localMd5 = "+localMd5+" remoteMd5 = "+remoteMd5);
                    }
                    // Three outcomes: local empty and remote set (new file), both set but
                    // different (updated file), or anything else, including equal values or a
                    // missing remote entry, which returns null.
                    if(TextUtils.isEmpty(localMd5)&&!TextUtils.isEmpty(remoteMd5)){
                        Log.d(url+"--过滤完成，过滤结果：服务端有新增文件，载入远端地址: "+filterUrl+" 并将执行后续下载动作!!!");
                        sendDownloadMessage(urlImpress);
                    }else if(!TextUtils.isEmpty(localMd5)&&!TextUtils.isEmpty(remoteMd5)&&!localMd5.equals(remoteMd5)){
                        Log.d(url+"--过滤完成，过滤结果：该文件服务端有更新，载入远端地址: "+filterUrl+" 并将执行后续下载动作!!!");
                        sendDownloadMessage(urlImpress);
                    }else{
                        Log.d(url+"--过滤完成，过滤结果：该文件服务端没有更新文件，不执行后续动作!!!");
                        return null;
                    }
                    // The download runs later on the handler thread, so this request is served
                    // from the server while the local copy is replaced for later requests.
                    return filterUrl;
                }else{
                    Log.d(url+"--过滤完成，过滤结果： xml未配置该模块需要过滤、或者远端md5Map未能正常载入!!!");
                }
            }else{
                Log.d(url+"--过滤完成，过滤结果： 该文件类型无需过滤!!!");
                return null;
            }
        }else{
            Log.d(url+"--过滤完成，过滤结果：未配置开启过滤更新逻辑!!!");
        }
        return null;
    }

    /**
     * 初始化逻辑所需变量
     */
    private void initMyFilterVariable(){
        fileDir = JalvirexInitializer.getInstance().getContext().getFilesDir().getPath()+File.separator+"www";
        mFilterSettings = new WebViewFilterSettings();
        // buildSettings fills in the object it is given and returns it, so passing mFilterSettings
        // populates this same instance.
        mFilterSettings.buildSettings(mFilterSettings);
        mLocalH5UrlMd5Map=new HashMap<>();
        mRemoteH5UrlMd5Map=Collections.synchronizedMap(new HashMap<String,Map<String,String>>());
        modules = ConfigManager.getInstance().getWebViewFilterModuleConfig();

        // The client is built unless the system config value is exactly "false" (default "true");
        // each network method repeats this check, so mClient is only used when it exists.
        if(!"false".equals(ConfigManager.getInstance().getSystemConfigValue("isOpenOKHttpProcess","true"))){
            mClient = new OkHttpClient.Builder()
                    .readTimeout(30, TimeUnit.SECONDS)
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .build();
        }
    }

    /**
     * 开启子线程Handler，将解析md5文件、载入远端资源等操作移入子线程
     */
    private void initAsyncHandler(){
        HandlerThread mAsyncThread = new HandlerThread("WebViewUrlFilter");
        mAsyncThread.start();
        // Messages are handled one at a time in arrival order, so the map loading queued by the
        // constructor runs before any download message posted by filter().
        mAsyncHandler = new Handler(mAsyncThread.getLooper()){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case MESSAGE_PARSE_MD5:
                        initByMySettings();
                        break;
                    case MESSAGE_DOWNLOAD_REMOTE_FILE:
                        UrlImpress urlImpress = (UrlImpress) msg.obj;
                        downLoadRemoterH5File(urlImpress);
                        break;
                }
            }
        };
    }

    /**
     * 载入各模块的本地及远程md5映射
     */
    private void initByMySettings(){
        // For each module the local map is read synchronously, while the remote fetch only
        // enqueues a request, so the remote maps fill in later on OkHttp threads.
        if(modules!=null&&modules.size()>0){
            for (ModuleConfigBean moduleConfigBean : modules) {
                loadLocalMap(moduleConfigBean);
                loadRemoteMd5Map(moduleConfigBean);
            }
        }
    }

    /**
     * 获取某个module配置
     * @param moduleName
     * @return
     */
    private ModuleConfigBean getMyModule(String moduleName){
        // Returns the first module whose name matches exactly, or null so filter() skips URLs
        // whose module is not configured.
        for(ModuleConfigBean bean : modules){
            if(bean.getModuleName().equals(moduleName)){
                return bean;
            }
        }
        return null;
    }

    /**
     * 载入本地的H5Md5文件为map
     * @param moduleConfigBean
     */
    private void loadLocalMap(ModuleConfigBean moduleConfigBean){
       // For platRoot "/p/" and module "trade" this is "/p/trade/H5MD5.json", looked up first
       // under fileDir and then as the asset "www/p/trade/H5MD5.json".
       String targetFilePath = mFilterSettings.platRoot+moduleConfigBean.getModuleName()+File.separator+H5MD5_JSON;
       String targetAbsolutePath = fileDir + targetFilePath;
        String md5String = md5FileToString(new File(targetAbsolutePath));
        // The files-directory copy wins because combineAndSaveMd5Map() rewrites it after
        // downloads; the copy bundled in assets is only the starting point.
        if(TextUtils.isEmpty(md5String)){
            InputStream targetStream = null;
            try {
                String assetsPath = "www"+targetFilePath;
                targetStream = JalvirexInitializer.getInstance().getContext().getAssets().open(assetsPath);
            } catch (IOException e) {
                e.printStackTrace();
            }
            md5String = ConvertUtils.inputStream2String(targetStream,"utf-8");
        }
        // Local and remote JSON are both decrypted and parsed by the superclass helper with the
        // same key, so the two maps can be compared entry by entry.
        Map<String, String>  moduleLocalMD5Map = parseEncryptJsonToMd5Map(md5String,mFilterSettings.encryptKey);
        mLocalH5UrlMd5Map.put(moduleConfigBean.getModuleName(),moduleLocalMD5Map);
    }

    /**
     * 载入远程的H5Md5文件为map
     * @param moduleConfigBean
     */
    private void loadRemoteMd5Map(ModuleConfigBean moduleConfigBean){
        // The remote map uses the same relative path as the local one, appended to the module's
        // server address.
        String remoteMD5Url =mFilterSettings.platRoot+moduleConfigBean.getModuleName()+File.separator+H5MD5_JSON;
        String urlAddress = moduleConfigBean.getServer() + remoteMD5Url;
        pullRemoteMd5json(moduleConfigBean.getModuleName(),urlAddress);
    }


    /**
     *请求载入远程的H5Md5文件为map
     * @param moduleName
     * @param url
     */
    private void pullRemoteMd5json(final String moduleName,final  String url) {
        if(!"false".equals(ConfigManager.getInstance().getSystemConfigValue("isOpenOKHttpProcess","true"))) {
            Request request = new Request.Builder()
                    .url(url).build();
            mClient.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.d("WebViewUrlFilter.pullRemoteMd5json() failed : " + e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String result = response.body().string();
                    Log.d("WebViewUrlFilter.pullRemoteMd5json()查询成功！结果：" + result);
                    // Only a non-empty body replaces this module's entry, and each successful
                    // fetch overwrites the previous map for the module.
                    if(!TextUtils.isEmpty(result)){
                        result = result.trim();
                        //解析远程下载的MD5json至map
                        Map<String, String>  moduleRemoteMD5Map = parseEncryptJsonToMd5Map(result,mFilterSettings.encryptKey);
                        mRemoteH5UrlMd5Map.put(moduleName,moduleRemoteMD5Map);
                        response.close();
                    }
                }
            });
        }
    }


    /**
     * 发送对应资源文件下载信息
     * @param urlImpress
     */
    private void sendDownloadMessage( UrlImpress urlImpress){
        // Message.obtain() reuses a pooled message; the UrlImpress travels in obj to the handler
        // thread.
        Message msg = Message.obtain();
        msg.what=MESSAGE_DOWNLOAD_REMOTE_FILE;
        msg.obj=urlImpress;
        mAsyncHandler.sendMessage(msg);
    }


    /**
     * 获取过滤的url映射信息
     * @param url
     * @return
     */
    private UrlImpress getUrlImpress(String url){
        // A URL is filtered only if it contains "www" and one of these extensions; a name such as
        // "x.json" also matches ".js".
        if((url.contains(".html")||url.contains(".htm")||url.contains(".js")||url.contains(".css")||url.contains(".ttf")
        ||url.contains(".png")||url.contains(".jpg")||url.contains(".jpeg"))&&url.contains("www")){
            // The key starts right after the first "www" in the URL.
            int beginIndex = url.indexOf("www")+"www".length();
            int endIndex = url.length();
            // ".html" is checked before ".htm" because every ".html" also contains ".htm". The
            // first matching extension ends the key, which drops any query string; for example
            // "…/www/p/trade/app.js?v=2" gives "/p/trade/app.js".
            if(url.contains(".html")){
                endIndex = url.indexOf(".html")+".html".length();
            }else if(url.contains(".htm")){
                endIndex = url.indexOf(".htm")+".htm".length();
            }else if(url.contains(".js")){
                endIndex = url.indexOf(".js")+".js".length();
            }else if(url.contains(".css")){
                endIndex = url.indexOf(".css")+".css".length();
            }else if(url.contains(".ttf")){
                endIndex = url.indexOf(".ttf")+".ttf".length();
            }else if(url.contains(".png")){
                endIndex = url.indexOf(".png")+".png".length();
            }else if(url.contains(".jpg")){
                endIndex = url.indexOf(".jpg")+".jpg".length();
            }else if(url.contains(".jpeg")){
                endIndex = url.indexOf(".jpeg")+".jpeg".length();
            }
            UrlImpress urlImpress = new UrlImpress();
            urlImpress.md5key = url.substring(beginIndex,endIndex);
            String moduleName = urlImpress.md5key;
            moduleName = moduleName.replace(mFilterSettings.platRoot, "");
            // For the URL "…/www/p/trade/index.html?x=1" and a platRoot of "/p/", md5key is
            // "/p/trade/index.html" and moduleName is "trade". A key with no "/" left once
            // platRoot is removed belongs to no module and is not filtered.
            int slashIndex = moduleName.indexOf("/");
            if(slashIndex < 0){
                return null;
            }
            moduleName = moduleName.substring(0, slashIndex) ;
            urlImpress.moduleName  = moduleName;
            // With platRoot "/p/" and key "/p/trade/index.html" this is fileDir + "/p/" +
            // "trade/index.html", the same tree in which loadLocalMap() finds the module's
            // H5MD5.json.
            urlImpress.targetFilePath= fileDir+mFilterSettings.platRoot+urlImpress.md5key.replace(mFilterSettings.platRoot,"");
            Log.d("md5Key = "+urlImpress.md5key.replace(mFilterSettings.platRoot,"")+" moduleName = "+urlImpress.moduleName+" targetFilePath = "+urlImpress.targetFilePath);
            return urlImpress;
        }else{
            return null;
        }
    }


    /**
     * 下载服务端有更新的有效文件
     */
    private void downLoadRemoterH5File(final UrlImpress urlImpress){
        if(!"false".equals(ConfigManager.getInstance().getSystemConfigValue("isOpenOKHttpProcess","true"))){
            // The handler thread only enqueues the request; the response is processed on an OkHttp
            // thread.
            Request request = new Request.Builder().url(urlImpress.filterUrl).build();
            mClient.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.w("downLoadRemoterH5File() fair :"+e.getMessage());
                }
                @Override
                public void onResponse(Call call, Response response) {
                    InputStream is = null;
                    byte[] buf = new byte[1024];
                    int len = 0;
                    FileOutputStream fos = null;
                    // 储存下载文件的目录
                    File file = new File(urlImpress.targetFilePath);
                    try {
                        is = response.body().byteStream();
                        // The whole body is buffered so its MD5 can be checked before the existing
                        // file is touched; on a mismatch both the file and the local map stay as
                        // they were.
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        while ((len = is.read(buf)) != -1) {
                            bos.write(buf, 0, len);
                        }
                        byte[] content = bos.toByteArray();
                        if (!isMd5Match(content, urlImpress.remoteMd5)) {
                            Log.w("downLoadRemoterH5File() fair md5 mismatch: " + urlImpress.md5key);
                            return;
                        }
                        //文件存在则删除
                        if (file.exists()) {
                            FileUtil.deleteFile(file);
                        }
                        //创建文件夹
                        boolean fileReady = true;
                        // Parent directories are created only when missing; fileReady turns false
                        // only when mkdirs() fails.
                        if(!file.getParentFile().exists()){
                            fileReady = file.getParentFile().mkdirs();
                            file.createNewFile();
                        }
                        if(!fileReady){
                            Log.w("downLoadRemoterH5File() fair fileReady: "+fileReady);
                            return;
                        }
                        fos = new FileOutputStream(file);
                        fos.write(content);
                        // The map is updated only after the bytes are written, so if the write
                        // throws, the old MD5 remains and a later request queues the download
                        // again.
                        combineAndSaveMd5Map(urlImpress);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        response.close();
                        try {
                            if (fos != null) {
                                fos.flush();
                                fos.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * 校验下载内容的MD5值是否与期望值一致
     */
    private boolean isMd5Match(byte[] content, String expectedMd5) {
        // An empty expected value never matches, so a file without a remote MD5 is not stored.
        if (TextUtils.isEmpty(expectedMd5)) {
            return false;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(content);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0–255 so "%02x" gives two hex digits, e.g.
                // byte -1 becomes "ff" and 10 becomes "0a"; the comparison then ignores case and
                // the expected value's surrounding spaces.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString().equalsIgnoreCase(expectedMd5.trim());
        } catch (NoSuchAlgorithmException e) {
            return false;
        }
    }

    /**
     * 下载成功后将对应文件的MD5值拼入map，同时map存储至本地
     * @param urlImpress
     */
    private void combineAndSaveMd5Map(UrlImpress urlImpress){
        // Without a local map for the module the downloaded file stays on disk, but its MD5 is not
        // recorded.
        if(mLocalH5UrlMd5Map.get(urlImpress.moduleName)==null){
            Log.w("combineAndSaveMd5Map() failure !!! this module md5 map is null ！！！");
            return;
        }
        // The new MD5 is recorded in memory first, so later filter() calls for this key compare
        // equal even if saving the file below fails.
        mLocalH5UrlMd5Map.get(urlImpress.moduleName).put(urlImpress.md5key,urlImpress.remoteMd5);
        FileWriter fw = null;
        try {
            // Saved in the form loadLocalMap() reads: the module's whole map as JSON,
            // AES-encrypted with encryptKey, then Base64. Writing it under fileDir makes it take
            // precedence over the asset copy on the next start.
            String jsonContent = Base64.encodeToString(AESUtil.encrypt(new JSONObject(mLocalH5UrlMd5Map.get(urlImpress.moduleName)).toString().trim().getBytes(), mFilterSettings.encryptKey.getBytes()), Base64.DEFAULT);
            String targetFilePath = mFilterSettings.platRoot+urlImpress.moduleName+File.separator+H5MD5_JSON;
            String targetAbsolutePath = fileDir + targetFilePath;
            File jsonFile = new File(targetAbsolutePath);
            if(jsonFile.exists()){
                FileUtil.deleteFile(jsonFile);
            }
            if(!jsonFile.getParentFile().exists()){
                jsonFile.getParentFile().mkdirs();
                jsonFile.createNewFile();
            }
            fw = new FileWriter(jsonFile);
            fw.write(jsonContent);
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            try {
                if(fw!=null){
                    fw.flush();
                    fw.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 资源映射信息内部类
     */
    private class UrlImpress {
        /**
         * Per-URL state built by getUrlImpress(), filled in by filter() and carried to the
         * download. md5key is the path after "www"; it is the key in both MD5 maps and the suffix
         * appended to the server address.
         */
        String md5key;
        String remoteMd5;
        String localMd5;
        String filterUrl;
        String moduleName;
        String targetFilePath;
    }


    /**
     * 过滤器所需配置信息内部类
     */
    private class WebViewFilterSettings {
        /**
         * encryptKey decrypts and encrypts the MD5 JSON files; platRoot is the path prefix before
         * each module name; isUseOnLineUpdate turns the whole filter on.
         */
        String encryptKey;
        String platRoot;
        boolean isUseOnLineUpdate;

        private WebViewFilterSettings buildSettings(WebViewFilterSettings settings){
            settings.platRoot = ConfigManager.getInstance().getWebViewFilterConfigValue("platRoot");
            String targetEncryptKey = ConfigManager.getInstance().getWebViewFilterConfigValue("encryptKey");
            try {
                if(!TextUtils.isEmpty(targetEncryptKey)){
                    // The configured key is itself stored Base64-encoded and AES-encrypted with
                    // Constant.AES_KEY; if it is empty or decryption throws, encryptKey stays
                    // null.
                    settings.encryptKey = new String(AESUtil.decrypt(Base64.decode(targetEncryptKey,Base64.DEFAULT), Constant.AES_KEY.getBytes()));
                }
            } catch (Exception e) {
            }
            String isUseOnLine = ConfigManager.getInstance().getWebViewFilterConfigValue("isUseOnLineUpdate");
            // A missing value means off; Boolean.parseBoolean gives true only for "true" in any
            // letter case.
            settings.isUseOnLineUpdate = TextUtils.isEmpty(isUseOnLine) ? false : Boolean.parseBoolean(isUseOnLine);
            return settings;
        }
    }
}
