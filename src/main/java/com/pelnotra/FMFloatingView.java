/*
 * Hosts one floating image inside a FrameLayout that can be tapped or dragged. A tap reaches the
 * registered listener through the image's own click handler. onInterceptTouchEvent sorts taps from
 * drags: it records the down point and the clamped starting margins, and once a gesture that began
 * on the image moves more than 10 px it sets dragging and takes the gesture. onTouchEvent then
 * moves the image by rewriting its margins, clamped to this view's bounds.
 */
package com.pelnotra;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.dazhihui.ServerConnectionManager;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

public class FMFloatingView extends FrameLayout{
	private Context context;
	private ImageView imageView = null;
	private float rawX;
	private float rawY;
	/**
	 * Set in onInterceptTouchEvent once a drag is recognised and cleared on each ACTION_DOWN
	 * there; onTouchEvent only repositions while it is true.
	 */
	boolean dragging;
	/**
	 * Screen coordinates of the last ACTION_DOWN; drag offsets and the movement threshold are
	 * measured from here.
	 */
	private float downRawX = 0;
	private float downRawY = 0;
	/**
	 * Image margins captured at ACTION_DOWN, already clamped, and used as the base for every drag
	 * step.
	 */
	private int viewLeft;// view的左边界值
	private int viewTop;// view的上边界值
	private int headerHeight;
	private FloatingViewClickListener clickListener;

	public FMFloatingView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public FMFloatingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public FMFloatingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	private void init() {
		setupView();
	}

