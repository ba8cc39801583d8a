/*
 * Draws a horizontal bar that fills a gray track from the left in proportion to progress, taken as
 * a percentage of the view width. Nothing is drawn unless the public visible flag is true, which
 * is separate from the View's own visibility.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.util.DrawUtil;

public class ProgressView extends View {
  private int left;  //左边
  private int top; //顶部
  private int width; //长
  private int height; //高
  private int progress;//进度值
  public boolean visible = false; //可见的布尔值

  public ProgressView(Context context, AttributeSet attrs)
  {
    this(context, attrs, 0);
  }

  public ProgressView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
  }

  public void setProgress(int progress)//设置进度条的值
  {
    this.progress = progress;
    // postInvalidate lets the progress be set from a non-UI thread.
    postInvalidate();//UI视图更新
  }

  @Override
  public void onDraw(Canvas canvas)
  {
    if (visible)//可见
    {
      canvas.save();//保存画布状态
      super.onDraw(canvas);//视图绘制
      DrawUtil.clipRect(this.left, this.top, this.width, this.height, canvas);//从CANVAS剪报
      DrawUtil.fillRect(this.left, this.top, this.width, this.height, Color.GRAY, canvas);//填充矩形
      // progress * 100 / 100 equals progress, so the filled width is width * progress / 100: with
      // width 200 and progress 45 it is 90 pixels; the clip keeps values above 100 inside the
      // view.
      DrawUtil.fillRect(this.left, this.top, this.width * (this.progress * 100 / 100) / 100, this.height, -256, canvas);
      DrawUtil.fillRoundRect(this.left, this.top, this.width * (this.progress * 100 / 100) / 100, this.height, 6, 6, -256, canvas);
      canvas.restore();//弹出最后一个保存状态
    }
  }

  @Override
  protected void onMeasure(int widthSpec, int heightSpec)//测量
  {
    int widthMeasureSpec = MeasureSpec.getSize(widthSpec);//宽
    // Height defaults to 6 pixels unless the parent fixes it exactly.
    int heightMeasureSpec = 6;//高
    int int1 = MeasureSpec.getSize(heightSpec);//全部大小尺寸
    int mode = MeasureSpec.getMode(heightSpec); //测量模式
    if(mode == MeasureSpec.EXACTLY)
      heightMeasureSpec = int1;
    setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);//测量尺寸
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh)//大小改变
  {
    super.onSizeChanged(w, h, oldw, oldh);
    // The bar always covers the whole view.
    this.left = 0;
    this.top = 0;
    this.width = w;
    this.height = h;
  }
}
