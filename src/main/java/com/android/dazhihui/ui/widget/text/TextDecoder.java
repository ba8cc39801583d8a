package com.android.dazhihui.ui.widget.text;

import android.content.Context;
import android.text.Html;

import java.nio.charset.Charset;

/**
 * Turns the rich text the server sends (2954 disclaimer and notices: UTF-8 with HTML-style tags
 * and entities, &lt;br&gt;/&lt;p&gt; for line breaks) into the plain text a dialog shows.
 */
public class TextDecoder {
    private final Context context;
    private byte[] bytes;

    public TextDecoder(Context context) {
        this.context = context;
    }

    public TextDecoder setBytes(byte[] bytes) {
        this.bytes = bytes;
        return this;
    }

    public String getText() {
        if (bytes == null || bytes.length == 0) {
            return "";
        }
        String text = new String(bytes, Charset.forName("UTF-8")).replace("\r\n", "\n");
        if (text.indexOf('<') >= 0 || text.indexOf('&') >= 0) {
            text = text.replace("\n", "<br>");
            text = Html.fromHtml(text).toString();
        }
        return text.trim();
    }
}
