/*
 * Lays out a flat list of items as a four-column grid of text cells, built from horizontal rows
 * with one-dip divider views between cells and below each row. setItems copies the list and
 * rebuilds every child view through buildGrid. buildGrid pads the last row with empty cells so
 * each row holds four, and routes clicks on filled cells to the registered listener. An animated
 * build resizes a separately supplied parent view toward the row count times a cell height
 * measured once at construction, so setParentView must be called before buildGrid(true).
 */
package com.android.dazhihui.ui.widget.dragexpandgrid.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.ui.widget.dragexpandgrid.model.DragGridChildItem;
import com.android.dazhihui.ui.widget.dragexpandgrid.util.DensityUtils;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

import java.util.ArrayList;

/**
 * 自定义对齐式的GridView,替代GridView
 *
 */

public class CustomGridView extends LinearLayout {
    /**每行添加列数*/
    private static final int LINE_COUNT = 4;
    /**
     * Both sizes are fixed in initView: the width is a quarter of the screen less 2 dip, and the
     * height is the cell text view's natural height.
     */
    private int itemWidth;
    private int itemHeight;
    private int dividerWidth;
    private int rowCount;
    private Context context;
    private ArrayList<DragGridChildItem> items=new ArrayList<DragGridChildItem>();
    private LinearLayout parentView;
    private OnChildClickListener childClickListener;


    public OnChildClickListener getChildClickListener() {
        return childClickListener;
    }


    public void setChildClickListener(OnChildClickListener childClickListener) {
        this.childClickListener = childClickListener;
    }


    public interface OnChildClickListener{
        void onChildClick(DragGridChildItem item);
    }

    public CustomGridView(Context context) {
        super(context);
        initView(context);
    }

    public CustomGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        dividerWidth = DensityUtils.dip2px(this.context, 1);
        View view=View.inflate(this.context, R.layout.gridview_child_layoutview, null);
        TextView nameTv=(TextView) view.findViewById(R.id.gridview_child_name_tv);
        // Measuring with UNSPECIFIED specs gives the text view's unconstrained height, which is
        // then used as the height of one row.
        nameTv.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        itemHeight=nameTv.getMeasuredHeight();
        // With a 1080-pixel screen and 2 dip converting to 6 pixels, each cell is (1080-6)/4 = 268
        // pixels wide.
        itemWidth = (context.getResources().getDisplayMetrics().widthPixels-DensityUtils.dip2px(context, 2))/LINE_COUNT;
    }

    public void  setItems(ArrayList<DragGridChildItem> items){
        // The items are copied into this view's own list, so later changes to the caller's list
        // have no effect until setItems is called again.
        this.items.clear();
        this.items.addAll(items);
        buildGrid(false);
    }

    public void buildGrid(final boolean isAnimate){
        this.removeAllViews();
        // This rounds up: 9 items give 2 + 1 = 3 rows, and 0 items give no rows, no views and no
        // animation.
        rowCount = items.size() / LINE_COUNT + (items.size() % LINE_COUNT > 0 ? 1 : 0);
        LayoutParams lineParams=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LayoutParams dividerParams1=new LayoutParams(dividerWidth, LayoutParams.MATCH_PARENT);
        LayoutParams dividerParams2=new LayoutParams(LayoutParams.MATCH_PARENT, dividerWidth);
        for(int i=0;i<rowCount;i++){
            LinearLayout line=new LinearLayout(context);
            line.setOrientation(LinearLayout.HORIZONTAL);
            LayoutParams itemParams=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            itemParams.width=itemWidth;
            for(int j=0;j<LINE_COUNT;j++){
                int position=i*LINE_COUNT+j;
                // Positions past the end still get a cell, with no text or listener, which keeps
                // the columns aligned.
                boolean hasItem=(position>=items.size())?false:true;
                View view = View.inflate(this.context, R.layout.gridview_child_layoutview, null);
                TextView nameTv=(TextView) view.findViewById(R.id.gridview_child_name_tv);
                if(hasItem){
                	// The final local lets each click listener report the item of its own cell.
                	final DragGridChildItem item=items.get(position);
                	nameTv.setText(item.getName());
                    nameTv.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(childClickListener!=null){
								childClickListener.onChildClick(item);
							}
						}
					});
                }
                line.addView(view, itemParams);
                // Vertical dividers go only between cells, so each row has three.
                if(j!=LINE_COUNT-1){
                    View dividerView=new View(context);
                    dividerView.setBackgroundColor(getResources().getColor(R.color.function_gridview_divider_line_bg));
                    line.addView(dividerView, dividerParams1);
                }
            }
            this.addView(line, lineParams);
            View devider = new View(context);
            devider.setBackgroundColor(getResources().getColor(R.color.function_gridview_divider_line_bg));
            this.addView(devider, dividerParams2);
            Functions.logError("animator", this.getHeight()+"--"+rowCount * itemHeight);
            // This is inside the row loop, so one animation starts per row, each with the same
            // target; getHeight is the height from the last layout pass, not from the rows just
            // added.
            if(isAnimate){
                animateHeight(parentView, this.getHeight(), rowCount * itemHeight);
            }
        }
    }

    /**
     * Each frame writes the animated value into the view's layout height, over 200 ms. The view
     * must already have layout params.
     */
    public void animateHeight(final View view, int start, int end) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                lp.height = value;
                view.setLayoutParams(lp);
            }
        });
        animator.setDuration(200);
        animator.start();
    }

    public void setParentView(LinearLayout parentView) {
        this.parentView = parentView;
    }

}
