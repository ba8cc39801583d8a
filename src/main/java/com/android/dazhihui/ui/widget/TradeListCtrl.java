/*
 * Draws a panel split into two halves. The top half holds the sell-one block and the bottom half
 * the buy-one block, each with a large bold heading, a one-line summary row and a four-column grid
 * of up to 24 text entries. onMeasure picks a size from the screen width, onSizeChanged stores it
 * in width and height, and onDraw lays everything out from those two fields plus the two text
 * sizes read in the constructor. A block is drawn only when its info array is non-null, and then
 * its details and colors arrays are read too, along with its list array if that is set.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.android.dazhihui.util.DrawUtil;
import com.android.dazhihui.util.NumberFormatter;
import com.android.dazhihui.R;

/**
 * 买一/卖一档位显示控件
 */
public class TradeListCtrl extends View
{
	/**
	 * Copied from onSizeChanged; every coordinate in onDraw is derived from these two values.
	 */
	private int width;
	private int height;

	private int largeTextSize = 0;
	private int smallTextSize = 0;
	/**
	 * Screen metrics are captured once in the constructor, and onMeasure sizes the view from their
	 * widthPixels.
	 */
	private DisplayMetrics displayMetrics = null;

	private String[] sellInfo;
	private String[] buyInfo;
	private String[] sellDetails;
	private String[] buyDetails;
	private String[] sellList;
	private String[] buyList;

	private int[] sellColors;
	private int[] buyColors;

	/**
	 * Recomputed from scratch inside each block of onDraw, it ends up holding the spare vertical
	 * pixels per grid row rather than a number of rows.
	 */
	private int rowCount = 1;

