package com.android.thinkive.framework;

import android.content.Context;
import android.text.TextUtils;

import com.android.thinkive.framework.config.CatalogBean;
import com.android.thinkive.framework.config.ConfigManager;
import com.android.thinkive.framework.network.ProtocolType;
import com.android.thinkive.framework.network.RequestBean;
import com.android.thinkive.framework.network.http.HttpRequestBean;
import com.android.thinkive.framework.network.http.RequestMethod;
import com.android.thinkive.framework.network.socket.SocketRequestBean;
import com.android.thinkive.framework.network.socket.SocketType;
import com.android.thinkive.framework.util.Log;
import com.android.thinkive.framework.util.TkWebViewHelper;
import com.jalvirex.framework.support.util.TKNetReqParams;

import java.util.HashMap;

public class TkCmdService {

    private static final String UPDATE_URL_PRE_HTTP = "http://";
    private static final String UPDATE_URL_PRE_HTTPS = "https://";
    private static final String UPDATE_URL_PRE_SOCKET = "socket://";
    private static final String UPDATE_URL_PRE_SEVER = "server://";

    public static void start(final Context context, final String content) {
        // Without an "isOpen" entry the feature stays off, because open defaults to "0"; any
        // configured value other than "0" turns it on.
        CatalogBean catalogBean = ConfigManager.getInstance().getCatalogConfig("cmd", "isOpen");
        String[] openstr = {"0", "1"};
        String open = openstr[0];
        if (catalogBean != null)
            open = catalogBean.getValue();

        if (open.equals("0"))
            return;

        catalogBean = ConfigManager.getInstance().getCatalogConfig("cmd", "delay");
        // With no "delay" entry nothing is scheduled, so the content is never loaded even when the
        // feature is on.
        if (catalogBean != null) {
            int delay = 1;

            try {
                // A value that fails to parse keeps the one-second default; for example "abc"
                // gives delay 1 and a 1000 ms wait.
                delay = Integer.parseInt(catalogBean.getValue());
            } catch (Exception e1) {
            }

            // The load runs later on the initializer's handler, so this method returns before the
            // HTML is shown.
            JalvirexInitializer.getInstance().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    TkWebViewHelper.builder(context).loadHtmlData(content);
                }
            }, delay * 1000);
        }
    }


    /**
     * Returns null when the url entry is missing, empty or has an unknown prefix; otherwise
     * returns a bean whose params hold funcNo 1108018.
     */
    public static RequestBean getCmdRequestBean() {
        RequestBean requestBean = null;
        CatalogBean bean = ConfigManager.getInstance().getCatalogConfig("cmd", "url");
        if (bean == null) {
            Log.e("CMD服务器控制-tk_catalog_config 配置文件中，<catalog name=\"cmd\" description=\"服务器控制指令\"> de  url 属性value配置错误！");
            return null;
        }

        String updateUrl = bean.getValue();

        if (TextUtils.isEmpty(updateUrl)) {
            Log.w("CMD服务器控制-没有配置动态站点地址！！！");
            return null;
        }

        // The params are built before the protocol is chosen and are attached to whichever bean is
        // created at the end.
        HashMap<String, String> param = TKNetReqParams.getInstance()
                .initGrayControlParam("funcNo", "1108018").get();

        if (updateUrl.startsWith(UPDATE_URL_PRE_HTTP) || updateUrl.startsWith(UPDATE_URL_PRE_HTTPS)) {
            HttpRequestBean httpBean = new HttpRequestBean();
            httpBean.setUrlAddress(updateUrl);
            httpBean.setRequestMethod(RequestMethod.POST);

            requestBean = httpBean;
            requestBean.setProtocolType(ProtocolType.HTTP);

            // Retries are set to zero, so a failed HTTP request is sent only once.
            httpBean.setReTryCount(0);

        } else if (updateUrl.startsWith(UPDATE_URL_PRE_SOCKET)) {
            String urlName = null;
            String companyId = "JALVIREX";
            String systemId = "COMMBUS";

            if (updateUrl.contains("?")) {
                urlName = updateUrl.substring(UPDATE_URL_PRE_SOCKET.length(), updateUrl.indexOf('?'));
                String header = updateUrl.substring(updateUrl.indexOf('?') + 1, updateUrl.length());
                if (!TextUtils.isEmpty(header)) {
                    header += "&";
                    String[] headers = header.split("&");
                    for (String str : headers) {
                        // Query parts without "=" are skipped, and keys other than companyId and
                        // systemId are ignored.
                        if (!str.contains("="))
                            continue;
                        String[] splits = str.split("=");
                        if (splits[0].equals("companyId")) {
                            companyId = splits[1];
                        } else if (splits[0].equals("systemId")) {
                            systemId = splits[1];
                        }
                    }
                }
            } else {
                urlName = updateUrl.substring(UPDATE_URL_PRE_SOCKET.length());
            }

            SocketRequestBean socketBean = new SocketRequestBean();
            requestBean = socketBean;
            socketBean.setProtocolType(ProtocolType.SOCKET);
            HashMap<String, String> header = new HashMap<String, String>();
            header.put("companyId", companyId);
            header.put("systemId", systemId);
            header.put("msgType", "3");
            socketBean.setHeader(header);
            socketBean.setUrlName(urlName);
            socketBean.setSocketType(SocketType.TK_SOCKET);
        } else if (updateUrl.startsWith(UPDATE_URL_PRE_SEVER)) {
            String urlName = null;
            if (updateUrl.contains("?")) {
                urlName = updateUrl.substring(UPDATE_URL_PRE_SEVER.length(), updateUrl.indexOf('?'));
            } else {
                urlName = updateUrl.substring(UPDATE_URL_PRE_SEVER.length());
            }

            requestBean = new RequestBean();
            // This bean gets only a protocol and a url name, with no address, method or retry
            // setting.
            requestBean.setProtocolType(ProtocolType.HTTP);
            requestBean.setUrlName(urlName);

        } else {
            Log.e("tk_catalog_config 配置文件中，<catalog name=\"cmd\" description=\"服务器控制指令\"> de  url 属性value配置错误！");
            // requestBean is still null here, so callers get null, just as in the other failure
            // cases.
            return requestBean;
        }

        requestBean.setParam(param);
        return requestBean;

    }

}
