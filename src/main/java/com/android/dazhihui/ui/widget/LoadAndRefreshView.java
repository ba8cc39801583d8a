/*
 * Lets a vertical LinearLayout be dragged past its scrolling child: pulling down shows a refresh
 * header, and pulling up shows a load-more footer. All movement comes from one value, the header's
 * top margin. It rests at -headerHeight, rises toward 0 and above when pulling down, and drops
 * below -headerHeight when pulling up, which pushes every later child upward, the footer included.
 * onInterceptTouchEvent asks canPull whether a drag may start and in which direction. onTouchEvent
 * then feeds move deltas to updateHeader or updateFooter, and on release starts a refresh or load
 * through the listeners. Callers end these with finishRefresh/showRefreshResult and
 * finishLoadMore.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.R;

import java.util.Date;

public class LoadAndRefreshView extends LinearLayout {
	/**
	 * Header and footer states share the values 2 to 4; headerState and footerState start at 0,
	 * which matches none of them, so neither counts as loading at first.
	 */
	private static final int FOOTER_LOADING = 4;
	private static final int FOOTER_PULL = 2;
	private static final int FOOTER_READY = 3;
	private static final int HEADER_LOADING = 4;
	private static final int HEADER_PULL = 2;
	private static final int HEADER_READY = 3;
	/**
	 * Result codes for showRefreshResult; they are private, so callers pass the raw numbers, and
	 * any other number skips the result label.
	 */
	private static final int REFRESH_FAILED = 2;
	private static final int REFRESH_SUCCEED = 1;
	private static final int REFRESH_HIDDEN = 3;
	/**
	 * pullDirection is written only in canPull; before that it holds the int default 0, which
	 * equals PULL_UP_STATE.
	 */
	private static final int PULL_UP_STATE = 0;
	private static final int PULL_DOWN_STATE = 1;
	private int currentPage = 1;
	private boolean footerFlipped = true;
	private int footerHeight;
	private int footerState;
	private boolean pullRefreshEnabled = true;
	private boolean pullLoadEnabled = true;
	private boolean headerReadyToRefresh = true;
	private int downY, downX;
	private int headerHeight;
	private int headerState;
	private int pullDirection;
	/**
	 * Releasing starts a refresh only when the header margin is at least this many pixels, i.e.
	 * the header is fully shown plus 5 px.
	 */
	private int releaseThreshold = 5;
	private int totalPages = -1; // 页数不确定情况
	private boolean lastPage = false;
	private int touchSlop;
	private ImageView footerArrow;
	private TextView footerText;
	private ProgressBar footerProgress;
	private ImageView headerArrow;
	private TextView headerText;
	private TextView headerUpdatedText;
	private Date lastRefreshDate;
	private RotateAnimation pullDownAnim;
	private RotateAnimation pullUpAnim;
	private View headerView;
	private View footerView;
	private AdapterView<?> adapterView;
	private ScrollView scrollView;
	private View contentView;
	private LayoutInflater inflater;
	private OnHeaderRefreshListener headerRefreshListener;
	private OnFooterLoadListener footerLoadListener;
	public ScrollAnimator scroller = new ScrollAnimator();
	public LoadAndRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	public LoadAndRefreshView(Context context) {
		super(context);
		initView();
	}
	/**
	 * 初始化底部加载器
	 */
	private void initFooter() {
		// Runs from onFinishInflate after the XML children exist, so the footer becomes the last
		// child, which initChildViews skips.
		footerView = inflater.inflate(R.layout.refresh_footer, this, false);
		footerView.setVisibility(View.GONE);
		footerArrow = (ImageView) footerView
				.findViewById(R.id.pull_to_load_image);
		footerText = (TextView) footerView
				.findViewById(R.id.pull_to_load_text);
		footerProgress = (ProgressBar) footerView
				.findViewById(R.id.pull_to_load_progress);
		footerHeight = getResources().getDimensionPixelSize(R.dimen.dip50);
		android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, footerHeight);
		addView(footerView, lp);
	}
	/**
	 * 初始化顶部刷新器
	 */
	private void initHeader() {
		if (AppConfig.getRefreshShowMode() == 1) {
			headerView = inflater.inflate(R.layout.refresh_header_new2, this, false);
			headerHeight = getResources().getDimensionPixelSize(R.dimen.dip60);
		} else {
			headerView = inflater.inflate(R.layout.refresh_header_new, this, false);
			headerHeight = getResources().getDimensionPixelSize(R.dimen.dip50);
		}
		headerArrow = (ImageView) headerView.findViewById(R.id.dzhLoading);
		headerText = (TextView) headerView.findViewById(R.id.pull_to_refresh_text);
		headerUpdatedText = (TextView) headerView.findViewById(R.id.pull_to_refresh_updated_at);

		LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, headerHeight);
		headerParams.topMargin = -headerHeight;
		addView(headerView, headerParams);

	}

	/**
	 * Adds half of the move delta to the header margin for a resisting feel and returns the margin
	 * in effect. A pull-down may not bring the margin to or below -headerHeight, and a pull-up may
	 * not bring it back to or above it; such moves leave the margin unchanged. Example with
	 * headerHeight 150 at rest (-150): a pull-down delta of 40 gives -130 and is applied; a delta
	 * of -40 gives -170 and is refused.
	 */
	private int moveHeader(int moveY) {
		android.widget.LinearLayout.LayoutParams footerParams = (android.widget.LinearLayout.LayoutParams) headerView
				.getLayoutParams();
		float dy = moveY * 0.5F;
		float top = footerParams.topMargin + dy;
		int topMargin;
		// 头部不越过隐藏位置
		if (pullDirection == PULL_DOWN_STATE
				&& top <= -(headerHeight)) {
			topMargin = footerParams.topMargin;
		} else if (pullDirection == PULL_UP_STATE && top >= -headerHeight) {
			topMargin = footerParams.topMargin;
		} else {
			scrollHeaderTo((int) top, false);
			topMargin = (int) top;
		}
		return topMargin;
	}
	/**
	 * 上拉加载
	 * 
	 * @param moveY
	 */
	private void updateFooter(int moveY) {
		// The footer becomes ready once the margin has gone a full footer height past hidden, e.g.
		// header 150 and footer 125 need a margin of -275 or lower. footerFlipped makes the arrow
		// rotate only when it crosses that point.
		footerView.setVisibility(View.VISIBLE);
		int topMargin = moveHeader(moveY);
		if (Math.abs(topMargin) >= headerHeight + footerHeight
				&& footerState != FOOTER_READY) {
			footerText
					.setText(R.string.pull_to_refresh_footer_release_label);
			if (!footerFlipped) {
				footerArrow.clearAnimation();
				footerArrow.startAnimation(pullDownAnim);
			}
			footerFlipped = true;
			footerState = FOOTER_READY;
		} else if (Math.abs(topMargin) < headerHeight + footerHeight) {
			if (footerFlipped) {
				footerArrow.clearAnimation();
				footerArrow.startAnimation(pullUpAnim);
			}
			footerFlipped = false;
			footerText.setText(R.string.pull_to_refresh_footer_pull_label);
			footerState = FOOTER_PULL;
		}
	}
	/**
	 * 开始上拉加载时State
	 */
	private void startFooterLoad() {
		// Marking the footer as loading first makes canPull refuse new drags until finishLoadMore.
		// The margin is pinned so the whole footer stays visible, and the listener is asked for
		// the page after currentPage.
		footerState = FOOTER_LOADING;
		int top = headerHeight + footerHeight;
		footerArrow.setVisibility(View.GONE);
		footerArrow.clearAnimation();
		footerArrow.setImageDrawable(null);
		footerProgress.setVisibility(View.VISIBLE);
		footerText.setText(R.string.pull_to_refresh_footer_refreshing_label);
		scrollHeaderTo(-top, false);
		if (footerLoadListener != null) {
			footerLoadListener.onFooterLoad(this, currentPage + 1, totalPages);
		}
	}
	/**
	 * 下拉刷新
	 * 
	 * @param moveY
	 */
	private void updateHeader(int moveY) {
		// Ready needs the margin at releaseThreshold or more and is entered once per crossing; any
		// margin between hidden and that point is the pull state, which re-runs on every move and
		// refreshes the elapsed-time label.
		int topMargin = moveHeader(moveY); // moveY*0.5是个系数，使划动有阻力效果
		int sp = ((headerHeight + topMargin) - headerHeight / 2) * (100)
				/ (headerHeight + releaseThreshold);
		// 开始松手刷新
		if ((topMargin - releaseThreshold) >= 0 && headerState != HEADER_READY) {
			headerText.setText(R.string.pull_to_refresh_release_label);
			footerFlipped = false;
			headerReadyToRefresh = true;
			headerState = HEADER_READY;
		}// 开始下拉刷新
		else if ((topMargin - releaseThreshold) < 0 && topMargin > -(headerHeight)) {
			footerFlipped = true;
			updateLastRefreshTime();
			headerReadyToRefresh = false;
			headerText.setText(R.string.pull_to_refresh_pull_label);
			headerState = HEADER_PULL;
		}

	}

	private int getHeaderTopMargin() {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerView
				.getLayoutParams();
		return params.topMargin;
	}
	/**
	 * 开始下拉刷新时State
	 */
	private void startHeaderRefresh() {
		// Animates to margin 0 (header fully shown) and only then marks loading and calls the
		// listener; the animator runs this action just before writing the final margin.
		scrollHeaderTo(0, true, new Runnable() {
			public void run() {
				headerState = HEADER_LOADING;
				headerText
						.setText(R.string.pull_to_refresh_refreshing_label);
				headerUpdatedText.setVisibility(View.GONE);
				if (headerRefreshListener != null) {
					headerRefreshListener.onHeaderRefresh(LoadAndRefreshView.this);
				}
			};
		});
	}
	/**
	 * 初始化界面
	 */
	private void initView() {
		// Called from both constructors before any XML children are added, so the header ends up
		// as child 0.
		setOrientation(LinearLayout.VERTICAL);

		pullUpAnim = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF,
				0.5F, RotateAnimation.RELATIVE_TO_SELF, 0.5F);
		pullUpAnim.setInterpolator(new LinearInterpolator());
		pullUpAnim.setDuration(250);
		pullUpAnim.setFillAfter(true);

		pullDownAnim = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5F,
				RotateAnimation.RELATIVE_TO_SELF, 0.5F);
		pullDownAnim.setInterpolator(new LinearInterpolator());
		pullDownAnim.setDuration(250);
		pullDownAnim.setFillAfter(true);

		inflater = LayoutInflater.from(getContext());
		initHeader();
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	/**
	 * Classifies every child except the last one, the footer. The header at index 0 is neither an
	 * AdapterView nor a ScrollView, so it lands in contentView unless a later plain view
	 * overwrites it. Also seeds lastRefreshDate, which updateLastRefreshTime needs.
	 */
	private void initChildViews() {
		int count = getChildCount();
		if (count < 3)
			throw new IllegalArgumentException(
					"This layout must contain 3 child views,and AdapterView or ScrollView must in the second position!");
		for (int i = 0; i < count - 1; ++i) {
			View v = getChildAt(i);
			if (v instanceof AdapterView<?>) {
				adapterView = (AdapterView<?>) v;
				adapterView.setOverScrollMode(View.OVER_SCROLL_NEVER);
				adapterView.setHorizontalFadingEdgeEnabled(false);
				adapterView.setVerticalFadingEdgeEnabled(false);
			} else if (v instanceof ScrollView) {
				scrollView = (ScrollView) v;
				scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
				scrollView.setHorizontalFadingEdgeEnabled(false);
				scrollView.setVerticalFadingEdgeEnabled(false);
			} else {
				contentView = v;
			}
		}
		lastRefreshDate = new Date();
	}

	/**
	 * Decides whether a drag may move the header (positive direction = finger moving down) and
	 * records pullDirection as a side effect. Refuses while loading or when both pulls are off;
	 * the check for which pull is enabled happens in onTouchEvent. A list may pull down when its
	 * first item is at the top, within 8 px of its top padding, and pull up when its last item is
	 * shown and ends inside this layout. A ScrollView decides by its scroll offset, and a plain
	 * content view only pulls down.
	 */
	private boolean canPull(int direction) {
		if (headerState == HEADER_LOADING || footerState == FOOTER_LOADING) {
			return false;
		}
		if (!pullLoadEnabled && !pullRefreshEnabled) {
			return false;
		}
		if (adapterView != null) {
			if (direction > 0) {
				View child = adapterView.getChildAt(0);
				if (child == null) {
					return false;
				}
				if (adapterView.getFirstVisiblePosition() == 0
						&& child.getTop() == 0) {
					pullDirection = PULL_DOWN_STATE;
					return true;
				}
				int top = child.getTop();
				int padding = adapterView.getPaddingTop();
				if (adapterView.getFirstVisiblePosition() == 0
						&& Math.abs(top - padding) <= 8) {
					pullDirection = PULL_DOWN_STATE;
					return true;
				}
			} else if (direction < 0) {
				View lastChild = adapterView.getChildAt(adapterView
						.getChildCount() - 1);
				if (lastChild == null) {
					return false;
				}
				if (lastChild.getBottom() <= getHeight()
						&& adapterView.getLastVisiblePosition() == adapterView
								.getCount() - 1) {
					pullDirection = PULL_UP_STATE;
					return true;
				}
			}
		}
		if (scrollView != null) {
			View child = scrollView.getChildAt(0);
			if (direction > 0 && scrollView.getScrollY() == 0) {
				pullDirection = PULL_DOWN_STATE;
				return true;
			} else if (direction < 0
					&& child.getMeasuredHeight() <= getHeight()
							+ scrollView.getScrollY()) {
				pullDirection = PULL_UP_STATE;
				return true;
			}
		}
		if (contentView != null) {
			if (direction > 0 && contentView.getScrollY() == 0
					&& contentView.getTop() >= 0) {
				pullDirection = PULL_DOWN_STATE;
				return true;
			}
		}
		return false;
	}

	/**
	 * The footer must be added before initChildViews so the child loop can leave it out as the
	 * last index.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initFooter();
		initChildViews();
	}
	/**
	 * 加载完成后刷新界面
	 */
	public void finishLoadMore() {
		// Snaps the header back to hidden without animation, restores the arrow and label, and
		// advances currentPage. Example: totalPages 3 and two finished loads make currentPage 3,
		// so lastPage turns true and later pull-ups only show a toast; while totalPages is -1 this
		// never happens.
		scrollHeaderTo(-headerHeight, false);
		footerArrow.setVisibility(View.VISIBLE);
		footerArrow.setImageResource(R.drawable.ic_pulltorefresh_arrow);
		footerText.setText(R.string.pull_to_refresh_footer_pull_label);
		footerProgress.setVisibility(View.GONE);
		currentPage++;
		if (currentPage == totalPages) {
			lastPage = true;
		}
		footerState = FOOTER_PULL;
	}
	/**
	 * The success flag only reaches resetHeader, where it decides whether lastRefreshDate moves to
	 * now.
	 */
	public void showRefreshResult(final boolean success, final int refreshResult) {
		if (refreshResult == REFRESH_HIDDEN || refreshResult == REFRESH_SUCCEED
				|| refreshResult == REFRESH_FAILED) {
			String lastItemRefreshResult = "完成刷新";
			if (refreshResult == REFRESH_SUCCEED) {
				lastItemRefreshResult = "刷新成功";
			} else if (refreshResult == REFRESH_FAILED) {
				lastItemRefreshResult = "刷新失败";
			}
			headerText.setText(lastItemRefreshResult);

			postDelayed(new Runnable() {
				public void run() {
					resetHeader(success);
				}
			}, 1000);
		} else {
			resetHeader(success);
		}
	}

	public void finishRefresh(boolean updateTime) {
		showRefreshResult(updateTime, REFRESH_HIDDEN);
	}

	/**
	 * Besides hiding the header, a refresh restarts paging: currentPage returns to 1 and lastPage
	 * is cleared.
	 */
	private void resetHeader(final boolean updateTime) {
		scrollHeaderTo(-headerHeight, true, new Runnable() {
			public void run() {
				headerText.setText(R.string.pull_to_refresh_pull_label);
				if (updateTime) {
					lastRefreshDate = new Date();
				}
				currentPage = 1;
				lastPage = false;
				headerState = HEADER_PULL;

			}
		});
	}
	/**
	 * Takes the gesture only after the finger has moved past touchSlop, more vertically than
	 * horizontally, and canPull agrees. The down position saved here is also the base for the
	 * first delta in onTouchEvent.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean intercepted = false;
		int screenY = (int) event.getRawY();
		int screenX = (int) event.getRawX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = screenY;
			downX = screenX;
			break;
		case MotionEvent.ACTION_MOVE:
			int moveY = screenY - downY;
			int moveX = screenX - downX;
			if ((Math.abs(moveY) > touchSlop)
					&& (Math.abs(moveY)) > Math.abs(moveX) && canPull(moveY)) {
				intercepted = true; // 拦截
			}
			break;
		}
		return intercepted;
	}

	/**
	 * Each move uses the delta since the previous event, because downY is updated after every
	 * move. On release or cancel it starts a refresh, starts a load if the footer is fully
	 * exposed, or returns the header to hidden.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int screenY = (int) event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = (int) event.getRawY();
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:// 手指释放时对应的事件
			int topMargin = getHeaderTopMargin();
			footerFlipped = true;
			if (pullRefreshEnabled && pullDirection == PULL_DOWN_STATE) {
				if (headerReadyToRefresh) {
					// 加载最新数据
					startHeaderRefresh();
				} else {
					scrollHeaderTo(-headerHeight, true);
				}
			} else if (pullLoadEnabled && !lastPage
					&& pullDirection == PULL_UP_STATE) {
				if (Math.abs(topMargin) >= headerHeight + footerHeight) {
					startFooterLoad();
				} else {
					scrollHeaderTo(-headerHeight, false);
				}
			} else if (lastPage && pullLoadEnabled
					&& pullDirection == PULL_UP_STATE) {
				Toast.makeText(getContext(), "没有数据可加载了", Toast.LENGTH_SHORT)
						.show();
			}
			break;

		case MotionEvent.ACTION_MOVE:
			int moveY = screenY - downY;
			if (pullRefreshEnabled && pullDirection == PULL_DOWN_STATE) { // 下拉刷新
				updateHeader(moveY);
			} else if (pullLoadEnabled && !lastPage
					&& pullDirection == PULL_UP_STATE) {
				updateFooter(moveY);
			}
			downY = screenY;
			break;

		default:
			break;
		}
		return super.onTouchEvent(event);
	}
	public void setPullEnabled(boolean pullRefreshEnabled,
			boolean pullLoadEnabled) {
		this.pullLoadEnabled = pullLoadEnabled;
		this.pullRefreshEnabled = pullRefreshEnabled;
	}
	private void scrollHeaderTo(int destHeight, boolean animate) {
		scrollHeaderTo(destHeight, animate, null);
	}
	/**
	 * The pending animation step is removed first so a newer move wins; the replaced animation's
	 * finish action is then lost, because animateTo overwrites it.
	 */
	private void scrollHeaderTo(int destHeight, boolean animate,
			Runnable finishAction) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerView
				.getLayoutParams();
		removeCallbacks(scroller);
		if (animate) {
			scroller.animateTo(destHeight, lp, finishAction);
		} else {
			lp.topMargin = destHeight;
			headerView.setLayoutParams(lp);
		}
	}

	public void setLastPage(boolean lastPage) {
		this.lastPage = lastPage;
	}

	/**
	 * Uses integer division: under 2 minutes gives the just-now text, over 60 gives whole hours,
	 * and anything else gives minutes. Example: 90 minutes gives 5,400,000 / 3,600,000 = 1 hour;
	 * exactly 60 stays in minutes.
	 */
	private void updateLastRefreshTime() {
		long lastTime = new Date().getTime() - lastRefreshDate.getTime();
		String time = "最后更新:";
		if (lastTime / (60 * 1000) < 2) {
			time += "刚刚";
		} else if (lastTime / (60 * 1000) > 60) {
			time += lastTime / (3600 * 1000) + "小时前";
		} else {
			time += lastTime / (60 * 1000) + "分钟前";
		}
		headerUpdatedText.setText(time);
	}

	public void setOnFooterLoadListener(OnFooterLoadListener l) {
		this.footerLoadListener = l;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener l) {
		this.headerRefreshListener = l;
	}

	public void setTotalPage(int totalPages) {
		this.totalPages = totalPages;
		// 如果当前页面刚好是最后一页，设lastPage标志位为true
		if (currentPage == totalPages) {
			lastPage = true;
		}
	}
	public void applyTheme(ScreenState state) {
		if (getContext() == null || headerText == null || headerUpdatedText == null) {
			return;
		}
		headerText.setTextColor(getContext().getResources().getColor(R.color.white_gray));
		headerUpdatedText.setTextColor(getContext().getResources().getColor(R.color.white_gray));

	}
	/**
	 * Steps the margin toward a target with a fixed step set from the starting distance: a fifth
	 * if the target is 0, a quarter otherwise, and at least 1 px. Each step reposts itself 1 ms
	 * later. Once the next value would not stay above the target, it runs finishAction and writes
	 * the exact target. Example: from 100 to 0 it goes 80, 60, 40, 20, then 0. A target above the
	 * current margin ends on the first step.
	 */
	public class ScrollAnimator implements Runnable {
		private int targetTop;
		private Runnable finishAction;
		private LinearLayout.LayoutParams layoutParams;

		private int distance;

		public void animateTo(int targetTop, LinearLayout.LayoutParams lp,
				Runnable finishAction) {
			this.targetTop = targetTop;
			this.finishAction = finishAction;
			this.layoutParams = lp;
			this.distance = lp.topMargin - targetTop;
			run();
		}

		@Override
		public void run() {
			int speed = 0;

			if (targetTop == 0) {
				speed = distance / 5;
			} else {
				speed = distance / 4;
			}
			if (speed == 0) {
				speed = Integer.signum(distance);
			}

			int newTopMargin = layoutParams.topMargin - speed;
			if (newTopMargin > targetTop) {
				layoutParams.topMargin = newTopMargin;
				headerView.setLayoutParams(layoutParams);
				postDelayed(this, 1);
			} else {
				if (finishAction != null) {
					finishAction.run();
				}
				layoutParams.topMargin = targetTop;
				headerView.setLayoutParams(layoutParams);
			}
		}
	}

	public interface OnFooterLoadListener {
		void onFooterLoad(LoadAndRefreshView view, int expectedPage,
				int totalPages);
	}

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(LoadAndRefreshView view);
	}
}
