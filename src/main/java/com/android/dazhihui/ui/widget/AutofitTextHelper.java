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

/**
 * Shrinks a TextView's text so it fits in maxLines lines within the view width. The size is kept
 * between minTextSize and maxTextSize, and all sizes are in pixels.
 */
public class AutofitTextHelper
{
  private boolean inAutofit;
  private int maxLines;
  private float maxTextSize;
  private float minTextSize;
  private float precision;
  private boolean sizeToFit;
  private ArrayList<AutofitListener> listeners;
  private TextView textView;
  private TextPaint textPaint;
  private float defaultTextSize;
  private TextWatcher textWatcher = new TextChangeWatcher();
  private View.OnLayoutChangeListener layoutListener = new LayoutChangeListener();

public interface AutofitListener
{
  void onTextSizeChange(float paramFloat1, float paramFloat2);
}

  private AutofitTextHelper(TextView paramTextView)
  {
    float f = paramTextView.getContext().getResources().getDisplayMetrics().scaledDensity;
    this.textView = paramTextView;
    this.textPaint = new TextPaint();
    setDefaultTextSizeInternal(paramTextView.getTextSize());
    this.maxLines = getMaxLinesOf(paramTextView);
    // The minimum defaults to 8 scaled pixels, e.g. scaledDensity 3.0 gives 24 px. The maximum
    // starts at the view's current size.
    this.minTextSize = (8.0F * f);
    this.maxTextSize = this.defaultTextSize;
    this.precision = 0.5F;
  }

  public static AutofitTextHelper create(TextView paramTextView, AttributeSet paramAttributeSet, int paramInt)
  {
    AutofitTextHelper localAutofitTextHelper = new AutofitTextHelper(paramTextView);
    // sizeToFit defaults to true. Since the field starts false, setSizeToFit(true) below attaches
    // the text and layout listeners.
    boolean bool = true;
    int i;
    float f1;
    float f2;
    if (paramAttributeSet != null)
    {
      Context localContext = paramTextView.getContext();
      i = (int)localAutofitTextHelper.getMinTextSize();
      f1 = localAutofitTextHelper.getPrecision();
      TypedArray localTypedArray = localContext.obtainStyledAttributes(paramAttributeSet, R.styleable.AutofitTextView, paramInt, 0);
      bool = localTypedArray.getBoolean(R.styleable.AutofitTextView_sizeToFit, bool);
      // The attribute is read in pixels, hence unit 0 (COMPLEX_UNIT_PX) when it is passed on.
      f2 = localTypedArray.getDimensionPixelSize(R.styleable.AutofitTextView_minTextSize, i);
      f1 = localTypedArray.getFloat(R.styleable.AutofitTextView_precision, f1);
      localTypedArray.recycle();
      // These setters run autofit immediately if the value changed, before sizeToFit is applied.
      localAutofitTextHelper.setMinTextSize(0, f2).setPrecision(f1);
    }
    localAutofitTextHelper.setSizeToFit(bool);
    return localAutofitTextHelper;
  }

  private static void autofit(TextView paramTextView, TextPaint paramTextPaint, float paramFloat1, float paramFloat2, int paramInt, float paramFloat3)
  {
    // Without a usable line limit nothing is fitted. -1 means the limit can't be read, and
    // Integer.MAX_VALUE means unlimited.
    if ((paramInt <= 0) || (paramInt == 2147483647))
      return;
    int i = paramTextView.getWidth() - paramTextView.getPaddingLeft() - paramTextView.getPaddingRight();
    // The width is zero before the first layout. The layout listener runs this again once the
    // width is known.
    if (i <= 0)
      return;
    CharSequence localObject1 = paramTextView.getText();
    TransformationMethod localTransformationMethod = paramTextView.getTransformationMethod();
    // Measures the text as it is displayed, e.g. after a single-line transformation.
    if (localTransformationMethod != null)
      localObject1 = localTransformationMethod.getTransformation(localObject1, paramTextView);
    Context localContext = paramTextView.getContext();
    Resources localResources = Resources.getSystem();
    int j;
    // j is the widest the search may stretch the text: the max width (200 below API 16) minus
    // padding, and never less than the content width i.
    if (Build.VERSION.SDK_INT >= 16)
      j = paramTextView.getMaxWidth() - paramTextView.getPaddingLeft() - paramTextView.getPaddingRight();
    else
      j = 200 - paramTextView.getPaddingLeft() - paramTextView.getPaddingRight();
    if (j < i)
      j = i;
    if (localContext != null)
      localResources = localContext.getResources();
    DisplayMetrics localDisplayMetrics = localResources.getDisplayMetrics();
    paramTextPaint.set(paramTextView.getPaint());
    paramTextPaint.setTextSize(paramFloat2);
    // Searches only if the text overflows at the maximum size, either as one line wider than j or
    // as more than maxLines lines when wrapped at j. Otherwise the maximum size is applied as is.
    if (((paramInt == 1) && (paramTextPaint.measureText(localObject1, 0, localObject1.length()) > j)) || (getLineCountAt(localObject1, paramTextPaint, paramFloat2, j, localDisplayMetrics) > paramInt))
      paramFloat2 = searchTextSize(localObject1, paramTextPaint, i, paramInt, paramFloat1, paramFloat2, paramFloat3, localDisplayMetrics, j, 10);
    // The result never drops below the minimum.
    paramTextView.setTextSize(0, paramFloat2 < paramFloat1 ? paramFloat1 : paramFloat2);
  }

