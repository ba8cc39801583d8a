/*
 * A ListView whose rows can be reordered by dragging their move_item handle, working directly on a
 * SelfStockEditScreen.StockListAdapter. A press on the handle takes a snapshot of the row,
 * replaces the row's stock with a placeholder and floats the snapshot in its own window. Each move
 * slides the floating image and walks the placeholder to the row under the finger. Release removes
 * the image and puts the stock where the placeholder ended. While the finger is above or below the
 * list, onDraw shifts the list 3 px per draw.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.dazhihui.ui.model.stock.SelfStock;
import com.android.dazhihui.ui.screen.stock.SelfStockEditScreen;
import com.android.dazhihui.R;

/**
 * SelfStockEditScreen 使用的可拖动排序的ListView
 */
public class DragListView extends ListView {

    private SelfStock dragStock;
    private int downPosition;
    private Context context;
    private int lastY = 0;
    private SelfStock placeholderStock = new SelfStock("", "", 0);
    /**
     * position: 使用pointToPosition方法得到的具体Item的位置
     */
    private int lastPosition;
    /**
     * 当前触摸的item位置
     */
    private int currentPosition;
    /**
     * 在项目上相对Y轴偏移量
     */
    private int touchOffsetY;
    private int rawOffsetY;
    /**
     * 拖动的项目视图
     */
    private ViewGroup dragItem;
    private WindowManager windowManager;
    private WindowManager.LayoutParams dragParams;
    private SelfStockEditScreen.StockListAdapter callback;
    /**
     * 拖动项目显示的图片
     */
    private ImageView dragView;

    public DragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // The adapter must be a StockListAdapter, or this cast throws; getStock, removeStock and
        // insertStock are all reached through callback.
        callback = (SelfStockEditScreen.StockListAdapter) this.getAdapter();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean canDrag = false;
        // 在触摸拖动Item时, 只要宽度在Item拖动图标的左右之间, 整行都算拖动图标

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            int x = (int) ev.getX();
            int y = (int) ev.getY();

            // 获取触点所在项目的位置, 用于创建拖动图片和更新显示
            downPosition = pointToPosition(x, y); // 获取得到触点所在View的位置信息
            if (downPosition == INVALID_POSITION) {
                // 如果不是在ListView所显示的列表中, 则不继续后续的动作
                return super.onInterceptTouchEvent(ev);
            }

            // 更新前一个, 当前的拖动位置
            lastPosition = downPosition;
            currentPosition = downPosition;

            // 获取当前拖动元素的数据信息
            dragStock = callback.getStock(downPosition);
            // 减去第一个可见项的位置, 获取得到对应的子View
            dragItem = (ViewGroup) getChildAt(downPosition - getFirstVisiblePosition());
            // The finger's offset inside the row keeps the floating image aligned under the
            // finger; for example, y 150 on a row whose top is 120 gives 30.
            touchOffsetY = y - dragItem.getTop();
            // The list's offset on screen, used to turn a list y into a screen y; for example, y
            // 150 at raw y 450 gives 300.
            rawOffsetY = (int) (ev.getRawY() - y);

