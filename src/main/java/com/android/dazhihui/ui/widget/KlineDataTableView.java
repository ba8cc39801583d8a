/*
 * Draws a bordered data table for one item picked on a K-line chart and sizes the view to fit it.
 * Each setter stores a mode, title and date plus one data object, fills dataMap where needed, and
 * calls updateHeight. updateHeight runs drawContent on an empty Canvas to get the height and
 * assigns it to the layout params; onDraw later runs the same drawContent on the real canvas, so
 * measuring and drawing share one code path. Mode "1" draws a three-column table from a
 * KLineCjhbVo item, modes "2" to "4" draw a two-column key/value table from dataMap, and any other
 * mode draws only empty space.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.android.dazhihui.ServerConnectionManager;
import com.android.dazhihui.ui.model.stock.KLineCjhbVo;
import com.android.dazhihui.ui.model.stock.KLineGdzjcVo;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.stockchart.MinuteDataSet;
import com.android.dazhihui.ui.widget.stockchart.TradeDataSet;
import com.android.dazhihui.util.DrawUtil;
import com.android.dazhihui.util.NumberFormatter;
import com.android.dazhihui.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class KlineDataTableView extends View {
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String mode;
	/**
	 * Used as the full drawing width by drawContent, but filled from
	 * ServerConnectionManager.getFontSizeLevel in init.
	 */
	private int screenWidth;
	private Context context;
	/**
	 * Insertion order is the row order in the key/value table, so each setter puts entries in the
	 * order they should appear.
	 */
	private Map<String, String> dataMap = new LinkedHashMap<String, String>();
	private int textColor = 0xFFFFFFFF;
	private int lineColor = 0xFFAAAAAA;
	private String title;
	private String date;
	private TradeDataSet.TradeEntry marginData;
	private KLineGdzjcVo.GdzjcItem shareholderItem;
	private KLineCjhbVo.CjhbItem cjhbItem;
	private DisplayMetrics displayMetrics;
	private KLineCjhbVo cjhbVo;
	private MinuteDataSet.MinuteEntry tradeData;

	public KlineDataTableView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public KlineDataTableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public KlineDataTableView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	private void init() {
		screenWidth = ServerConnectionManager.getInstance()
				.getFontSizeLevel();
		displayMetrics = context.getResources().getDisplayMetrics();
		paint.setColor(textColor);
		// Mode "2" selects the key/value table; with no data loaded, drawContent returns 0 for it.
		mode = "2";
	}

	private void updateHeight() {
		// The view must already have layout params, i.e. be added to a parent, because
		// params.height is assigned directly. The measuring pass draws onto an empty Canvas and
		// only its return value is used.
		int height = drawContent(new Canvas());
		ViewGroup.LayoutParams params = getLayoutParams();
		params.height = height;
		setLayoutParams(params);
		invalidate();
	}

	public void setCjhbData(String mode, String title, String date, KLineCjhbVo cjhbVo,
			String newsid) {
		this.cjhbVo = cjhbVo;
		this.mode = mode;
		this.title = title;
		this.date = date;
		// Picks the first item whose newsid equals the given one. If none matches, cjhbItem stays
		// null and drawContent returns 0 for mode "1". cjhbVo must not be null, since getItems is
		// called on it, and dataMap is not cleared here.
		List<KLineCjhbVo.CjhbItem> items = this.cjhbVo.getItems();
		cjhbItem = null;
		for (KLineCjhbVo.CjhbItem item : items) {
			if (item.newsid.equals(newsid)) {
				cjhbItem = item;
				break;
			}
		}
		updateHeight();
	}

	public void setRzrqData(String mode, String title, String date,
			TradeDataSet.TradeEntry marginData) {
		dataMap.clear();
		this.mode = mode;
		this.title = title;
		this.date = date;
		this.marginData = marginData;
		// With null data the table is left empty and updateHeight is not called, so the view keeps
		// its previous height.
		if (this.marginData != null) {
			try {
				SimpleDateFormat inputDateFormat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				SimpleDateFormat outputDateFormat = new SimpleDateFormat(
						"yyyy-MM-dd");
				// Trims a "yyyy-MM-dd HH:mm:ss" value to its date part. If parsing fails, the
				// ParseException is swallowed and the date string is shown as given.
				Date format = inputDateFormat.parse(this.date);
				this.date = outputDateFormat.format(format);
			} catch (ParseException e) {
			}
			dataMap.put(context.getResources().getString(
					R.string.kline_data_rzrq_rq), this.date);
			dataMap.put(context.getResources().getString(
					R.string.kline_data_rzrq_jzrq), this.marginData.jzrq);
			dataMap.put(context.getResources().getString(
					R.string.kline_data_rzrq_rqmcl), this.marginData.rqmcl);
			dataMap.put(context.getResources().getString(
					R.string.kline_data_rzrq_rqye), this.marginData.rqye);
			dataMap.put(context.getResources().getString(
					R.string.kline_data_rzrq_rqyl), this.marginData.rqyl);
			dataMap.put(context.getResources().getString(
					R.string.kline_data_rzrq_rzmre), this.marginData.rzmre);
			dataMap.put(context.getResources().getString(
					R.string.kline_data_rzrq_rzye), this.marginData.rzye);
			updateHeight();
		}

	}

	public void setDzjyData(String mode, String title, String date,
			MinuteDataSet.MinuteEntry tradeData) {
		dataMap.clear();
		this.mode = mode;
		this.title = title;
		this.date = date;
		this.tradeData = tradeData;
		if (this.tradeData != null) {
			try {
				SimpleDateFormat inputDateFormat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				SimpleDateFormat outputDateFormat = new SimpleDateFormat(
						"yyyy-MM-dd");
				Date format = inputDateFormat.parse(this.date);
				this.date = outputDateFormat.format(format);
			} catch (ParseException e) {
			}
			// This is the same date row as the margin table, reusing its label resource, followed
			// by eight trade fields.
			dataMap.put(context.getResources().getString(
					R.string.kline_data_rzrq_rq), this.date);
			dataMap.put(context.getResources().getString(
					R.string.kline_data_dzjy_cjje), this.tradeData.cjje);
			dataMap.put(context.getResources().getString(
					R.string.kline_data_dzjy_cjl), this.tradeData.cjl);
			dataMap.put(context.getResources().getString(
					R.string.kline_data_dzjy_drsp), this.tradeData.drsp);
			dataMap.put(context.getResources().getString(
					R.string.kline_data_dzjy_jg), this.tradeData.jg);
			dataMap.put(context.getResources().getString(
					R.string.kline_data_dzjy_jyrq), this.tradeData.jyrq);
			dataMap.put(context.getResources().getString(
					R.string.kline_data_dzjy_mcf), this.tradeData.mcf);
			dataMap.put(context.getResources().getString(
					R.string.kline_data_dzjy_mrf), this.tradeData.mrf);
			dataMap.put(context.getResources().getString(
					R.string.kline_data_dzjy_zyjbl), this.tradeData.zyjbl);
			updateHeight();
		}
	}

	public void setGdzjcData(String mode, String title, String date,
			KLineGdzjcVo.GdzjcItem shareholderItem) {
		dataMap.clear();
		this.mode = mode;
		this.title = title;
		this.date = date;
		this.shareholderItem = shareholderItem;
		if (this.shareholderItem != null) {
			try {
				SimpleDateFormat inputDateFormat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				SimpleDateFormat outputDateFormat = new SimpleDateFormat(
						"yyyy-MM-dd");
				Date format = inputDateFormat.parse(this.date);
				this.date = outputDateFormat.format(format);
			} catch (ParseException e) {
			}
			dataMap.put(context.getResources().getString(
					R.string.kline_data_rzrq_rq), this.date);
			dataMap.put(context.getResources().getString(
					R.string.kline_data_gdzjc_bdfx), this.shareholderItem.bdfx);
			dataMap.put(context.getResources().getString(
					R.string.kline_data_gdzjc_bdjz), this.shareholderItem.bdjz);
			dataMap.put(context.getResources().getString(
					R.string.kline_data_gdzjc_bdsl), this.shareholderItem.bdsl);
			dataMap.put(context.getResources().getString(
					R.string.kline_data_gdzjc_gdlx), this.shareholderItem.gdlx);
			dataMap.put(context.getResources().getString(
					R.string.kline_data_gdzjc_gdmc), this.shareholderItem.gdmc);
			dataMap.put(context.getResources().getString(
					R.string.kline_data_gdzjc_zzgb), this.shareholderItem.zzgb);
			updateHeight();
		}

	}

	public void reset() {
		// Any mode other than "1" to "4" makes drawContent draw nothing and report 3 × GAP. The
		// stored data and the current height are left as they are.
		mode = "0";
		invalidate();
	}

	private int drawContent(Canvas canvas) {
		// Spacing is in density-independent units. With density 3, GAP is 33 px (outer margin and
		// row padding) and gap2 is 15 px (side inset).
		int GAP = (int) (11 * displayMetrics.density);
		int gap2 = (int) (5 * displayMetrics.density);
		int height = 0;
		int basey = GAP;
		// Five equal columns span the inset width. For example, screenWidth 1080 and gap2 15 give
		// itemwidth 210, so the name column spans 15..645 and the dividers sit at 645 and 855.
		int itemwidth = (screenWidth - 2 * gap2) / 5;
		paint.setTextSize(14 * displayMetrics.density);
		if (mode.equals("1")) {
			if (cjhbItem == null) {
				return 0;
			} else {
				DrawUtil.drawTextWithPaint(cjhbItem.jzrq, gap2, basey + 2,
						Paint.Align.LEFT, canvas, paint);
				int measureTextWidthWithPaint = DrawUtil
						.measureTextWidthWithPaint(cjhbItem.jzrq, paint);
				// This is the space left to the right of the date, minus a 10 px gap, for the
				// change text. Narrower text is right-aligned on the date's line; wider text is
				// wrapped, with each line starting 10 px after the date.
				int totalwidth = screenWidth - 2 * gap2
						- measureTextWidthWithPaint;
				totalwidth -= 10;
				String temp = cjhbItem.zdfname
						+ cjhbItem.zdfvalue
						+ context.getResources().getString(
								R.string.kline_data_cjhb_security);

				if (DrawUtil.measureTextWidthWithPaint(temp, paint) < totalwidth) {
					DrawUtil.drawTextWithPaint(temp,
							screenWidth - gap2, basey + 2, Paint.Align.RIGHT,
							canvas, paint);
					basey += NumberFormatter.lineHeight + GAP;
				} else {
					List<String> wrapTextWithPaint = DrawUtil
							.splitTextByWidth(temp, totalwidth, paint);
					for (String line : wrapTextWithPaint) {
						DrawUtil.drawTextWithPaint(line, gap2
								+ measureTextWidthWithPaint + 10, basey + 2,
								Paint.Align.LEFT, canvas, paint);
						basey += NumberFormatter.lineHeight + GAP;
					}
				}
				// The header row is an outlined box one text line plus 2 × GAP high, split by two
				// vertical lines into the name, buy and sell columns.
				DrawUtil.drawRectOutlineColor(gap2, basey, screenWidth - 2
						* gap2, GAP * 2 + NumberFormatter.lineHeight, lineColor,
						canvas);
				DrawUtil.drawLineColor(itemwidth * 3 + gap2, basey, itemwidth * 3
						+ gap2, NumberFormatter.lineHeight + basey + GAP * 2, lineColor, canvas);
				DrawUtil.drawLineColor(itemwidth * 4 + gap2, basey, itemwidth * 4
						+ gap2, NumberFormatter.lineHeight + basey + GAP * 2, lineColor, canvas);
				basey += GAP;
				// Column centres are gap2 plus 1.5, 3.5 and 4.5 item widths: the middle of columns
				// 1–3, of column 4 and of column 5.
				DrawUtil.drawTextWithPaint(
								context.getResources().getString(
										R.string.kline_data_cjhb_yybmc),
								itemwidth * 3 / 2 + gap2, basey + 2,
								Paint.Align.CENTER, canvas, paint);
				DrawUtil.drawTextWithPaint(
										context.getResources().getString(
												R.string.kline_data_cjhb_buy)
												+ "(" + cjhbVo.getDw() + ")",
										itemwidth * 7 / 2 + gap2, basey + 2,
										Paint.Align.CENTER, canvas, paint);
				DrawUtil.drawTextWithPaint(
										context.getResources().getString(
												R.string.kline_data_cjhb_sell)
												+ "(" + cjhbVo.getDw() + ")",
										itemwidth * 9 / 2 + gap2, basey + 2,
										Paint.Align.CENTER, canvas, paint);
				basey += NumberFormatter.lineHeight + GAP;
				for (KLineCjhbVo.MinData mininfo : cjhbItem.minDataItems) {
					// Each row is as tall as its wrapped name: (lineHeight + GAP) × lines + GAP.
					// With lineHeight 40, GAP 33 and two lines that is 179 px, and the amounts sit
					// (179 − 40) / 2 = 69 px below the row top, in its middle.
					List<String> wrapTextWithPaint = DrawUtil
							.splitTextByWidth(mininfo.yybmc, itemwidth*3-2
									* gap2, paint);
					int size = wrapTextWithPaint.size();
					DrawUtil.drawRectOutlineColor(gap2, basey, screenWidth-2
							* gap2, (NumberFormatter.lineHeight + GAP)
							* size + GAP, 0xffaaaaaa, canvas);
					DrawUtil.drawLineColor(itemwidth*3+gap2, basey, itemwidth*3+gap2, basey+(NumberFormatter.lineHeight + GAP)
							* size + GAP,
							0xffaaaaaa, canvas);
					DrawUtil.drawLineColor(itemwidth*4+gap2, basey, itemwidth*4+gap2, basey+(NumberFormatter.lineHeight + GAP)
							* size + GAP,
							0xffaaaaaa, canvas);
					// Buy and sell amounts use a fixed colour. textColor is restored right after,
					// so names and later rows keep the theme colour.
					paint.setColor(0xffba7305);
					DrawUtil.drawTextWithPaint(mininfo.mrje, itemwidth*7/2+gap2, basey+
							((NumberFormatter.lineHeight + GAP)* size + GAP -NumberFormatter.lineHeight)/2,
							Paint.Align.CENTER,
							canvas, paint);
					DrawUtil.drawTextWithPaint(mininfo.mcje, itemwidth*9/2+gap2, basey+
							((NumberFormatter.lineHeight + GAP)* size + GAP -NumberFormatter.lineHeight)/2, Paint.Align.CENTER, canvas, paint);
					paint.setColor(textColor);
					// basey advances by GAP plus one step per name line, so after the loop it is
					// at the row's bottom and the next row's box starts there.
					basey += GAP;
					for (String line : wrapTextWithPaint) {
						DrawUtil.drawTextWithPaint(
										line, itemwidth * 3 / 2 + gap2,
										basey + 2, Paint.Align.CENTER, canvas,
										paint);
						basey += NumberFormatter.lineHeight + GAP;
					}
				}
				height = basey;
			}
		} else if (mode.equals("2") || mode.equals("3") || mode.equals("4")) {
			// The key column is a fixed 100 dp; the value column gets the rest minus four gap2
			// insets.
			int maxtitlewidth = (int) (100 * displayMetrics.density);
			// With none of the three data objects set, nothing is drawn and the height is 0,
			// without the bottom margin.
			if (marginData == null && shareholderItem == null && tradeData==null) {
				return 0;
			} else {
				int measureTextWidthWithPaint = DrawUtil
						.measureTextWidthWithPaint(this.title, paint);
				int tempwidth = screenWidth - 2 * gap2;
				// A title wider than the inset width is wrapped and left-aligned; otherwise it is
				// centred on one line.
				if (measureTextWidthWithPaint > tempwidth) {
					List<String> wrapTextWithPaint = DrawUtil
							.splitTextByWidth(this.title, tempwidth, paint);
					for (String line : wrapTextWithPaint) {
						DrawUtil.drawTextWithPaint(line, gap2, basey + 2,
								Paint.Align.LEFT, canvas, paint);
						basey += NumberFormatter.lineHeight + GAP;
					}
				} else {
					DrawUtil.drawTextWithPaint(this.title, screenWidth / 2,
							basey + 2, Paint.Align.CENTER, canvas, paint);
					basey += NumberFormatter.lineHeight + GAP;
				}
				// A grey band one single-line row high is drawn at the top of the first row, which
				// the loop below then outlines and writes over.
				DrawUtil.fillRect(gap2, basey, screenWidth - 2 * gap2,
						GAP * 2 + NumberFormatter.lineHeight, 0xff676767, canvas);
				Set<Map.Entry<String, String>> entrySet = dataMap.entrySet();
				for (Map.Entry<String, String> data : entrySet) {
					int keywidth = maxtitlewidth;
					int valuewidth = screenWidth - 4 * gap2 - keywidth;
					List<String> wrapTextWithPaint = DrawUtil
							.splitTextByWidth(data.getValue(), valuewidth,
									paint);
					int size = wrapTextWithPaint.size();
					DrawUtil.drawRectOutlineColor(gap2, basey,
							screenWidth - 2 * gap2,
							(NumberFormatter.lineHeight + GAP) * size + GAP, lineColor,
							canvas);
					DrawUtil.drawLineColor(gap2 + keywidth, basey,
							gap2 + keywidth, basey
									+ (NumberFormatter.lineHeight + GAP) * size + GAP,
							lineColor, canvas);
					// The key is vertically centred in its row with the same (row height −
					// lineHeight) / 2 offset used for the amounts in mode "1".
					DrawUtil.drawTextWithPaint(
							data.getKey(), gap2 + gap2,
							basey
									+ ((NumberFormatter.lineHeight + GAP) * size
											+ GAP - NumberFormatter.lineHeight) / 2,
							Paint.Align.LEFT, canvas, paint);
					basey += GAP;
					for (String line : wrapTextWithPaint) {
						DrawUtil.drawTextWithPaint(
								line, gap2 + keywidth + gap2, basey + 2,
								Paint.Align.LEFT, canvas, paint);
						basey += NumberFormatter.lineHeight + GAP;
					}
				}
				height = basey;
			}
		} else {
			height = GAP;
		}
		// A 2 × GAP bottom margin is added to each result that reaches here; mode "1" and modes
		// "2" to "4" return 0 earlier when their data is missing.
		return height + 2 * GAP;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The returned height is ignored here; only updateHeight uses it.
		drawContent(canvas);
	}

	public void setTheme(ScreenState state) {
		// Only the text colour changes between themes, and lines stay the same grey. Any other
		// state keeps the current colours.
		switch (state) {
		case BLACK:
			textColor = 0xffffffff;
			paint.setColor(textColor);
			lineColor = 0xffaaaaaa;
			break;
		case WHITE:
			textColor = 0xff000000;
			paint.setColor(textColor);
			lineColor = 0xffaaaaaa;
			break;
		default:
			break;

		}
		invalidate();
	}

}
