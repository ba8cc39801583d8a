/*
 * Drives the account-opening web page's native messages through OpenMainActivity and
 * OpenWebFragment, and checks the screens they open and the replies sent back to the page. Before
 * each test, storage, camera and audio permissions are granted, DeviceCapture is installed and the
 * page is opened with its web view marked loaded. A test posts a JSON message through
 * OpenAccountTestSupport.callMessage and follows the started activity with ScreenSteps. It then
 * taps the screen's buttons and waits until toPage shows the expected reply. Uploads go to the
 * local account server whose address url() builds.
 */
package com.jalvirex.account.v4.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.R;
import com.android.dazhihui.run.DeviceCapture;
import com.android.dazhihui.ui.delegate.screen.ScreenSteps;
import com.jalvirex.account.v4.mobile.account.activitys.FaceVerifyActivity;
import com.jalvirex.account.v4.mobile.account.activitys.HeadShotActivity;
import com.jalvirex.account.v4.mobile.account.activitys.IdentityPhotoActivity;
import com.jalvirex.account.v4.mobile.account.activitys.OneWayVideoActivity;
import com.jalvirex.account.v4.mobile.account.activitys.PreviewVideoActivity;
import com.jalvirex.fxc.open.base.IntentTransformer;
import com.jalvirex.fxc.open.base.common.BaseConstant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

