package com.jalvirex.account.v4.mobile.account.activitys;

import android.os.Bundle;

import com.jalvirex.fxc.open.base.IntentTransformer;
import com.jalvirex.fxc.open.base.common.BaseConstant;

/**
 * One-way video (60006, FaceVerifyActivity): the self-recorded video of RecordVideoActivity, with
 * its settings taken from the H5 parameters (IntentTransformer) instead of separate extras; the
 * previewed video goes back to H5 (60031) as in RecordVideoActivity.
 */
public class OneWayVideoActivity extends RecordVideoActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        IntentTransformer transformer = (IntentTransformer) getIntent().getSerializableExtra(BaseConstant.INTENT_TRANS_PARAMS);
        if (transformer != null) {
            getIntent().putExtra("moduleName", transformer.getModuleName());
            getIntent().putExtra("longestTime", toInt(transformer.getLongestTime(), 20));
            getIntent().putExtra("shortestTime", toInt(transformer.getShortestTime(), 10));
            if (transformer.getServiceTipString() != null) {
                getIntent().putExtra("readString", transformer.getServiceTipString());
            }
        }
        super.onCreate(savedInstanceState);
    }

    private static int toInt(String value, int defaultValue) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
