package com.android.dazhihui.util;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlLinkUtil
{
  /**
   * Appends the HTML after the optional prefix and replaces each URLSpan with a clickable span
   * coloured from the anchor's inline style.
   */
  public static SpannableStringBuilder buildLinkText(Context context, String html, SpannableString prefix)
  {
    // Each opening anchor tag is matched on its own, so every anchor adds one entry in order.
    Matcher matcher = Pattern.compile("<a\\s[^>]*>").matcher(html);
    ArrayList colors = new ArrayList();
    while (matcher.find())
    {
      String anchorTag = matcher.group();
      int i = anchorTag.indexOf("color:");
      if (i <= -1) {
        colors.add("");
        continue;
      }
      // The value ends at ';' or, if there is none, at the closing quote. Example:
      // style="color:#ff0000;font-size:12px" gives "#ff0000".
      int j = anchorTag.indexOf(";", i);
      if (j < 0) {
        j = anchorTag.indexOf("\"", i);
      }
      if (j <= -1) {
        colors.add("");
        continue;
      }
      colors.add(anchorTag.substring(i + "color:".length(), j).trim());
    }
    Spanned spanned = Html.fromHtml(html, null, null);
    SpannableStringBuilder builder = new SpannableStringBuilder();
    if (prefix != null) {
      builder.append(prefix);
    }
    builder.append(spanned);
    URLSpan[] urlSpans = builder.getSpans(0, builder.length(), URLSpan.class);
    if (urlSpans != null) {
      for (int k = 0; k < urlSpans.length; k++)
      {
        URLSpan urlSpan = urlSpans[k];
        String color = "";
        // Colours pair with links by position. An anchor with no parsed colour adds an empty
        // entry; links past the list get an empty colour.
        if (k < colors.size()) {
          color = (String)colors.get(k);
        }
        HtmlLinkUtil.ColorLinkSpan linkSpan = new HtmlLinkUtil.ColorLinkSpan(context, urlSpan.getURL(), color, true);
        // SPAN_EXCLUSIVE_EXCLUSIVE: text typed at either edge is not linked.
        builder.setSpan(linkSpan, builder.getSpanStart(urlSpan), builder.getSpanEnd(urlSpan), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.removeSpan(urlSpan);
      }
    }
    return builder;
  }

  private static class ColorLinkSpan extends ClickableSpan {
  String color;
    Context context;
    String url;
    boolean underline;

    public ColorLinkSpan(Context context, String url, String color, boolean underline)
    {
      this.url = url;
      this.context = context;
      this.color = color;
      this.underline = underline;
    }

    public void onClick(View paramView)
    {
      StockNavigator.openUrl(url, context, "", null);
    }

    public void updateDrawState(TextPaint paramTextPaint)
    {
      if (TextUtils.isEmpty(color)) {
        // An empty colour falls back to the theme's default link colour.
        paramTextPaint.setColor(paramTextPaint.linkColor);
      }
      else {
        // parseColor throws IllegalArgumentException for a value it does not recognise; such a
        // value falls back to the default link colour.
        try {
          paramTextPaint.setColor(Color.parseColor(color));
        } catch (IllegalArgumentException e) {
          paramTextPaint.setColor(paramTextPaint.linkColor);
        }
      }
      paramTextPaint.setUnderlineText(underline);
    }
  }
}
