/*
 * Draws the bar above a stock list: two sortable column headers, a cancel-sort entry, an edit
 * entry and a second menu entry that opens a news list. The sort state lives in the
 * OptionalStockHomeFragment given to setOptionalStockHomeFragment. A click reads the fragment's
 * mode, writes the next one and calls refreshSorted, then updateSortIcons redraws the arrows and
 * header colors from that mode and shows either the edit entry or the cancel entry. Until a
 * fragment is set, onClick, cycleSortField and updateSortIcons do nothing. The second header
 * serves three mode families chosen by the fragment's type, and cycleSortField moves an active
 * sort between them.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.ui.model.stock.adapter.OptionalHomeViewAdapter;
import com.android.dazhihui.ui.model.stock.adapter.OptionalHomeViewAdapter.SortMode;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.screen.stock.MoreNewsListScreen;
import com.android.dazhihui.ui.screen.stock.OptionalStockHomeFragment;
import com.android.dazhihui.ui.screen.stock.SelfStockEditScreen;
import com.android.dazhihui.util.DrawableUtil;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

public class SelfStockSortMenuLayout extends RelativeLayout implements
		View.OnClickListener {
	private Context context;
	private LayoutInflater inflater;

	private View divider;
	private View cancelSortView;
	private View zxSortView;
	private View zfSortView;
	private TextView zxSortText;
	private TextView zfSortText;
	private ImageView zxAscImage;
	private ImageView zxDescImage;
	private ImageView zfAscImage;
	private ImageView zfDescImage;
	/**
	 * These four bitmaps are built once in the constructor from two right-arrow images. The plain
	 * pair marks idle directions and the pressed pair marks the active direction.
	 */
	private Bitmap arrowUpBitmap;
	private Bitmap arrowDownBitmap;
	private Bitmap pressedUpBitmap;
	private Bitmap pressedDownBitmap;

	private TextView editStockText;
	private TextView cancelSortText;
	private TextView menuTwoText;
	private ImageView menuTwoImage;
	private ImageView cancelSortImage;
	private ImageView editStockImage;
	private View editStockView;
	private View menuTwoView;

	/**
	 * Normal header text color, replaced by setTheme. lineColor is never changed after
	 * construction; it marks the header that is currently sorting and tints the cancel icon.
	 */
	private int textColor;
	private int lineColor;

	/**
	 * Holds the sort mode and the list type; stays null until setOptionalStockHomeFragment is
	 * called.
	 */
	private OptionalStockHomeFragment fragment;

	public SelfStockSortMenuLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SelfStockSortMenuLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.selfstock_sort_menu_layout, this);
		divider = findViewById(R.id.divider);
		cancelSortView = findViewById(R.id.cancel_sort);
		zxSortView = findViewById(R.id.zx_sort);
		zfSortView = findViewById(R.id.zf_sort);
		zxSortText = (TextView) findViewById(R.id.zx_sort_text);
		zfSortText = (TextView) findViewById(R.id.zf_sort_text);
		editStockText = (TextView) findViewById(R.id.edit_selfstock_text);
		cancelSortText = (TextView) findViewById(R.id.cancel_sort_text);
		menuTwoText = (TextView) findViewById(R.id.selfstock_menu_2_text);
		menuTwoImage = (ImageView) findViewById(R.id.selfstock_menu_2_image);
		cancelSortImage = (ImageView) findViewById(R.id.cancel_sort_image);
		editStockImage = (ImageView) findViewById(R.id.edit_selfstock_image);
		editStockView = findViewById(R.id.edit_selfstock);
		menuTwoView = findViewById(R.id.selfstock_menu_2);
		editStockView.setOnClickListener(this);
		menuTwoView.setOnClickListener(this);
		cancelSortView.setOnClickListener(this);
		zxSortView.setOnClickListener(this);
		zfSortView.setOnClickListener(this);

		zxAscImage = (ImageView) findViewById(R.id.zx_sort_asc);
		zxDescImage = (ImageView) findViewById(R.id.zx_sort_desc);
		zfAscImage = (ImageView) findViewById(R.id.zf_sort_asc);
		zfDescImage = (ImageView) findViewById(R.id.zf_sort_desc);

		// Sort arrows are made by rotating the right-pointing arrow images
		Bitmap arrowRightBimap = BitmapFactory.decodeResource(getResources(),
				R.drawable.selfstock_arrow_right);
		// arrowUpBitmap is the +90 rotation and arrowDownBitmap the -90 rotation of the same
		// source, and the pressed pair below is built from the pressed source the same way.
		Matrix arrowUpMatrix = new Matrix();
		arrowUpMatrix.postRotate(90);
		arrowUpBitmap = Bitmap.createBitmap(arrowRightBimap, 0, 0,
				arrowRightBimap.getWidth(), arrowRightBimap.getHeight(),
				arrowUpMatrix, true);

		Matrix arrowDownMatrix = new Matrix();
		arrowDownMatrix.postRotate(-90);
		arrowDownBitmap = Bitmap.createBitmap(arrowRightBimap, 0, 0,
				arrowRightBimap.getWidth(), arrowRightBimap.getHeight(),
				arrowDownMatrix, true);

		Bitmap pressedArrowRightBitmap = BitmapFactory.decodeResource(
				getResources(), R.drawable.selfstock_arrow_right_press);
		Matrix pressedUpMatrix = new Matrix();
		pressedUpMatrix.postRotate(90);
		pressedUpBitmap = Bitmap.createBitmap(pressedArrowRightBitmap, 0, 0,
				pressedArrowRightBitmap.getWidth(),
				pressedArrowRightBitmap.getHeight(), pressedUpMatrix, true);

		Matrix pressedDownMatrix = new Matrix();
		pressedDownMatrix.postRotate(-90);
		pressedDownBitmap = Bitmap.createBitmap(pressedArrowRightBitmap, 0, 0,
				pressedArrowRightBitmap.getWidth(),
				pressedArrowRightBitmap.getHeight(), pressedDownMatrix, true);

		// Starts with nothing highlighted: each asc slot shows arrowDownBitmap and each desc slot
		// shows arrowUpBitmap, the same as the SORT_MODE_NONE case in updateSortIcons.
		zxAscImage.setImageBitmap(arrowDownBitmap);
		zxDescImage.setImageBitmap(arrowUpBitmap);
		zfAscImage.setImageBitmap(arrowDownBitmap);
		zfDescImage.setImageBitmap(arrowUpBitmap);

		textColor = getResources().getColor(R.color.theme_black_stock_name);
		lineColor = getResources().getColor(
				R.color.theme_white_self_stock_line);
		cancelSortImage.setImageDrawable(DrawableUtil.getTintedDrawable(context, R.drawable.selfstock_cancel_sort, lineColor));

	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	/**
	 * Recolors text, icons and backgrounds for BLACK or WHITE only. A null or other theme leaves
	 * the bar unchanged, and so does a layout where the divider was not found.
	 */
	public void setTheme(ScreenState theme) {
		if (theme == null) {
			return;
		}
		switch (theme) {
		case BLACK:
			if (divider != null) {
				divider.setBackgroundResource(R.drawable.theme_black_gridview_divider_bg);
				textColor = getResources().getColor(
						R.color.theme_black_stock_name);
				zxSortText.setTextColor(textColor);
				zfSortText.setTextColor(textColor);
				editStockText.setTextColor(textColor);
				menuTwoText.setTextColor(textColor);
				menuTwoImage.setImageDrawable(DrawableUtil.getTintedDrawable(
						context, R.drawable.self_news_image, textColor));
				editStockImage.setImageDrawable(DrawableUtil
						.getTintedDrawable(context,
								R.drawable.selfstock_menu_edit_image,
								textColor));
				editStockView
						.setBackgroundResource(R.drawable.theme_black_gridview_selected_bg);
				menuTwoView
						.setBackgroundResource(R.drawable.theme_black_gridview_selected_bg);
				cancelSortView.setBackgroundResource(R.drawable.theme_black_gridview_selected_bg);
				zxSortView.setBackgroundResource(R.drawable.theme_black_gridview_selected_bg);
				zfSortView.setBackgroundResource(R.drawable.theme_black_gridview_selected_bg);
				// This call is needed because the lines above reset both header texts to
				// textColor. It puts lineColor back on the header that is sorting and reapplies
				// the arrows.
				updateSortIcons();
			}
			break;
		case WHITE:
			if (divider != null) {
				divider.setBackgroundColor(getResources().getColor(
						R.color.theme_white_market_list_head_divider));
				textColor = getResources().getColor(
						R.color.theme_white_stock_name);
				zxSortText.setTextColor(textColor);
				zfSortText.setTextColor(textColor);
				editStockText.setTextColor(textColor);
				menuTwoText.setTextColor(textColor);
				menuTwoImage.setImageDrawable(DrawableUtil.getTintedDrawable(
						context, R.drawable.self_news_image, textColor));
				editStockImage.setImageDrawable(DrawableUtil
						.getTintedDrawable(context,
								R.drawable.selfstock_menu_edit_image, textColor));
				editStockView
						.setBackgroundResource(R.drawable.theme_white_gridview_selected_bg);
				menuTwoView
						.setBackgroundResource(R.drawable.theme_white_gridview_selected_bg);
				cancelSortView.setBackgroundResource(R.drawable.theme_white_gridview_selected_bg);
				zxSortView.setBackgroundResource(R.drawable.theme_white_gridview_selected_bg);
				zfSortView.setBackgroundResource(R.drawable.theme_white_gridview_selected_bg);
				updateSortIcons();
			}
			break;
		}
	}

	public void setOptionalStockHomeFragment(OptionalStockHomeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		// Clicks are ignored until a fragment is set, because every branch reads or writes the
		// fragment's state.
		if (v != null && fragment != null) {
			OptionalHomeViewAdapter.SortMode sortMode = fragment.getSortMode();
			// Each header cycles DESC, then ASC, then NONE. Any other mode, including a sort on
			// the other header, starts at DESC; for example, ZF_ASC followed by a click here gives
			// ZX_DESC.
			if (v.getId() == R.id.zx_sort) {
				if (sortMode == SortMode.SORT_MODE_ZX_DESC) {
					fragment.setSortMode(SortMode.SORT_MODE_ZX_ASC);
				} else if (sortMode == SortMode.SORT_MODE_ZX_ASC) {
					fragment.setSortMode(SortMode.SORT_MODE_NONE);
				} else {
					fragment.setSortMode(SortMode.SORT_MODE_ZX_DESC);
				}
				fragment.refreshSorted();
				updateSortIcons();
			} else if (v.getId() == R.id.zf_sort) {
				// The second header's family depends on the fragment's type: 0 uses ZF, 1 uses ZDE
				// and 2 uses CJL, and each cycles like the first header. Any other type leaves the
				// mode unchanged, but the list is still refreshed.
				switch (fragment.getType()) {
				case 0:
					if (sortMode == SortMode.SORT_MODE_ZF_DESC) {
						fragment.setSortMode(SortMode.SORT_MODE_ZF_ASC);
					} else if (sortMode == SortMode.SORT_MODE_ZF_ASC) {
						fragment.setSortMode(SortMode.SORT_MODE_NONE);
					} else {
						fragment.setSortMode(SortMode.SORT_MODE_ZF_DESC);
					}
					break;
				case 1:
					if (sortMode == SortMode.SORT_MODE_ZDE_DESC) {
						fragment.setSortMode(SortMode.SORT_MODE_ZDE_ASC);
					} else if (sortMode == SortMode.SORT_MODE_ZDE_ASC) {
						fragment.setSortMode(SortMode.SORT_MODE_NONE);
					} else {
						fragment.setSortMode(SortMode.SORT_MODE_ZDE_DESC);
					}
					break;
				case 2:
					if (sortMode == SortMode.SORT_MODE_CJL_DESC) {
						fragment.setSortMode(SortMode.SORT_MODE_CJL_ASC);
					} else if (sortMode == SortMode.SORT_MODE_CJL_ASC) {
						fragment.setSortMode(SortMode.SORT_MODE_NONE);
					} else {
						fragment.setSortMode(SortMode.SORT_MODE_CJL_DESC);
					}
					break;
				}
				fragment.refreshSorted();
				updateSortIcons();
			} else if (v.getId() == R.id.cancel_sort) {
				// Clears any sort. updateSortIcons then hides this entry and shows the edit entry
				// again.
				fragment.setSortMode(SortMode.SORT_MODE_NONE);
				fragment.refreshSorted();
				updateSortIcons();
			} else if (v.getId() == R.id.edit_selfstock) {
				// Records a user-action statistic before opening the edit screen; the news entry
				// below does the same with its own code.
				Functions.statisticsUserAction("", 1177);
				Intent intent = new Intent(context, SelfStockEditScreen.class);
				context.startActivity(intent);
			} else if (v.getId() == R.id.selfstock_menu_2) {
				Functions.statisticsUserAction("", 1148);
				Intent intent = new Intent(context, MoreNewsListScreen.class);
				// The news list is opened with three extras: url, type, and a name taken from the
				// stock_self_news string.
				Bundle bundle = new Bundle();
				bundle.putString("url", "1");
				bundle.putInt("type", 2);
				bundle.putString("name", context.getResources().getString(R.string.stock_self_news));
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		}
	}

	// Moves the current sort onto the column chosen by the fragment's type, keeping its direction
	public void cycleSortField() {
		// Only a sort on the second header is moved, and its direction is kept. NONE, a ZX sort,
		// or a mode already in the target family stays as it is, although the label still changes
		// and the list is refreshed. For example, type 1 with ZF_ASC becomes ZDE_ASC, while type 0
		// with ZX_DESC stays ZX_DESC.
		if (fragment != null) {
			SortMode mode = fragment.getSortMode();
			switch (fragment.getType()) {
			case 0:
				zfSortText.setText("涨幅");
				if (mode == SortMode.SORT_MODE_CJL_DESC || mode == SortMode.SORT_MODE_ZDE_DESC) {
					fragment.setSortMode(SortMode.SORT_MODE_ZF_DESC);
				} else if (mode == SortMode.SORT_MODE_CJL_ASC || mode == SortMode.SORT_MODE_ZDE_ASC) {
					fragment.setSortMode(SortMode.SORT_MODE_ZF_ASC);
				}
				break;
			case 1:
				zfSortText.setText("涨跌额");
				if (mode == SortMode.SORT_MODE_ZF_DESC || mode == SortMode.SORT_MODE_CJL_DESC) {
					fragment.setSortMode(SortMode.SORT_MODE_ZDE_DESC);
				} else if (mode == SortMode.SORT_MODE_ZF_ASC || mode == SortMode.SORT_MODE_CJL_ASC) {
					fragment.setSortMode(SortMode.SORT_MODE_ZDE_ASC);
				}
				break;
			case 2:
				zfSortText.setText("成交量");
				if (mode == SortMode.SORT_MODE_ZF_DESC || mode == SortMode.SORT_MODE_ZDE_DESC) {
					fragment.setSortMode(SortMode.SORT_MODE_CJL_DESC);
				} else if (mode == SortMode.SORT_MODE_ZF_ASC || mode == SortMode.SORT_MODE_ZDE_ASC) {
					fragment.setSortMode(SortMode.SORT_MODE_CJL_ASC);
				}
				break;
			}
			fragment.refreshSorted();
			updateSortIcons();
		}
	}

	/**
	 * Redraws the bar from the fragment's current mode. Every case sets all four arrows, so while
	 * sorting exactly one slot shows a pressed bitmap, and with NONE none does. The edit and
	 * cancel entries swap so only one is visible, and the sorting header's text takes lineColor.
	 */
	public void updateSortIcons() {
		if (fragment != null) {
			OptionalHomeViewAdapter.SortMode sortMode = fragment.getSortMode();
			// getSortMode must not return null here, because a switch on a null enum throws
			// NullPointerException.
			switch (sortMode) {
			case SORT_MODE_NONE:
				zxAscImage.setImageBitmap(arrowDownBitmap);
				zxDescImage.setImageBitmap(arrowUpBitmap);
				zfAscImage.setImageBitmap(arrowDownBitmap);
				zfDescImage.setImageBitmap(arrowUpBitmap);
				editStockView.setVisibility(View.VISIBLE);
				cancelSortView.setVisibility(View.GONE);
				zxSortText.setTextColor(textColor);
				zfSortText.setTextColor(textColor);
				break;
			case SORT_MODE_ZX_ASC:
				zxAscImage.setImageBitmap(pressedDownBitmap);
				zxDescImage.setImageBitmap(arrowUpBitmap);
				zfAscImage.setImageBitmap(arrowDownBitmap);
				zfDescImage.setImageBitmap(arrowUpBitmap);
				editStockView.setVisibility(View.GONE);
				cancelSortView.setVisibility(View.VISIBLE);
				zxSortText.setTextColor(lineColor);
				zfSortText.setTextColor(textColor);
				break;
			case SORT_MODE_ZX_DESC:
				zxAscImage.setImageBitmap(arrowDownBitmap);
				zxDescImage.setImageBitmap(pressedUpBitmap);
				zfAscImage.setImageBitmap(arrowDownBitmap);
				zfDescImage.setImageBitmap(arrowUpBitmap);
				editStockView.setVisibility(View.GONE);
				cancelSortView.setVisibility(View.VISIBLE);
				zxSortText.setTextColor(lineColor);
				zfSortText.setTextColor(textColor);
				break;
			// The three second-header families share one pair of arrow images, so ascending order
			// in any of them highlights the same slot.
			case SORT_MODE_ZF_ASC:
			case SORT_MODE_CJL_ASC:
			case SORT_MODE_ZDE_ASC:
				zxAscImage.setImageBitmap(arrowDownBitmap);
				zxDescImage.setImageBitmap(arrowUpBitmap);
				zfAscImage.setImageBitmap(pressedDownBitmap);
				zfDescImage.setImageBitmap(arrowUpBitmap);
				editStockView.setVisibility(View.GONE);
				cancelSortView.setVisibility(View.VISIBLE);
				zxSortText.setTextColor(textColor);
				zfSortText.setTextColor(lineColor);
				break;
			// Likewise, descending order in any of the three families highlights the same desc
			// slot and gives the second header lineColor.
			case SORT_MODE_ZF_DESC:
			case SORT_MODE_CJL_DESC:
			case SORT_MODE_ZDE_DESC:
				zxAscImage.setImageBitmap(arrowDownBitmap);
				zxDescImage.setImageBitmap(arrowUpBitmap);
				zfAscImage.setImageBitmap(arrowDownBitmap);
				zfDescImage.setImageBitmap(pressedUpBitmap);
				editStockView.setVisibility(View.GONE);
				cancelSortView.setVisibility(View.VISIBLE);
				zxSortText.setTextColor(textColor);
				zfSortText.setTextColor(lineColor);
				break;
			}
		}
	}
}
