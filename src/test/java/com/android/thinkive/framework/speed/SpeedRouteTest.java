package com.android.thinkive.framework.speed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.android.thinkive.framework.AccountSocketStandIn;
import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.config.AddressConfigBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The socket speed test puts the address that answers first and switches the server to it. */
@RunWith(com.android.dazhihui.AppTestRunner.class)
@Config(sdk = 35)
public class SpeedRouteTest {

    @Test
    public void speedTestChoosesTheLiveAddress() throws Exception {
        AccountSocketStandIn.start();
        JalvirexInitializer.getInstance().initialize(RuntimeEnvironment.getApplication());
        String dead = "127.0.0.1:18109";
        String live = "127.0.0.1:18100";
        AddressConfigBean bean = new AddressConfigBean();
        bean.setName("SPEED_TEST_URL");
        bean.setLbMode("3");
        bean.setValue(new ArrayList<String>(Arrays.asList(dead, live)));
        // Starting with the dead address as priority means the final assertion can pass only if
        // the route changed it.
        bean.setPriorityValue(dead);

        final List<List<SocketSpeedThread.SocketSpeedResponse>> got = new ArrayList<List<SocketSpeedThread.SocketSpeedResponse>>();
        SpeedOptions options = new SpeedOptions();
        options.isOnlySpeed = false;
        new StandardPattern().addOptions(options).route(bean, new SpeedResponseListener() {
            @Override
            public void onResponseSpeedTime(List<SocketSpeedThread.SocketSpeedResponse> speedResponses) {
                synchronized (got) {
                    got.add(new ArrayList<SocketSpeedThread.SocketSpeedResponse>(speedResponses));
                }
            }
        });
        long end = System.currentTimeMillis() + 15000;
        // The wait needs both the first results and the switched priority, and gives up after 15
        // seconds.
        while ((got.isEmpty() || !live.equals(bean.getPriorityValue())) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue("no speed results", !got.isEmpty());
        List<SocketSpeedThread.SocketSpeedResponse> results = got.get(0);
        assertEquals(2, results.size());
        assertEquals(live, results.get(0).urlAddress);
        assertTrue(results.get(0).spentMillis < SocketSpeedThread.NETWORK_EXCEPTION_URL_SPEED_MILLIS);
        assertEquals(stubs.AccountSocketServer.SLB_RATIO, results.get(0).SLBRatio);
        assertNotNull(results.get(1).urlAddress);
        assertEquals(dead, results.get(1).urlAddress);
        assertEquals(live, bean.getPriorityValue());
    }
}
