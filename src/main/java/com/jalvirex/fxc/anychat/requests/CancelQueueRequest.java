/*
 * When the framework runs handler, the parameters held since construction go out via
 * NetWorkRequestCompat.formRequest and the answer reaches the stored listener.
 */
package com.jalvirex.fxc.anychat.requests;

import com.android.thinkive.framework.compatible.CallBack;
import com.android.thinkive.framework.compatible.MessageAction;
import com.android.thinkive.framework.network.ResponseListener;
import com.jalvirex.fxc.open.base.tools.NetWorkRequestCompat;

import java.util.HashMap;

import org.json.JSONObject;

/** Leaves the witness queue: form POST of the parameters to their "url"; JSON answer. */
public class CancelQueueRequest implements CallBack.SchedulerCallBack {

    private final HashMap<String, String> mParameter;
    private final ResponseListener<JSONObject> mListener;

    public CancelQueueRequest(HashMap<String, String> parameter, ResponseListener<JSONObject> listener) {
        mParameter = parameter;
        mListener = listener;
    }

    @Override
    public void handler(MessageAction messageAction) {
        // Works on a copy so the caller's map still holds "url" after this call; that entry is
        // pulled out as the target address rather than posted as a field.
        HashMap<String, String> params = new HashMap<String, String>(mParameter);
        String url = params.remove("url");
        NetWorkRequestCompat.formRequest(url, params, mListener);
    }
}
