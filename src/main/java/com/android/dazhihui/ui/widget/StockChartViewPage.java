/*
 * A ViewPager that keeps horizontal gestures from its parent, but hands them back at the first or
 * last page when the swipe heads outward. After each gesture ends, a 600 ms cooldown makes it
 * intercept every event. setEnable(true) turns all interception off.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.android.dazhihui.util.Functions;

public class StockChartViewPage extends ViewPager {
    private boolean enabled = false;
    private boolean ready = true;
    /**
     * Runs on the looper of the thread that built the view, and only ends the cooldown that UP and
     * CANCEL start.
     */
    private Handler resetHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ready = true;
        }
    };
    private float lastX;
    /**
     * Latches: once a swipe on the first page heads toward the next page, later moves keep the
     * parent locked out even if the direction reverses. It is cleared on UP.
     */
    private boolean reachedStart;
    private boolean reachedEnd;

    private int touchSlop;
    private float downY;

    public StockChartViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent arg0) {
        boolean result = false;
        if (enabled) {
            // With enabled set, this view never intercepts, so its children get every event.
            return result;
        } else {
            if (!ready) {
                // During the cooldown, every event is claimed by the pager and its children
                // receive none.
                result = true;
            } else {
                Functions.log("StockView", arg0.getAction() + "");
                switch (arg0.getAction()) {
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        reachedEnd = reachedStart = false;
                        lastX = arg0.getX();
                        this.getParent().requestDisallowInterceptTouchEvent(false);
                        resetHandler.sendMessageDelayed(Message.obtain(), 600); //使其停留0.6秒
                        ready = false;
                        break;
                    case MotionEvent.ACTION_DOWN:
                        // Interception sees DOWN and MOVE before any child does, so they are fed
                        // to onTouchEvent here to keep its tracking and the parent lock current.
                        this.onTouchEvent(arg0);
                        this.getParent().requestDisallowInterceptTouchEvent(true);
                        downY = arg0.getY();
                        lastX = arg0.getX();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        this.onTouchEvent(arg0);
                        float x = arg0.getX();
                        float y = arg0.getY();
                        int l = (int) Math.abs(x - lastX);
                        int h = (int) Math.abs(y - downY);
                        // Example: with a touchSlop of 16, a move 30 px across and 10 px down is
                        // claimed, while 30 across and 40 down is left to the children.
                        if (l > touchSlop && l > h) {
                            return true;
                        }
                        break;
                }
                try {
                    // When the base class throws, the exception is dropped and result stays false.
                    result = super.onInterceptTouchEvent(arg0);
                } catch (IllegalArgumentException e) {
                } catch (ArrayIndexOutOfBoundsException e) {
                }
            }

            return result;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent arg0) {
        switch (arg0.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.getParent().requestDisallowInterceptTouchEvent(true);
                lastX = arg0.getX();
                break;
            case MotionEvent.ACTION_CANCEL:
                resetHandler.sendMessageDelayed(Message.obtain(), 600);
                ready = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // On the first page, a move left, toward page 1, keeps the parent locked out, and
                // a move right hands the gesture to the parent.
                if (getCurrentItem() == 0) {
                    if (lastX > arg0.getX() || reachedStart) {
                        reachedStart = true;
                        lastX = arg0.getX();
                        this.getParent().requestDisallowInterceptTouchEvent(true);
                    } else {
                        this.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                } else if (getCurrentItem() == getAdapter().getCount() - 1) {
                    if (lastX < arg0.getX() || reachedEnd) {
                        reachedEnd = true;
                        lastX = arg0.getX();
                        this.getParent().requestDisallowInterceptTouchEvent(true);
                    } else {
                        this.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                this.getParent().requestDisallowInterceptTouchEvent(false);
                resetHandler.sendMessageDelayed(Message.obtain(), 600);
                ready = false;
                reachedEnd = reachedStart = false;
                lastX = arg0.getX();
                break;
        }
        try {
            //			viewPager不支持多点触摸,否则在一个点松开的时候程序会崩溃
            super.onTouchEvent(arg0);
        } catch (IllegalArgumentException e) {
        } catch (ArrayIndexOutOfBoundsException e) {
        }
        // Always consumes the event, even when the base class threw.
        return true;
    }

    public void setEnable(boolean enabled) {
        this.enabled = enabled;
    }

}
