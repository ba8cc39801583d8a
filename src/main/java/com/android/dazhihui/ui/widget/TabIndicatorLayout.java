/*
 * Builds a header bar with back, search and "more" buttons plus three mode tabs, and reports taps
 * through one ModeChangeListener. The constructor inflates the layout into this view and routes
 * every button to onClick, which dispatches on view id. A tab tap first notifies the listener,
 * then calls selectMode so only that tab shows as selected. applyTheme switches backgrounds and
 * text colours between the black and white themes.
 */
package com.android.dazhihui.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.screen.stock.SearchStockScreen;

public class TabIndicatorLayout extends RelativeLayout implements View.OnClickListener{


    /**
     * onClick sends 1001 for the more button, and 1002, 1003 and 1004 for the stock, dde and zjl
     * tabs.
     */
    public static interface ModeChangeListener{
        //1001 更多  1002模式一  1003模式二
        void onModeSelected(int mode);
    }

    /**
     * Used by onClick to finish the host and start search; the back tap casts it to Activity, so
     * that tap needs an Activity context.
     */
    private Context context;
    private LayoutInflater inflater;
    /**
     * Holds the same view as header once the constructor runs.
     */
    private View headerView;
    private View header;
    private View indicatorGroup;
    private View menuLeft;
    private View menuRight;
    private View menuMore;
    private TextView modeStock;
    private TextView modeDde;
    private TextView modeZjl;
    private ModeChangeListener listener;


    public TabIndicatorLayout(Context context) {
        this(context,null);
    }

    public TabIndicatorLayout(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    /**
     * The two shorter constructors chain here with null attrs and defStyle 0. Each lookup result
     * is dereferenced at once, so the layout must contain every id used.
     */
    public TabIndicatorLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Passing this as root attaches the inflated children to this layout, which lets
        // findViewById below find them.
        inflater.inflate(R.layout.tab_indicator_layout, this);
        header = findViewById(R.id.header);
        headerView = header;
        indicatorGroup = headerView.findViewById(R.id.indicator_group);
        menuLeft = headerView.findViewById(R.id.head_menu_left);
        menuLeft.setOnClickListener(this);
        menuRight = headerView.findViewById(R.id.head_menu_right);
        menuRight.setOnClickListener(this);
        menuMore = headerView.findViewById(R.id.head_menu_more);
        menuMore.setOnClickListener(this);
        modeStock = (TextView) headerView.findViewById(R.id.mode_stock);
        modeStock.setOnClickListener(this);
        modeDde = (TextView) headerView.findViewById(R.id.mode_dde);
        modeDde.setOnClickListener(this);
        modeZjl = (TextView) headerView.findViewById(R.id.mode_zjl);
        modeZjl.setOnClickListener(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

    }

    /**
     * A null state or any value other than BLACK or WHITE leaves every view unchanged.
     */
    public void applyTheme(ScreenState state){
        if(state!=null){
            switch (state){
                case BLACK:
                    if(header!=null){
                        header.setBackgroundColor(getResources().getColor(R.color.theme_black_head_bg_color));
                        indicatorGroup.setBackgroundResource(R.drawable.tab_indicator_bg);
                        modeStock.setBackgroundResource(R.drawable.tab_indicator_text_bg);
                        modeDde.setBackgroundResource(R.drawable.tab_indicator_text_bg);
                        modeZjl.setBackgroundResource(R.drawable.tab_indicator_text_bg);
                        // Black uses one fixed opaque white for all states, while the white branch
                        // uses a colour state list whose colour can follow the selected state that
                        // selectMode sets.
                        modeStock.setTextColor(0xffffffff);
                        modeDde.setTextColor(0xffffffff);
                        modeZjl.setTextColor(0xffffffff);

                    }
                    break;
                case WHITE:
                    if(header!=null){
                        header.setBackgroundColor(getResources().getColor(R.color.theme_white_head_bg_color));
                        indicatorGroup.setBackgroundResource(R.drawable.tab_indicator_bg_white);
                        modeStock.setBackgroundResource(R.drawable.tab_indicator_text_bg_white);
                        modeDde.setBackgroundResource(R.drawable.tab_indicator_text_bg_white);
                        modeZjl.setBackgroundResource(R.drawable.tab_indicator_text_bg_white);
                        modeStock.setTextColor(getResources().getColorStateList(R.color.theme_white_tab_indicator_text_color));
                        modeDde.setTextColor(getResources().getColorStateList(R.color.theme_white_tab_indicator_text_color));
                        modeZjl.setTextColor(getResources().getColorStateList(R.color.theme_white_tab_indicator_text_color));
                    }
                    break;
                default:break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Back and search act without a listener; the more button and the tabs do nothing until
        // setOnCheckedChangeListener has supplied one.
        if(v!=null){
            int rId = v.getId();
            if(rId==R.id.head_menu_left){
                ((Activity)context).finish();
            }else if(rId==R.id.head_menu_right){
                Intent go2search = new Intent(context,SearchStockScreen.class);
                context.startActivity(go2search);
            }else if(rId==R.id.head_menu_more){
                // Reports the code only and calls no selectMode, so the current tab selection
                // stays as it is.
                if(listener!=null){
                    listener.onModeSelected(1001);
                }
            }else if(rId==R.id.mode_stock){
                // The listener hears the new mode before the tab looks selected, so during the
                // callback the previously selected tab still shows as selected.
                if(listener!=null){
                    listener.onModeSelected(1002);
                    this.selectMode(1002);
                }
            }else if(rId==R.id.mode_dde){
                if(listener!=null){
                    listener.onModeSelected(1003);
                    this.selectMode(1003);
                }
            }else if(rId==R.id.mode_zjl){
                if(listener!=null){
                    listener.onModeSelected(1004);
                    this.selectMode(1004);
                }
            }
        }
    }

    /**
     * Keeps exactly one of the three tabs selected: 1003 selects dde and clears stock and zjl. Any
     * other code, 1001 included, changes nothing. It can also be called directly to set the
     * starting tab without notifying the listener.
     */
    public void selectMode(int mode){
        if(modeStock!=null && modeDde!=null && modeZjl!=null){
            switch (mode){
                case 1002:
                    modeStock.setSelected(true);
                    modeDde.setSelected(false);
                    modeZjl.setSelected(false);
                    break;
                case 1003:
                    modeStock.setSelected(false);
                    modeDde.setSelected(true);
                    modeZjl.setSelected(false);
                    break;
                case 1004:
                    modeStock.setSelected(false);
                    modeDde.setSelected(false);
                    modeZjl.setSelected(true);
                    break;
                default:break;
            }
        }
    }

    /**
     * Replaces any earlier listener; passing null turns the more button and tab taps back into
     * no-ops.
     */
    public void setOnCheckedChangeListener(ModeChangeListener l){
        this.listener = l;
    }

}
