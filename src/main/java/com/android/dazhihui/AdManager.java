/*
 * Keeps one in-memory map of advertisement entries under the keys "201" and "202". The map is
 * filled from a per-day disk cache, a bundled asset or a network reply, and the first stored
 * config response can also lead to a start-up picture download. requestAddress, requestConfig and
 * requestPicture each store their StringRequest in a field. handleResponse, netException and
 * handleTimeout compare the incoming request by reference against those fields to tell which reply
 * arrived. init must run before anything that reads or writes the cache, since both use the stored
 * context.
 */
package com.android.dazhihui;

import android.content.Context;
import android.text.TextUtils;

import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.net.Callback;
import com.android.dazhihui.net.RawResponse;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.RequestListener;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.StringRequest;
import com.android.dazhihui.db.DatabaseManager;
import com.android.dazhihui.ui.model.stock.JpNewsVo;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.CommonUtils;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.ObjectCache;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Advertisement manager.
 */
public class AdManager implements RequestListener {
    /**
     * The Ad manager instance.
     */
    private static AdManager instance;
    /**
     * Written only through putNews; saveAds refills the existing "201"/"202" objects in place when
     * both are present.
     */
    private Map<String,JpNewsVo> newsMap = new LinkedHashMap<String,JpNewsVo>();
    /**
     * Null until init runs, and the cache read and write both depend on it.
     */
    Context context;
    /**
     * Holds the latest request of each kind; a newer request replaces the field, so a late reply
     * to the older one matches no branch in handleResponse and is ignored.
     */
    private StringRequest addressRequest;
    private StringRequest configRequest;
    private StringRequest pictureRequest;
    /**
     * Get the only one instance of AdManager.
     *
     * @return the instance
     */
    public static AdManager getInstance() {
        // Built lazily; after release() clears it, the next call creates a fresh manager with an
        // empty map.
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    private AdManager() {
    }

    /**
     * @param ctx Current context.
     */
    public void init(Context ctx) {
        // Assigned before loadAds because loadAds reads the cache through this context.
        context = ctx;
        loadAds();
    }

    /**
     * 把缓存的图片地址取当前日期的放入newsMap
     */
    @SuppressWarnings("unchecked")
    private void loadAds() {
        // Skips loading when "201" is already present, so data saved from a network reply is not
        // overwritten by older cache.
        if (newsMap.get("201") == null) {// 如果没有广告数据则获取缓存
            // The cache holds the single-entry map written in handleResponse, from day string to
            // the ad JSON text.
            Object adObject = ObjectCache.readObjectFromCache(
                    context, "/advertisingAddress.txt");
            if (adObject != null) {
                Map<String, String> sharedFM = (LinkedHashMap<String, String>) adObject;
                // Only an entry for today counts; a cache saved on an earlier day is ignored and
                // leaves the map empty.
                if (sharedFM.get(getDateString()) != null) {// 如果存在当前日期缓存广告地址
                    saveAds(sharedFM.get(getDateString()));
                }
            } else if (AppConfig.getMarketFlag() == 8671
				|| AppConfig.getMarketFlag() == 8602
						|| AppConfig.getMarketFlag() == 8605
						|| AppConfig.getMarketFlag() == 8636
						|| AppConfig.getMarketFlag() == 8618
						|| AppConfig.getMarketFlag() == 8663
						|| AppConfig.getMarketFlag() == 7010
						|| AppConfig.getMarketFlag() == 8611) {// 本地缓存为空，使用默认广告地址
                // The asset fallback runs only when no cache file exists at all and the market
                // flag is one of the listed values; a stale cache does not fall back.
                String sharadvimg_default = CommonUtils
                        .readAssetFile("home_advimg_default.txt");
                // A null or empty asset text saves nothing.
                if (!TextUtils.isEmpty(sharadvimg_default)) {
                    saveAds(sharadvimg_default);
                }
            }
        }
    }

    /**
     * 返回类似"2013-03-08"格式的日期
     *
     * @return
     */
    private String getDateString() {
        // Both the cache write and the cache read key on this string, so they must keep the same
        // pattern.
        String result = new SimpleDateFormat("yyyy-MM-dd").format(new Date(
                System.currentTimeMillis()));
        return result;
    }

    /**
     * 请求广告地址
     *
     */
    public void requestAddress(Callback callback) {
        // Each call replaces the previous address request.
        addressRequest = new StringRequest();
        addressRequest.setText(AppConfig.getAdvertisingImagesUrl());
        addressRequest.setListener(this);
        // The callback runs after a successful save, and its listener also receives this request's
        // errors and timeouts.
        addressRequest.setCallback(callback);
        NetworkManager.getInstance().sendRequest(addressRequest);
    }

    @Override
    public void handleResponse(Request2 request, Response2 response) {
        // 请求广告
        if (request == addressRequest) {
            RawResponse rawResponse = (RawResponse) response;
            // Returning here also skips the later branches, which is harmless because one request
            // object can match only one field.
            if (rawResponse == null) {
                return;
            }
            try {
                byte[] data = rawResponse.getBytes();
                String st = new String(data, "UTF-8");
                // Drops any text before the first '['; with no '[' the substring call throws, the
                // catch below logs it, and nothing is saved or called back.
                String str = st.substring(st.indexOf("["));
                saveAds(str);
                // 按当前日期缓存广告地址
                LinkedHashMap<String, String> sharadvs = new LinkedHashMap<String, String>();
                // Replaces the whole cached map with one entry for today.
                sharadvs.put(getDateString(), str);
                ObjectCache.writeObjectToCache(context,
                        "/advertisingAddress.txt", sharadvs);
                // Reached only after parsing, saving and the cache write have all succeeded.
                if (request.getCallback() != null) {
                    request.getCallback().execute();
                }
            } catch (Exception e) {
                Functions.logException(e);
            }
        }
        //请求开机广告配置
        if (request == configRequest) {
            RawResponse rawResponse = (RawResponse) response;
            if (rawResponse == null) {
                return;
            }
            try {
                byte[] data = rawResponse.getBytes();
                //最新的配置
                String st = new String(data, "UTF-8");
                //本地缓存起来
                DatabaseManager db = DatabaseManager.getInstance();
                try {
                    // Besides returning the merged config, the parse may send a picture request.
                    String config = parseAdConfig(st,db);
                    if (config != null) {
                        db.putString("OPEN_ADS_PICTURE_CONFIG", config);
                    }
                } catch (Exception e) {
                    Functions.logException(e);
                } finally {
                    // Closed in finally so a parse failure still releases the database.
                    db.close();
                }
            } catch (Exception e) {
                Functions.logException(e);
            }
        }
        if (request == pictureRequest) {
            RawResponse rawResponse = (RawResponse) response;
            if (rawResponse == null) {
                return;
            }
            // A null body keeps whatever picture was stored before.
            byte[] data = rawResponse.getBytes();
            if (data == null) {
                return;
            }
            DatabaseManager db = DatabaseManager.getInstance();
            db.putBytes("OPEN_ADS_PICTURE", data);
            db.close();
        }
    }

    @Override
    public void netException(Request2 request, Exception e) {
        // Only address requests forward failures; config and picture failures are not reported to
        // anyone.
        if (request == addressRequest) {
            if (request.getCallback() != null && request.getCallback().getListener() != null) {
                // Hands the error to the listener of the callback attached in requestAddress.
                addressRequest.getCallback().getListener().netException(request,e);
            }
        }
    }

    @Override
    public void handleTimeout(Request2 request) {
        // Same forwarding rule as netException, for timeouts.
        if (request == addressRequest) {
            if (request.getCallback() != null && request.getCallback().getListener() != null) {
                addressRequest.getCallback().getListener().handleTimeout(request);
            }
        }
    }

    /**
     * 解析开机广告配置，选出与屏幕比例最接近的配置，必要时下载图片
     *
     * @param config     配置Json
     * @param db         数据库分装
     * @return 如果需要更新，返回需要缓存的Config
     * @throws org.json.JSONException
     */
    private String parseAdConfig(String config, DatabaseManager db)
            throws JSONException {
        // Reads the first object of the "data" array in the first element; the array under the
        // soft alias lists the candidate entries. A JSONException goes to the caller, which logs
        // it and stores nothing.
        JSONObject newestJsonObject = (new JSONArray(config)).getJSONObject(0).getJSONArray("data").getJSONObject(0);
        JSONArray newestStartAdArray = newestJsonObject.getJSONArray(AppConfig.getSoftAlias());
        //本地缓存的旧配置
        JSONArray oldStartAdArray;
        String oldConfig = db.getString("OPEN_ADS_PICTURE_CONFIG");
        if (oldConfig == null) {
            // With no stored config, the old array is just a second parse of the new config.
            oldStartAdArray = (new JSONArray(config)).getJSONObject(0).getJSONArray("data").getJSONObject(0).getJSONArray(AppConfig.getSoftAlias());
        } else {
            oldStartAdArray = new JSONArray(oldConfig);
        }
        // The same object, not a copy, so the put() calls below change the array that is returned.
        JSONArray localStartArray = newestStartAdArray;
        // -1 means nothing chosen yet; if no entry has plat 1 it stays -1, and getJSONObject(-1)
        // throws, so nothing is stored.
        int finalSelectIndex = -1;
        //显示比例与对应服务端配置地址
        float screenRate = (float) ServerConnectionManager.getInstance().getFontSizeLevel() / ServerConnectionManager.getInstance().getScreenHeight();
        float differenceD = 0.0f;
        for (int i = 0; i < localStartArray.length(); i++) {
            JSONObject json = localStartArray.getJSONObject(i);
            JSONArray plats = json.getJSONArray("plat");
            boolean needJudge = false;
            for (int j = 0; j < plats.length(); j++) {
                // Only entries whose "plat" array contains 1 take part in the selection.
                if (plats.getInt(j) == 1) {
                    needJudge = true;
                    break;
                }
            }
            if (needJudge) {
                String address = json.getString("");
                // Splits a "w*h" value, e.g. "720*1280" gives rate 0.5625, and d is its absolute
                // distance from screenRate.
                String[] strings = address.split("\\*");
                float width = Float.parseFloat(strings[0]);
                float height = Float.parseFloat(strings[1]);
                float rate = width / height;
                float d = Math.abs(rate - screenRate);
                // The first eligible entry sets the baseline; later ones win only with a strictly
                // smaller difference, so ties keep the earlier entry.
                if (finalSelectIndex == -1) {
                    differenceD = d;
                    finalSelectIndex = i;
                } else if (d < differenceD) {
                    // An exact match ends the scan at once.
                    if (d == 0) {
                        // 比例完全一致，直接选中
                        finalSelectIndex = i;
                        break;
                    }
                    differenceD = d;
                    finalSelectIndex = i;
                }
            }
        }
        //匹配到的对象
        JSONObject finalObject = localStartArray.getJSONObject(finalSelectIndex);
        //标志匹配到的配置是否有变化
        boolean finalObjectDifferent = false;
        //比较新旧缓存之间的数据差异，如果newstJson中存有与oldJson不一样的，则需要更新
        for (int i = 0; i < localStartArray.length(); i++) {
            // Fetched before any put at index i, so it is the new-config object and the reference
            // check against finalObject still works.
            JSONObject newObj = localStartArray.getJSONObject(i);
            boolean noDifferent = false;
            //如果比到原有服务端配置中有相同的,则替换掉，如果没有，比较对象是否为最后的目标
            for (int j = 0; j < oldStartAdArray.length(); j++) {
                JSONObject oldObj = oldStartAdArray.getJSONObject(j);
                // A matching entry is swapped for the stored old object; if several old entries
                // match, the last one stays in the array.
                if ((newObj.getString("").equals(oldObj.getString("")))
                        && (newObj.getInt("") == oldObj.getInt(""))) {
                    localStartArray.put(i, oldObj);
                    noDifferent = true;
                }
            }
            if (newObj == finalObject) {
                //若与Old_JSON中不一样，则需要下载
                finalObjectDifferent = !noDifferent;
            }
        }
        //如果没有图片标签没有数据 或者 刚更新最新数据地址，则需要下载最新的图片
        boolean downloadAds = finalObjectDifferent || db.getBytes("OPEN_ADS_PICTURE") == null;
        // Downloads when the chosen entry had no match in the old config, or when no picture is
        // stored yet.
        if (downloadAds) {
            // The URL comes from the chosen new-config object, not from any old object that
            // replaced it.
            String url = finalObject.getString("url");
            requestPicture(url);
        }
        // Saved under OPEN_ADS_PICTURE_CONFIG by the caller, it becomes the old array on the next
        // config reply.
        return localStartArray.toString();
    }

    private void requestPicture(String url) {
        // Has no callback; handleResponse stores the returned bytes directly.
        pictureRequest = new StringRequest();
        pictureRequest.setText(url);
        pictureRequest.setListener(this);
        NetworkManager.getInstance().sendRequest(pictureRequest);
    }

    public void putNews(String key, JpNewsVo newsVo) {
        // Replaces any earlier entry for the same key.
        this.newsMap.put(key, newsVo);
    }



    /**
     * 解析并保存广告地址
     *
     * @param str
     */
    private void saveAds(String str) {
        JpNewsVo nvoA = newsMap
                .get("201");
        JpNewsVo nvoB = newsMap
                .get("202");
        // Reusing both cleared objects lets callers that kept the result of getAdVo see the new
        // data; if either is missing, both are created fresh.
        if (nvoA != null && nvoB != null) {
            nvoA.clear();
            nvoB.clear();
        } else {
            nvoA = new JpNewsVo();
            nvoB = new JpNewsVo();
        }
        // A single decode fills both the "201" and "202" lists from the same text.
        nvoA.decodeAdvertising(str, nvoA.getDataList(), nvoB.getDataList());
        putNews("201"
                , nvoA);
        putNews("202"
                , nvoB);
    }

    /**
     * The main Ad screen ad vo.
     *
     * @return the ad vo
     */
    public JpNewsVo getAdVo() {
        // Null until the cache, the asset or a network reply has been saved.
        return newsMap.get("201");
    }


    /**
     * 得到已经缓存的图片,同步IO
     *
     * @return 如果已经存在，返回图片，不存在，返回null
     */
    public byte[] getCachedPicture(){
        // Reads the database on the calling thread.
        DatabaseManager db = DatabaseManager.getInstance();
        byte[] picture = db.getBytes("OPEN_ADS_PICTURE");
        db.close();
        return picture;
    }

    public void requestConfig() {
        // No callback is attached, so nothing is notified when the config arrives.
        configRequest = new StringRequest();
        configRequest.setText(AppConfig.getOpenAdsPictureJson());
        configRequest.setListener(this);
        NetworkManager.getInstance().sendRequest(configRequest);
    }

    public void release() {
        // Clearing the request fields makes replies to requests still in flight match no branch;
        // clearing instance makes the next getInstance build a new manager.
        instance = null;
        addressRequest = null;
        pictureRequest = null;
        configRequest = null;

    }


}
