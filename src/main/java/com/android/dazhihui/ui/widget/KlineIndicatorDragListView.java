/*
 * Lets the user reorder K-line indicator rows by dragging. A touch on the R.id.drag view inside a
 * row takes a bitmap of that row, swaps the row's item in the adapter for a placeholder, and shows
 * the bitmap in a separate window that follows the finger. As the finger moves, the placeholder
 * moves to the row under it. On release or cancel, the window is removed and the dragged item's
 * name replaces the placeholder. Drag state lives in fields set on ACTION_DOWN and read by the
 * later move and up events.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.android.dazhihui.ui.screen.stock.klineindicator.SettingKlineIndicator;
import com.android.dazhihui.R;

public class KlineIndicatorDragListView extends NoScrollListView {

	// 指标拖拽用ImageView 此处用来显示缓存图片
	private ImageView dragView;
	private int originPosition; // 开始拖动item的初始位置
	private int downPosition; // 拖动点的位置
	private int currentPosition; // 目前结束时位置
	private SettingKlineIndicator.IndicatorAdapter adapter; // 缓存的adapter
	// 用来主要用来控制拖动
	private WindowManager windowManager; // windows窗口控制类
	private WindowManager.LayoutParams dragLayoutParams; // 用于拖动item的参数
	private ViewGroup dragItemView; // 拖动item的view
	private int touchOffsetY; // 点击位置相对于item的位置
	private String dragItemName; // 缓存拖动内容(名称)

	private int rawYOffset; // 屏幕坐标与控件坐标的Y偏移
	private String emptyKey; // 空白占位
	private int lastY = 0;
	private Context context;

	public KlineIndicatorDragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		emptyKey = new String("");
		this.context = context;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// The adapter must be a SettingKlineIndicator.IndicatorAdapter; any other type fails this
		// cast.
		this.adapter = (SettingKlineIndicator.IndicatorAdapter) getAdapter();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// 判断是否在拖动区域
			int x = (int) event.getX();
			int y = (int) event.getY();
			downPosition = pointToPosition(x, y);
			if (downPosition == INVALID_POSITION) {
				return super.onInterceptTouchEvent(event);
			}
			originPosition = downPosition;
			currentPosition = downPosition;
			// 拖动时缓存控制的参数
			dragItemName = adapter.getItemName(downPosition);
			// Converts an adapter position to a visible child index. For example, first visible 5
			// and touched row 7 give child 2.
			dragItemView = (ViewGroup) getChildAt(downPosition
					- getFirstVisiblePosition());
			// touchOffsetY keeps the finger's distance from the row top so the floating image does
			// not jump; rawYOffset converts list y to screen y.
			touchOffsetY = y - dragItemView.getTop();
			rawYOffset = (int) (event.getRawY() - y);
			// 查找拖动的Drag图片
			View dragHandler = dragItemView
					.findViewById(R.id.drag);
			if (dragHandler != null) {
				int dragViewRight = dragHandler.getRight();
				if (x > dragHandler.getLeft() && x < dragViewRight) {
					// 小黑条事件触发
					dragItemView.setDrawingCacheEnabled(true);
					Bitmap bitmap = Bitmap.createBitmap(dragItemView
							.getDrawingCache());
					// getDrawingCache 会把所有子view的内容缓存起来
					adapter.removeItem(dragItemName);
					adapter.insertItem(emptyKey, downPosition);
					startDrag(bitmap, y);
					// Returning true routes the rest of the gesture to onTouchEvent, and the
					// parent is stopped from taking it over during the drag.
					getParent().requestDisallowInterceptTouchEvent(true);
					return true;
				}
			}
		}
		return false;

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// dragView is set only when a drag started on the R.id.drag view, so other touches get the
		// normal list handling.
		if (dragView != null && downPosition != INVALID_POSITION) {
			switch (action) {
			case MotionEvent.ACTION_MOVE:
				int y = (int) event.getY();
				int rawY = (int) event.getRawY();
				lastY = y;
				moveDrag(y, rawY);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				stopDrag();
				// currentPosition holds the placeholder at this point, so dropping there replaces
				// the placeholder with the dragged item.
				dropItem(currentPosition);
				lastY = 0;
				dragItemView.destroyDrawingCache();
				getParent().requestDisallowInterceptTouchEvent(false);
				break;
			default:
				break;

			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Auto-scrolls while the finger is above or below the list: each draw shifts the list 3
		// px, and moveDrag posts a redraw on every move. lastY 0 means no drag in progress.
		if (lastY != 0) {
			if (lastY != 0 && lastY <= 0) {
				this.setSelectionFromTop(getFirstVisiblePosition(), getChildAt(0).getTop() + 3);
			} else if (lastY >= getHeight()) {
				this.setSelectionFromTop(getFirstVisiblePosition(), getChildAt(0).getTop() - 3);
			}
		}
	}

	/**
	 * 拖动效果, 不改变列表结果
	 */
	public void startDrag(Bitmap bitmap, int y) {
		// Removes any floating image left from an earlier drag first.
		stopDrag();
		// 设置WindowManager 参数
		dragLayoutParams = new WindowManager.LayoutParams();
		dragLayoutParams.gravity = Gravity.TOP;
		dragLayoutParams.x = 0;
		// This is the row top in screen coordinates. Touch y 120, row top 100 and raw y 520 give
		// touchOffsetY 20, rawYOffset 400 and a window y of 500.
		dragLayoutParams.y = y - touchOffsetY + rawYOffset;
		dragLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		dragLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// FLAG_NOT_TOUCHABLE lets move and up events pass through to this list instead of the
		// floating window.
		dragLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		dragLayoutParams.format = PixelFormat.TRANSLUCENT;
		dragLayoutParams.windowAnimations = 0;

		ImageView imageView = new ImageView(getContext());
		imageView.setImageBitmap(bitmap);
		windowManager = (WindowManager) getContext().getSystemService("window");
		windowManager.addView(imageView, dragLayoutParams);
		dragView = imageView;
	}

	public void stopDrag() {
		if (dragView != null) {
			windowManager.removeView(dragView);
			dragView = null;
			dragItemView.setBackgroundColor(context.getResources().getColor(R.color.touming_color));
		}
	}

	/**
	 * 松手后交换数据
	 */
	private void dropItem(int to) {
		String toItemName = adapter.getItemName(to);
		adapter.removeItem(toItemName);
		adapter.insertItem(dragItemName, to);
	}

	public void moveDrag(int y, int rawY) {
		// y is clamped only for the row lookup; the floating window follows the unclamped rawY.
		if (y < 0) {
			y = 0;
		} else if (y > getHeight()) {
			y = getHeight();
		}
		postInvalidate();
		if (dragView != null) {// 移动窗口中view
			dragLayoutParams.alpha = 0.8F;
			dragLayoutParams.y = rawY - touchOffsetY;
			windowManager.updateViewLayout(dragView, dragLayoutParams);
		}
		// 调整对应位置
		int tempPosition = pointToPosition(0, y);
		if (tempPosition == INVALID_POSITION) {
			return;
		}
		currentPosition = tempPosition;
		updatePosition(y);// 修改位置
	}

	/**
	 * 缓存数据交换
	 */
	public void updatePosition(int y) {
		// originPosition tracks the placeholder. It moves to the row under the finger, and the rows
		// between shift by one.
		if (currentPosition != originPosition) {
			moveItem(originPosition, currentPosition);
			originPosition = currentPosition;
		}
	}

	private void moveItem(int from, int to) {
		String fromItem = adapter.getItemName(from);
		adapter.removeItem(fromItem);
		adapter.insertItem(emptyKey, to);
	}
}
