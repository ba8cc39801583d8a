package com.jalvirex.account.v4.mobile.account.requests;

import com.android.thinkive.framework.compatible.CallBack;
import com.android.thinkive.framework.compatible.MessageAction;
import com.android.thinkive.framework.network.ResponseListener;
import com.jalvirex.fxc.open.base.tools.NetWorkRequestCompat;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Face compare of the uploaded head photo: form POST of the parameters (requestParamFace plus the
 * uploaded picture's img_secret_key/img_path) to the "url" parameter; answers
 * {"error_no","error_info","results":[{"pass_flag"}]}.
 */
public class FaceVerifyRequest implements CallBack.SchedulerCallBack {

    private final HashMap<String, String> mParameter;
    private final ResponseListener<JSONObject> mListener;

    public FaceVerifyRequest(HashMap<String, String> parameter, ResponseListener<JSONObject> listener) {
        mParameter = parameter;
        mListener = listener;
    }

    @Override
    public void handler(MessageAction messageAction) {
        HashMap<String, String> params = new HashMap<String, String>(mParameter);
        String url = params.remove("url");
        NetWorkRequestCompat.formRequest(url, params, mListener);
    }
}
