/*
 * Draws one row of label and value pairs across the view's width, with the label set and value
 * lists chosen by a numeric type. setData stores the value strings and their colours, and setType
 * picks the layout and, for types 3 and 0, a background colour. refreshTheme sets the background
 * and label colour from the connection manager's colour theme, and onSizeChanged records the size
 * that onDraw fits the text into. onDraw shrinks the font in steps of 2 until the text fits, then
 * spreads the leftover width evenly as margins.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.ServerConnectionManager;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.util.DrawUtil;
import com.android.dazhihui.R;

import java.util.ArrayList;

public class MinuteDetailCtrl extends View {

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private String[] minuteLabels = null;
	private String[] fundLabels = null;
	private String[] fundLabels2 = null;
	private String[] minuteLabelsTwo = null;

	private String[] labels;
	private ArrayList<String> values = new ArrayList<String>();
	private ArrayList<Integer> colors = null;

	private ArrayList<String> values2 = new ArrayList<String>();
	private ArrayList<Integer> colors2 = null;

	private ArrayList<String> currentValues;
	private ArrayList<Integer> currentColors;

	private int fontSize;

	private int minHeight;

	private Context context;

	/**
	 * 0 uses the minute labels, 1 and 2 the two fund label sets, and 3 the second minute label set
	 * drawn from values2 and colors2; any other value keeps whatever labels were last chosen.
	 */
	private int type = 0;
	private int viewWidth;
	private int viewHeight;
	private int textColor;
	private ScreenState theme;

	public MinuteDetailCtrl(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		Resources re = context.getResources();
		minHeight = re.getDimensionPixelSize(R.dimen.dip35);
		fontSize = re.getDimensionPixelSize(R.dimen.subMenuFontWidth);
		minuteLabels = re.getStringArray(R.array.minutectrl_label);
		fundLabels = re.getStringArray(R.array.fundline_laber);
		fundLabels2 = re.getStringArray(R.array.fundline_laber1);
		minuteLabelsTwo = re.getStringArray(R.array.minutectrl_label_two);
	}

	public MinuteDetailCtrl(Context context) {
		this(context, null, 0);
	}

	public MinuteDetailCtrl(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		currentValues = values;
		currentColors = colors;
		if (type == 1) {
			labels = fundLabels;
		} else if (type == 2) {
			labels = fundLabels2;
		} else if (type == 3) {
			labels = minuteLabelsTwo;
			currentValues = values2;
			currentColors = colors2;
		} else if (type == 0) {
			labels = minuteLabels;
		}

		if (currentValues != null) {
			int length = 0;
			int temp = 0;
			int result = 0;
			// Types 1 and 2 draw one pair per value; every other type draws exactly five pairs, so
			// its labels and values must hold at least five entries.
			if (type == 2 || type == 1) {
				length = currentValues.size();
			} else {
				length = 5;
			}
			// shrink the font until labels, values and gaps fit the width
			fontSize = getResources().getDimensionPixelSize(R.dimen.subMenuFontWidth);
			do {
				temp = 0;
				for (int i = 0; i < length; i++) {
					if (currentValues != null) {
						// Label width is estimated as fontSize per character rather than measured.
						temp += fontSize * labels[i].length();
						temp += DrawUtil.measureTextWidthSized(currentValues.get(i), fontSize);
					}
				}
				result = temp;
				// Adds 2 px for each of the size*2+1 gaps, one before each label and each value
				// plus one at the end.
				result += ((currentValues.size() * 2 + 1) * 2);
				fontSize -= 2;
			} while (result > viewWidth);
			// The loop lowers the size after every try, so this restores the last size tried: at
			// 30 the row needs 340 px in a 300 px view, at 28 it needs 290, the loop exits holding
			// 26, and 28 is used.
			fontSize += 2;
			// temp still holds the text width at the restored size; for example (300 - 260) / 7
			// gaps with three values gives a margin of 5.
			int margin = (viewWidth - temp) / (currentValues.size() * 2 + 1);
			int y = (viewHeight - fontSize) / 2;
			paint.setTextSize(fontSize);
			int x = margin;
			for (int i = 0; i < length; i++) {
				paint.setColor(textColor);
				DrawUtil.drawTextWithPaint(labels[i], x, y, Paint.Align.LEFT, canvas, paint);
				// Advances by the same per-character estimate used when fitting, so the drawn row
				// matches the computed width.
				x += fontSize * labels[i].length();
				x += margin;

				paint.setColor(currentColors.get(i));
				DrawUtil.drawTextWithPaint(currentValues.get(i), x, y, Paint.Align.LEFT, canvas, paint);
				x += DrawUtil.measureTextWidthSized(currentValues.get(i), fontSize);
				x += margin;
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width is taken from the spec as given; height resolves minHeight against the spec.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(minHeight, heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewWidth = w;
		viewHeight = h;
	}

	/**
	 * The lists are stored as given, for type 3 too, and no redraw is requested here.
	 */
	public void setData(ArrayList<String> values, ArrayList<Integer> colors) {
		this.values = values;
		this.colors = colors;
		this.values2 = values;
		this.colors2 = colors;
	}

	public void setType(int type) {
		this.type = type;
		if (this.type == 3) {
			// Types 1 and 2 keep the current background.
			setBackgroundColor(context.getResources().getColor(R.color.kline_tech_text_bg));
		} else if (this.type == 0) {
			setBackgroundColor(context.getResources().getColor(R.color.menutem_bg_color));
		}
	}

	public void refreshTheme() {
		// theme starts null, so the first call applies whatever theme the manager reports; later
		// calls act only when it changes.
		if (theme != ServerConnectionManager.getInstance().getColorTheme()) {
			theme = ServerConnectionManager.getInstance().getColorTheme();
			applyTheme();
		}
	}

	private void applyTheme() {
		// textColor stays 0, transparent, until a BLACK or WHITE theme is applied; other themes
		// change nothing.
		switch (theme) {
		case BLACK:
			setBackground(getResources().getDrawable(R.drawable.menu_main_bg1));
			textColor = Color.WHITE;
			break;
		case WHITE:
			setBackgroundColor(0xffa0a0a0);
			textColor = 0xff222222;
			break;
		}
	}

}