            View dragBtn = dragItem.findViewById(R.id.move_item);
            // Only presses strictly between the handle's left and right edges start a drag;
            // elsewhere canDrag stays false and the list scrolls and clicks as usual.
            if (dragBtn != null && x > dragBtn.getLeft() && x < dragBtn.getRight()) {
                // 获取当前项目视图的截图, 作为拖动图片
                dragItem.setDrawingCacheEnabled(true);
                Bitmap bm = Bitmap.createBitmap(dragItem.getDrawingCache());

                // 此时可以把当前的对应数据从适配器数据源中删除掉了。在后面拖动替换掉之前的位置数据就可以了
                callback.removeStock(dragStock);
                // Removing the stock and inserting the placeholder at the same index leaves every
                // other row in place; lastPosition and currentPosition already point at that
                // index.
                callback.insertStock(placeholderStock, downPosition);
                startDrag(bm, y);

                // 禁止父控件拦截后续的触摸事件
                this.getParent().requestDisallowInterceptTouchEvent(true);
                canDrag = true;
            }
        }

        // Returning true on the down event sends the rest of the gesture to onTouchEvent.
        return canDrag;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int y = (int) ev.getY();
        int action = ev.getAction();

        // Only a drag started in onInterceptTouchEvent is handled here; any other gesture gets
        // plain ListView handling.
        if (dragView != null && downPosition != INVALID_POSITION) {
            switch (action) {
            case MotionEvent.ACTION_MOVE:
                lastY = y;
                onDragMove(y, (int) ev.getRawY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stopDrag();
                // currentPosition still holds the placeholder, because reorderItems keeps
                // lastPosition equal to it after every move.
                dropItemAt(currentPosition);

                // Zero turns off the edge scrolling in onDraw. The drawing cache enabled at the
                // press is then released.
                lastY = 0;
                dragItem.destroyDrawingCache();
                this.getParent().requestDisallowInterceptTouchEvent(false);
                break;
            }
            return true;
        }

        return super.onTouchEvent(ev);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        // 拖动到列表上下边缘之外时自动滚动列表, 每次移动3px
        if (lastY != 0) {
            // lastY is the unclamped finger y, so it is negative above the list. Adding 3 px to
            // the first child's top moves the content down to show earlier rows, and subtracting
            // moves it up. Each move calls postInvalidate, so the shift repeats while the finger
            // moves outside the list.
            if (lastY != 0 && lastY <= 0) {
                setSelectionFromTop(getFirstVisiblePosition(), getChildAt(0).getTop() + 3);
            } else if (lastY >= getHeight()) {
                setSelectionFromTop(getFirstVisiblePosition(), getChildAt(0).getTop() - 3);
            }
        }
    }

    /**
     * 创建跟随手指移动的拖动图片
     */
    public void startDrag(Bitmap bm, int y) {
        // Removes any earlier floating image first, so at most one drag window is added.
        stopDrag();

        dragParams = new WindowManager.LayoutParams();
        // 用点表明当前屏幕的位置是如何计数的, 左上角还是左下角
        dragParams.gravity = Gravity.TOP;
        dragParams.x = 0;
        // 拖动项顶部在屏幕上的Y坐标
        dragParams.y = y - touchOffsetY + rawOffsetY;

        dragParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        dragParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // Not focusable and not touchable, so touches keep reaching the list below the image.
        dragParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        dragParams.format = PixelFormat.TRANSLUCENT;
        dragParams.windowAnimations = 0;

        // 当前需要拖动的图片对象
        ImageView iv = new ImageView(getContext());
        iv.setImageBitmap(bm);
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(iv, dragParams);
        dragView = iv;
    }

    // 停止拖动. 移除拖动项
    public void stopDrag() {
        // Guarded, so a second call does nothing. It restores the background of the row saved at
        // the press.
        if (dragView != null) {
            windowManager.removeView(dragView);
            dragView = null;
            dragItem.setBackgroundColor(context.getResources().getColor(R.color.touming_color));
        }
    }

    // 移动最开始位置的 item 到当前位置
    private void dropItemAt(int endPosition) {
        // 取得目标位置上的占位对象
        SelfStock temp = callback.getStock(endPosition);
        // After reordering, the row at endPosition is the placeholder, so swapping in the stock
        // leaves the list length unchanged.
        callback.removeStock(temp);
        callback.insertStock(dragStock, endPosition);
    }

    public void onDragMove(int y, int rawY) {

        // Clamping keeps the row lookup inside the list, so y -40 is looked up at 0, while lastY
        // keeps the raw value for edge scrolling.
        if (y < 0) {
            y = 0;
        } else if (y > this.getHeight()) {
            y = this.getHeight();
        }

        postInvalidate(); // 刷新移动视觉上的位置

        // 图片跟随移动效果
        if (dragView != null) {
            dragParams.alpha = 0.8f; // 透明度
            // rawY already includes the list's screen offset, so this matches the formula used in
            // startDrag.
            dragParams.y = rawY - touchOffsetY; // 实际跟随的总是手指所点View的容器的位置
            windowManager.updateViewLayout(dragView, dragParams);
        }

        // 给定在ListView上的坐标点, 查询它所对应的具体的item的position
        int currentPosition = pointToPosition(0, y);
        if (currentPosition != AdapterView.INVALID_POSITION) {
            this.currentPosition = currentPosition;
            reorderItems(y);
        }
    }

    // 根据当前拖动位置移动占位项
    public void reorderItems(int y) {
        // The placeholder moves only when the finger has crossed into another row.
        if (currentPosition != lastPosition) {
            moveItem(lastPosition, currentPosition);
            lastPosition = currentPosition;
        }
    }

    /**
     * Moves the placeholder to the target row; the rows in between shift by one. Examples:
     * [A,B,P,C,D] with src 2 and tag 4 gives [A,B,C,D,P]; [A,B,C,P] with src 3 and tag 1 gives
     * [A,P,B,C].
     */
    private void moveItem(int srcPosition, int tagPosition) {
        // 1. 取得并删除占位项
        SelfStock srcStock = callback.getStock(srcPosition);
        // srcPosition is lastPosition, where the placeholder was last inserted, so this removes
        // the placeholder itself.
        callback.removeStock(srcStock);

        // Inserting at the target index shifts the rows in between.
        callback.insertStock(placeholderStock, tagPosition);
    }
}
