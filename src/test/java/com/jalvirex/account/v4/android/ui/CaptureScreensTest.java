package com.jalvirex.account.v4.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import com.android.dazhihui.AppTestRunner;
import com.jalvirex.account.v4.mobile.account.activitys.HeadShotActivity;
import com.jalvirex.account.v4.mobile.account.activitys.IdentityPhotoActivity;
import com.jalvirex.fxc.open.base.IntentTransformer;
import com.jalvirex.fxc.open.base.common.BaseConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The capture screens the H5 messages open get the page's parameters. */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class CaptureScreensTest {

    @Test
    public void idCardAndHeadPhotoMessagesOpenTheirScreens() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        OpenMainActivity activity = OpenAccountTestSupport.open();
        OpenWebFragment fragment = OpenAccountTestSupport.fragment(activity);
        String params = "\"sourceModule\":\"open\",\"targetModule\":\"open\",\"moduleName\":\"open\",\"userId\":\"10001\","
                + "\"url\":\"http://127.0.0.1:18080/account/servlet/upload\",\"fileUploadKey\":\"file_data\"";

        OpenAccountTestSupport.callMessage(fragment, "{\"funcNo\":\"60032\",\"flowNo\":\"1\",\"imgType\":\"4\"," + params + "}");
        shadowOf(Looper.getMainLooper()).idle();
        Intent id = shadowOf(activity).getNextStartedActivity();
        assertEquals(IdentityPhotoActivity.class.getName(), id.getComponent().getClassName());
        IntentTransformer idParams = (IntentTransformer) id.getSerializableExtra(BaseConstant.INTENT_TRANS_PARAMS);
        assertEquals("4", idParams.getImgType());

        OpenAccountTestSupport.callMessage(fragment, "{\"funcNo\":\"60028\",\"flowNo\":\"2\",\"imgType\":\"3\"," + params + "}");
        shadowOf(Looper.getMainLooper()).idle();
        Intent head = shadowOf(activity).getNextStartedActivity();
        assertEquals(HeadShotActivity.class.getName(), head.getComponent().getClassName());
        assertNotNull(head.getSerializableExtra(BaseConstant.INTENT_TRANS_PARAMS));
    }
}
