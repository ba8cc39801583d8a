/*
 * Uploads a local file as a multipart POST through the shared OkHttpUtils client, and seeds that
 * client's cookies from a raw cookie string. The first getInstance call creates the singleton and
 * keeps the Context it was given. That call also installs a client with 30 second connect and read
 * timeouts, a logging interceptor and an in-memory cookie jar. Later calls return the same
 * instance, whatever Context they pass. syncCookies writes into that jar, so the cookies it
 * receives go out with later requests to matching URLs.
 */
package com.jalvirex.fxc.open.base.tools;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.jalvirex.fxc.open.base.common.Common;
import com.jalvirex.fxc.open.base.okhttp.OkHttpUtils;
import com.jalvirex.fxc.open.base.okhttp.builder.PostFormBuilder;
import com.jalvirex.fxc.open.base.okhttp.callback.StringCallback;
import com.jalvirex.fxc.open.base.okhttp.cookie.CookieJarImpl;
import com.jalvirex.fxc.open.base.okhttp.cookie.store.MemoryCookieStore;

import com.jalvirex.fxc.open.base.okhttp.log.LoggerInterceptor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

public class FileUploadHelper {

    // 上传用的文件
    public static final String FILE_UPLOAD_KEY = "fileUploadKey";
    // 上传的文件名 fileName
    public static final String FILE_NAME = "fileName";
	// 上传的文件全路径
    public static final String FILE_PATH = "filePath";
    //要上传的地址
    public static final String FILE_UPLOAD_URL = "fileUploadUrl";

    private Context mContext;
    private static FileUploadHelper mHelper = null;

    /**
     * The client is installed only together with the first instance, and every public method needs
     * an instance, so the client exists before any upload or cookie sync.
     */
    public static FileUploadHelper getInstance(Context context) {
        if (mHelper == null) {
            mHelper = new FileUploadHelper(context);
            initOkHttpclient();
        }
        return mHelper;
    }

    private FileUploadHelper(Context context) {
        mContext = context;
    }

    /**
     * 功能：使用 OKhttp 文件上传
     */
    public void doFileUploadWithOkHttp(Map<String, String> parameter, StringCallback callback) {
        // The four keys name the form field, the uploaded file name, the local path and the target
        // URL; a null path makes new File throw NullPointerException.
        String fileUploadKey = parameter.get(FileUploadHelper.FILE_UPLOAD_KEY);
        String name = parameter.get(FileUploadHelper.FILE_NAME);
        String filePath = parameter.get(FileUploadHelper.FILE_PATH);
        String url = parameter.get(FileUploadHelper.FILE_UPLOAD_URL);


        File file = new File(filePath);
        // A missing file ends with a tip to the user and no request, so the callback is never
        // invoked.
        if (!file.exists()) {
            Common.tips(mContext,"上传的文件实体不存在！");
            return;
        }

        PostFormBuilder form = (PostFormBuilder) OkHttpUtils.post().addFile(fileUploadKey,name, file).url(url);
        // The whole map, including the four control keys, is handed to params alongside the file
        // part.
        form.params(parameter).build().execute(callback);

    }

    private static void initOkHttpclient() {
        CookieJarImpl cookieJar = new CookieJarImpl(new MemoryCookieStore());
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(30000L, TimeUnit.MILLISECONDS)
                .readTimeout(30000L, TimeUnit.MILLISECONDS)
                //其他配置
                .addInterceptor(new LoggerInterceptor("open"))
                .cookieJar(cookieJar)

                .build();
        OkHttpUtils.initClient(okHttpClient);
    }


    public void syncCookies(String cookie, String serverUrl) {
        Log.e("asos","serverUrl == " + serverUrl);
        // A null or empty cookie string leaves the jar untouched.
        if(!TextUtils.isEmpty(cookie)){
            HttpUrl httpUrl = HttpUrl.parse(serverUrl);
            MyLogger.e(httpUrl.toString());
            OkHttpClient client = OkHttpUtils.getInstance().getOkHttpClient();
            CookieJar cookieJar = client.cookieJar();
            if(cookieJar instanceof CookieJarImpl){
                CookieJarImpl cookieJarImpl = (CookieJarImpl) cookieJar;
                // The cast depends on the store type that initOkHttpclient installed.
                MemoryCookieStore memoryCookieStore = (MemoryCookieStore) cookieJarImpl.getCookieStore();
                memoryCookieStore.add(httpUrl, assembleMyCookies(httpUrl, cookie));
            }
        }
    }

    private List<Cookie> assembleMyCookies(HttpUrl httpUrl, String cookie) {
        List<Cookie> cookieList = new ArrayList<>();
        // Each semicolon-separated piece is parsed on its own against the URL, so "a=1;b=2"
        // becomes two cookies; pieces that Cookie.parse rejects are skipped.
        String cookies[] = cookie.split(";");
        for(int i = 0; i < cookies.length ; i++){
            String cookieItem = cookies[i];
            Cookie parsedCookie = Cookie.parse(httpUrl, cookieItem);
            if (parsedCookie == null) {
                continue;
            }
            // only the name is logged, the value is a session secret
            MyLogger.e("cookie name:" + parsedCookie.name());
            cookieList.add(parsedCookie);
        }
        return cookieList;
    }

}
