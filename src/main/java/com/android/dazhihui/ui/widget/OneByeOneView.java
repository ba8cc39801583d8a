/*
 * Draws a list of intraday trade rows, each with a time, a price and a volume, as text spread over
 * the view's height. setData stores the rows and requests a redraw, and onDraw lays them out. Up
 * to 22 rows go in one column on the left half. With more than 22 rows, the first 22 fill the left
 * half and the rest start again at the top of the right half. In both layouts the text size starts
 * three pixels above the base size and shrinks until 22 rows, or all rows if fewer, fit the
 * height.
 */
package com.android.dazhihui.ui.widget;

import com.android.dazhihui.util.NumberFormatter;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.StockNumberFormat;
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.List;

public class OneByeOneView extends View {
	private Paint paint;
	private int gap, margin, textSize;
	private int textColor = 0xff595959;
	/**
	 * Each int[] is read as [0] time, [1] price, [2] volume, [3] price colour and [4] volume
	 * colour; the list is kept as passed, not copied.
	 */
	private ArrayList<int[]> data;
	private int digits;
	private StockVo stock; 
	public OneByeOneView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public OneByeOneView(Context context) {
		super(context);
		init();
	}
	private void init(){
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		gap = getResources().getDimensionPixelSize(R.dimen.dip1);
		margin = getResources().getDimensionPixelSize(R.dimen.dip10);
		textSize = getResources().getDimensionPixelSize(R.dimen.subMenuFontWidth);
	}
	
