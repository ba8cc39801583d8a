/*
 * A custom View that decodes a packet of data points and plots them: a dotted grid, a
 * gradient-filled line for the second column, an optional line for the third column, scale labels
 * and a touch-driven selection cursor. loadData parses the records and replaces zero values with
 * neighbouring ones. onDraw recomputes the min/max range on every frame before any value is mapped
 * to a y coordinate. Touches map an x position to a point index through setIndex, which builds
 * parallel text and colour lists, hands them to the InfoListener and schedules the selection to
 * clear after two seconds. setIsCurrency must be called before loadData because it decides whether
 * each record holds two or three ints.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.dazhihui.ServerConnectionManager;
import com.android.dazhihui.net.PacketReader;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.util.DrawUtil;
import com.android.dazhihui.util.NumberFormatter;
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.Arrays;

public class FundLineView extends View {
	private int marginLeft = 0;
	private int marginTop = 0;
	private byte priceType;
	private int position = 0;
	/**
	 * One row per point: column 0 is printed as a plain integer in the labels, column 1 is the
	 * main plotted value, and column 2 holds the average price. Column 2 stays 0 in currency mode.
	 */
	private int[][] data = null;
	private int pointCount = 0;
	private int selectedIndex = -1;
	private int maxValue = 0;
	private int minValue = 0;
	private int firstIndex = 0;
	private ArrayList<String> infoTexts = new ArrayList<String>();
	private ArrayList<Integer> infoColors = new ArrayList<Integer>();
	private long lastUpdateTime = 0;
	private boolean hasInfo;
	/**
	 * In currency mode only columns 0 and 1 are read, drawn and reported.
	 */
	private boolean isCurrency;
	private boolean visible = true;
	private int offsetX = 0;
	private int offsetY = 0;
	private int viewWidth = 0;
	private int viewHeight = 0;
	private int plotLeft, plotWidth, plotTop, plotHeight;
	private Paint gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Path linePath = new Path();
	private int fontSize;
	private InfoListener listener;

	/**
	 * Message 1000 is the auto-clear timer that setIndex posts. setIndex(-1) tells the listener to
	 * clear its info, and invalidate removes the cursor from the screen.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:
				setIndex(-1);
				invalidate();
				break;
			}
		}
	};

	public FundLineView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		fontSize = context.getResources().getDimensionPixelSize(R.dimen.subMenuFontWidth);
	}

	public FundLineView(Context context) {
		this(context, null);
	}

	public FundLineView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawGrid(canvas);
		if (pointCount == 0) {
			return;
		}
		computeRange();
		drawCurve(canvas);
		drawScale(canvas);
		drawLabels(canvas);
		drawSelection(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width is always taken from the spec. Any height mode other than EXACTLY falls back
		// to a fixed 200 px.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		switch (MeasureSpec.getMode(heightMeasureSpec)) {
		case MeasureSpec.AT_MOST:
		case MeasureSpec.UNSPECIFIED:
			height = 200;
			break;
		case MeasureSpec.EXACTLY:
			break;
		}

		setMeasuredDimension(width, height);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewWidth = w;
		viewHeight = h;

		plotLeft = 0;
		plotWidth = (this.viewWidth - plotLeft);
		plotTop = 0;
		// Two font heights are reserved below the plot for the index labels drawn by drawLabels.
		plotHeight = (this.viewHeight - plotTop - (fontSize) * 2);
	}

	public void loadData(byte data[], byte priceType) {
		PacketReader reader = new PacketReader(data);
		this.priceType = priceType;
		// 所有数据的总条数
		this.pointCount = reader.readShort();
		this.data = new int[pointCount][3];
		for (int i = 0; i < this.data.length; i++) {
			// The record size depends on isCurrency, so changing the flag after loading would
			// misread the stream.
			if (isCurrency) {
				this.data[i][0] = reader.readInt();
				this.data[i][1] = reader.readInt();
			} else {
				this.data[i][0] = reader.readInt();
				this.data[i][1] = reader.readInt();
				this.data[i][2] = reader.readInt(); // 平均股价
			}
		}
		fillGaps();
		reader.close();
	}

	// 用相邻数据补齐为0的值
	private void fillGaps() {
		try {
			// The forward pass copies each zero from the previous row, so a run of zeros takes the
			// last nonzero value before it. Row 0 is left for the backward pass, which fills
			// leading zeros from the first later nonzero value. For example, column 1 values
			// 0,0,5,0 become 0,0,5,5 and then 5,5,5,5.
			for (int i = 1; i < data.length; i++) {
				if (data[i] != null) {
					if (data[i][1] == 0) {
						data[i][1] = data[i - 1][1];
					}
					if (data[i][2] == 0) {
						data[i][2] = data[i - 1][2];
					}
				}
			}
		} catch (Exception e) {
		}
		try {
			for (int i = data.length - 2; i >= 0; i--) {
				if (data[i] != null) {
					if (data[i][1] == 0) {
						data[i][1] = data[i + 1][1];
					}
					if (data[i][2] == 0) {
						data[i][2] = data[i + 1][2];
					}
				}
			}
		} catch (Exception e) {
		}
	}

	private void drawGrid(Canvas canvas) {
		DrawUtil.mainPaint.setColor(0xff676767);
		DrawUtil.linePaint.setColor(0xff676767);
		DrawUtil.drawRectOutline(offsetX + 1, offsetY + plotTop - 1, viewWidth - 2, plotHeight, canvas);
		// Three dotted horizontal lines sit at quarters of the plot height. Each dot is a
		// zero-length line, placed every 3 px.
		for (int i = 0; i < 3; i++) {
			for (int ii = offsetX + plotLeft + 1; ii < viewWidth - 1; ii += 3) {
				DrawUtil.drawLineInts(ii, offsetY + plotTop + (plotHeight / 4) * (i + 1), ii, offsetY + plotTop + (plotHeight / 4) * (i + 1), canvas);
			}
		}
		// Two dotted vertical lines split the plot width into thirds.
		for (int i = 0; i < 2; i++) {
			for (int ii = offsetY + plotTop + 1; ii < viewHeight - (fontSize) * 2 - 1; ii += 3) {
				DrawUtil.drawLineInts(offsetX + plotLeft + (plotWidth / 3) * (i + 1), ii, offsetX + plotLeft + (plotWidth / 3) * (i + 1), ii, canvas);
			}
		}
	}

	/**
	 * The range covers column 1 and, unless in currency mode, column 2, so both lines share one
	 * vertical scale.
	 */
	private void computeRange() {
		maxValue = Integer.MIN_VALUE;
		minValue = Integer.MAX_VALUE;
		for (int i = 0; i < pointCount; i++) {
			if (data[i][1] > maxValue) {
				maxValue = data[i][1];
			}
			if (data[i][1] < minValue) {
				minValue = data[i][1];
			}
			if (!isCurrency) {
				if (data[i][2] > maxValue) {
					maxValue = data[i][2];
				}
				if (data[i][2] < minValue) {
					minValue = data[i][2];
				}
			}
		}
	}

	private void drawScale(Canvas canvas) {
		drawAxisLabels(canvas, maxValue, minValue, priceType, true);
	}

	private void drawCurve(Canvas canvas) {
		int curX, curY1 = 0, curY2 = 0, lastX, lastY1 = 0, lastY2 = 0;
		lastX = plotLeft + 2;
		lastY1 = valueToY(data[0][1] - minValue, maxValue - minValue);
		lastY2 = valueToY(data[0][2] - minValue, maxValue - minValue);
		linePath.reset();
		if (ServerConnectionManager.getInstance().getColorTheme() == ScreenState.BLACK) {
			// The start colour has zero alpha, so the fill fades from transparent at the bottom of
			// the plot to mostly opaque at the top.
			gradientPaint.setShader(new LinearGradient(lastX, plotTop + plotHeight, lastX, plotTop, 0x5f4314, 0xee5f4314, Shader.TileMode.MIRROR));
		} else {
			gradientPaint.setShader(new LinearGradient(lastX, plotTop + plotHeight, lastX, plotTop, 0x3e6ac5, 0xee3e6ac5, Shader.TileMode.MIRROR));
		}
		// The fill path starts on the plot's bottom edge, follows the column 1 points, and is
		// closed back down to the bottom at the end of the curve.
		linePath.moveTo(lastX, plotTop + plotHeight);
		linePath.lineTo(offsetX + lastX, offsetY + lastY2);
		for (int i = 0; i < pointCount; i++) {
			// Points are spaced by plotWidth/data.length with a 2 px inset. For example, width 300
			// with 100 points puts point 50 at x = 2 + 150 = 152.
			curX = plotLeft + 2 + (plotWidth * i) / data.length;
			curY1 = valueToY(data[i][1] - minValue, maxValue - minValue);
			curY2 = valueToY(data[i][2] - minValue, maxValue - minValue);
			if (!isCurrency) {
				if (ServerConnectionManager.getInstance().getColorTheme() == ScreenState.BLACK) {
					DrawUtil.linePaint.setColor(0xffffff00);
				} else {
					DrawUtil.linePaint.setColor(0xffff8800);
				}
				DrawUtil.drawLineInts(offsetX + lastX, lastY2 + offsetY, offsetX + curX, offsetY + curY2, canvas);
			}
			if (ServerConnectionManager.getInstance().getColorTheme() == ScreenState.BLACK) {
				DrawUtil.linePaint.setColor(0xffffffff);
			} else {
				DrawUtil.linePaint.setColor(0xff3e6ac5);
			}
			DrawUtil.drawLineInts(offsetX + lastX, lastY1 + offsetY, offsetX + curX, offsetY + curY1, canvas);
			linePath.lineTo(offsetX + curX, offsetY + curY1);
			lastX = curX;
			lastY1 = curY1;
			lastY2 = curY2;
		}
		// This is the x that index pointCount would have. It drops the path straight down to the
		// bottom edge so that close() seals the filled area.
		linePath.lineTo(offsetX + plotLeft + 2 + plotWidth * pointCount / data.length, plotTop + plotHeight);
		linePath.close();
		canvas.drawPath(linePath, gradientPaint);
	}

	private void drawLabels(Canvas canvas) {
		if (ServerConnectionManager.getInstance().getColorTheme() == ScreenState.BLACK) {
			DrawUtil.altTextPaint.setColor(0xffdddddd);
		} else {
			DrawUtil.altTextPaint.setColor(0xff222222);
		}
		// The label text is the raw integer from column 0, unformatted. The first point's value
		// goes at the bottom left and the last point's value at the bottom right.
		String str = String.valueOf(data[firstIndex][0]);
		NumberFormatter.drawText(canvas, str, offsetX + plotLeft, offsetY + plotTop + viewHeight - 5, 36, fontSize);
		str = String.valueOf(data[data.length - 1][0]);
		NumberFormatter.drawText(canvas, str, offsetX + viewWidth - 2, offsetY + plotTop + viewHeight - 5, 40, fontSize);
	}

	private void buildInfo() {
		if (selectedIndex == -1) {
			return;
		}
		infoTexts.clear();
		infoColors.clear();
		// A zero in the first column shows placeholders for every field.
		if (data[selectedIndex][0] == 0) {
			infoTexts.addAll(Arrays.asList("-", "-", "-"));
			if (ServerConnectionManager.getInstance().getColorTheme() == ScreenState.WHITE) {
				infoColors.addAll(Arrays.asList(0xff222222, 0xff222222, 0xffff8800));
			} else {
				infoColors.addAll(Arrays.asList(0xffffffff, 0xffffffff, 0xffffff00));
			}
			if (isCurrency) {
				infoTexts.remove(2);
				infoColors.remove(2);
			}
			return;
		}
		infoTexts.add(String.valueOf(data[selectedIndex][0]));
		infoTexts.add(NumberFormatter.formatPrice(data[selectedIndex][1], priceType));
		if (!isCurrency) {
			infoTexts.add(NumberFormatter.formatPrice(data[selectedIndex][2], priceType));
		}

		if (ServerConnectionManager.getInstance().getColorTheme() == ScreenState.WHITE) {
			infoColors.add(0xff222222);
			infoColors.add(0xff222222);
			if (!isCurrency) {
				infoColors.add(0xffff8800);
			}
		} else {
			infoColors.add(0xffffffff);
			infoColors.add(0xffffffff);
			if (!isCurrency) {
				infoColors.add(0xffffff00);
			}
		}
	}

	private void drawSelection(Canvas canvas) {
		if (selectedIndex == -1) {
			return;
		}
		// The cursor is drawn as two adjacent 1 px lines in contrasting colours. Its x uses the
		// same i/data.length spacing as the curve, but without the 2 px inset.
		int x = plotLeft + (plotWidth * selectedIndex) / data.length;
		DrawUtil.drawLineColor(offsetX + x, offsetY + plotTop, offsetX + x, offsetY + plotTop + plotHeight - 2, 0xff677e85, canvas);
		DrawUtil.drawLineColor(offsetX + x + 1, offsetY + plotTop, offsetX + x + 1, offsetY + plotTop + plotHeight - 2, 0xff17394f, canvas);
	}

	private void drawAxisLabels(Canvas canvas, int max, int min, int precision, boolean y) {
		for (int i = 0; i < 5; i++) {
			// Five ticks step from max down to min in quarters. For example, max 1200 and min 1000
			// give 1200, 1150, 1100, 1050 and 1000. Negative ticks are not drawn.
			int tick = max - (max - min) * i / 4;
			if (tick < 0) {
				continue;
			}
			int tickY = 0;
			// Label rows are spread over the plot height less one font height, so the bottom label
			// still fits inside the plot.
			tickY = plotTop + 2 + ((plotHeight - fontSize - 4) * i) / 4;

			String str = NumberFormatter.formatDecimal(tick, precision);
			DrawUtil.altTextPaint.setColor(0xffff0000);
			NumberFormatter.drawText(canvas, str, offsetX + plotLeft + 3, tickY + offsetY, 20, fontSize);
		}
		DrawUtil.altTextPaint.setColor(0xffffffff);
		// The last point's column 1 value is printed in white just above the plot's top edge.
		String str = NumberFormatter.formatDecimal(data[pointCount - 1][1], precision);
		NumberFormatter.drawText(canvas, str, offsetX + plotLeft, offsetY + plotTop - 3, 36, fontSize);
	}

	private int valueToY(int value, int range) {
		// When all values are equal, the range is zero and every point maps to y 0 instead of
		// dividing by zero.
		if (range == 0) {
			return 0;
		}
		// The value is measured from min. Zero maps 4 px above the plot bottom and the full range
		// maps to plotTop. For example, with plotHeight 164 and range 100, value 50 gives 160 − 80
		// = 80.
		return plotTop + plotHeight - 4 - (plotHeight - 4) * value / range;
	}

	/**
	 * Nothing happens until data is loaded. Once it is, the listener must already be set, because
	 * it is called without a null check.
	 */
	public void setIndex(int index) {
		if (pointCount == 0) {
			return;
		}
		// An index below -1 wraps to the last point, and any index past the end clears the
		// selection.
		if (index < -1) {
			index = pointCount - 1;
		} else if (index >= pointCount) {
			index = -1;
		}
		selectedIndex = index;
		if (selectedIndex != -1) {
			buildInfo();
			listener.onInfoChanged(infoTexts, infoColors);
			// Removing the pending message first restarts the two-second clear timer on every new
			// selection, so the cursor stays visible while the user keeps dragging.
			handler.removeMessages(1000);
			handler.sendMessageDelayed(handler.obtainMessage(1000), 2000);
		} else {
			listener.onInfoChanged(null, null);
		}
	}

	public int getPosition() {
		return position;
	}

	public int getLastPositionAvgPrice() {
		int avgPrice = 0;
		try {
			// With no data loaded, the failed array access is caught and 0 is returned.
			avgPrice = data[pointCount - 1][2];
		} catch (Exception e) {
		}
		return avgPrice;
	}

	public boolean getHasInfo() {
		return hasInfo;
	}

	public void setIsCurrency(boolean isCurrency) {
		this.isCurrency = isCurrency;
	}

	public interface InfoListener {
		public void onInfoChanged(ArrayList<String> infoTexts, ArrayList<Integer> infoTextColors);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_DOWN:
			if (data == null) {
				return super.onTouchEvent(event);
			}
			// The touch x is scaled to an index. For example, x 150 on a 300 px plot with 100
			// points gives index 50. Indexes past the end are cleared by setIndex.
			int firstIndex = x * data.length / plotWidth;
			firstIndex = firstIndex < 0 ? 0 : firstIndex;
			setIndex(firstIndex);
			invalidate();
			// Returning true for DOWN keeps MOVE events coming, so the cursor follows the finger.
			return true;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	public void setOnChangeListener(InfoListener listener) {
		this.listener = listener;
	}

}