  // Bisects between paramFloat2 and paramFloat3; the layout width grows by 2px while below paramInt1, paramInt2 limits the depth
  private static float searchTextSize(CharSequence paramCharSequence, TextPaint paramTextPaint, float paramFloat1, int paramInt, float paramFloat2, float paramFloat3, float paramFloat4, DisplayMetrics paramDisplayMetrics, int paramInt1, int paramInt2)
  {
    float f1 = (paramFloat2 + paramFloat3) / 2.0F;
    // Once the depth is used up, the midpoint is returned. Widening steps also spend depth. With
    // 24..72 px and precision 0.5, the range narrows from 48 to 0.375 after 7 halvings. The
    // fewer-lines branch has no precision check and halves until the depth runs out.
    if (paramInt2 < 1)
    {
      paramFloat2 = f1;
    }
    else
    {
      int i = paramInt2 - 1;
      // Unit 0 is pixels, so f1 passes through unchanged.
      float f2 = TypedValue.applyDimension(0, f1, paramDisplayMetrics);
      paramTextPaint.setTextSize(f2);
      StaticLayout localObject = null;
      int j = 1;
      // For a single line no layout is built. localObject is read only when paramInt != 1.
      if (paramInt != 1)
      {
        localObject = new StaticLayout(paramCharSequence, paramTextPaint, (int)paramFloat1, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
        j = localObject.getLineCount();
      }
      if (j > paramInt)
      {
        if (!(paramFloat3 - paramFloat2 < paramFloat4))
          paramFloat2 = searchTextSize(paramCharSequence, paramTextPaint, paramFloat1, paramInt, paramFloat2, f1, paramFloat4, paramDisplayMetrics, paramInt1, i);
      }
      else if (j < paramInt)
      {
        paramFloat2 = searchTextSize(paramCharSequence, paramTextPaint, paramFloat1, paramInt, f1, paramFloat3, paramFloat4, paramDisplayMetrics, paramInt1, i);
      }
      else
      {
        float f3 = 0.0F;
        if (paramInt == 1)
        {
          f3 = paramTextPaint.measureText(paramCharSequence, 0, paramCharSequence.length());
        }
        else
        {
          int k = 0;
          while (k < j)
          {
            if (localObject.getLineWidth(k) > f3)
              f3 = localObject.getLineWidth(k);
            k++;
          }
        }
        if (!(paramFloat3 - paramFloat2 < paramFloat4))
        {
          // If the text is too wide but the width is still below paramInt1, the same range is
          // retried 2 px wider before the size shrinks.
          if ((f3 > paramFloat1) && (paramFloat1 < paramInt1))
            paramFloat2 = searchTextSize(paramCharSequence, paramTextPaint, paramFloat1 + 2.0F, paramInt, paramFloat2, paramFloat3, paramFloat4, paramDisplayMetrics, paramInt1, i);
          else if (f3 > paramFloat1)
            paramFloat2 = searchTextSize(paramCharSequence, paramTextPaint, paramFloat1, paramInt, paramFloat2, f1, paramFloat4, paramDisplayMetrics, paramInt1, i);
          else if (f3 < paramFloat1)
            paramFloat2 = searchTextSize(paramCharSequence, paramTextPaint, paramFloat1, paramInt, f1, paramFloat3, paramFloat4, paramDisplayMetrics, paramInt1, i);
          else
            paramFloat2 = f1;
        }
      }
    }
    return paramFloat2;
  }

  private static int getLineCountAt(CharSequence paramCharSequence, TextPaint paramTextPaint, float paramFloat1, float paramFloat2, DisplayMetrics paramDisplayMetrics)
  {
    float f = TypedValue.applyDimension(0, paramFloat1, paramDisplayMetrics);
    paramTextPaint.setTextSize(f);
    return new StaticLayout(paramCharSequence, paramTextPaint, (int)paramFloat2, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true).getLineCount();
  }

  private static int getMaxLinesOf(TextView paramTextView)
  {
    int i = -1;
    TransformationMethod localTransformationMethod = paramTextView.getTransformationMethod();
    // Below API 16 getMaxLines is unavailable, so only a single-line transformation yields a
    // limit.
    if ((localTransformationMethod != null) && ((localTransformationMethod instanceof SingleLineTransformationMethod)))
      i = 1;
    else if (Build.VERSION.SDK_INT >= 16)
      i = paramTextView.getMaxLines();
    return i;
  }

  public AutofitTextHelper addListener(AutofitListener paramAutofitListener)
  {
    if (this.listeners == null)
      this.listeners = new ArrayList<>();
    this.listeners.add(paramAutofitListener);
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

  public AutofitTextHelper setMinTextSize(int paramInt, float paramFloat)
  {
    Context localContext = this.textView.getContext();
    Resources localResources = Resources.getSystem();
    if (localContext != null)
      localResources = localContext.getResources();
    setRawMinTextSize(TypedValue.applyDimension(paramInt, paramFloat, localResources.getDisplayMetrics()));
    return this;
  }

  private void setRawMinTextSize(float paramFloat)
  {
    // Setters re-fit only on an actual change, and they do so even when sizeToFit is off.
    if (paramFloat != this.minTextSize)
    {
      this.minTextSize = paramFloat;
      autofit();
    }
  }

  public AutofitTextHelper setMaxTextSize(float paramFloat)
  {
    // Unit 2 is COMPLEX_UNIT_SP, so the user's font scale applies.
    return setMaxTextSize(2, paramFloat);
  }

  public AutofitTextHelper setMaxTextSize(int paramInt, float paramFloat)
  {
    Context localContext = this.textView.getContext();
    Resources localResources = Resources.getSystem();
    if (localContext != null)
      localResources = localContext.getResources();
    setRawMaxTextSize(TypedValue.applyDimension(paramInt, paramFloat, localResources.getDisplayMetrics()));
    return this;
  }

  private void setRawMaxTextSize(float paramFloat)
  {
    if (paramFloat != this.maxTextSize)
    {
      this.maxTextSize = paramFloat;
      autofit();
    }
  }

  public AutofitTextHelper setMaxLines(int paramInt)
  {
    if (this.maxLines != paramInt)
    {
      this.maxLines = paramInt;
      autofit();
    }
    return this;
  }

  public AutofitTextHelper setPrecision(float paramFloat)
  {
    if (this.precision != paramFloat)
    {
      this.precision = paramFloat;
      autofit();
    }
    return this;
  }

  public AutofitTextHelper setSizeToFit(boolean paramBoolean)
  {
    if (this.sizeToFit != paramBoolean)
    {
      this.sizeToFit = paramBoolean;
      if (paramBoolean)
      {
        this.textView.addTextChangedListener(this.textWatcher);
        this.textView.addOnLayoutChangeListener(this.layoutListener);
        autofit();
      }
      else
      {
        this.textView.removeTextChangedListener(this.textWatcher);
        this.textView.removeOnLayoutChangeListener(this.layoutListener);
        // Turning fitting off restores the size last recorded through setTextSize.
        this.textView.setTextSize(0, this.defaultTextSize);
      }
    }
    return this;
  }

  // Ignored while autofit itself changes the text size
  public void setTextSize(int paramInt, float paramFloat)
  {
    // Records the size to restore later. It changes neither the view nor maxTextSize.
    if (!this.inAutofit)
    {
      Context localContext = this.textView.getContext();
      Resources localResources = Resources.getSystem();
      if (localContext != null)
        localResources = localContext.getResources();
      setDefaultTextSizeInternal(TypedValue.applyDimension(paramInt, paramFloat, localResources.getDisplayMetrics()));
    }
  }

  private void setDefaultTextSizeInternal(float paramFloat)
  {
    if (this.defaultTextSize != paramFloat)
      this.defaultTextSize = paramFloat;
  }

  private void autofit()
  {
    float f1 = this.textView.getTextSize();
    // The flag keeps the resize below from being recorded as the new default through setTextSize.
    this.inAutofit = true;
    autofit(this.textView, this.textPaint, this.minTextSize, this.maxTextSize, this.maxLines, this.precision);
    this.inAutofit = false;
    float f2 = this.textView.getTextSize();
    // Listeners receive (new size, old size) in pixels, and only when the size actually changed.
    if (f2 != f1)
      sendTextSizeChange(f2, f1);
  }

  private void sendTextSizeChange(float paramFloat1, float paramFloat2)
  {
    if (this.listeners != null)
    {
      for (AutofitListener localAutofitListener : this.listeners)
        localAutofitListener.onTextSizeChange(paramFloat1, paramFloat2);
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
      AutofitTextHelper.this.autofit();
    }
  }
}
