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
  public static SpannableStringBuilder buildLinkText(Context paramContext, String paramString, SpannableString paramSpannableString)
  {
    // Each opening anchor tag is matched on its own, so every anchor adds one entry in order.
    Matcher localMatcher = Pattern.compile("<a\\s[^>]*>").matcher(paramString);
    ArrayList localArrayList = new ArrayList();
    while (localMatcher.find())
    {
      String str1 = localMatcher.group();
      int i = str1.indexOf("color:");
      if (i <= -1) {
        localArrayList.add("");
        continue;
      }
      // The value ends at ';' or, if there is none, at the closing quote. Example:
      // style="color:#ff0000;font-size:12px" gives "#ff0000".
      int j = str1.indexOf(";", i);
      if (j < 0) {
        j = str1.indexOf("\"", i);
      }
      if (j <= -1) {
        localArrayList.add("");
        continue;
      }
      String str2 = "color:";
      localArrayList.add(str1.substring(i + str2.length(), j).trim());
    }
    Spanned localSpanned = Html.fromHtml(paramString, null, null);
    SpannableStringBuilder localSpannableStringBuilder = new SpannableStringBuilder();
    if (paramSpannableString != null) {
      localSpannableStringBuilder.append(paramSpannableString);
    }
    localSpannableStringBuilder.append(localSpanned);
    URLSpan[] arrayOfURLSpan = (URLSpan[])localSpannableStringBuilder.getSpans(0, localSpannableStringBuilder.length(), URLSpan.class);
    if (arrayOfURLSpan != null) {
      for (int k = 0; k < arrayOfURLSpan.length; k++)
      {
        URLSpan localURLSpan = arrayOfURLSpan[k];
        String str3 = "";
        // Colours pair with links by position. An anchor with no parsed colour adds an empty
        // entry; links past the list get an empty colour.
        if (k < localArrayList.size()) {
          str3 = (String)localArrayList.get(k);
        }
        HtmlLinkUtil.ColorLinkSpan localColorLinkSpan = new HtmlLinkUtil.ColorLinkSpan(paramContext, localURLSpan.getURL(), str3, true);
        // 33 is SPAN_EXCLUSIVE_EXCLUSIVE, so text typed at either edge is not linked.
        localSpannableStringBuilder.setSpan(localColorLinkSpan, localSpannableStringBuilder.getSpanStart(localURLSpan), localSpannableStringBuilder.getSpanEnd(localURLSpan), 33);
        localSpannableStringBuilder.removeSpan(localURLSpan);
      }
    }
    return localSpannableStringBuilder;
  }

  private static class ColorLinkSpan extends ClickableSpan {
  String color;
    Context context;
    String url;
    boolean underline;

    public ColorLinkSpan(Context paramContext, String paramString1, String paramString2, boolean paramBoolean)
    {
      url = paramString1;
      context = paramContext;
      color = paramString2;
      underline = paramBoolean;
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
