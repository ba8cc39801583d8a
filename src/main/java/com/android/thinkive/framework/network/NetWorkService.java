/*
 * Routes each request by protocol: socket requests get a socket type and flow number and are
 * queued on one shared ConnectManager per configured server, which is connected on a new thread
 * when it is neither logged in nor connecting; other requests become OkHttp GET or form-post
 * calls. The HTTP path sends the cookie stored for the request's host and merges every Set-Cookie
 * pair back into that store. HTTP answers and the errors raised here reach listeners through the
 * initializer's handler.
 */
package com.android.thinkive.framework.network;

import android.net.Uri;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.config.AddressConfigBean;
import com.android.thinkive.framework.config.ConfigManager;
import com.android.thinkive.framework.network.http.HttpRequestBean;
import com.android.thinkive.framework.network.http.RequestMethod;
import com.android.thinkive.framework.network.socket.ConnectManager;
import com.android.thinkive.framework.network.socket.SocketRequestBean;
import com.android.thinkive.framework.network.socket.SocketType;
import com.android.thinkive.framework.util.FlowNoGenerater;

import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The framework's network client. Keeps the session cookies of the business servers by host
 * (the H5 page's cookies are copied in by OpenMainActivity/WebViewCompat).
 */
public class NetWorkService {

    private static NetWorkService sInstance;

    /**
     * Cookie header text per host key from hostOf, e.g. "a=1; b=2"; each setCookie replaces the
     * whole value for that host.
     */
    private final ConcurrentHashMap<String, String> mCookies = new ConcurrentHashMap<String, String>();
    /**
     * One ConnectManager per server, keyed by the config's name rather than the requested urlName.
     */
    private final ConcurrentHashMap<String, ConnectManager> mConnectManagers = new ConcurrentHashMap<String, ConnectManager>();
    private final ConcurrentHashMap<String, SocketConnectListener> mSocketConnectObservers = new ConcurrentHashMap<String, SocketConnectListener>();
    private final OkHttpClient mHttpClient = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();

    /** Told when a framework socket has connected (after its set-up). */
    public interface SocketConnectListener {
        void onConnectSuccess(String urlName, String address);
    }

    public static synchronized NetWorkService getInstance() {
        if (sInstance == null) {
            sInstance = new NetWorkService();
        }
        return sInstance;
    }

    private static String hostOf(String url) {
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        if (host == null) {
            return url;
        }
        return uri.getPort() > 0 ? host + ":" + uri.getPort() : host;
    }

    public void setCookie(String url, String cookie) {
        if (url != null && cookie != null) {
            mCookies.put(hostOf(url), cookie);
        }
    }

    public String getCookie(String url) {
        return url == null ? null : mCookies.get(hostOf(url));
    }

    /**
     * Replaces or appends one name=value pair: stored "a=1; b=2" with pair "b=3" gives "a=1; b=3",
     * a new name is appended last, and with nothing stored the result is just the pair.
     */
    private static String mergeCookie(String stored, String pair) {
        String name = pair.split("=", 2)[0].trim();
        StringBuilder sb = new StringBuilder();
        if (stored != null) {
            for (String part : stored.split(";")) {
                String p = part.trim();
                if (p.length() > 0 && !p.split("=", 2)[0].trim().equals(name)) {
                    sb.append(p).append("; ");
                }
            }
        }
        return sb.append(pair.trim()).toString();
    }

    public ConcurrentHashMap<String, SocketConnectListener> getSocketConnectObservers() {
        return mSocketConnectObservers;
    }

    public void addSocketConnectListener(String key, SocketConnectListener listener) {
        mSocketConnectObservers.put(key, listener);
    }

    /**
     * Sends a request: SOCKET ones over the framework socket of the server named by urlName
     * (socket_address.xml), others as an HTTP form post to the HttpRequestBean's url or to the
     * address in use of the http_address.xml server named by urlName. The JSON answer (or the
     * error) reaches the listener on the main thread.
     */
    public void request(RequestBean requestBean, ResponseListener<JSONObject> listener) {
        if (requestBean.getProtocolType() == ProtocolType.SOCKET) {
            SocketRequestBean socketBean;
            if (requestBean instanceof SocketRequestBean) {
                socketBean = (SocketRequestBean) requestBean;
            } else {
                // A plain RequestBean marked SOCKET is rebuilt as a SocketRequestBean carrying
                // only its urlName, param and header; its cache settings are not carried over.
                socketBean = new SocketRequestBean();
                socketBean.setUrlName(requestBean.getUrlName());
                socketBean.setParam(requestBean.getParam());
                socketBean.setHeader(requestBean.getHeader());
            }
            socketRequest(socketBean, listener);
        } else {
            httpRequest(requestBean, listener);
        }
    }

    /**
     * With no listener the error is discarded; otherwise it is delivered through the initializer's
     * handler rather than on the calling thread.
     */
    private void postError(final ResponseListener<JSONObject> listener, final Exception error) {
        if (listener == null) {
            return;
        }
        JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                listener.onErrorResponse(error);
            }
        });
    }

    private void socketRequest(final SocketRequestBean bean, ResponseListener<JSONObject> listener) {
        String urlName = bean.getUrlName();
        final AddressConfigBean config = ConfigManager.getInstance().getAddressConfigBean(urlName);
        // An unknown server name fails at once through the listener, and nothing is queued or
        // connected.
        if (config == null) {
            postError(listener, new IOException("socket_address.xml has no server " + urlName));
            return;
        }
        // A type already set on the bean wins; otherwise the config's socket type is used, and
        // TK_SOCKET when that text does not parse.
        if (bean.getSocketType() == null) {
            SocketType type = SocketType.parse(config.getSocketType());
            bean.setSocketType(type == null ? SocketType.TK_SOCKET : type);
        }
        // Each send gets a fresh flow number, which RequestPacket later writes into its header; it
        // is narrowed to int here.
        bean.setFlowNo((int) FlowNoGenerater.getInstance().generaterFlowNo());
        bean.setResponseListener(listener);
        ConnectManager manager = mConnectManagers.get(config.getName());
        if (manager == null) {
            manager = new ConnectManager(urlName, config);
            // putIfAbsent settles a race between two first requests: the thread that loses adopts
            // the manager already stored and drops its own.
            ConnectManager old = mConnectManagers.putIfAbsent(config.getName(), manager);
            if (old != null) {
                manager = old;
            }
        }
        // Queued before any connect starts, so the request is already waiting when connect() runs;
        // a logged-in or connecting manager gets no new thread.
        manager.addRequest(bean);
        if (!manager.isAuthed() && !manager.isConnecting()) {
            final ConnectManager connectManager = manager;
            // connect() runs on its own named thread so request() returns without waiting for
            // network I/O.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    connectManager.connect();
                }
            }, "tk-socket-connect-" + urlName).start();
        }
    }

    /** Closes every framework socket (no reconnection). */
    public void closeSockets() {
        // Clearing after closing makes the next socket request build a fresh ConnectManager for
        // that server.
        for (ConnectManager manager : mConnectManagers.values()) {
            manager.close();
        }
        mConnectManagers.clear();
    }

    private void httpRequest(RequestBean bean, final ResponseListener<JSONObject> listener) {
        // Address order: the HttpRequestBean's urlAddress, then a urlName that is already an
        // http(s) url, then the address in use of the server config named by urlName.
        String url = null;
        // Plain RequestBeans always post; an HttpRequestBean uses its own method, and any value
        // other than GET also posts.
        RequestMethod method = RequestMethod.POST;
        if (bean instanceof HttpRequestBean) {
            url = ((HttpRequestBean) bean).getUrlAddress();
            method = ((HttpRequestBean) bean).getRequestMethod();
        }
        if (url == null && bean.getUrlName() != null) {
            if (bean.getUrlName().startsWith("http://") || bean.getUrlName().startsWith("https://")) {
                url = bean.getUrlName();
            } else {
                AddressConfigBean config = ConfigManager.getInstance().getAddressConfigBean(bean.getUrlName());
                url = config == null ? null : config.getPriorityValue();
            }
        }
        // A missing or unparsable address fails through the listener before any call is made.
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (httpUrl == null) {
            postError(listener, new IOException("no address for " + bean.getUrlName()));
            return;
        }
        Request.Builder builder = new Request.Builder();
        if (method == RequestMethod.GET) {
            HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
            if (bean.getParam() != null) {
                for (Map.Entry<String, String> e : bean.getParam().entrySet()) {
                    // GET adds every parameter to the query string, keeping the base url's own
                    // query parameters.
                    urlBuilder.addQueryParameter(e.getKey(), e.getValue());
                }
            }
            builder.url(urlBuilder.build()).get();
        } else {
            FormBody.Builder form = new FormBody.Builder();
            if (bean.getParam() != null) {
                for (Map.Entry<String, String> e : bean.getParam().entrySet()) {
                    if (e.getKey() != null && e.getValue() != null) {
                        form.add(e.getKey(), e.getValue());
                    }
                }
            }
            builder.url(httpUrl).post(form.build());
        }
        if (bean.getHeader() != null) {
            for (Map.Entry<String, String> e : bean.getHeader().entrySet()) {
                if (e.getKey() != null && e.getValue() != null) {
                    builder.header(e.getKey(), e.getValue());
                }
            }
        }
        final String requestUrl = httpUrl.toString();
        String cookie = getCookie(requestUrl);
        // Set after the bean's headers, so a stored cookie replaces any Cookie header the bean
        // carried.
        if (cookie != null) {
            builder.header("Cookie", cookie);
        }
        mHttpClient.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postError(listener, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // Only the name=value before the first ";" of each Set-Cookie is kept, so
                    // attributes such as Path or Expires are dropped; cookies are stored even when
                    // the status then turns out to be an error.
                    for (String setCookie : response.headers("Set-Cookie")) {
                        setCookie(requestUrl, mergeCookie(getCookie(requestUrl), setCookie.split(";")[0]));
                    }
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " " + requestUrl);
                    }
                    // The body must be a JSON object; an empty or non-object body throws and is
                    // reported through onErrorResponse.
                    final JSONObject result = new JSONObject(response.body().string());
                    if (listener != null) {
                        JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onResponse(result);
                            }
                        });
                    }
                } catch (Exception e) {
                    postError(listener, e);
                } finally {
                    response.close();
                }
            }
        });
    }
}