	public TradeListCtrl(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public TradeListCtrl(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		displayMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);

		Resources res = context.getResources();
		// largeTextSize is used for the two headings, and smallTextSize for the summary rows and
		// grid entries, both in pixels.
		largeTextSize = res.getDimensionPixelSize(R.dimen.font_superest);
		smallTextSize = res.getDimensionPixelSize(R.dimen.subMenuFontWidth);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		canvas.save();
		// Clips drawing to the view's own area, using the size stored by onSizeChanged.
		DrawUtil.clipRect(0, 0, width, height, canvas);

		int translateX = 0;
		int translateY = 0;

		DrawUtil.mainPaint.setColor(0xFF262626);

		Paint mPaint = null;
		String strText = null;
		int textX = 0, textY = 0;

		int cellWidth = width;
		// Each half of the panel is cellHeight / 2 tall: with height 300, cellHeight is 298 and
		// each half is 149.
		int cellHeight = height - 2;

		// 卖一框
		textX = 0 + translateX + (cellWidth / 2);
		// Centres the heading vertically in the top half: a half of 149 and largeTextSize 40 give
		// (149 - 40) >> 1 = 54.
		textY = 0 + translateY + ((cellHeight / 2 - largeTextSize) >> 1);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setTextSize(largeTextSize);
		mPaint.setColor(0xFF292929);
		mPaint.setFakeBoldText(true);
		strText = "卖 一";
		DrawUtil.drawTextWithPaint(strText, textX, textY, Align.CENTER, canvas,
				mPaint);

		// 买一框
		textX = 0 + translateX + (cellWidth / 2);
		// The buy label uses the same bold large paint as the sell label, and its offset is
		// computed from largeTextSize.
		textY = 0 + translateY + (cellHeight / 2) + ((cellHeight / 2 - largeTextSize) >> 1);
		// With the same numbers the buy heading lands at 149 + 54 = 203, the same offset inside
		// the lower half.
		DrawUtil.drawTextWithPaint("买 一", textX, textY, Align.CENTER, canvas, mPaint);

		// 水平分隔线
		int lineY = 0 + translateY + (cellHeight / 2);
		DrawUtil.linePaint.setColor(0xFF676767); 
		// The separator sits on the boundary between the halves and stops 2 px short of the right
		// edge.
		DrawUtil.drawLineInts(0 + translateX, lineY, width + translateX - 2, lineY, canvas);

		
		// From here mPaint is reused at the small size without bold for the summary rows; a shrink
		// applied in the sell block stays in effect for the buy block too.
		mPaint.setTextSize(smallTextSize);
		mPaint.setFakeBoldText(false);
		//绘制卖1档信息
		if (sellInfo != null) {
			//设置手/笔的信息 
			String sell1Vol  = formatRatio(sellDetails[19], sellInfo[1]);
			String sell1VolText = sell1Vol + "手/笔";
			// These four widths are the four pieces of the summary row; they are measured at
			// smallTextSize even when the paint is shrunk below.
			int width0 = DrawUtil.measureTextWidthSized("卖一" + sellInfo[0], smallTextSize) ;  
			int width1 = DrawUtil.measureTextWidthSized( ""+ sellDetails[19], smallTextSize) ; 
			int width2 = DrawUtil.measureTextWidthSized(sellInfo[1] + "笔", smallTextSize)  ; 
			int width3 = DrawUtil.measureTextWidthSized(sell1VolText, smallTextSize); 
			rowCount = 1;
			// Finds the largest r with half - 7r - 7 * smallTextSize >= 0, the spare pixels per
			// row when seven text rows share the half: a half of 149 and size 14 stop the loop at
			// 8, leaving 7. If even r = 1 fails, the result is 0.
			while ((cellHeight/2) - (rowCount*7) - smallTextSize*7 >=0 ) {
				rowCount++;
			}
			rowCount--;
			int yPadding = rowCount;
			// The row pitch is the text size plus that spare gap, so 14 + 7 = 21 in the example.
			int rowHeight = rowCount + smallTextSize;
			// Splits the free width into five equal gaps before, between and after the four
			// pieces: width 400 with pieces summing 300 gives gaps of 20.
			int xPadding = (width - (width0 + width1+  width2 + width3)) /5;
			// When the pieces do not fit, the font drops by 2 px and a fixed 2 px gap is used
			// instead.
			if (xPadding <= 0) {
				// 空间不足时缩小字号
				mPaint.setTextSize(smallTextSize-2);
				xPadding = 2;
			}
			// The sell summary sits just above the middle of the view, while the buy summary
			// starts 5 px below it.
			int textYPosition = (this.height / 2 - smallTextSize - 5 );
			
			mPaint.setColor(0xFFC0C0C0);
			String sell1Label = "卖一";
			DrawUtil.drawTextWithPaint(sell1Label, xPadding, textYPosition, Align.LEFT, canvas, mPaint);
			mPaint.setColor(sellColors[9]);
			// The price is placed 2 * smallTextSize after the label, leaving room for the
			// two-character label at that size.
			DrawUtil.drawTextWithPaint(sellInfo[0], xPadding + 2 * smallTextSize, 
					textYPosition, Align.LEFT, canvas, mPaint);
			
			int column = 4;

			mPaint.setColor(0xFFFFFF52); 
			// Each later piece starts after one more gap plus the widths of all pieces before it.
			DrawUtil.drawTextWithPaint(sellDetails[19], xPadding*2 + width0 , 
					textYPosition, Align.LEFT, canvas, mPaint);
			// 绘制总笔数
			mPaint.setColor(0xFFC0C0C0);
			DrawUtil.drawTextWithPaint(sellInfo[1] + "笔" , xPadding*3 +   width0 + width1, 
							textYPosition, Align.LEFT, canvas, mPaint);
			mPaint.setColor(0xFFC0C0C0);
			DrawUtil.drawTextWithPaint(sell1VolText,  xPadding*4 + width0 + width1 + width2, 
							textYPosition, Align.LEFT, canvas, mPaint);
			
			if (sellList != null) {
				int lineColor = 0xFF00FF00;
				int y = translateY + yPadding;
				int x = translateX + 10;
				// Entry i goes to column i % 4 and row i / 4, so indices 0–23 fill rows 0–5 and
				// entry 9 lands in column 1, row 2; indices past the list length are skipped.
				for (int i = 0; i < 24; i++) {
					if (i < sellList.length) {
						DrawUtil.altTextPaint.setColor(lineColor);
						int columnWidth = (width / column);
						// Each column is a quarter of the width, plus a 10 px margin: width 400
						// puts column 1 at x = 110.
						x = i % column * columnWidth + 10;
						// Sell rows start yPadding below the top edge and step down by rowHeight.
						y = translateY + yPadding  + (((i/column) % 7) * rowHeight);
						NumberFormatter.drawText(canvas, sellList[i], x, y, 20,
								smallTextSize); 
					}
				}
		 
			}
		}
	
		//绘制买1档信息
		if (buyInfo != null) {
			//设置手/笔的信息 
			String buy1Vol  = formatRatio(buyDetails[1], buyInfo[1]);
			String buy1VolText = buy1Vol + "手/笔";
			int width0 = DrawUtil.measureTextWidthSized("买一" + buyInfo[0], smallTextSize) ;  
			int width1 = DrawUtil.measureTextWidthSized( ""+ buyDetails[1], smallTextSize) ; 
			int width2 = DrawUtil.measureTextWidthSized(buyInfo[1] + "笔", smallTextSize)  ; 
			int width3 = DrawUtil.measureTextWidthSized(buy1VolText, smallTextSize); 
			rowCount = 1;
			while ((cellHeight/2) - (rowCount*7) - smallTextSize*7 >=0  ) {
				rowCount++;
			}
			rowCount--;
			// The buy grid's first row is pushed down by a further smallTextSize compared with the
			// sell grid.
			int yPadding =  rowCount + smallTextSize;
			int rowHeight = rowCount + smallTextSize; 
			int xPadding = (width - (width0 + width1+  width2 + width3)) /5;
			if (xPadding <= 0) {
				// 空间不足时缩小字号
				mPaint.setTextSize(smallTextSize-2);
				xPadding = 2;
			}
			int textYPosition = (this.height / 2 + 5  );
			
			mPaint.setColor(0xFFC0C0C0);
			String buy1Label = "买一";
			DrawUtil.drawTextWithPaint(buy1Label, xPadding, textYPosition, Align.LEFT, canvas, mPaint);
			mPaint.setColor(buyColors[0]);
			DrawUtil.drawTextWithPaint(buyInfo[0], xPadding + 2 * smallTextSize, 
					textYPosition, Align.LEFT, canvas, mPaint);
			
			int column = 4;

			mPaint.setColor(0xFFFFFF52); 
			DrawUtil.drawTextWithPaint(buyDetails[1], xPadding*2 + width0 , 
					textYPosition, Align.LEFT, canvas, mPaint);
			// 绘制总笔数
			mPaint.setColor(0xFFC0C0C0);
			DrawUtil.drawTextWithPaint(buyInfo[1] + "笔" , xPadding*3 +   width0 + width1, 
							textYPosition, Align.LEFT, canvas, mPaint);
			mPaint.setColor(0xFFC0C0C0);
			DrawUtil.drawTextWithPaint(buy1VolText,  xPadding*4 + width0 + width1 + width2, 
							textYPosition, Align.LEFT, canvas, mPaint);
			
			if (buyList != null) {
				int lineColor = 0xFFFF5252;
				int y =   (cellHeight / 2 );
				int x = translateX + 10;
				for (int i = 0; i < 24; i++) {
					if (i < buyList.length) {
						DrawUtil.altTextPaint.setColor(lineColor);
						int columnWidth = (width / column);
						x = i % column * columnWidth + 10;
						// Rows are measured from the middle line: with the example numbers, row 0
						// is at 149 + 7 + 14 = 170.
						y =  translateY  +(cellHeight / 2 ) +   yPadding + (((i/column) % 7) * rowHeight);
						NumberFormatter.drawText(canvas, buyList[i], x, y, 20,
								smallTextSize); 
					}
				}
		 
			}
		}
	
	}
	