	/**
	 * postInvalidate lets this be called off the UI thread; the new rows take effect on the next
	 * onDraw.
	 */
	public void setData(ArrayList<int[]> data, int digits, StockVo stockVo) {
		this.data = data;
		this.digits = digits;
		this.stock = stockVo; 
		postInvalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (data == null || data.size() <= 0) {
			return;
		}
		canvas.save();
		List<int[]> tempData = data;
		// 22 is the row capacity of one column; longer lists take the two-column branch below.
		if (tempData.size() <= 22) {
			int itwidth = getWidth()/2;
			int height = getHeight() ;
			
			int bottom = getPaddingTop();
			int left = getPaddingLeft()+gap;
			paint.setStyle(Paint.Style.FILL);

			// Shrink the text until all rows fit into the view height
			int testS = textSize+3;
			// Row spacing is fixed from the starting size and is not recomputed as the text
			// shrinks. For example, height 400 and size 20 give (400-440)/23, which truncates to
			// -1.
			int Itheight = (height - testS*22)/23;
			int nodesps = Itheight ;
			// Shrinks the size until the rows plus one leading gap fit. With 22 rows in the
			// example above: (-1+20)*22-1 = 417 > 400, so the size drops to 19, where 18*22-1 =
			// 395 fits.
			for ( ;(nodesps+testS)*tempData.size()+Itheight > height  ; ) {
				testS--;
			}
			
			paint.setTextSize(testS);
			FontMetrics fm = paint.getFontMetrics();
			// Ascent is negative, so tempTop - jx puts the baseline one ascent below tempTop, and
			// the text's top sits at tempTop.
			int jx = (int) fm.ascent;
			
			int tempTop = bottom+Itheight;
			
			for (int i = 0; i < tempData.size(); i++) {
				paint.setColor(textColor);
				String code = NumberFormatter.formatTime(tempData.get(i)[0]);
				paint.setTextAlign(Align.LEFT);
				canvas.drawText(code, left+margin, tempTop- jx, paint);
				paint.setColor(tempData.get(i)[3]);
				String price = NumberFormatter.formatPrice(tempData.get(i)[1], digits);
				paint.setTextAlign(Align.CENTER);
				// The price is centred a quarter of the way across the view and the volume is
				// right-aligned at the half, so one column uses only the left half.
				canvas.drawText(price, itwidth/2+margin, tempTop - jx, paint);

				paint.setColor(tempData.get(i)[4]);
				paint.setTextAlign(Align.RIGHT);
				String chg = Functions.formatVolume(tempData.get(i)[2]);
				// The volume is rewritten as amount text when the stock needs amount formatting.
				// Otherwise, for lot-converted stocks of market type 0, it is multiplied by 100.
				if(stock != null  && Functions.needsAmountFormat(stock)){
					chg = StockNumberFormat.formatAmountText(chg);
				}else if (Functions.needsLotConversion(stock) && stock.getMarketType()  == 0) {
					chg =  Functions.multiply(chg,"100").toString();
				}
				canvas.drawText(chg, itwidth-margin , tempTop - jx, paint);
				
				// Each row advances by one spacing plus the text size.
				tempTop = tempTop + Itheight + testS;
			}
		} else {
			int itwidth = getWidth()/2;
			int height = getHeight() ;
			
			int bottom = getPaddingTop();
			int left = getPaddingLeft()+gap;
			paint.setStyle(Paint.Style.FILL);

			// Shrink the text until 22 rows fit into the view height
			int textSizeZHX = textSize+3;
			int ITheight = (height - textSizeZHX*22)/23;
			int nodersps = ITheight ;
			// Sizing always targets exactly 22 rows here, since the left column holds 22.
			for ( ;(nodersps+textSizeZHX)*22+ITheight > height  ; ) {
				textSizeZHX--;
			}
			paint.setTextSize(textSizeZHX);
			FontMetrics fm = paint.getFontMetrics();
			int jx = (int) fm.ascent;
			
			int tempTop = bottom+ITheight;
			
			// Left column: the first 22 entries
			for (int i = 0; i < 22; i++) {
				paint.setColor(textColor);
				String code = NumberFormatter.formatTime(tempData.get(i)[0]);
				paint.setTextAlign(Align.LEFT);
				canvas.drawText(code, left+margin, tempTop- jx, paint);
				paint.setColor(tempData.get(i)[3]);
				String price = NumberFormatter.formatPrice(tempData.get(i)[1], digits);
				paint.setTextAlign(Align.CENTER);
				canvas.drawText(price, itwidth/2+margin, tempTop - jx, paint);

				paint.setColor(tempData.get(i)[4]);
				paint.setTextAlign(Align.RIGHT);
				String chg = Functions.formatVolume(tempData.get(i)[2]);
				if(stock != null   && Functions.needsAmountFormat(stock)){
					chg = StockNumberFormat.formatAmountText(chg);
				}else if (Functions.needsLotConversion(stock) && stock.getMarketType()  == 0) {
					chg =  Functions.multiply(chg,"100").toString();
				}
				canvas.drawText(chg, itwidth-margin , tempTop - jx, paint);
				
				tempTop = tempTop + ITheight + textSizeZHX;
			}
			// Right column: the remaining entries
			tempTop = bottom+ITheight;
			// Rows from index 22 on reuse the left column's geometry shifted right by half the
			// width.
			for ( int i = 22 ; i < tempData.size() ; i++ ) {
				paint.setColor(textColor);
				String code = NumberFormatter.formatTime(tempData.get(i)[0]);
				paint.setTextAlign(Align.LEFT);
				canvas.drawText(code, (left+itwidth)+margin, tempTop- jx, paint);
				paint.setColor(tempData.get(i)[3]);
				String price = NumberFormatter.formatPrice(tempData.get(i)[1], digits);
				paint.setTextAlign(Align.CENTER);
				// (width + half) / 2 is the centre of the right half, mirroring itwidth/2 on the
				// left.
				canvas.drawText(price, (getWidth()+itwidth)/2+margin, tempTop - jx, paint);

				paint.setColor(tempData.get(i)[4]);
				paint.setTextAlign(Align.RIGHT);
				String chg = Functions.formatVolume(tempData.get(i)[2]);
				if(stock != null  && Functions.needsAmountFormat(stock)){
					chg = StockNumberFormat.formatAmountText(chg);
				}else if (Functions.needsLotConversion(stock) && stock.getMarketType()  == 0) {
					chg =  Functions.multiply(chg,"100").toString();
				}

				canvas.drawText(chg, getWidth()-margin , tempTop - jx, paint);
				
				tempTop = tempTop + ITheight + textSizeZHX;
			}
		}
		canvas.restore();
	}
}
