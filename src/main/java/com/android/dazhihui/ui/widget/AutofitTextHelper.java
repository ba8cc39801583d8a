/*
 * Shrinks a TextView's text until it fits the view's content width within its line limit, clamped
 * between minTextSize and maxTextSize. create reads the optional XML attributes and switches on
 * sizeToFit, which attaches a text watcher and a layout listener so each edit or relayout refits
 * the text. Fitting copies the view's paint into a private TextPaint, bisects recursively for a
 * size, applies it in pixels and tells listeners if the size changed. Setters refit only when
 * their value really changes, and turning sizeToFit off restores defaultTextSize.
 */
package com.android.dazhihui.ui.widget;

import com.android.dazhihui.R;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.Editable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.SingleLineTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

public class AutofitTextHelper
{
  /**
   * While true, the helper's setTextSize ignores calls, so a size applied during fitting is never
   * stored as defaultTextSize.
   */
  private boolean inAutofit;
  /**
   * A value of 1 comes from a single-line transformation. Zero, negative or Integer.MAX_VALUE
   * leave the text size untouched.
   */
  private int maxLines;
  /**
   * The upper bound of the search, in pixels, and also the size applied when the text does not
   * overflow. It starts as the view's initial text size.
   */
  private float maxTextSize;
  /**
   * The lowest size in pixels. The applied size is clamped up to it, and it is the lower bound of
   * the search.
   */
  private float minTextSize;
  /**
   * The search stops narrowing once high - low drops below this many pixels.
   */
  private float precision;
  private boolean sizeToFit;
  private ArrayList<AutofitListener> listeners;
  private TextView textView;
  private TextPaint textPaint;
  /**
   * Restored to the view when sizeToFit is switched off.
   */
  private float defaultTextSize;
  private TextWatcher textWatcher = new TextChangeWatcher();
  private View.OnLayoutChangeListener layoutListener = new LayoutChangeListener();

public interface AutofitListener
{
  /**
   * Both sizes are in pixels, and the method is called only when the size actually changed.
   */
  void onTextSizeChange(float newTextSize, float oldTextSize);
}

  /**
   * The default minimum is 8 sp in pixels, so a scaledDensity of 2.0 gives 16 px.
   */
  private AutofitTextHelper(TextView textView)
  {
    float scaledDensity = textView.getContext().getResources().getDisplayMetrics().scaledDensity;
    this.textView = textView;
    this.textPaint = new TextPaint();
    setDefaultTextSizeInternal(textView.getTextSize());
    this.maxLines = getMaxLinesOf(textView);
    this.minTextSize = (8.0F * scaledDensity);
    this.maxTextSize = this.defaultTextSize;
    this.precision = 0.5F;
  }

