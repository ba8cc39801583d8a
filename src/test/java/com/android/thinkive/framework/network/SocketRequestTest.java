package com.android.thinkive.framework.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.thinkive.framework.AccountSocketStandIn;
import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.network.socket.SocketRequestBean;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;

/** A framework socket request (socket_address.xml SOCKET_ZHYW_URL) reaches the stand-in and comes back. */
@RunWith(com.android.dazhihui.AppTestRunner.class)
@Config(sdk = 35)
public class SocketRequestTest {

    @Test
    public void requestOverTheBusSocketIsAnswered() throws Exception {
        AccountSocketStandIn.start();
        // the stand-in lives outside the sandbox: it is given and gives JSON as text
        stubs.AccountSocketServer.FUNCTIONS.put(9990001, param ->
                "{\"error_no\":\"0\",\"error_info\":\"\",\"results\":[{\"hello\":\""
                        + param.replaceAll(".*\"name\":\"([^\"]*)\".*", "$1") + "\"}]}");
        JalvirexInitializer.getInstance().initialize(RuntimeEnvironment.getApplication());

        SocketRequestBean bean = new SocketRequestBean();
        bean.setUrlName("SOCKET_ZHYW_URL");
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("funcNo", "9990001");
        param.put("name", "张三");
        bean.setParam(param);
        // One-element arrays let the anonymous listener store its result, since captured locals
        // must be effectively final.
        final JSONObject[] answer = new JSONObject[1];
        final Exception[] error = new Exception[1];
        NetWorkService.getInstance().request(bean, new ResponseListener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                answer[0] = response;
            }

            @Override
            public void onErrorResponse(Exception e) {
                error[0] = e;
            }
        });
        long end = System.currentTimeMillis() + 15000;
        // The loop ends on an answer, an error or the deadline; an error is rethrown so the test
        // fails with its real cause rather than with "no answer".
        while (answer[0] == null && error[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        if (error[0] != null) {
            throw error[0];
        }
        assertNotNull("no answer", answer[0]);
        assertEquals("0", answer[0].getString("error_no"));
        assertEquals("张三", answer[0].getJSONArray("results").getJSONObject(0).getString("hello"));
        NetWorkService.getInstance().closeSockets();
    }
}
