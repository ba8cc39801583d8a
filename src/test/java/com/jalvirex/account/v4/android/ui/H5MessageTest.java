/*
 * Drives the account-opening H5 container's message bridge from the page side. Each test opens
 * OpenMainActivity through OpenAccountTestSupport.open, takes its OpenWebFragment and sends JSON
 * through callMessage, which returns the prompt's answer string. Each answer is parsed as JSON and
 * checked for error_no "0". The first test also reads back a stored value and the system
 * clipboard, so its calls have to run in the order written.
 */
package com.jalvirex.account.v4.android.ui;

import static org.junit.Assert.assertEquals;

import android.content.ClipboardManager;
import android.content.Context;

import com.android.dazhihui.AppTestRunner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** H5 -> native: callMessage prompts reach the module and the framework's handlers, which answer. */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class H5MessageTest {

    @Test
    public void memoryStorageAndClipboardMessagesAnswer() throws Exception {
        OpenMainActivity activity = OpenAccountTestSupport.open();
        OpenWebFragment fragment = OpenAccountTestSupport.fragment(activity);

        // The raw answer is the message argument of each assertEquals, so a failure prints the
        // whole reply and not only the mismatched field.
        String set = OpenAccountTestSupport.callMessage(fragment,
                "{\"funcNo\":\"50040\",\"flowNo\":\"1\",\"sourceModule\":\"open\",\"targetModule\":\"open\","
                        + "\"key\":\"serverUrl\",\"value\":\"http://127.0.0.1:18080/account/\"}");
        assertEquals(set, "0", new JSONObject(set).getString("error_no"));

        // This reads back the key that the 50040 call above just wrote in the same activity, and
        // the value comes back in results[0].value; swapping the two calls would break the check.
        String get = OpenAccountTestSupport.callMessage(fragment,
                "{\"funcNo\":\"50041\",\"flowNo\":\"2\",\"sourceModule\":\"open\",\"targetModule\":\"open\",\"key\":\"serverUrl\"}");
        assertEquals(get, "http://127.0.0.1:18080/account/",
                new JSONObject(get).getJSONArray("results").getJSONObject(0).getString("value"));

        String copy = OpenAccountTestSupport.callMessage(fragment,
                "{\"funcNo\":\"60018\",\"flowNo\":\"3\",\"sourceModule\":\"open\",\"targetModule\":\"open\",\"copyText\":\"110101\"}");
        assertEquals(copy, "0", new JSONObject(copy).getString("error_no"));
        // Reading the real ClipboardManager shows that the 60018 handler actually copied copyText,
        // not only that it replied with error_no 0.
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("110101", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void shareWithoutImageAnswers() throws Exception {
        OpenWebFragment fragment = OpenAccountTestSupport.fragment(OpenAccountTestSupport.open());

        // The message carries no image field, and a success answer is still expected.
        String share = OpenAccountTestSupport.callMessage(fragment,
                "{\"funcNo\":\"50230\",\"flowNo\":\"1\",\"sourceModule\":\"open\",\"targetModule\":\"open\","
                        + "\"title\":\"开户\",\"content\":\"手机开户\",\"shareTypeList\":\"22\"}");
        assertEquals(share, "0", new JSONObject(share).getString("error_no"));
    }
}