	/**
	 * 两数相除，保留一位小数；结果达到100时只保留整数部分
	 * @param dividend 被除数
	 * @param divisor 除数
	 * @return 返回字符串数值，无法计算时返回"-"
	 */
	private String formatRatio(String dividend, String divisor) {
		// Returns "-" unless both inputs parse and the divisor is not "0".
		String ap = "-";
		String fomatStr = "";
		// A "-" on either side, or a "0" divisor, keeps "-"; any other non-numeric text makes
		// parseInt throw NumberFormatException.
		if (dividend.equals("-") || divisor.equals("-") || divisor.equals("0")) {

		} else {
			int apDelegationHigher = Integer.parseInt(dividend);
			int apDelegation = Integer.parseInt(divisor);
			// Scaling by 10 before the integer division keeps one truncated decimal digit: 57 over
			// 4 gives 570 / 4 = 142, shown as "14.2".
			int jieguo = apDelegationHigher * 10 / apDelegation;
			// Results of 100 or more drop the decimal: 500 over 3 gives 1666 and shows "166".
			// Results below 1 get a "0." prefix: 3 over 4 gives 7 and shows "0.7".
			if (jieguo > 999) {
				fomatStr = String.valueOf(jieguo / 10);
			} else if (jieguo > 9) {
				StringBuffer fomatStrBuffer = new StringBuffer();
				fomatStrBuffer.append(jieguo / 10).append(".")
						.append(jieguo % 10);
				fomatStr = fomatStrBuffer.toString();
			} else {
				StringBuffer fomatStrBuffer = new StringBuffer();
				fomatStrBuffer.append("0.").append(jieguo);
				fomatStr = fomatStrBuffer.toString();
			}
			ap = fomatStr;
		}
		return ap;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int genWidthSize = widthSize;
		// Under AT_MOST or UNSPECIFIED, the width is capped at 65% of the screen width, so a 1080
		// px screen gives at most 702.
		if (widthMode != MeasureSpec.EXACTLY) {
			genWidthSize = Math.min((int) (displayMetrics.widthPixels * 0.65), widthSize);
		}
		// Asks for a height of 60% of the screen width (648 on a 1080 px screen) and lets
		// resolveSize honour the parent's limit.
		int genHeightSize = resolveSize((int) (displayMetrics.widthPixels * 0.6), heightMeasureSpec);
		setMeasuredDimension(genWidthSize, genHeightSize);
		
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// These are the only writes to width and height, which onDraw reads for every coordinate.
		this.width = w;
		this.height = h;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Delegates to View, so the panel adds no touch handling of its own.
		return super.onTouchEvent(event);
	}

}
