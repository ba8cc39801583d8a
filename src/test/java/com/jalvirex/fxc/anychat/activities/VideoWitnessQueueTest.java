/*
 * Follows a video witness from the page's 60034 message through the queue screen to the two-way
 * witness screen and the agent's verdict. Static fields of stubs.AccountServer and AnyChatCoreSDK
 * shape the queue and the agent. The steps are chained: the intent each screen starts is taken
 * from its shadow and built into the next activity with Robolectric. The queue is waited out for
 * up to 20 seconds of looper idles, and the server's VIDEO_STEPS list is then checked for the
 * steps the flow reported.
 */
package com.jalvirex.fxc.anychat.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.bairuitech.anychat.AnyChatCoreSDK;
import com.jalvirex.account.v4.android.ui.OpenAccountTestSupport;
import com.jalvirex.account.v4.android.ui.OpenMainActivity;
import com.jalvirex.fxc.open.base.IntentTransformer;
import com.jalvirex.fxc.open.base.common.BaseConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * The page's video witness message (60034) opens the queue, which polls the queue server until an
 * agent takes the customer, enters the agent's AnyChat room and opens the two-way witness screen
 * with that agent; the agent's verdict closes it.
 */
@RunWith(com.android.dazhihui.AppTestRunner.class)
@Config(sdk = 35)
public class VideoWitnessQueueTest {

    @Test
    public void queueReachesTheWitnessScreen() throws Exception {
        stubs.StandIns.start();
        // One customer is placed ahead in the queue. VIDEO_STEPS is static, so it is cleared to
        // count only this run's steps. agentUserId 9001 is the id later expected as the seat id.
        stubs.AccountServer.QUEUE_AHEAD = 1;
        stubs.AccountServer.VIDEO_STEPS.clear();
        AnyChatCoreSDK.agentUserId = 9001;
        Application app = RuntimeEnvironment.getApplication();
        // Camera and microphone are granted beforehand, because the video screens use both.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);

        // the page asks for the witness (60034) with the queue's address
        OpenMainActivity page = OpenAccountTestSupport.open();
        String queueUrl = stubs.StandIns.http.getBaseUrl() + "/account/servlet/video";
        OpenAccountTestSupport.callMessage(OpenAccountTestSupport.fragment(page), "{\"funcNo\":\"60034\",\"flowNo\":\"1\","
                + "\"sourceModule\":\"open\",\"targetModule\":\"open\",\"moduleName\":\"open\",\"videoType\":\"1\","
                + "\"videoIp\":\"127.0.0.1\",\"videoPort\":\"18100\",\"userId\":\"10001\",\"orgId\":\"1\","
                + "\"url\":\"" + queueUrl + "\",\"requestParam\":\"url=" + queueUrl + "&funcNo=501301\"}");
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(app).getNextStartedActivity();
        assertEquals(AnyChatApplyWitnessActivityNew.class.getName(), start.getComponent().getClassName());
        AnyChatApplyWitnessActivityNew queue = Robolectric.buildActivity(AnyChatApplyWitnessActivityNew.class, start)
                .setup().get();

        Intent witness = null;
        long end = System.currentTimeMillis() + 20000;
        while (witness == null && System.currentTimeMillis() < end) {
            // idleFor moves the looper clock on by 200 ms each round, so tasks posted with a delay
            // come due. A plain idle would run only the tasks that are already due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
            Intent next = shadowOf(queue).getNextStartedActivity();
            witness = next != null && next.getComponent() != null ? next : null; // not the page's permission asks
        }
        assertNotNull("the queue never reached the witness screen", witness);
        assertEquals(AnyChatVideoWitnessActivityNew.class.getName(), witness.getComponent().getClassName());
        // Handing over to the witness screen also finishes the queue activity.
        assertTrue(queue.isFinishing());
        IntentTransformer passed = (IntentTransformer) witness.getSerializableExtra(BaseConstant.INTENT_TRANS_PARAMS);
        // The seat id travels from AnyChatCoreSDK.agentUserId through the IntentTransformer extra
        // and into the witness screen.
        assertEquals(9001, passed.getSeatId());
        assertEquals(1001, passed.getmRoomId());

        AnyChatVideoWitnessActivityNew screen = Robolectric.buildActivity(AnyChatVideoWitnessActivityNew.class, witness)
                .setup().get();
        assertEquals(9001, screen.getSeatId());
        assertTrue(((TextView) screen.findViewById(R.id.tv_text_msg)).getText().toString().contains("见证坐席"));

        // agentSends delivers the agent's "2" to the screen, which must finish on it. The server
        // is then polled for up to 5 seconds, without idling the looper, until step 8 is recorded.
        AnyChatCoreSDK.getInstance(screen).agentSends("2");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the agent's verdict did not close the witness", screen.isFinishing());

        end = System.currentTimeMillis() + 5000;
        while (!stubs.AccountServer.VIDEO_STEPS.contains("8") && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(stubs.AccountServer.VIDEO_STEPS.toString(), stubs.AccountServer.VIDEO_STEPS.contains("1"));
        assertTrue(stubs.AccountServer.VIDEO_STEPS.toString(), stubs.AccountServer.VIDEO_STEPS.contains("8"));
        // The static agent id is reset so other tests see 0.
        AnyChatCoreSDK.agentUserId = 0;
    }
}
