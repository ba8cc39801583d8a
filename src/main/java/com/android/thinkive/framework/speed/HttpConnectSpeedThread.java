/*
 * Checks whether an address answers an HTTP GET on a configured path. run() rebuilds the URL from
 * the address's protocol, host and port plus the stored path, and sends the request with timeouts
 * taken from the address configuration. It reports the outcome through the base class's success or
 * failure hooks. A 200 reply with a non-empty body counts as success, and any other response code
 * or any exception counts as failure. The streams and the connection are released in the finally
 * block on every path.
 */
package com.android.thinkive.framework.speed;

import com.android.thinkive.framework.config.ConfigManager;
import com.android.thinkive.framework.config.HttpAddressBean;
import com.android.thinkive.framework.util.FormatUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 使用httpUrlConnection 进行url 测速线程
 */
class HttpConnectSpeedThread extends BaseSpeedThread {

    private String mSpeedPath;
    private HttpAddressBean mHttpAddressBean;
    private int speedTime;

    /**
     * @param url       测速的url
     * @param speedPath 测速的path
     */
    HttpConnectSpeedThread(String url, String speedPath, IOnHttpSpeedThreadResponse iOnHttpSpeedThreadResponse, IOnHttpSpeedThreadFailedResponse iOnHttpSpeedThreadFailedResponse) {
        super(url, iOnHttpSpeedThreadResponse, iOnHttpSpeedThreadFailedResponse);
        mSpeedPath = speedPath;
        mHttpAddressBean = ConfigManager.getInstance().getHttpAddressBean();
        // Read once here, so a later change to the configured speed time does not affect a thread
        // already built. It is used for both the connect and the read timeout, which
        // HttpURLConnection takes in milliseconds.
        speedTime = mHttpAddressBean.getSpeedTime();
    }

    @Override
    public void run() {
        super.run();
        HttpURLConnection mURLConnection = null;
        InputStream is = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();
        try {
            String hostName = FormatUtil.formatUrlToHost(mAddress);
            int port = FormatUtil.formatUrlToPort(mAddress);
            String protocol = FormatUtil.getUrlProtocol(mAddress);

            URL getUrl = new URL(protocol + "://" + hostName + ":" + port + mSpeedPath);
            mURLConnection = (HttpURLConnection) getUrl.openConnection();
            mURLConnection.setConnectTimeout(speedTime);
            mURLConnection.setReadTimeout(speedTime);
            mURLConnection.setUseCaches(false);
            mURLConnection.setDoInput(true);
            mURLConnection.setRequestMethod("GET");
            if (mURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                is = mURLConnection.getInputStream();
                isr = new InputStreamReader(is);
                br = new BufferedReader(isr);
                String readLine;
                while ((readLine = br.readLine()) != null) {
                    sb.append(readLine);
                }

                // A 200 reply with an empty body calls neither onSpeedSuccess nor onSpeedFailed.
                if (sb.length() > 0) {
                    synchronized (this) {
                        onSpeedSuccess();
                    }
                }
            } else {
                // 200 之外的响应码按测速失败处理
                throw new IOException("Could not retrieve response code from HttpUrlConnection.");
            }

        } catch (Exception e) {
            // Every failure ends here and reports onSpeedFailed once, whether it is a malformed
            // URL, a timeout or the non-200 case thrown above.
            e.printStackTrace();
            onSpeedFailed();
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
                if (isr != null) {
                    isr.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Disconnect runs after the streams are closed, even when closing one of them threw.
            if (mURLConnection != null) {
                mURLConnection.disconnect();
            }
        }
    }
}