	private void setupView() {
		headerHeight=(int)context.getResources().getDimension(R.dimen.dip48);
		imageView = new ImageView(context);

        imageView.setImageResource(R.drawable.fm_floating_image);
        FrameLayout.LayoutParams layoutParams = new LayoutParams(
                getResources().getDimensionPixelOffset(R.dimen.dip40), getResources().getDimensionPixelOffset(R.dimen.dip40));
        // The font-size level is used as a width here. The left margin is width/3*2 plus width/12,
        // minus half the icon, which centres the icon near three-quarters of that width. For
        // example, 1080 gives 720 + 90 − dip40/2.
        int width = ServerConnectionManager.getInstance().getFontSizeLevel();
        Resources resources = getResources();
        int defaultWidthSize = width  / 3 *2;
        defaultWidthSize += ((width / 6) / 2) -
                (resources.getDimensionPixelOffset(R.dimen.dip40)/2);
        // Puts the icon's vertical centre at dip48 + dip60 + half of dip32.
        layoutParams.topMargin =
                resources.getDimensionPixelOffset(R.dimen.dip48) +
                        resources.getDimensionPixelOffset(R.dimen.dip60) +
                        resources.getDimensionPixelOffset(R.dimen.dip32)/2 -
                        resources.getDimensionPixelOffset(R.dimen.dip40)/2;
        layoutParams.leftMargin = defaultWidthSize;
        addView(imageView, layoutParams);
        imageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(clickListener != null) {
					clickListener.onClick();
				}
			}
		});
	}
	/**
	 * Either axis past 10 raw pixels counts as movement; for example, dx 6 and dy 11 counts as
	 * moved.
	 */
	private boolean isMoved(){
		if (Math.abs(rawX - downRawX) > 10
				|| Math.abs(rawY - downRawY) > 10) {
			return true;
		}
		return false;
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		 rawX = event.getRawX();
		 rawY = event.getRawY();
		 boolean result = false;
         switch (event.getAction()) {
     		case MotionEvent.ACTION_DOWN:
				downRawX = rawX;
				downRawY = rawY;

				FrameLayout.LayoutParams params = (LayoutParams) imageView.getLayoutParams();
				viewLeft = params.leftMargin;
				viewTop = params.topMargin;

				// Clamping keeps the drag base inside the container even if the margins were set
				// outside it.
				if (viewLeft < 0) {
					viewLeft = 0;
				} else if (viewLeft > (getMeasuredWidth() - imageView.getMeasuredWidth())) {
					viewLeft = getMeasuredWidth() - imageView.getMeasuredWidth();
				}
				if (viewTop > (getMeasuredHeight() - imageView.getMeasuredHeight())) {
					viewTop = getMeasuredHeight() - imageView.getMeasuredHeight();
				} else if (viewTop < 0) {
					viewTop = 0;
				}
				dragging = false;
				// ACTION_DOWN is never intercepted, so the image still gets the gesture and can
				// produce a click.
				result = super.onInterceptTouchEvent(event);
				break;
			case MotionEvent.ACTION_MOVE:
				// Tests the down point, not the current one, against the image's current on-screen
				// bounds.
				if (isPointInView(imageView, (int)downRawX, (int)downRawY)) {
					if (isMoved()) {
						// Returning true takes the rest of the gesture from the image, so later
						// moves arrive at onTouchEvent.
						dragging = true;
						result = true;
					} 
					else{
						result = super.onInterceptTouchEvent(event);
					}
				}
				else{
					result = super.onInterceptTouchEvent(event);
				}
				break;
			case MotionEvent.ACTION_UP:
				if (isPointInView(imageView, (int)downRawX, (int)downRawY)) {
					if (isMoved()) {
						// An ACTION_UP after movement is intercepted so the image does not report
						// a click at the end of a drag.
						result = true;
					} 
					else{
						result = super.onInterceptTouchEvent(event);
					}
				}
				else{
					result = super.onInterceptTouchEvent(event);
				}
				break;
             default:
                 result = super.onInterceptTouchEvent(event);
                 break;
         }
         return result;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = false;

		// Outside a drag, events get FrameLayout's default handling.
		if (!dragging) {
			return super.onTouchEvent(event);
		}else {
			rawX = event.getRawX();
			rawY = event.getRawY();
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_MOVE:
					if (dragging) {
						updateViewPosition(imageView);					
					}
					break;
				case MotionEvent.ACTION_UP:
					if (dragging) {
						updateViewPosition(imageView);					
					}
					break;
			}
			// Every event is consumed while dragging.
			result = true;
		}
		return result;
	}
	
	
	/**
	 * Compares screen coordinates with the view's screen location plus its measured size; all four
	 * edges are inclusive.
	 */
	private boolean isPointInView(View view, int rawX, int rawY) {
		boolean result = false;
		if (view != null) {
			int[] location = new int[2];
			view.getLocationOnScreen(location);
			int left = location[0];
			int top = location[1];
			int right = left + view.getMeasuredWidth();
			int bottom = top + view.getMeasuredHeight();
			if (rawY >= top && rawY <= bottom && rawX >= left
					&& rawX <= right) {
				result = true;
			}
		}
		return result;
	}

	private void updateViewPosition(View view) {
		// Each step applies the total displacement since ACTION_DOWN to the starting margin, not
		// the last step. With viewLeft 750, downRawX 800 and rawX 650, nextX becomes 600 before
		// being clamped to 0 and container width minus image width.
		int nextX = (int) (viewLeft + (rawX - downRawX));
		int nextY = (int) (viewTop + (rawY - downRawY));
		if (nextX < 0) {
			nextX = 0;
		} else if (nextX > getMeasuredWidth() - view.getMeasuredWidth()) {
			nextX = getMeasuredWidth() - view.getMeasuredWidth();
		}
		if (nextY > getMeasuredHeight() - view.getMeasuredHeight()) {
			nextY = getMeasuredHeight() - view.getMeasuredHeight();
		} else if (nextY < 0) {
			nextY = 0;
		}
			Functions.log("FMFloatingView",
					"updateViewPosition mRawX=" + rawX + " mRawY=" + rawY + " [x="
							+ nextX + ", y=" + nextY + "]");
			FrameLayout.LayoutParams params = (LayoutParams) view.getLayoutParams();
			params.leftMargin = nextX;
			params.topMargin = nextY;
			// Setting the params again requests a new layout with the new margins.
			view.setLayoutParams(params);
	}

	/**
	 * Called when the image is tapped; set through setOnFmFloatingViewClickListener, and taps are
	 * ignored while none is set.
	 */
	public interface FloatingViewClickListener {
		public void onClick();
    }
	public void setOnFmFloatingViewClickListener(FloatingViewClickListener listener) {
		this.clickListener = listener;
	}
}
