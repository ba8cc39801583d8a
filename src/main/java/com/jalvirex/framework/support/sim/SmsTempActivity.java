package com.jalvirex.framework.support.sim;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Transparent screen between the caller and the system SMS app: opens the app with the number and
 * text, and gives the caller (request 199) the result with the extras it was given.
 */
public class SmsTempActivity extends Activity {

    private static final int REQUEST_SMS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + getIntent().getStringExtra("telNo")));
            sms.putExtra("sms_body", getIntent().getStringExtra("content"));
            try {
                startActivityForResult(sms, REQUEST_SMS);
            } catch (Exception e) {
                finishWith(RESULT_CANCELED);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SMS) {
            finishWith(RESULT_OK);
        }
    }

    private void finishWith(int resultCode) {
        Intent result = new Intent();
        result.putExtra("telNo", getIntent().getStringExtra("telNo"));
        result.putExtra("content", getIntent().getStringExtra("content"));
        result.putExtra("paramExt", getIntent().getStringExtra("paramExt"));
        setResult(resultCode, result);
        finish();
    }
}
