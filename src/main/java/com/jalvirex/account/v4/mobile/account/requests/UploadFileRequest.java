/*
 * Runs a multipart upload when the scheduler calls handler: it takes the target URL and an
 * optional form-field name out of the shared parameter map, attaches the file at "filePath" under
 * that field name, and passes the rest of the map as form fields, together with the listener, to
 * NetWorkRequestCompat.multiPartRequest.
 */
package com.jalvirex.account.v4.mobile.account.requests;

import android.text.TextUtils;

import com.android.thinkive.framework.compatible.CallBack;
import com.android.thinkive.framework.compatible.MessageAction;
import com.android.thinkive.framework.network.ResponseListener;
import com.jalvirex.fxc.open.base.tools.NetWorkRequestCompat;

import java.io.File;
import java.util.HashMap;

import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONObject;

public class UploadFileRequest implements CallBack.SchedulerCallBack {

    private ResponseListener<JSONObject> listener;

    private HashMap<String, String> mParameter;

    public UploadFileRequest(HashMap<String, String> parameter, ResponseListener<JSONObject> listener) {
        this.mParameter = parameter;
        this.listener = listener;
    }

    @Override
    public void handler(MessageAction message) {

        String url = mParameter.get("fileUploadUrl");
        // The control keys are removed from the caller's own map so they are not sent as fields;
        // "filePath" stays in and goes out as a field too.
        mParameter.remove("fileUploadUrl");

        String fileDataKey = null;
        if (mParameter.containsKey("fileUploadKey")) {
            fileDataKey = mParameter.remove("fileUploadKey");
        }

        // A missing or empty "fileUploadKey" falls back to the field name "file_data".
        if (TextUtils.isEmpty(fileDataKey)) {
            fileDataKey = "file_data";
        }

        HashMap<String, FileBody> files = new HashMap<>();
        files.put(fileDataKey, new FileBody(new File(mParameter.get("filePath"))));

        NetWorkRequestCompat.multiPartRequest(url, files, mParameter, listener);
    }
}
