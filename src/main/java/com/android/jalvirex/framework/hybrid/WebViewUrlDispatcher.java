/*
 * Turns WebView resource requests into responses. A custom-scheme URL becomes a relative path
 * confined to the app's files directory. It is served from a matching filter target first, then
 * from the files directory, then from packaged assets. Any other URL only goes through the filter,
 * and filter hits are fetched over HttpURLConnection and streamed back. Null means no response was
 * produced.
 */
package com.android.jalvirex.framework.hybrid;

import android.text.TextUtils;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.hybrid.IDispatch;
import com.android.thinkive.framework.hybrid.WebViewUrlFilter;
import com.android.thinkive.framework.util.Log;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class WebViewUrlDispatcher implements IDispatch{

    /**
     * Absolute files-directory path ending in a separator, so relative names can be appended
     * directly.
     */
    private String fileDir;
    private static WebViewUrlDispatcher mDispatcher;

    /**
     * JalvirexInitializer must already hold a context when getInstance first runs, since this
     * reads its files directory.
     */
    private WebViewUrlDispatcher() {
        fileDir = JalvirexInitializer.getInstance().getContext().getFilesDir().getPath() + File.separator;
    }

    public static WebViewUrlDispatcher getInstance() {
        if(mDispatcher == null) {
            mDispatcher = new WebViewUrlDispatcher();
        }
        return mDispatcher;
    }

    @Override
    public WebResourceResponse dispatchUrl(String url) {
        // Only this exact lowercase prefix is matched, and url must not be null.
        if(url.startsWith("thinkivenative://")) {
            return dispatchSelfProtocolUrl(url);

        }
        else {
            return  doUrlFilter(url);
        }
    }

    private WebResourceResponse dispatchSelfProtocolUrl(String url) {
        WebResourceResponse response = null;

        // The type is guessed from the full URL, including any query or route fragment.
        String mineType = getMineTypeWithUrl(url);
        // 先走过滤拦截器，再找 files 目录，最后找 assets 目录
        String assetUrl = url.replace("thinkivenative://", "");
        // The path stops before a "#!/" route marker if present, otherwise before the last "?";
        // e.g. www/m/index.html#!/home?id=1 gives www/m/index.html, and a/b.js?v=2 gives a/b.js.
        int lastSignPos = assetUrl.indexOf("#!/");
        int mLastSignPos = assetUrl.lastIndexOf("?");
        String file = "";
        if (lastSignPos != -1) {
            file = assetUrl.substring(0, assetUrl.lastIndexOf("#!/"));
        } else if (mLastSignPos != -1) {
            file = assetUrl.substring(0, assetUrl.lastIndexOf("?"));
        } else {
            file = assetUrl;
        }

        try{
            String filePath = fileDir + file;
            Log.w(String.format("assetUrl : %s  filePath : %s",file,filePath));

            // Paths that resolve outside the files directory, such as ones climbing with ../, are
            // refused before any filter, file or asset access.
            if (!isInsideFileDir(filePath)) {
                Log.w(filePath + "<<<<<>>>> 路径不在 files 目录内");
                return null;
            }

            // 1.如果我们的url 走到拦截器配置的地址，那么就优先执行过滤拦截器的操作，如果有过滤到（拦截）的资源，那么就采用以那种资源
            WebResourceResponse webResourceResponse = doUrlFilter("file://" + filePath);
            if(webResourceResponse != null) {
                Log.w(filePath + "<<<<<>>>>  有过滤结果，载入过滤完成的资源");
                return webResourceResponse;
            }

            // 2.否则优先用 files 目录下的资源文件，没有的话用 assets 文件夹下的文件资源
            File fileSys = new File(filePath);
            if(fileSys.exists()) {
                Log.w(filePath + "<<<<<>>>>  data 目录下有该资源，载入 file 资源");
                response =  fileToWebResource(mineType, fileSys);
            }
            else {
                Log.w(filePath + "<<<<<>>>> data 目录下没有有该资源，载入 asset 资源");
                // The asset is opened by the same relative path; a missing asset throws and the
                // method returns null.
                response = new WebResourceResponse(mineType, "UTF-8",
                        JalvirexInitializer.getInstance().getContext().getAssets().open(file));
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.w("自定义协议：" + url + "<<<<<>>>>>>派发行为发生异常异常 ！！！");
        }
        return response;
    }

    /**
     * Canonical paths resolve .. and symbolic links; appending the separator to base keeps a
     * sibling such as files2 from passing as inside files.
     */
    private boolean isInsideFileDir(String filePath) throws IOException {
        String base = new File(fileDir).getCanonicalPath();
        String target = new File(filePath).getCanonicalPath();
        return target.equals(base) || target.startsWith(base + File.separator);
    }

    /**
     * Only the last query string is stripped before asking WebViewUrlFilter; a non-empty result is
     * fetched as a URL, while null or empty means no override.
     */
    private WebResourceResponse doUrlFilter(String url) {
        WebResourceResponse webResourceResponse = null;
        String assetUrl = url;
        if (url.lastIndexOf("?") != -1) {
            assetUrl = url.substring(0, url.lastIndexOf("?"));
        }

        String assetPath = WebViewUrlFilter.getInstance().filter(assetUrl);
        if (!TextUtils.isEmpty(assetPath)) {
            webResourceResponse = getWebResourceResponseWithUrlConnection(assetPath);
        }
        return webResourceResponse;
    }

    /**
     * The stream is not closed here; it is handed open to the response.
     */
    private WebResourceResponse fileToWebResource(String mineType, File file) {
        WebResourceResponse  response = null;
        try {
            FileInputStream fileInputStream = new FileInputStream(file);
            response = new WebResourceResponse(mineType, "UTF-8", fileInputStream);
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * First substring match wins in this order and unknown types default to text/javascript; e.g.
     * data.json contains .js and gets text/javascript, and page.html matches .htm.
     */
    private String getMineTypeWithUrl(String assetPath) {
        String MineType = "text/javascript";
        String assetPathLowerCase = assetPath.toLowerCase();

        if (assetPathLowerCase.contains(".js")) {
            MineType = "text/javascript";
        } else if (assetPathLowerCase.contains(".htm")) {
            MineType = "text/html";
        } else if (assetPathLowerCase.contains(".css")) {
            MineType = "text/css";
        } else if (assetPathLowerCase.contains(".png")) {
            MineType = "image/png";
        } else if (assetPathLowerCase.contains(".gif")) {
            MineType = "image/gif";
        } else if (assetPathLowerCase.contains(".jpg") || assetPathLowerCase.contains(".jpeg")) {
            MineType = "image/jpeg";
        } else if (assetPathLowerCase.contains(".mp3")){
            MineType = "audio/mpeg";
        } else  if (assetPathLowerCase.contains(".mp4")) {
            MineType = "video/mp4";
        }
        return MineType;
    }

    /**
     * assetURL must be http or https, since any other connection fails the cast and null is
     * returned. The connect timeout is 10 s and the read timeout 100 s. Only status 200 builds a
     * response, whose body stays open and whose connection is left connected; other statuses and
     * exceptions disconnect and return null.
     */
    private WebResourceResponse getWebResourceResponseWithUrlConnection(String assetURL) {
        WebResourceResponse webResourceResponse = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(assetURL);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(100000);
            urlConnection.setUseCaches(false);
            urlConnection.setDoInput(true);
            urlConnection.setRequestMethod("GET");
            if (urlConnection.getResponseCode() == 200) {
                String contentType = "";
                if (TextUtils.isEmpty(urlConnection.getContentType())){
                    contentType = "text/javascript";
                }
                else {
                    contentType = urlConnection.getContentType();
                }

                // e.g. text/css;charset=GBK gives text/css, while the response still declares
                // UTF-8 whatever charset the server sent.
                String[] split = contentType.split(";");
                String mineType  = contentType;
                if (split.length > 1) {
                    //比如获得到的mineType = text/css;charset=GBK，只取分号前的部分
                    mineType = split[0];
                }
                InputStream inputStream = urlConnection.getInputStream();
                webResourceResponse = new WebResourceResponse(mineType,"UTF-8",inputStream);
            } else {
                urlConnection.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return webResourceResponse;
    }
}
