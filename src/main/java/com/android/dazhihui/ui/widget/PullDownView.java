/*
 * Wraps a ListView in a FrameLayout whose three children must be, in order, a header, the list and
 * a footer; dragging past the list's top or bottom slides the header or footer into view and, if
 * released past headHeight, reports a load to the OnLoadListener. dispatchTouchEvent classifies
 * each gesture as horizontal or vertical and feeds the GestureDetector, whose onScroll accumulates
 * offset and starts a pull. handleTouchAction then moves the children to match offset and, on
 * release, either snaps back or enters the loading state, in which all touches are swallowed until
 * reset is called. onLayout places all three children from the same offset.
 */
package com.android.dazhihui.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;

/**
 * Title:PullDownView
 * Description: 下拉刷新 上拉刷新
 */

public class PullDownView extends FrameLayout implements
		GestureDetector.OnGestureListener, Animation.AnimationListener,
		AbsListView.OnScrollListener {
	private ImageView topArrow; //布局1 头部的箭头
	private TextView topNotice; //布局头部 下拉刷新
	private TextView topIndex;

	private ImageView bottomArrow;
	private TextView bottomNotice;
	private TextView bottomIndex;

	private Animation rotateUpAnim;
	private Animation rotateDownAnim;

	private OnLoadListener loadListener;

	private GestureDetector gestureDetector = new GestureDetector(this);
	/**手势*/
	private int gestureState;
	/**总计，第一，可见的*/
	private int totalCount, firstVisible, visibleCount;
	/**
	 * None:无箭头 topPull:下拉 topRelease:松开 bottomPull:上拉 bottomRelease:松开
	 * */
	private int pullState = 0;
	/**
	 * Signed pull distance in pixels: negative while the header is pulled down, positive while the
	 * footer is pulled up; the children's positions are derived from it.
	 */
	private int offset;
	/**
	 * Height of the header and footer, and the distance a pull must reach to arm a load.
	 */
	private int headHeight;
	/**
	 * Set in onLayout and used as the list's bottom edge when placing the footer.
	 */
	private int viewHeight;
	/**上次触摸位置*/
	private float lastX, lastY;

	/**
	 * The context must be an Activity; reset uses it to post onto the UI thread.
	 */
	private Activity activity;

	public PullDownView(Context context, AttributeSet set) {
		super(context, set);
		headHeight = getResources().getDimensionPixelSize(
				R.dimen.head_height);
		activity = (Activity) context;
		rotateUpAnim = AnimationUtils.loadAnimation(getContext(),
				R.anim.rotate_up);
		rotateUpAnim.setAnimationListener(this);
		rotateDownAnim = AnimationUtils.loadAnimation(getContext(),
				R.anim.rotate_down);
		rotateDownAnim.setAnimationListener(this);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Child 0 and child 2 must each contain iv_arrow, tv_notice, tv_index and a pb view, and
		// child 1 must be a ListView.
		topArrow = (ImageView) getChildAt(0).findViewById(
				R.id.iv_arrow);
		topNotice = (TextView) getChildAt(0).findViewById(
				R.id.tv_notice);
		topIndex = (TextView) getChildAt(0).findViewById(
				R.id.tv_index);

		bottomArrow = (ImageView) getChildAt(2).findViewById(
				R.id.iv_arrow);
		bottomNotice = (TextView) getChildAt(2).findViewById(
				R.id.tv_notice);
		bottomIndex = (TextView) getChildAt(2).findViewById(
				R.id.tv_index);

		topArrow.setImageResource(R.drawable.arrow_down);
		bottomArrow.setImageResource(R.drawable.arrow_up);

		topNotice.setText(R.string.top_slide_notice);
		bottomNotice.setText(R.string.bottom_slide_notice);
		((ListView) getChildAt(1)).setOnScrollListener(this);
	}

	// 屏蔽水平方向的手势
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean isIntercept = true;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN: // 按下
			// gestureState is 0 undecided, 1 horizontal, 2 vertical or 3 released; each press
			// starts it again at 0.
			gestureState = 0;
			lastX = ev.getX();
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE: // 移动
			float x = ev.getX(0);
			float y = ev.getY(0);
			int dx = (int) (lastX - x);
			int dy = (int) (lastY - y);
			lastX = x;
			lastY = y;
			// The direction is fixed by the first move whose dx and dy differ in size and then
			// kept for the gesture; a tie leaves it undecided for the next move.
			if (gestureState == 0) {
				if (Math.abs(dy) < Math.abs(dx)) // 横向手势
					gestureState = 1;
				else if (Math.abs(dy) > Math.abs(dx))
					gestureState = 2;
				else
					gestureState = 0; // 不知是横向还是纵向
			}
			break;
		}
		// 显示动画时屏蔽事件
		if (pullState == 7)
			return true;
		// The detector's onScroll runs here, before handleTouchAction, so offset and pullState are
		// already updated for this move.
		gestureDetector.onTouchEvent(ev);
		if (ev.getAction() == MotionEvent.ACTION_UP && pullState != 0
				&& gestureState != 1) {
			// 手势向上，改成发送取消手势
			gestureState = 3;
			handleTouchAction(ev.getAction());
			// A release that ends a pull reaches the children as a cancel, so the list does not
			// treat it as a tap on an item.
			ev.setAction(MotionEvent.ACTION_CANCEL);
			isIntercept = super.dispatchTouchEvent(ev);
		} else {
			if (gestureState != 1)
				handleTouchAction(ev.getAction());
			// While a vertical pull is active, moves are kept from the list so it does not scroll
			// along with the drag, and true is returned as handled.
			if (ev.getAction() == MotionEvent.ACTION_UP || pullState == 0
					|| gestureState == 1) {
				if (ev.getAction() == MotionEvent.ACTION_UP)
					gestureState = 3;
				isIntercept = super.dispatchTouchEvent(ev);
			}
		}
		return isIntercept;
	}
	
	/**
	 * On a move, places the children from offset and flips the arrow state as offset crosses
	 * headHeight; on release, settles according to pullState. Horizontal gestures never reach it.
	 */
	private void handleTouchAction(int eventAction) {
		final View topView = getChildAt(0);
		final View centerView = getChildAt(1);
		final View bottomView = getChildAt(2);

		if (eventAction == MotionEvent.ACTION_UP) {
			final int offC = centerView.getTop();
			final int offT = topView.getTop();
			final int offD = bottomView.getBottom();
			final int offCD = centerView.getBottom();

			// pullState is 0 idle, 1 top pulled short of headHeight, 2 top pulled far enough, 3
			// and 4 the same for the bottom, and 7 loading.
			switch (pullState) {
			case 1:
				// 不下拉
				topView.offsetTopAndBottom(-offT - headHeight);
				centerView.offsetTopAndBottom(-offC);
				pullState = 0;
				offset = 0;
				break;
			case 2:
				// 下拉刷新
				topView.offsetTopAndBottom(-offT);
				// Holds the header fully in view with the list pushed down by headHeight; setting
				// offset to -headHeight keeps onLayout in step with this.
				centerView.offsetTopAndBottom(-offC + headHeight);
				// The listener receives 2 for a top load and 4 for a bottom load.
				if (loadListener != null)
					loadListener.onLoad(pullState);

				topView.findViewById(R.id.iv_arrow).setVisibility(
						View.GONE);
				topView.findViewById(R.id.pb).setVisibility(
						View.VISIBLE);

				topArrow.setImageResource(R.drawable.arrow_down);

				topNotice.setText(R.string.load_notice);
				pullState = 7;
				offset = -headHeight;
				break;
			case 3:
				// 不上拉
				bottomView.offsetTopAndBottom((viewHeight - offD) + headHeight);
				centerView.offsetTopAndBottom((viewHeight - offCD));
				pullState = 0;
				offset = 0;
				break;
			case 4:
				// 上拉刷新
				bottomView.offsetTopAndBottom((viewHeight - offD));
				centerView.offsetTopAndBottom((viewHeight - offCD) - headHeight);
				if (loadListener != null)
					loadListener.onLoad(pullState);

				bottomView.findViewById(R.id.iv_arrow).setVisibility(
						View.GONE);
				bottomView.findViewById(R.id.pb).setVisibility(
						View.VISIBLE);

				bottomArrow.setImageResource(R.drawable.arrow_up);

				bottomNotice.setText(R.string.load_notice);
				pullState = 7;
				offset = headHeight;
				break;
			default:
				break;
			}
		} else if (eventAction == MotionEvent.ACTION_MOVE) {
			// Children are placed absolutely from offset, not moved by a delta: the list's top
			// becomes -offset, and only the side being pulled is moved, the header to top
			// -headHeight - offset or the footer to top viewHeight - offset.
			centerView.offsetTopAndBottom(-offset - centerView.getTop());
			if (pullState == 1 || pullState == 2) {
				if (topView != null && topView.getVisibility() != View.VISIBLE)
					topView.setVisibility(View.VISIBLE);
				topView.offsetTopAndBottom(-headHeight - offset
						- topView.getTop());
			} else if (pullState == 3 || pullState == 4) {
				if (bottomView != null
						&& bottomView.getVisibility() != View.VISIBLE)
					bottomView.setVisibility(View.VISIBLE);
				bottomView.offsetTopAndBottom(-offset - bottomView.getTop()
						+ viewHeight);
			}

			// With headHeight 60, dragging down 140 pixels adds 0.5 * -140 to offset in onScroll,
			// so -offset is 70 and state 1 becomes 2; sliding back under 60 returns it to 1.
			if (-offset >= headHeight) {
				if (pullState == 1) {
					pullState = 2;
					topView.findViewById(R.id.iv_arrow)
							.startAnimation(rotateUpAnim);
				}
			} else if (offset >= headHeight) {
				if (pullState == 3) {
					pullState = 4;
					bottomView.findViewById(R.id.iv_arrow)
							.startAnimation(rotateDownAnim);
				}
			} else {
				if (pullState == 2) {
					pullState = 1;
					topView.findViewById(R.id.iv_arrow)
							.startAnimation(rotateDownAnim);
				}
				if (pullState == 4) {
					pullState = 3;
					bottomView.findViewById(R.id.iv_arrow)
							.startAnimation(rotateUpAnim);
				}
			}
		}
		invalidate();
	}

	/**
	 * Posted to the UI thread, so it can be called from any thread; it hides the header, footer
	 * and progress bars, moves every child back to rest and returns to state 0, which lets touches
	 * through again.
	 */
	public void reset(int type) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				View topView = getChildAt(0);
				View centerView = getChildAt(1);
				View bottomView = getChildAt(2);

				topView.findViewById(R.id.iv_arrow)
						.setVisibility(View.VISIBLE);
				topView.findViewById(R.id.pb).setVisibility(
						View.GONE);
				topView.setVisibility(View.GONE);
				bottomView.findViewById(R.id.iv_arrow)
						.setVisibility(View.VISIBLE);
				bottomView.findViewById(R.id.pb).setVisibility(
						View.GONE);
				bottomView.setVisibility(View.GONE);

				topView.offsetTopAndBottom(-topView.getTop() - headHeight);
				centerView.offsetTopAndBottom(-centerView.getTop());
				bottomView.offsetTopAndBottom(viewHeight
						- bottomView.getBottom() + headHeight);

				topNotice.setText(R.string.top_slide_notice);
				bottomNotice.setText(R.string.bottom_slide_notice);
				pullState = 0;
				offset = 0;
				invalidate();
			}
		});
	}


	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		AdapterView listView = (AdapterView) getChildAt(1);
		// Halving the finger distance makes the header travel at half the drag speed.
		float factor = 0.5f;
		float uOffY = distanceY * factor;
		if (listView == null || listView.getCount() == 0
				|| listView.getChildCount() == 0)
			return false;
		// 顶部
		if (listView.getFirstVisiblePosition() == 0
				&& listView.getChildAt(0).getTop() == 0) {
			// A top pull starts only for a downward move (negative distanceY) from idle in a
			// vertical gesture with the first item flush at the top; once started, moves in either
			// direction adjust offset.
			if (uOffY < 0 && pullState == 0 && gestureState == 2)
				pullState = 1;
			if (pullState != 0)
				offset += uOffY;
		}
		// 底部
		if (firstVisible == totalCount - visibleCount
				&& listView.getChildAt(visibleCount - 1).getBottom() == getMeasuredHeight()) {
			// The bottom test uses the counts cached by the list scroll callback: the last item
			// must be visible and its bottom flush with this view's height, and an upward move
			// starts the pull.
			if (uOffY > 0 && pullState == 0 && gestureState == 2)
				pullState = 3;
			if (pullState != 0)
				offset += uOffY;
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The header sits headHeight above the list and the footer directly below it, all shifted
		// by offset, so a relayout keeps a pull or load in place.
		getChildAt(0).layout(0, -headHeight - offset, getMeasuredWidth(),
				-offset);
		getChildAt(1).layout(0, -offset, getMeasuredWidth(),
				getMeasuredHeight() - offset);
		viewHeight = getMeasuredHeight();
		getChildAt(2).layout(0, viewHeight - offset, getMeasuredWidth(),
				viewHeight - offset + headHeight);
	}

	public void setOnLoadListener(OnLoadListener listener) {
		loadListener = listener;
	}

	public void setIndexText(String top, String bottom) {
		topIndex.setText(top);
		bottomIndex.setText(bottom);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Sets the arrow image for the pullState current when the rotation finishes.
		switch (pullState) {
		case 1:
			topArrow.setImageResource(R.drawable.arrow_down);
			break;
		case 2:
			topArrow.setImageResource(R.drawable.arrow_up);
			break;
		case 3:
			bottomArrow.setImageResource(R.drawable.arrow_up);
			break;
		case 4:
			bottomArrow.setImageResource(R.drawable.arrow_down);
			break;
		default:
			break;
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
		// The notice text switches when the rotation starts, so the prompt changes as soon as the
		// threshold is crossed.
		switch (pullState) {
		case 1:
			topNotice.setText(R.string.top_slide_notice);
			break;
		case 2:
			topNotice.setText(R.string.release_notice);
			break;
		case 3:
			bottomNotice.setText(R.string.bottom_slide_notice);
			break;
		case 4:
			bottomNotice.setText(R.string.release_notice);
			break;
		default:
			break;
		}
		invalidate();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Cached for the bottom-edge test in the gesture onScroll; this listener is registered on
		// the list in onFinishInflate.
		this.totalCount = totalItemCount;
		this.firstVisible = firstVisibleItem;
		this.visibleCount = visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * onLoad receives the pullState that triggered the load.
	 */
	public interface OnLoadListener {
		public void onLoad(int type);
	}
}
