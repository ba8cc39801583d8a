/*
 * Custom View that draws a ring gauge: a 280° gradient ring open at the bottom, level labels and a
 * row of tick dots along it, the level and an optional score in the middle, and an arrow pointer
 * at the user's level. Both constructors read all colors and sizes once. setLevels maps the labels
 * onto a 0–100 scale and animates position from 0 to the user's slot, and every setter invalidates
 * the view. onDraw draws the scale first, which also caches the geometry on the first draw with a
 * nonzero width. It then draws the indicator, which does nothing until that geometry exists.
 */
package com.android.dazhihui.ui.delegate.screen.Appropriateness;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.util.DrawUtil;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

import java.math.BigDecimal;

public class RiskLevelView extends View {
    private Paint paint = new Paint();
    // 外部圆环宽度
    private int ringWidth;
    // 最外的半径
    private int radius;
    // viewWidth:控件宽度，viewHeight:控件高度
    private int viewWidth, viewHeight;
    // 圆点的坐标
    private int centerX, centerY;
    // 控件左右上下的padding
    private int paddingLeft, paddingRight, paddingTop, paddingBottom;
    // 用户等级
    private String level;
    // 用户分数
    private String score;
    // 配置各级别刻度
    private String[] levelLabels;
    // 动画
    private ValueAnimator animator;
    // 配置各级别刻度的位置
    private float[] levelAngles;
    /**
     * Pointer position on the 0–100 scale, driven from 0 to the target by the animator; 0 also
     * means no label matched.
     */
    private float position = 0;
    private int ringLeftColor;
    private int ringMiddleColor;
    private int ringRightColor;
    private int scaleTextColor;
    private int scaleTextSize;
    private int scaleColor;
    private int levelTextSize;
    private int scoreTextSize;
    private int blueColor;
    private int redColor;
    private int whiteColor;
    // 尖角的高和宽的一半
    private int arrowSize;
    //刻度的半径
    private int tickRadius;
    // 刻度标记数值与环的距离
    private int labelMargin;
    // 指针与刻度的距离
    private int labelGap;
    //小圆点半径
    private int dotRadius;
    // 空心
    private int bgColor;
    //尖角指针的颜色
    private int arrowColor;
    private Path arcPath;

    public RiskLevelView(Context context) {
        super(context);
        initResources();
    }