  public static AutofitTextHelper create(TextView view, AttributeSet attrs, int defStyle)
  {
    AutofitTextHelper helper = new AutofitTextHelper(view);
    // Because the sizeToFit field starts false, setSizeToFit(true) always attaches the listeners
    // and fits once.
    boolean sizeToFit = true;
    int defaultMinTextSize;
    float precision;
    float minTextSize;
    if (attrs != null)
    {
      Context context = view.getContext();
      defaultMinTextSize = (int)helper.getMinTextSize();
      precision = helper.getPrecision();
      TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.AutofitTextView, defStyle, 0);
      sizeToFit = attributes.getBoolean(R.styleable.AutofitTextView_sizeToFit, sizeToFit);
      // getDimensionPixelSize already returns pixels, which is why setMinTextSize below is called
      // with unit 0 (px) and no second conversion.
      minTextSize = attributes.getDimensionPixelSize(R.styleable.AutofitTextView_minTextSize, defaultMinTextSize);
      precision = attributes.getFloat(R.styleable.AutofitTextView_precision, precision);
      attributes.recycle();
      helper.setMinTextSize(0, minTextSize).setPrecision(precision);
    }
    helper.setSizeToFit(sizeToFit);
    return helper;
  }

  private static void autofit(TextView view, TextPaint paint, float minTextSize, float textSize, int maxLines, float precision)
  {
    // Returning here leaves the text at its current size when there is no usable line limit.
    if ((maxLines <= 0) || (maxLines == 2147483647))
      return;
    // This is 0 before the first layout, so early calls return, and the layout listener refits
    // once a width exists.
    int targetWidth = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
    if (targetWidth <= 0)
      return;
    CharSequence text = view.getText();
    TransformationMethod method = view.getTransformationMethod();
    if (method != null)
      text = method.getTransformation(text, view);
    Context context = view.getContext();
    Resources resources = Resources.getSystem();
    int maxWidth;
    // maxWidth is the widest the search may stretch the text: the max width (200 below API 16) minus
    // padding, and never less than the content width targetWidth.
    if (Build.VERSION.SDK_INT >= 16)
      maxWidth = view.getMaxWidth() - view.getPaddingLeft() - view.getPaddingRight();
    else
      maxWidth = 200 - view.getPaddingLeft() - view.getPaddingRight();
    if (maxWidth < targetWidth)
      maxWidth = targetWidth;
    if (context != null)
      resources = context.getResources();
    DisplayMetrics displayMetrics = resources.getDisplayMetrics();
    // Copies the view's paint so measuring uses its typeface, while the view's own paint is left
    // unchanged.
    paint.set(view.getPaint());
    paint.setTextSize(textSize);
    // Searches only if the text overflows at the maximum size, either as one line wider than maxWidth or
    // as more than maxLines lines when wrapped at maxWidth. Otherwise the maximum size is applied as is.
    if (((maxLines == 1) && (paint.measureText(text, 0, text.length()) > maxWidth)) || (getLineCountAt(text, paint, textSize, maxWidth, displayMetrics) > maxLines))
      textSize = searchTextSize(text, paint, targetWidth, maxLines, minTextSize, textSize, precision, displayMetrics, maxWidth, 10);
    // Unit 0 is pixels. For example, a search result of 12.5 with a 16 px minimum applies 16. When
    // nothing overflows, the full maxTextSize is applied, so the text grows back after shrinking.
    view.setTextSize(0, textSize < minTextSize ? minTextSize : textSize);
  }

  // Bisects between low and high; the layout width grows by 2px while below maxWidth, depth limits the recursion
  private static float searchTextSize(CharSequence text, TextPaint paint, float targetWidth, int maxLines, float low, float high, float precision, DisplayMetrics displayMetrics, int maxWidth, int depth)
  {
    // For low 16 and high 40, mid is 28. Too many lines searches [16, 28] next, and too few
    // searches [28, 40].
    float mid = (low + high) / 2.0F;
    // Depth starts at 10 and falls by one per call. At 0 the midpoint is accepted without
    // measuring, which ends the recursion.
    if (depth < 1)
    {
      low = mid;
    }
    else
    {
      int nextDepth = depth - 1;
      // Unit 0 is pixels, so mid passes through unchanged.
      float size = TypedValue.applyDimension(0, mid, displayMetrics);
      paint.setTextSize(size);
      StaticLayout layout = null;
      int lineCount = 1;
      // For a single line no layout is built. layout is read only when maxLines != 1.
      if (maxLines != 1)
      {
        layout = new StaticLayout(text, paint, (int)targetWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
        lineCount = layout.getLineCount();
      }
      // When the range is already narrower than precision, low is returned unchanged, giving the
      // smaller bound.
      if (lineCount > maxLines)
      {
        if (!(high - low < precision))
          low = searchTextSize(text, paint, targetWidth, maxLines, low, mid, precision, displayMetrics, maxWidth, nextDepth);
      }
      else if (lineCount < maxLines)
      {
        // This branch has no precision check, so only the depth limit ends a run of upward steps.
        low = searchTextSize(text, paint, targetWidth, maxLines, mid, high, precision, displayMetrics, maxWidth, nextDepth);
      }
      else
      {
        // The line count is exact, so the widest line is compared with the target width to refine
        // the size.
        float textWidth = 0.0F;
        if (maxLines == 1)
        {
          textWidth = paint.measureText(text, 0, text.length());
        }
        else
        {
          int k = 0;
          while (k < lineCount)
          {
            if (layout.getLineWidth(k) > textWidth)
              textWidth = layout.getLineWidth(k);
            k++;
          }
        }
        // If the range is narrower than precision, low is returned as it stands.
        if (!(high - low < precision))
        {
          // If the text is too wide but the width is still below maxWidth, the same range is
          // retried 2 px wider before the size shrinks.
          if ((textWidth > targetWidth) && (targetWidth < maxWidth))
            low = searchTextSize(text, paint, targetWidth + 2.0F, maxLines, low, high, precision, displayMetrics, maxWidth, nextDepth);
          else if (textWidth > targetWidth)
            low = searchTextSize(text, paint, targetWidth, maxLines, low, mid, precision, displayMetrics, maxWidth, nextDepth);
          else if (textWidth < targetWidth)
            low = searchTextSize(text, paint, targetWidth, maxLines, mid, high, precision, displayMetrics, maxWidth, nextDepth);
          else
            low = mid;
        }
      }
    }
    // The result is the lower end of the final range or an accepted midpoint, and autofit then
    // clamps it to minTextSize.
    return low;
  }

  private static int getLineCountAt(CharSequence text, TextPaint paint, float textSize, float width, DisplayMetrics displayMetrics)
  {
    // Unit 0 is pixels, so textSize passes through unchanged.
    float size = TypedValue.applyDimension(0, textSize, displayMetrics);
    paint.setTextSize(size);
    // Wraps the text at the given width with no extra spacing and reports how many lines it takes.
    return new StaticLayout(text, paint, (int)width, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true).getLineCount();
  }

  private static int getMaxLinesOf(TextView view)
  {
    int maxLines = -1;
    TransformationMethod method = view.getTransformationMethod();
    // Below API 16 with no single-line transformation, the result stays -1, which turns fitting
    // off.
    if ((method != null) && ((method instanceof SingleLineTransformationMethod)))
      maxLines = 1;
    else if (Build.VERSION.SDK_INT >= 16)
      maxLines = view.getMaxLines();
    return maxLines;
  }

  public AutofitTextHelper addListener(AutofitListener listener)
  {
    if (this.listeners == null)
      this.listeners = new ArrayList<>();
    this.listeners.add(listener);
    return this;
  }

  public float getMaxTextSize()
  {
    return this.maxTextSize;
  }

  public float getMinTextSize()
  {
    return this.minTextSize;
  }

  public float getPrecision()
  {
    return this.precision;
  }

  public AutofitTextHelper setMinTextSize(int unit, float size)
  {
    Context context = this.textView.getContext();
    Resources resources = Resources.getSystem();
    if (context != null)
      resources = context.getResources();
    // When the context is null, the system display metrics are used for the unit conversion.
    setRawMinTextSize(TypedValue.applyDimension(unit, size, resources.getDisplayMetrics()));
    return this;
  }

  private void setRawMinTextSize(float size)
  {
    // The equality check avoids refitting when the value has not changed.
    if (size != this.minTextSize)
    {
      this.minTextSize = size;
      autofit();
    }
  }

  public AutofitTextHelper setMaxTextSize(float size)
  {
    // Unit 2 is SP, so 20 becomes 20 × scaledDensity pixels.
    return setMaxTextSize(2, size);
  }

  public AutofitTextHelper setMaxTextSize(int unit, float size)
  {
    Context context = this.textView.getContext();
    Resources resources = Resources.getSystem();
    if (context != null)
      resources = context.getResources();
    setRawMaxTextSize(TypedValue.applyDimension(unit, size, resources.getDisplayMetrics()));
    return this;
  }

  private void setRawMaxTextSize(float size)
  {
    if (size != this.maxTextSize)
    {
      this.maxTextSize = size;
      autofit();
    }
  }

  public AutofitTextHelper setMaxLines(int maxLines)
  {
    if (this.maxLines != maxLines)
    {
      this.maxLines = maxLines;
      autofit();
    }
    return this;
  }

  public AutofitTextHelper setPrecision(float precision)
  {
    if (this.precision != precision)
    {
      this.precision = precision;
      autofit();
    }
    return this;
  }

  public AutofitTextHelper setSizeToFit(boolean sizeToFit)
  {
    if (this.sizeToFit != sizeToFit)
    {
      this.sizeToFit = sizeToFit;
      if (sizeToFit)
      {
        // Fits right away, so the current text is sized without waiting for an edit or layout.
        this.textView.addTextChangedListener(this.textWatcher);
        this.textView.addOnLayoutChangeListener(this.layoutListener);
        autofit();
      }
      else
      {
        this.textView.removeTextChangedListener(this.textWatcher);
        this.textView.removeOnLayoutChangeListener(this.layoutListener);
        // Unit 0 is pixels, which matches how defaultTextSize is stored.
        this.textView.setTextSize(0, this.defaultTextSize);
      }
    }
    return this;
  }

  // Ignored while autofit itself changes the text size
  public void setTextSize(int unit, float size)
  {
    if (!this.inAutofit)
    {
      Context context = this.textView.getContext();
      Resources resources = Resources.getSystem();
      if (context != null)
        resources = context.getResources();
      // Only records the new default; the view's size is not changed here.
      setDefaultTextSizeInternal(TypedValue.applyDimension(unit, size, resources.getDisplayMetrics()));
    }
  }

  private void setDefaultTextSizeInternal(float size)
  {
    if (this.defaultTextSize != size)
      this.defaultTextSize = size;
  }

  private void autofit()
  {
    // The size is captured before fitting so that listeners hear only about real changes.
    float oldTextSize = this.textView.getTextSize();
    this.inAutofit = true;
    autofit(this.textView, this.textPaint, this.minTextSize, this.maxTextSize, this.maxLines, this.precision);
    this.inAutofit = false;
    float newTextSize = this.textView.getTextSize();
    if (newTextSize != oldTextSize)
      sendTextSizeChange(newTextSize, oldTextSize);
  }

  private void sendTextSizeChange(float newTextSize, float oldTextSize)
  {
    if (this.listeners != null)
    {
      for (AutofitListener listener : this.listeners)
        listener.onTextSizeChange(newTextSize, oldTextSize);
    }
  }

  private class LayoutChangeListener
          implements View.OnLayoutChangeListener
  {
    private LayoutChangeListener()
    {
    }

    @Override
    public void onLayoutChange(View paramView, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6, int paramInt7, int paramInt8)
    {
      // Any change in bounds, such as a new width, triggers a refit.
      AutofitTextHelper.this.autofit();
    }
  }

  private class TextChangeWatcher
          implements TextWatcher
  {
    private TextChangeWatcher()
    {
    }

    @Override
    public void afterTextChanged(Editable paramEditable)
    {
    }

    @Override
    public void beforeTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3)
    {
    }

    @Override
    public void onTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3)
    {
      // Each text change refits, so longer text shrinks and shorter text grows back toward
      // maxTextSize.
      AutofitTextHelper.this.autofit();
    }
  }
}
