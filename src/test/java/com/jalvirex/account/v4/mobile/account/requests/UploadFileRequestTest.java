/*
 * Runs UploadFileRequest on a small picture written to the cache directory and checks the JSON its
 * listener receives. The request is given a map of upload settings and a listener, then started
 * with handler. The main looper is idled before the one-slot answer array is read, so work queued
 * on it during the upload has already run.
 */
package com.jalvirex.account.v4.mobile.account.requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.dazhihui.AppTestRunner;
import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.compatible.MessageAction;
import com.android.thinkive.framework.network.ResponseListener;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

/** A captured picture is uploaded to the business server and its answer (secret, OCR) comes back. */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class UploadFileRequestTest {

    @Test
    public void idCardFrontUploadAnswersOcrFields() throws Exception {
        stubs.StandIns.start();
        JalvirexInitializer.getInstance().initialize(RuntimeEnvironment.getApplication());
        // The picture lives in the app's cache directory, and both its absolute path and its name
        // go into the request parameters below.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "10001_4.jpg");
        FileOutputStream out = new FileOutputStream(picture);
        out.write(new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2, 3, (byte) 0xff, (byte) 0xd9});
        out.close();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("fileUploadUrl", "http://127.0.0.1:18080/account/servlet/upload");
        params.put("filePath", picture.getAbsolutePath());
        params.put("fileUploadKey", "file_data");
        params.put("fileName", picture.getName());
        params.put("image_type", "idfrontimg");
        params.put("is_ocr", "1");
        // answer[0] stays null unless onResponse ran, which the assertNotNull below catches.
        // onErrorResponse throws an AssertionError that carries the error.
        final JSONObject[] answer = new JSONObject[1];
        new UploadFileRequest(params, new ResponseListener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                answer[0] = response;
            }

            @Override
            public void onErrorResponse(Exception error) {
                throw new AssertionError(error);
            }
        }).handler(new MessageAction(null));
        // Work queued on the main looper runs only when the test idles it here.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(answer[0]);
        assertEquals("0", answer[0].getString("error_no"));
        // The ID number is read from the first element of results in the answer.
        assertEquals("110101199001011234", answer[0].getJSONArray("results").getJSONObject(0).getString("idno"));
    }
}
