/*
 * Builds a five-button bottom menu bar that tracks one selected button, swaps colors and icons
 * between a black and a white theme, and shows a red or a "new" dot in response to AdvManager show
 * and hide events. Four AdvListener objects are created in the constructor but are attached to the
 * AdvManager singleton only by registerListeners, and unregisterListeners detaches them. Three of
 * them feed updateDot with types 0, 1 and 2, and the fourth calls onDotChanged, whose body is
 * empty here. updateDot keeps a list of pending types: type 1 alone shows the "new" dot, and any
 * pending 0 or 2 shows the red dot instead.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.adv.AdvManager;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.List;

public class DzhBottomLayout extends LinearLayout {

    private LinearLayout layout;
    private AdvManager.AdvListener marketListener;
    private AdvManager.AdvListener zixunListener;
    private AdvManager.AdvListener newsListener;
    private AdvManager.AdvListener fundListener;
    private int selectedIndex = -1;
    /**
     * Holds one entry per show event not yet matched by a hide, so a type can appear more than
     * once.
     */
    private List<Integer> redDotTypes = new ArrayList<>();
    private List<Integer> newDotTypes = new ArrayList<>();
    private List<Integer> badgeTypes = new ArrayList<>();

    private Context context;

    private View[] menuButtons;

    private ImageView[] menuIcons;
    private TextView[] menuTexts;

    private View deliverView;
    private View zixunRedDot;
    private View zixunNewDot;

    /**
     * Because setTheme returns early when the theme is unchanged, setTheme(BLACK) on a fresh
     * instance applies nothing and the inflated layout's look stays.
     */
    private ScreenState theme = ScreenState.BLACK;

    public DzhBottomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        View view = LayoutInflater.from(context).inflate(R.layout.ui_bottom_menu, this);
        this.context = context;

        layout = (LinearLayout) view.findViewById(R.id.ll_view);
        deliverView = view.findViewById(R.id.deliver);


        // Buttons, texts and icons are parallel arrays indexed 0 to 4, and setSelectedIndex and
        // setTheme rely on that order.
        menuButtons = new View[5];
        menuButtons[0] = view.findViewById(R.id.bottom_menu_button1);
        menuButtons[1] = view.findViewById(R.id.bottom_menu_button2);
        menuButtons[2] = view.findViewById(R.id.bottom_menu_button3);
        menuButtons[3] = view.findViewById(R.id.bottom_menu_button4);
        menuButtons[4] = view.findViewById(R.id.bottom_menu_button5);

        menuTexts = new TextView[5];
        menuTexts[0] = (TextView) view.findViewById(R.id.tab_text_1);
        menuTexts[1] = (TextView) view.findViewById(R.id.tab_text_2);
        menuTexts[2] = (TextView) view.findViewById(R.id.tab_text_3);
        menuTexts[3] = (TextView) view.findViewById(R.id.tab_text_4);
        menuTexts[4] = (TextView) view.findViewById(R.id.tab_text_5);

        menuIcons = new ImageView[5];
        menuIcons[0] = (ImageView) view.findViewById(R.id.tab_img_1);
        menuIcons[1] = (ImageView) view.findViewById(R.id.tab_img_2);
        menuIcons[2] = (ImageView) view.findViewById(R.id.tab_img_3);
        menuIcons[3] = (ImageView) view.findViewById(R.id.tab_img_4);
        menuIcons[4] = (ImageView) view.findViewById(R.id.tab_img_5);

        zixunRedDot = view.findViewById(R.id.zixunRed);
        zixunNewDot = view.findViewById(R.id.zixunNew);

        if (AppConfig.isUnsupportShowNews()) {
            // Hides only the fourth button; its text, icon and click listener are still set by the
            // other methods.
            menuButtons[3].setVisibility(GONE);
        }

        initListeners();
    }

    private void initListeners() {
        // Each listener maps its AdvManager number to a dot type: this one to type 0, then 1 and 2
        // for the next two.
        marketListener = new AdvManager.AdvListener(60004) {
            @Override
            public void onShow() {
                updateDot(true, 0);
            }

            @Override
            public void onHide() {
                updateDot(false, 0);
            }
        };
        zixunListener = new AdvManager.AdvListener(11) {
            @Override
            public void onShow() {
                updateDot(true, 1);
            }

            @Override
            public void onHide() {
                updateDot(false, 1);
            }
        };
        newsListener = new AdvManager.AdvListener(12) {
            @Override
            public void onShow() {
                updateDot(true, 2);
            }

            @Override
            public void onHide() {
                updateDot(false, 2);
            }
        };
        // Goes to onDotChanged rather than updateDot, so these events change no dot in this class.
        fundListener = new AdvManager.AdvListener(14) {
            @Override
            public void onShow() {
                onDotChanged(true, 0);
            }

            @Override
            public void onHide() {
                onDotChanged(false, 0);
            }
        };
    }

    public void registerListeners() {
        AdvManager.getInstance().addListener(marketListener);
        AdvManager.getInstance().addListener(zixunListener);
        AdvManager.getInstance().addListener(newsListener);
        AdvManager.getInstance().addListener(fundListener);
    }

    public void unregisterListeners() {
        AdvManager.getInstance().removeListener(marketListener);
        AdvManager.getInstance().removeListener(zixunListener);
        AdvManager.getInstance().removeListener(newsListener);
        AdvManager.getInstance().removeListener(fundListener);
    }

    public void onDotChanged(boolean b, int type) {
    }

    /**
     * Only the two zixun views change. Showing a type decides between the "new" and the red dot,
     * and hiding a type drops its entries and then reconsiders both dots.
     */
    public void updateDot(boolean isShowDot, int type) {
        if (isShowDot) {
            redDotTypes.add(type);
            // true when a type other than 1 is pending
            boolean flag = false;
            for (Integer integer : redDotTypes) {
                if (integer == 0 || integer == 2) {
                    flag = true;
                    break;
                }
            }

            // E.g. pending [1] after showing 1 shows the new dot and hides red; pending [0, 1]
            // after showing 1 keeps red and hides new.
            if (type == 1 && !flag) {
                zixunNewDot.setVisibility(View.VISIBLE);
                zixunRedDot.setVisibility(View.GONE);
            } else {
                zixunNewDot.setVisibility(View.GONE);
                zixunRedDot.setVisibility(View.VISIBLE);
            }
        } else {
            // Hiding type 2 drops every pending 2, while any other type drops only its first
            // occurrence.
            if (type == 2) {
                // Walks backwards so removing an entry does not shift the indexes still to be
                // checked.
                for (int i = redDotTypes.size() - 1; i > -1; i--) {
                    if (redDotTypes.get(i) == 2) {
                        redDotTypes.remove(i);
                    }
                }
            } else {
                int index = redDotTypes.indexOf(type);
                if (index != -1) {
                    // index is an int, so this removes by position, not by matching an Integer
                    // value.
                    redDotTypes.remove(index);
                }
            }
            // Hiding 1 hides the new dot only when no 1 is left, and it never touches the red dot.
            if (type == 1) {
                if (!redDotTypes.contains(type)) {
                    zixunNewDot.setVisibility(View.GONE);
                }
            } else {
                // E.g. pending [2, 1, 2] and hiding 2 leaves [1], so the new dot returns and the
                // red dot goes.
                if (!redDotTypes.contains(0) && !redDotTypes.contains(2)) {
                    if (redDotTypes.contains(1)) {
                        zixunNewDot.setVisibility(View.VISIBLE);
                    }
                    zixunRedDot.setVisibility(View.GONE);
                }
            }
        }

    }

    public void setOnBottomClickListener(OnClickListener listener) {
        menuButtons[0].setOnClickListener(listener);
        menuButtons[1].setOnClickListener(listener);
        menuButtons[2].setOnClickListener(listener);
        menuButtons[3].setOnClickListener(listener);
        menuButtons[4].setOnClickListener(listener);
    }

    public void setSelectedIndex(int index) {
        // Integer.MAX_VALUE means no button is selected, and -1 is the initial state; any other
        // index must be 0 to 4 or the array access throws. E.g. 2 then MAX_VALUE clears button 2
        // and selects none.
        if (selectedIndex != -1 && selectedIndex != Integer.MAX_VALUE) {
            menuButtons[selectedIndex].setSelected(false);
        }
        if (index != Integer.MAX_VALUE) {
            menuButtons[index].setSelected(true);
        }
        selectedIndex = index;
    }

    /**
     * Returns the same field as getSelectedIndex.
     */
    public int getCurrentIndex() {
        return selectedIndex;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }
    
	public void switchToWhiteTheme() {
		setTheme(ScreenState.WHITE);
		theme = ScreenState.WHITE;
	}

	public void setTheme(ScreenState screenState) {
		// Returns without work when the theme matches; otherwise it stores the new value before
		// restyling. Any value other than BLACK or WHITE is stored with no visual change.
		if (theme != screenState) {
			theme = screenState;
			switch (screenState) {
			case BLACK:
				layout.setBackgroundColor(getResources().getColor(
						R.color.theme_black_bottom_bg));
				deliverView
						.setBackgroundResource(R.color.theme_black_main_bottom_deliver);
				menuTexts[0].setTextColor(getResources().getColorStateList(
						R.color.color_tab_menu_text));
				menuTexts[1].setTextColor(getResources().getColorStateList(
						R.color.color_tab_menu_text));
				menuTexts[2].setTextColor(getResources().getColorStateList(
						R.color.color_tab_menu_text));
				menuTexts[3].setTextColor(getResources().getColorStateList(
						R.color.color_tab_menu_text));
				menuTexts[4].setTextColor(getResources().getColorStateList(
						R.color.color_tab_menu_text));
				menuIcons[0]
						.setImageResource(R.drawable.icon_home_page);
				menuIcons[1].setImageResource(R.drawable.icon_zixuan);
				menuIcons[2].setImageResource(R.drawable.icon_market);
				menuIcons[3].setImageResource(R.drawable.icon_news);
				menuIcons[4].setImageResource(R.drawable.icon_fund);
				break;
			case WHITE:
				layout.setBackgroundColor(getResources().getColor(
						R.color.theme_white_bottom_bg));
				deliverView.setBackgroundResource(R.color.theme_white_main_bottom_deliver);
				menuTexts[0].setTextColor(getResources().getColorStateList(
						R.color.color_tab_menu_text_white));
				menuTexts[1].setTextColor(getResources().getColorStateList(
						R.color.color_tab_menu_text_white));
				menuTexts[2].setTextColor(getResources().getColorStateList(
						R.color.color_tab_menu_text_white));
				menuTexts[3].setTextColor(getResources().getColorStateList(
						R.color.color_tab_menu_text_white));
				menuTexts[4].setTextColor(getResources().getColorStateList(
						R.color.color_tab_menu_text_white));
				menuIcons[0]
						.setImageResource(R.drawable.icon_home_page_white);
				menuIcons[1]
						.setImageResource(R.drawable.icon_zixuan_white);
				menuIcons[2]
						.setImageResource(R.drawable.icon_market_white);
				menuIcons[3]
						.setImageResource(R.drawable.icon_news_white);
				menuIcons[4]
						.setImageResource(R.drawable.icon_fund_white);
				break;

			default:
				break;
			}

		}
	}
}