/**
 * The capture screens the H5 messages open get the page's parameters; with the device's camera and recorder
 * (DeviceCapture) a head shot is uploaded to the account stand-in and handed to the page (60050), a face photo gets
 * the face stand-in's verdict, and a one-way video recorded past its shortest time is previewed and handed to the
 * page (60031); 定位 (60010) hands the page the device's position (60056).
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35, shadows = {DeviceCapture.DeviceCamera.class, DeviceCapture.DeviceRecorder.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureScreensTest {

    // The fields every message shares. The trailing comma lets a caller append its own fields, and
    // screen() puts funcNo and flowNo in front and closes the braces.
    private static final String PARAMS = "\"sourceModule\":\"open\",\"targetModule\":\"open\",\"moduleName\":\"open\","
            + "\"userId\":\"10001\",\"requestParam\":\"user_id=10001\",\"fileUploadKey\":\"file_data\",";
    private OpenMainActivity activity;
    private OpenWebFragment fragment;

    @Before
    public void openPage() {
        // Granted before the page opens, so the capture screens already hold these permissions
        // when they start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        DeviceCapture.install();
        activity = OpenAccountTestSupport.open();
        fragment = OpenAccountTestSupport.fragment(activity);
        fragment.getWebView().setIsLoadComplete(true);
    }

    @Test
    public void idCardAndHeadPhotoMessagesOpenTheirScreens() {
        String params = PARAMS + "\"url\":\"http://127.0.0.1:18080/account/servlet/upload\"";

        OpenAccountTestSupport.callMessage(fragment, "{\"funcNo\":\"60032\",\"flowNo\":\"1\",\"imgType\":\"4\"," + params + "}");
        // Idling the main looper runs the posted message handling, so the activity start is
        // recorded before getNextStartedActivity reads it.
        shadowOf(Looper.getMainLooper()).idle();
        Intent id = shadowOf(activity).getNextStartedActivity();
        assertEquals(IdentityPhotoActivity.class.getName(), id.getComponent().getClassName());
        // The page's parameters travel as one serializable IntentTransformer extra. The imgType
        // "4" from the message comes back unchanged.
        IntentTransformer idParams = (IntentTransformer) id.getSerializableExtra(BaseConstant.INTENT_TRANS_PARAMS);
        assertEquals("4", idParams.getImgType());

        OpenAccountTestSupport.callMessage(fragment, "{\"funcNo\":\"60028\",\"flowNo\":\"2\",\"imgType\":\"3\"," + params + "}");
        shadowOf(Looper.getMainLooper()).idle();
        Intent head = shadowOf(activity).getNextStartedActivity();
        assertEquals(HeadShotActivity.class.getName(), head.getComponent().getClassName());
        assertNotNull(head.getSerializableExtra(BaseConstant.INTENT_TRANS_PARAMS));
    }

    @Test
    public void headShotIsUploadedAndHandedToThePage() throws Exception {
        // The url field points the upload at the account server's upload servlet.
        HeadShotActivity shot = screen(HeadShotActivity.class, "60028", "\"imgType\":\"3\",\"url\":\"" + url("upload") + "\"");
        ScreenSteps.tap(shot.findViewById(R.id.fxc_kh_face_verify_take_photo));
        ScreenSteps.tap(shot.findViewById(R.id.fxc_kh_face_verify_submit_photo));

        // waitFor polls until the condition holds, naming the awaited event if it never does.
        ScreenSteps.waitFor("60050 on the page", () -> toPage().contains("60050"));
        // The page gets the stored file path built from userId 10001 and imgType 3, with the
        // slashes escaped as \/ in the JSON.
        assertTrue(toPage(), toPage().contains("\"filepath\":\"\\/upload\\/10001_3.jpg\""));
        byte[] uploaded = stubs.AccountServer.UPLOADS.get("10001_3.jpg");
        // JPEG data starts with the marker bytes FF D8, so D8 at index 1 shows the camera's image
        // bytes reached the server.
        assertEquals((byte) 0xd8, uploaded[1]); // the camera's JPEG
    }

    @Test
    public void headShotUploadFailureOffersRetake() throws Exception {
        // The upload address is url("none"); the test expects the upload to fail there and the
        // take-photo button to show again.
        HeadShotActivity shot = screen(HeadShotActivity.class, "60028", "\"imgType\":\"3\",\"url\":\"" + url("none") + "\"");
        ScreenSteps.tap(shot.findViewById(R.id.fxc_kh_face_verify_take_photo));
        ScreenSteps.tap(shot.findViewById(R.id.fxc_kh_face_verify_submit_photo));

        ScreenSteps.waitFor("拍照 offered again", () -> shot.findViewById(R.id.fxc_kh_face_verify_take_photo).isShown());
    }

    @Test
    public void facePhotoUploadFailureOffersRetake() throws Exception {
        // The same failure path on the face screen, with isFace "1" and the face, video and single
        // request parameters the screen reads.
        FaceVerifyActivity verify = screen(FaceVerifyActivity.class, "60008", "\"imgType\":\"3\",\"url\":\"" + url("none")
                + "\",\"requestParamFace\":\"user_id=10001\",\"requestParamVideo\":\"v\",\"requestParamSingle\":\"s\",\"isFace\":\"1\"");
        ScreenSteps.tap(verify.findViewById(R.id.fxc_kh_face_verify_take_photo));
        ScreenSteps.tap(verify.findViewById(R.id.fxc_kh_face_verify_submit_photo));

        ScreenSteps.waitFor("拍照 offered again", () -> verify.findViewById(R.id.fxc_kh_face_verify_take_photo).isShown());
    }

    @Test
    public void facePhotoGetsTheFaceVerdict() throws Exception {
        String face = url("face");
        FaceVerifyActivity verify = screen(FaceVerifyActivity.class, "60008", "\"imgType\":\"3\",\"url\":\"" + face
                + "\",\"requestParamFace\":\"user_id=10001\",\"requestParamVideo\":\"v\",\"requestParamSingle\":\"s\",\"isFace\":\"1\"");
        ScreenSteps.tap(verify.findViewById(R.id.fxc_kh_face_verify_take_photo));
        ScreenSteps.tap(verify.findViewById(R.id.fxc_kh_face_verify_submit_photo));

        // The verdict view is looked up until it exists. A shown record button is the passing
        // branch.
        ScreenSteps.waitFor("the face verdict", () -> verify.findViewById(R.id.fxc_kh_face_result_notice) != null);
        assertTrue(((TextView) verify.findViewById(R.id.fxc_kh_face_result_record)).isShown()); // passed: 录制视频
    }

    @Test
    public void oneWayVideoIsPreviewedAndHandedToThePage() throws Exception {
        // shortestTime "1" keeps the wait short, since the stop button only becomes enabled once
        // the shortest time has passed.
        OneWayVideoActivity record = screen(OneWayVideoActivity.class, "60006", "\"userName\":\"测试用户\","
                + "\"shortestTime\":\"1\",\"longestTime\":\"20\",\"requestParamVideo\":\"user_id=10001\",\"url\":\"" + url("upload") + "\"");
        ScreenSteps.tap(record.findViewById(R.id.fxc_kh_single_video_record));
        TextView stop = record.findViewById(R.id.fxc_kh_single_video_stop);
        ScreenSteps.waitFor("the shortest time", stop::isEnabled);
        ScreenSteps.tap(stop);

        // Stopping opens the preview screen, which ScreenSteps.next picks up as the next started
        // activity.
        PreviewVideoActivity preview = ScreenSteps.next(record, PreviewVideoActivity.class);
        ScreenSteps.tap(preview.findViewById(R.id.fxc_kh_single_video_upload));
        ScreenSteps.waitFor("60031 on the page", () -> toPage().contains("60031"));
        // The page gets the video inline as a base64 data URL typed video/mp4; only its fixed
        // leading characters are compared.
        assertTrue(toPage(), toPage().contains("\"videoBase64\":\"data:video\\/mp4;base64,AAAAEGZ0eXBtcDQy"));
    }

    @Test
    public void oneWayVideoRecordsItsSoundAt48kbps() {
        OneWayVideoActivity record = screen(OneWayVideoActivity.class, "60006", "\"userName\":\"测试用户\","
                + "\"shortestTime\":\"1\",\"longestTime\":\"20\",\"requestParamVideo\":\"v\",\"url\":\"" + url("upload") + "\"");
        ScreenSteps.tap(record.findViewById(R.id.fxc_kh_single_video_record));
        // The recorder is read from the activity's private mMediaRecorder field after recording
        // has started. Its shadow reports the audio bit rate the activity set.
        MediaRecorder recorder = ReflectionHelpers.getField(record, "mMediaRecorder");
        assertEquals(48000, ((ShadowMediaRecorder) Shadow.extract(recorder)).getAudioEncodingBitRate());
    }

    @Test
    public void locationGivesThePageTheDevicesPosition() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // DeviceCapture supplies this fixed position; the reply must carry lon and lat as strings
        // with the same digits.
        DeviceCapture.location(31.2304, 121.4737);

        // This message carries only funcNo, flowNo and moduleName, without the shared PARAMS.
        OpenAccountTestSupport.callMessage(fragment, "{\"funcNo\":\"60010\",\"flowNo\":\"1\",\"moduleName\":\"open\"}");
        ScreenSteps.waitFor("60056 on the page", () -> toPage().contains("60056"));
        assertTrue(toPage(), toPage().contains("\"errorNo\":0"));
        assertTrue(toPage(), toPage().contains("\"lon\":\"121.4737\""));
        assertTrue(toPage(), toPage().contains("\"lat\":\"31.2304\""));
    }

    private static String url(String servlet) {
        // The account server's base address plus the servlet name, e.g.
        // ".../account/servlet/upload".
        return stubs.StandIns.http.getBaseUrl() + "/account/servlet/" + servlet;
    }

    /** The screen the page's message opens, set up, its camera surfaces made as on the device. */
    private <T extends Activity> T screen(Class<T> type, String funcNo, String params) {
        // funcNo and flowNo come first, then PARAMS and the caller's fields, so the caller's text
        // must not end with a comma.
        OpenAccountTestSupport.callMessage(fragment, "{\"funcNo\":\"" + funcNo + "\",\"flowNo\":\"1\"," + PARAMS + params + "}");
        T screen = ScreenSteps.next(activity, type);
        // Hands DeviceCapture the new screen's decor view as its list of surfaces before any tap
        // on the camera buttons.
        DeviceCapture.surfaces(Collections.singletonList(screen.getWindow().getDecorView()));
        return screen;
    }

    /** What native last sent the page (javascript:callMessage(json)). */
    private String toPage() {
        // The last JavaScript the page's web view evaluated. String.valueOf turns a missing one
        // into "null", so the contains() checks fail instead of throwing.
        String js = shadowOf(ScreenSteps.find(fragment.getView(), WebView.class)).getLastEvaluatedJavascript();
        return String.valueOf(js);
    }
}