    public RiskLevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initResources();
    }

    /**
     * Called by both constructors; sizes come from dimension resources as pixel values.
     */
    private void initResources() {
        arcPath = new Path();
        ringWidth = getResources().getDimensionPixelOffset(
                R.dimen.dip15);
        arrowSize = getResources().getDimensionPixelOffset(
                R.dimen.dip5);
        blueColor = getResources().getColor(R.color.bule_color);
        redColor = getResources().getColor(R.color.red);
        whiteColor = getResources().getColor(R.color.white);
        scaleColor = getResources().getColor(R.color.scale_color);
        scaleTextColor = getResources().getColor(
                R.color.scale_text_color);
        ringLeftColor = getResources().getColor(
                R.color.outer_ring_left);
        ringMiddleColor = getResources().getColor(
                R.color.outer_ring_middle);
        ringRightColor = getResources().getColor(
                R.color.outer_ring_right);
        tickRadius = getResources().getDimensionPixelOffset(
                R.dimen.dip1);
        labelMargin = getResources().getDimensionPixelOffset(
                R.dimen.dip6);
        arrowColor = getResources().getColor(
                R.color.level_view_arrow);
        labelGap = getResources().getDimensionPixelOffset(
                R.dimen.dip18);
        dotRadius = getResources().getDimensionPixelOffset(
                R.dimen.dip2);
        bgColor = getResources().getColor(R.color.level_view_bg);

        scaleTextSize = getResources().getDimensionPixelSize(
                R.dimen.font_smaller);
        scoreTextSize = getResources().getDimensionPixelSize(
                R.dimen.font_28sp);
        levelTextSize = getResources().getDimensionPixelSize(
                R.dimen.font_smaller);
    }

    public void setMyLevel(String level) {
        this.level = level;
        invalidate();
    }

    public void setMyScore(String score) {
        this.score = score;
        invalidate();
    }

    /**
     * Splits 100 evenly and places each label at the middle of its band; for example, 5 labels
     * give bands of 20 at 10, 30, 50, 70 and 90. myLevel must be non-null because equals is called
     * on it.
     */
    public void setLevels(String[] levels, String myLevel) {
        position = 0;
        this.level = myLevel;
        this.levelLabels = levels;
        int count = levels.length;
        levelAngles = new float[count];
        float difVaule = Functions.divide("100", "" + count)
                .floatValue();

        for (int i = 0; i < count; i++) {
            levelAngles[i] = i * difVaule + difVaule / 2.0f;
            if (level.equals(levels[i])) {
                position = levelAngles[i];
            }
        }
        // 等级未完全匹配时按前两位前缀匹配
        if (position == 0) {
            // position stays 0 only when nothing matched, because every slot is at least half a
            // band above 0. The fallback lets a level such as C1（最低类别） land on a label C1. With no
            // match at all, the pointer stays at the left end of the ring.
            for (int i = 0; i < count; i++) {
                String myMainLevel = level.length() < 2 ? level : level
                        .substring(0, 2);
                String levelMain = levels[i].length() < 2 ? levels[i] : levels[i]
                        .substring(0, 2);
                if (myMainLevel.equals(levelMain)) {
                    position = levelAngles[i];
                    break;
                }
            }
        }
        setAnimator(position);
    }

    private void setMyPostion(float postion) {
        this.position = postion;
        invalidate();
    }

    // 动画
    private void setAnimator(float position) {
        // Over one second, each frame's value passes through BigDecimal back to a float and goes
        // to setMyPostion. That method stores it and invalidates, so onDraw redraws the pointer at
        // the intermediate angle.
        animator = ValueAnimator.ofFloat(0, position);
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator arg0) {
                BigDecimal tmp = new BigDecimal(animator.getAnimatedValue()
                        .toString());
                setMyPostion(tmp.floatValue());
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Order matters: drawScale computes the geometry that drawIndicator needs and leaves the
        // canvas unrotated for it.
        drawScale(canvas);
        drawIndicator(canvas);
    }

    private void drawScale(Canvas canvas) {
        if (getWidth() == 0) {
            return;
        }
        // viewWidth doubles as the "geometry computed" flag, so these values are taken once, on
        // the first draw with a nonzero width.
        if (viewWidth == 0) {
            // 控件的宽高
            viewHeight = getHeight();
            viewWidth = getWidth();
            // 获取四边的padding
            paddingLeft = getPaddingLeft();
            paddingRight = getPaddingRight();
            paddingTop = getPaddingTop();
            paddingBottom = getPaddingBottom();
            // 确定圆心的位置
            if (viewHeight - paddingTop - paddingBottom <= viewWidth
                    - paddingLeft - paddingRight) {
                // The smaller content side fixes the radius and leaves room for the ring on both
                // sides; for example, content 300×200 with ringWidth 15 gives (200 − 30) / 2 = 85.
                radius = (viewHeight - paddingTop - paddingBottom - ringWidth * 2) / 2;
            } else {
                radius = (viewWidth - paddingLeft - paddingRight - ringWidth * 2) / 2;
            }
            centerX = paddingLeft + (viewWidth - paddingLeft - paddingRight) / 2;
            // centerY puts the circle's lowest point on the bottom padding edge, so the ring's gap
            // faces the bottom of the view.
            centerY = viewHeight - paddingBottom - radius;
        }
        // 画外圆环------------------------------------------------
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ringWidth);
        RectF ovalOut = new RectF(centerX - radius, centerY - radius, centerX
                + radius, centerY + radius);
        // 用SweepGradient画渐变外圆环，defaultAngle为画环前旋转的角度
        float defaultAngle = 50;
        // After the 50° turn, the transparent 80° segment covers 50°–130° of the unrotated canvas,
        // which is the bottom gap. The visible arc runs 280° clockwise from 130° round to 50°. The
        // gradient also starts at the rotated 0°, so its first stop 0.223 (about 80° of 360) lines
        // up with the arc's start, and 1.0 lines up with its end.
        canvas.rotate(defaultAngle, centerX, centerY);
        paint.setAlpha(0);
        canvas.drawArc(ovalOut, 0, 80, false, paint);
        paint.setAlpha(255);
        paint.setShader(new SweepGradient(centerX, centerY, new int[]{
                ringLeftColor, ringMiddleColor, ringRightColor}, new float[]{
                0.223f, 0.8f, 1.0f}));
        canvas.drawArc(ovalOut, 80, 280, false, paint);
        paint.setShader(null);
        // Once the 50° turn is undone, the next −140° carries the top point to the arc's left end
        // at 130°. A further −80° reaches the right end at 50°, and the last −140° completes a
        // full turn back to no rotation.
        canvas.rotate(-defaultAngle, centerX, centerY);
        // 画左右圆头的位置----------------
        // 先旋转一半角度，保证下步旋转好计算--------------
        canvas.rotate(-140, centerX, centerY);
        paint.setStrokeWidth(getResources()
                .getDimension(R.dimen.dip1));
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        // 画左圆
        paint.setColor(ringLeftColor);
        canvas.drawCircle(centerX, centerY - radius, ringWidth / 2, paint);
        canvas.rotate(-80, centerX, centerY);
        // 画右圆
        paint.setColor(ringRightColor);
        canvas.drawCircle(centerX, centerY - radius, ringWidth / 2, paint);
        canvas.rotate(-140, centerX, centerY);
        canvas.save();
        canvas.restore();
        // Without labels only the ring and its end caps are drawn; levelAngles is set together
        // with levelLabels in setLevels.
        if (levelLabels == null || levelLabels.length == 0) {
            return;
        }
        // 画刻度--------------------
        int textHeight = DrawUtil.measureTextHeightSized("100", scaleTextSize);
        // 每一百分比对应的角度
        float difVaule = Functions.divide("280", "100")
                .floatValue();
        // 最后一个刻度相对起点的旋转角度
        float rotationAngle = 0;
        paint.setTextSize(scaleTextSize);
        paint.setColor(scaleTextColor);
        // 画文字刻度，先逆时针旋转140°到起点
        canvas.rotate(-140, centerX, centerY);
        // Rotations add up: the first turns 2.8° per percent to the first slot, and each later one
        // turns by the gap to the previous slot. With 5 labels that is 28°, then 56° each, ending
        // 252° past the left end, which rotationAngle records.
        for (int i = 0; i < levelAngles.length; i++) {
            if (i == levelAngles.length - 1) {
                rotationAngle = Functions.multiply(difVaule + "",
                        "" + levelAngles[i]).floatValue();
            }
            canvas.rotate(i == 0 ? Functions.multiply(difVaule + "",
                    "" + levelAngles[i]).floatValue() : Functions.multiply(
                    difVaule + "",
                    "" + (levelAngles[i] - levelAngles[i - 1])).floatValue(), centerX, centerY);
            paint.setTextAlign(Paint.Align.CENTER);
            // The baseline sits one label height plus a margin inside the ring's inner edge, so
            // each label lies just inside the ring.
            canvas.drawText(levelLabels[i], centerX, centerY - radius + ringWidth
                    / 2 + labelMargin + textHeight, paint);

        }
        // 画小点刻度
        canvas.rotate(140, centerX, centerY);
        // Together with the 140° turn this cancels the label rotations and returns the canvas to
        // the top point.
        canvas.rotate(-rotationAngle, centerX, centerY);
        paint.setColor(scaleColor);
        canvas.drawCircle(centerX, centerY - radius + ringWidth / 2 + textHeight
                + labelMargin * 2 + tickRadius, tickRadius, paint);
        // Dots sit every 5°. There are 28 steps counterclockwise to −140°, a return to the top,
        // then 28 steps clockwise to +140°, giving 57 dots in all. They lie on a circle just
        // inside the labels.
        for (int i = 0; i < 140; i += 5) {
            canvas.rotate(-5, centerX, centerY);
            canvas.drawCircle(centerX,
                    centerY - radius + ringWidth / 2 + textHeight + labelMargin
                            * 2 + tickRadius, tickRadius, paint);
        }
        canvas.rotate(140, centerX, centerY);
        for (int i = 0; i < 140; i += 5) {
            canvas.rotate(5, centerX, centerY);
            canvas.drawCircle(centerX,
                    centerY - radius + ringWidth / 2 + textHeight + labelMargin
                            * 2 + tickRadius, tickRadius, paint);
        }
        // Leaves the canvas unrotated for drawIndicator.
        canvas.rotate(-140, centerX, centerY);
        canvas.save();
        canvas.restore();
    }

    private void drawIndicator(Canvas canvas) {
        // Skipped until drawScale has filled in the geometry.
        if (getWidth() == 0 || viewWidth == 0) {
            return;
        }
        paint.setTextSize(levelTextSize);
        paint.setColor(whiteColor);
        int textHeight = DrawUtil.measureTextHeightSized(level, scoreTextSize);
        if (level != null && level.length() > 0) {
            canvas.drawText("测评结果", centerX, centerY - textHeight / 2
                    - labelMargin, paint);
            // The size restarts from the full font on every draw. It then shrinks one pixel at a
            // time, never below 1, until the level text is narrower than availableWidth. That
            // width is twice the distance from the center to the inner edge of the pointer's round
            // base.
            scoreTextSize = getResources().getDimensionPixelSize(
                    R.dimen.font_28sp); // 动态设置字体的大小
            int availableWidth = (radius - ringWidth / 2
                    - DrawUtil.measureTextHeightSized("100", scaleTextSize)
                    - labelMargin * 3 - tickRadius * 2 - labelGap - arrowSize) * 2;
            while (scoreTextSize > 1 && DrawUtil.measureTextWidthSized(level, scoreTextSize) >= availableWidth) {
                scoreTextSize--;
            }
            paint.setTextSize(scoreTextSize);
            textHeight = DrawUtil.measureTextHeightSized(level, scoreTextSize);
            // Drawing at centerY plus half the text height centers the level vertically on the
            // ring's center.
            canvas.drawText(level, centerX, centerY + textHeight / 2, paint);
        }
        // 画测评分数提示语
        if (score != null && score.length() > 0) {
            paint.setTextSize(levelTextSize);
            int tmp = DrawUtil.measureTextHeightSized(level, levelTextSize);
            // The score line goes one level-text height plus a margin below the level.
            canvas.drawText("测评分数：" + score, centerX, centerY + textHeight / 2 + tmp + labelMargin, paint);
        }

        // 画提示----------
        if (levelLabels == null || levelLabels.length == 0) {
            return;
        }
        int textHeightLabel = DrawUtil.measureTextHeightSized("100", scaleTextSize); // 刻度高度
        // Maps 0–100 onto −140° to +140° from the top and truncates to whole degrees; for example,
        // position 50 gives 0° (straight up), and position 10 gives 28 − 140 = −112°.
        int rotationAngle = (int) Functions.multiply(Functions.divide("" + position, "100").toString(), "280").floatValue() - 140; // 指针旋转的角度
        paint.setColor(arrowColor);
        canvas.rotate(rotationAngle, centerX, centerY);
        // 画三角形
        canvas.drawCircle(centerX, centerY - radius + ringWidth / 2 + textHeightLabel
                + labelMargin * 3 + tickRadius * 2 + labelGap - arrowSize, arrowSize, paint);
        // The round base sits labelGap − arrowSize further in than the tip, and the tip stops one
        // margin inside the tick-dot row. The small background-colored dot drawn afterwards makes
        // the base look hollow.
        arcPath.moveTo(centerX - arrowSize, centerY - radius + ringWidth / 2 + textHeightLabel
                + labelMargin * 3 + tickRadius * 2 + labelGap - arrowSize);
        arcPath.lineTo(centerX, centerY - radius + ringWidth / 2 + textHeightLabel
                + labelMargin * 3 + tickRadius * 2);
        arcPath.lineTo(centerX + arrowSize, centerY - radius + ringWidth / 2 + textHeightLabel
                + labelMargin * 3 + tickRadius * 2 + labelGap - arrowSize);
        arcPath.lineTo(centerX - arrowSize, centerY - radius + ringWidth / 2 + textHeightLabel
                + labelMargin * 3 + tickRadius * 2 + labelGap - arrowSize);
        canvas.drawPath(arcPath, paint);
        // 画空心点
        paint.setColor(bgColor);
        canvas.drawCircle(centerX, centerY - radius + ringWidth / 2 + textHeightLabel
                + labelMargin * 3 + tickRadius * 2 + labelGap - arrowSize, dotRadius, paint);
        // Undoes the pointer rotation so the canvas ends as it started.
        canvas.rotate(-rotationAngle, centerX, centerY);
    }
}
