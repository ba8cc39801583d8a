/*
 * Draws the strip above the minute chart, reading the data model, display mode and cursor index
 * from the MinChartContainer given through setHolder on every onDraw. In CURSOR mode it asks the
 * container's MinChartTreadPrice for the rows at the cursor index. It lays each row out as a label
 * followed by a value in that row's color, over two text rows. In NORMAL mode it picks four labels
 * and four value strings by whether the security is an index, plate, fund or stock, then draws
 * them in two columns beside an arrow, shrinking value text that does not fit. applyTheme sets the
 * colors and arrow drawable, and the constructor runs it once.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.ServerConnectionManager;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberFormatter;
import com.android.dazhihui.util.StockNumberFormat;
import com.android.dazhihui.util.TextFormat;
import com.android.dazhihui.R;

import java.util.Arrays;

public class MinChartContainerTop extends View {

	/**
	 * Shared by every draw step, so text size, alignment and color are set again before each piece
	 * of text that needs them.
	 */
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Scratch rectangle reused for every text measurement.
	 */
	private Rect textBounds = new Rect();
	/**
	 * Set through setHolder; onDraw dereferences it without a null check, so it must be set before
	 * the view is first drawn.
	 */
	private MinChartContainer chartContainer;
	/**
	 * Refreshed from chartContainer at the start of each onDraw.
	 */
	private StockVo dataModel;
	private int offsetZero = 0;

	/**
	 * Colors
	 */
	private int textColor;
	/**
	 * Color of values in NORMAL mode; highlightNumberColor replaces it for the second value of
	 * each column when the security falls into the stock branch.
	 */
	private int numberColor;
	private int highlightNumberColor;

	/**
	 * Dimensions
	 */
	private int lineIncrement;
	/**
	 * Row height in NORMAL mode; text there is drawn at this size minus 3.
	 */
	private int minLineSize;
	/**
	 * Left inset of the NORMAL mode labels; halves and doubles of it set the gaps around the value
	 * columns.
	 */
	private int edgePadding;
	private Drawable arrowDrawable;

	private Bitmap arrowBitmap;
	/**
	 * Text size for CURSOR mode, which also uses it to split the height into two rows.
	 */
	private int labelFontSize; // 标签字体
	private int smallGap;
	/**
	 * Side length of the square arrow, and part of its offset from the right edge.
	 */
	private int largeGap;
	
	/**
	 * CURSOR mode labels, indexed by tread row; index 4 also labels row 3 when tread has only four
	 * rows, so the array needs at least five entries.
	 */
	private String[] labels;
	/**
	 * NORMAL mode label sets, each read at indexes 0 to 3; onDraw picks one by security kind.
	 */
	private String[] stockDetailLabels;
	private String[] plateDetailLabels;
	private String[] fundDetailLabels;
	private String[] indexDetailLabels;
	
	public MinChartContainerTop(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Resources res = context.getResources();
		lineIncrement = res.getDimensionPixelSize(R.dimen.tlineInc);
		minLineSize = res.getDimensionPixelSize(R.dimen.tlineMin);
		edgePadding = res.getDimensionPixelOffset(R.dimen.dip8);		
		arrowDrawable = getResources().getDrawable(R.drawable.minute_pop_arrow);

		arrowBitmap = Bitmap.createBitmap(BitmapFactory.decodeResource(res, R.drawable.minute_pop_arrow));
		labelFontSize = res.getDimensionPixelSize(R.dimen.subMenuFontWidth);

		labels = res.getStringArray(R.array.minutectrl_label);
		smallGap = res.getDimensionPixelSize(R.dimen.dip1);
		
		stockDetailLabels = res.getStringArray(R.array.minute_detail_array_stock);
		plateDetailLabels = res.getStringArray(R.array.minute_detail_array_plate);
		fundDetailLabels = res.getStringArray(R.array.minute_detail_array_fund);
		indexDetailLabels = res.getStringArray(R.array.minute_detail_array_index);
		
		largeGap = res.getDimensionPixelSize(R.dimen.dip18);
		// Runs after the fields above are loaded and replaces arrowDrawable, arrowBitmap and the
		// three colors for the current theme.
		applyTheme(ServerConnectionManager.getInstance().getColorTheme());
	}

	public MinChartContainerTop(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MinChartContainerTop(Context context) {
		this(context, null, 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Nothing is drawn until the container has a data model.
		dataModel = chartContainer.getDataModel();
		if (dataModel != null) {
			int width = getWidth();
			int height = getHeight();
			// Fallback decimal count; it is overwritten from the model here, and onDraw uses it
			// only for the plate close price.
			int decLen = 2;
			if (dataModel != null)
				decLen = dataModel.getmDecimalLen();

			MinChartContainer.DisplayMode displayModel = chartContainer.getDisplayModel();
			if (displayModel == MinChartContainer.DisplayMode.CURSOR) {
				// A negative screen index means there is no cursor position, so CURSOR mode draws
				// nothing.
				int index = chartContainer.getScreenIndex();
				if (index >= 0) {
					MinChartTreadPrice treadView = chartContainer.getTreadPriceView();
					// Each row holds a value at [0] and its text color at [1]; a null result
					// leaves the strip empty.
					int[][] tread = treadView.updateIndexFromTouch(index);
					if (tread != null) {
						// Columns per text row are tread.length / 2 + 1: with five rows, three
						// columns hold rows 0 to 2 on top and rows 3 and 4 below. With four rows
						// the top has three and the bottom one. The width left after smallGap on
						// each side is split evenly among the columns.
						int colGap = (width - smallGap * 2) / (tread.length / 2 + 1);
						int nextLineX = smallGap;
						// Splits the height left after two text rows into three equal gaps: above,
						// between and below. The second row's top is therefore 2 * nextLineY +
						// labelFontSize.
						int nextLineY = (height - labelFontSize * 2) / 3;

						paint.setTextSize(labelFontSize);
						paint.setTextAlign(Paint.Align.LEFT);
						Paint.FontMetrics fontMetrics = paint.getFontMetrics();
						// Ascent is negative, so drawing at ty - ascent puts the top of the text
						// at ty rather than its baseline.
						int fontOffsetY = (int) fontMetrics.ascent;
						for (int i = 0; i < tread.length; i++) {
							int tx = 0;
							int ty = 0;
							if (i >= tread.length / 2 + 1) {
								tx = smallGap + (i - (tread.length / 2 + 1)) * colGap;
								ty = nextLineY + nextLineY + labelFontSize;
							} else {
								tx = smallGap + i * colGap;
								ty = nextLineY;
							}
							paint.setColor(textColor);
							String text = "";
							String label = labels[i];
							if (i == 0) {
								text = NumberFormatter.formatTime(tread[0][0]);
							}
							else if (i == 1) {

								text = NumberFormatter.formatPrice(tread[1][0], dataModel.getmDecimalLen());
							}
							else if (i == 2) { 
								// Change rate of the cursor value against the data model's close
								// price from getCp.
								text = NumberFormatter.formatChangeRate((long) tread[2][0], (long) dataModel.getCp());
							}
							else if (i == 3) {
								// With four rows, row 3 is formatted like row 4 and takes
								// labels[4] as its label; otherwise it is a price with the model's
								// decimals.
								if (tread.length == 4) {
									text = String.valueOf(tread[3][0]);
									if(Functions.isSpecialStatus(dataModel.getStockExtendedStatus())){
										text = StockNumberFormat.formatWithUnit(text, true);
									}else if(Functions.useAmountFormat(dataModel)){
										text = TextFormat.formatAmount(text, true);
									}
									label = labels[4];
								} else {
									text = NumberFormatter.formatPrice(tread[3][0], dataModel.getmDecimalLen());
								}
							}
							else if (i == 4) {
								text = String.valueOf(tread[4][0]);
								if(Functions.isSpecialStatus(dataModel.getStockExtendedStatus())){
									text = StockNumberFormat.formatWithUnit(text, true);
								}else if(Functions.useAmountFormat(dataModel)){
									text = TextFormat.formatAmount(text, true);
								}
							}

							canvas.drawText(label, tx, ty - fontOffsetY, paint);
							paint.getTextBounds(label, 0, label.length(), textBounds);
							// The value starts ten smallGaps after the end of its label and uses
							// the row's own color.
							tx += textBounds.width() + smallGap * 10;
							paint.setColor(tread[i][1]);
							canvas.drawText(text, tx, ty - fontOffsetY, paint);
						}
					}
				}
			} else if (displayModel == MinChartContainer.DisplayMode.NORMAL) {
				// Values for the two columns: 0 and 1 on the left, 2 and 3 on the right; any left
				// unset shows "--".
				String[] elements = new String[4];
				Arrays.fill(elements, "--");


				String marketValue = dataModel.getTotalMarketValue();
				String circulationValue = dataModel.getCirculationValue();
				boolean isIncreseValid = false;
				int sumValueStr = dataModel.getApi2206Data().sumValue;
				String sumValue = NumberFormatter.formatNumber(dataModel.getApi2206Data().sumCirculationValue);
				String sumValueStr2 = NumberFormatter.formatNumber(sumValueStr);
				String[] labels;
				if(Functions.isIndex(dataModel.getType(), dataModel.getMarketType())) {
					labels = indexDetailLabels;

					// Branches by digit count. Under five digits the value gets a 万 suffix, and
					// "0" shows "--". Nine or more go through formatYiUnit with 万亿, so "123456789"
					// shows "1.23万亿". Five to eight digits are shortened with 亿, or with 万亿 when
					// the type is 0.
					if (sumValueStr2 == null) {
						marketValue = "--";
					}else if (sumValueStr2.length()<5) {
						if (sumValueStr2.equals("0")) {
							marketValue = "--";
						}else {
							marketValue = sumValueStr2 + "万";
						}
					} else if (sumValueStr2.length()>=9) {
						sumValueStr2 = formatYiUnit(sumValueStr2);
						marketValue = sumValueStr2 + "万亿";
					} else if (sumValueStr2.length()>=5) {
						if (dataModel.getType()!=0) {
							marketValue = Functions.shortenNumber(sumValueStr2);
							marketValue = marketValue + "亿";
						}else {
							marketValue = Functions.shortenNumber(sumValueStr2);
							marketValue = marketValue + "万亿";
						}
					}

					// Same scheme for the circulating total, with the zero check after the length
					// tests; "0" has one digit, so it still reaches that check.
					if (sumValue == null) {
						circulationValue = "--";
					} else if (sumValue.length()>=9) {
						circulationValue = formatYiUnit(sumValue);
						circulationValue = circulationValue + "万亿";
					} else if (sumValue.length()>=5) {
						if (dataModel.getType()!=0) {
							circulationValue = Functions.shortenNumber(sumValue);
							circulationValue = circulationValue + "亿";
						}else {
							circulationValue = Functions.shortenNumber(sumValue);
							circulationValue = circulationValue + "万亿";
						}
					} else if (sumValue.equals("0")) {
						circulationValue = "--";
					} else {
						circulationValue = sumValue + "万";
					}


					// Plates switch to their own label set and show open, close, amount and volume
					// instead of the index totals computed above.
					if (Functions.isPlate(dataModel.getCode())) {
						labels = plateDetailLabels;
						elements[0] = NumberFormatter.formatPrice(dataModel.getmOp(), dataModel.getmDecimalLen());
						elements[1] = NumberFormatter.formatPrice(dataModel.getCp(), decLen);
						// The decoded amount is multiplied by 10000 before formatting: a decoded
						// 1234 becomes "12340000", which formatWithUnit prints as "1234万".
						elements[2] = formatWithUnit(NumberFormatter.formatNumber(NumberFormatter.decodeAmount(dataModel.getmTotalAmount()) * 10000L));
						elements[3] = formatWithUnit(NumberFormatter.formatNumber(NumberFormatter.decodeAmount(dataModel.getmVol())));
					} else {
						elements[0] = formatWithUnit(NumberFormatter.formatNumber(NumberFormatter.decodeAmount(dataModel.getmTotalAmount()) * 10000L));
						elements[1] = formatWithUnit(NumberFormatter.formatNumber(NumberFormatter.decodeAmount(dataModel.getmVol())));
						elements[2] = marketValue;
						elements[3] = circulationValue;
					}
				} else if (Functions.isFund(dataModel.getType())) {
					labels = fundDetailLabels;
					// Funds show the total amount with a 万 suffix and three fields from the 2994
					// data, used as they come.
					elements[0] = NumberFormatter.formatNumber(dataModel.getmTotalAmount()) + "万";
					elements[1] = dataModel.getApi2994Data().hideProfit;
					elements[2] = dataModel.getApi2994Data().premiumPrice + "%";
					elements[3] = dataModel.getApi2994Data().priceLeverage;
				} else {
					long totalAmount = dataModel.getmVol();
					// Only this branch turns on the highlight color for elements[1] and
					// elements[3].
					isIncreseValid = true;

					labels = stockDetailLabels;

					elements[0] = marketValue;

					String volumeText = NumberFormatter.formatNumber(totalAmount);
					// Volumes of five or more digits are shortened and suffixed with 万.
					if(volumeText.length()>=5) {
						volumeText = Functions.shortenNumber(volumeText);
						volumeText = volumeText + "万";
					}
					elements[1] = volumeText;
					elements[2] = circulationValue;

					String increase = "--";

					if (dataModel.getmData2939() != null) {
						long preVol = NumberFormatter.decodeAmount(dataModel.getmData2939()[6]);
						// preVol is the base figure and vol + preVol the current one; a leading
						// "+" in the result is stripped.
						increase = NumberFormatter.formatChangeRate(dataModel.getmVol() + preVol, preVol);

						if(increase.startsWith("+")) {
							increase=increase.substring(1);
						}
					}
					
					elements[3] = increase;
				}

				// elements already holds its own references, so this only affects the later test
				// that decides whether tx advances past the left values.
				if (marketValue == null) {
					marketValue = "--";
				}

				int centerX2 = (height - arrowBitmap.getHeight()) / 2;
				// The arrow is a largeGap square placed edgePadding / 2 in from the right edge and
				// centered vertically; all text lays out left of arrowX.
				int arrowX = width - edgePadding / 2 - largeGap;
				int centerY = (height - largeGap) / 2;
				arrowDrawable.setBounds(arrowX, centerY, largeGap + arrowX, centerY + largeGap);
				arrowDrawable.draw(canvas);
				// Midpoint between the left edge and the arrow, dividing the left column from the
				// right. Example: width 720, edgePadding 16 and largeGap 36 give arrowX 676 and
				// centerX 338.
				int centerX = arrowX / 2;
				paint.setAlpha(100);
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(textColor);
				paint.setTextSize(minLineSize - 3);
				int labelWidthLeft = 0, labelWidthLeftValues = 0, labelvolumeLeft = 0;
				int labelWidthRight = 0, labelWidthRightValues = 0, labelvolumeRight = 0;
				// Widths measured at the starting text size feed the shrink loops below.
				paint.getTextBounds(labels[0], 0, labels[0].length(), textBounds);
				labelWidthLeft = textBounds.width();
				paint.getTextBounds(elements[0], 0, elements[0].length(), textBounds);
				labelWidthLeftValues = textBounds.width();
				paint.getTextBounds(elements[1], 0, elements[1].length(), textBounds);
				labelvolumeLeft = textBounds.width();
				// Only the first three characters of labels[2] are measured, the length of "总手:",
				// so labels[2] must be at least that long.
				paint.getTextBounds(labels[2], 0, "总手:".length(), textBounds);
				labelWidthRight = textBounds.width();
				paint.getTextBounds(elements[2], 0, elements[2].length(), textBounds);
				labelWidthRightValues = textBounds.width();
				paint.getTextBounds(elements[3], 0, elements[3].length(), textBounds);
				labelvolumeRight = textBounds.width();


				int tx = edgePadding;
				// As in CURSOR mode, the height left after two rows of minLineSize is split into
				// three gaps; the second row sits at minLineSize + 2 * nextLineY - 2.
				int nextLineY = (height - minLineSize * 2) / 3;

				paint.setTextSize(minLineSize - 3);
				int halfWidth = arrowX / 2;
				paint.setTextAlign(Paint.Align.LEFT);
				paint.setColor(textColor);
				int fontOffsetY = (int) paint.getFontMetrics().ascent;
				canvas.drawText(labels[0], tx, nextLineY - fontOffsetY, paint);
				canvas.drawText(labels[1], tx, minLineSize + nextLineY - 2 + nextLineY - fontOffsetY, paint);
				tx += labelWidthLeft + edgePadding / 2;
				paint.setColor(this.numberColor);
				paint.setTextAlign(Paint.Align.RIGHT);
				// Room for the left values: centerX less two paddings and the wider of the left
				// and right label widths. Example: centerX 338, edgePadding 16 and widest label 60
				// give 246.
				int offsetX = centerX - edgePadding * 2 - Math.max(labelWidthLeft, labelWidthRight);
				int fontSize = (int) paint.getTextSize();
				// Shrink the value font until the left values fit
				while (offsetX > 0 && offsetX < Math.max(labelWidthLeftValues, labelvolumeLeft)) {
					// The loop does nothing when offsetX is zero or less; fontOffsetY keeps its
					// value from the starting size, so shrunk text uses the original top offset.
					fontSize--;
					paint.setTextSize(fontSize);
					paint.getTextBounds(elements[0], 0, elements[0].length(), textBounds);
					labelWidthLeftValues = textBounds.width();
					paint.getTextBounds(elements[1], 0, elements[1].length(), textBounds);
					labelvolumeLeft = textBounds.width();
				}
				
				// Values are right-aligned at centerX - edgePadding / 2, so they end just left of
				// the right column.
				canvas.drawText(elements[0], centerX - edgePadding / 2, nextLineY - fontOffsetY, paint);
				if(isIncreseValid) {
					paint.setColor(highlightNumberColor);
				}
				// For stocks the second value uses the highlight color, which is reset to
				// textColor right after.
				canvas.drawText(elements[1], centerX - edgePadding / 2, minLineSize + nextLineY - 2 + nextLineY - fontOffsetY, paint);
				paint.setTextAlign(Paint.Align.LEFT);
				if (!marketValue.equals("--") || !elements[1].equals("--")) {
					tx += Math.max(labelWidthLeftValues, labelvolumeLeft) + edgePadding + edgePadding / 2;
				}
				paint.setColor(this.textColor);
				paint.setTextAlign(Paint.Align.LEFT);
				// Text size goes back to its starting value because the left loop may have shrunk
				// it.
				paint.setTextSize(minLineSize - 3);
				paint.getTextBounds(labels[2], 0, labels[2].length(), textBounds);
				labelWidthRight = textBounds.width();
				paint.getTextBounds(labels[3], 0, labels[3].length(), textBounds);
				labelvolumeRight = textBounds.width();
				canvas.drawText(labels[2], edgePadding + centerX, nextLineY - fontOffsetY, paint);
				canvas.drawText(labels[3], edgePadding + centerX, minLineSize + nextLineY - 2 + nextLineY - fontOffsetY, paint);
				paint.setColor(this.numberColor);
				paint.setTextAlign(Paint.Align.RIGHT);
				fontSize = (int) paint.getTextSize();
				// Room for the right values: the span from centerX to the arrow, less two paddings
				// and the wider right label.
				offsetX = arrowX - edgePadding * 2 - centerX - Math.max(labelWidthRight, labelvolumeRight);
				// Shrink the value font until the right values fit
				while (offsetX > 0 && offsetX < Math.max(labelWidthRightValues, labelvolumeRight)) {
					fontSize--;
					paint.setTextSize(fontSize);
					paint.getTextBounds(elements[2], 0, elements[2].length(), textBounds);
					labelWidthRightValues = textBounds.width();
					paint.getTextBounds(elements[3], 0, elements[3].length(), textBounds);
					labelvolumeRight = textBounds.width();
				}
				// Right values end edgePadding / 2 before the arrow.
				canvas.drawText(elements[2], arrowX - edgePadding / 2, nextLineY - fontOffsetY, paint);
				if(isIncreseValid) {
					paint.setColor(highlightNumberColor);
				}

				canvas.drawText(elements[3], arrowX - edgePadding / 2, minLineSize + nextLineY - 2 + nextLineY - fontOffsetY, paint);
			}
		}
	}

	/**
	 * Formats a digit string with the units 万, 亿 or 万亿.
	 */
	private String formatWithUnit(String v) {
		// Keeps about four significant digits by truncating, never rounding. Five or six digits
		// give two decimals of 万 ("123456" becomes "12.34万"), seven give one ("1234567" becomes
		// "123.4万") and eight give none ("12345678" becomes "1234万"). Nine to twelve repeat this
		// with 亿, and thirteen or fourteen give two decimals of 万亿. Strings of four or fewer
		// digits, or fifteen or more, come back unchanged.
		int charNum = v.length();
		StringBuffer buffer = new StringBuffer(v);
		if (charNum >= 5 && charNum < 7) {
			// The buffer keeps the leading digits, and its new length marks where the decimal
			// digits start in v.
			buffer.delete(charNum - 4, charNum);
			v = v.substring(buffer.length(), buffer.length() + 2);
			buffer.append(".").append(v);
			v = buffer.toString() + "万";
		} else if (charNum >= 7 && charNum < 8) {
			buffer.delete(charNum - 4, charNum);
			v = v.substring(buffer.length(), buffer.length() + 1);
			buffer.append(".").append(v);
			v = buffer.toString() + "万";
		} else if (charNum >= 8 && charNum < 9) {
			buffer.delete(charNum - 4, charNum);
			v = buffer.toString();
			v += "万";
		} else if (charNum >= 9 && charNum < 11) {
			buffer.delete(charNum - 8, charNum);
			v = v.substring(buffer.length(), buffer.length() + 2);
			buffer.append(".").append(v);
			v = buffer.toString() + "亿";
		} else if (charNum >= 11 && charNum < 12) {
			buffer.delete(charNum - 8, charNum);
			v = v.substring(buffer.length(), buffer.length() + 1);
			buffer.append(".").append(v);
			v = buffer.toString() + "亿";
		} else if (charNum >= 12 && charNum < 13) {
			buffer.delete(charNum - 8, charNum);
			v = buffer.toString() + "亿";
		} else if (charNum >= 13 && charNum < 15) {
			buffer.delete(charNum - 12, charNum);
			v = v.substring(buffer.length(), buffer.length() + 2);
			buffer.append(".").append(v);
			v = buffer.toString() + "万亿";
		}
		return v;
	}

	/**
	 * Must be called before the first draw, since onDraw reads the container without a check.
	 */
	public void setHolder(MinChartContainer holder) {
		this.chartContainer = holder;
	}
	
	/**
	 * Divides a digit string by 10^8 with two truncated decimals, e.g. "123456789" becomes "1.23".
	 * Callers add the 万亿 suffix and pass only strings of nine or more digits, which keeps the
	 * delete and substring in range.
	 */
	private String formatYiUnit(String value) {
		int count = value.length();
		StringBuffer wholePart = new StringBuffer(value);
		wholePart.delete(count - 8,count);
		value = value.substring(wholePart.length(), wholePart.length() + 2);
		wholePart.append(".").append(value);
		return wholePart.toString();
	}

	/**
	 * BLACK loads the default colors and arrow, and every other theme gets the white set.
	 * postInvalidate queues a redraw and can be called off the UI thread.
	 */
	public void applyTheme(ScreenState theme) {

		if(theme == ScreenState.BLACK) {
			arrowBitmap = Bitmap.createBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.minute_pop_arrow));
			textColor = getResources().getColor(R.color.minute_default_top_text);
			numberColor = getResources().getColor(R.color.minute_default_top_number);
			highlightNumberColor = getResources().getColor(R.color.minute_default_top_number_hs);
			arrowDrawable = getResources().getDrawable(R.drawable.minute_pop_arrow);

		}else{
			arrowDrawable = getResources().getDrawable(R.drawable.minute_pop_arrow_white);
			arrowBitmap = Bitmap.createBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.minute_pop_arrow_white));
			
			textColor = getResources().getColor(R.color.minute_white_top_text);
			numberColor = getResources().getColor(R.color.minute_white_top_number);
			highlightNumberColor = getResources().getColor(R.color.minute_white_top_number_hs);
		}
		postInvalidate();
	}

}
