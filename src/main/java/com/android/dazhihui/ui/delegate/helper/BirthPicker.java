/*
 * Builds a popup that slides up from the bottom with three looping wheels for year, month and day,
 * and reports the chosen date as a string. The three selected parts are kept as plain strings with
 * their suffix characters removed. They are seeded from the wheels' starting positions and updated
 * by each wheel's listener. The month and year listeners swap the day list between 28, 29, 30 and
 * 31 entries so the day wheel matches the month. OK dismisses the popup and, 500 ms later, passes
 * "year-month-day" to the callback, so setCallback must be called before OK is pressed.
 */
package com.android.dazhihui.ui.delegate.helper;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

import com.android.dazhihui.ui.widget.pickerview.LoopView;
import com.android.dazhihui.ui.widget.pickerview.OnItemSelectListener;
import com.android.dazhihui.R;

import java.util.Calendar;
import java.util.List;

/**
 * Popup date picker (year/month/day loopers) for birth date selection.
 */
public class BirthPicker {

    private Context context;
    private View contentView;
    private PopupWindow popupWindow;
    private List<String> years;
    private List<String> months;
    private List<String> days;
    private String selectedYear;
    private String selectedMonth;
    private String selectedDay;
    private OnPickedListener callback;
    /**
     * Stays true until the day wheel first reports a selection. While it is true, swapping the day
     * list keeps the day wheel's index; after that, every swap resets the day to the first entry.
     */
    private boolean firstLoad = true;
    private Button tipsButton;

    public BirthPicker(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.contentView = inflater.inflate(R.layout.picker_birth, null);
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height, and the last argument makes
        // the window focusable.
        this.popupWindow = new PopupWindow(contentView, -1, -2, true);
        setupWindow();
        // The lists must be loaded before setupPickers, which hands them to the wheels and indexes
        // them right away.
        loadDateLists();
        setupPickers();
    }

    private void setupWindow() {
        popupWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // setOutsideTouchable relies on a background drawable being set so that taps outside the
        // popup can dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 16 is SOFT_INPUT_ADJUST_RESIZE.
        popupWindow.setSoftInputMode(16);
    }

    private void loadDateLists() {
        years = DateListHelper.getYearRange();
        months = DateListHelper.getMonthNames();
        days = DateListHelper.getDays31();
    }

    private void setupPickers() {
        Button cancelButton = (Button) contentView.findViewById(R.id.btnCancel);
        Button okButton = (Button) contentView.findViewById(R.id.btnOK);
        tipsButton = (Button) contentView.findViewById(R.id.btn_tips);

        final LoopView yearLoop = (LoopView) contentView.findViewById(R.id.loopView1);
        final LoopView monthLoop = (LoopView) contentView.findViewById(R.id.loopView2);
        final LoopView dayLoop = (LoopView) contentView.findViewById(R.id.loopView3);

        yearLoop.setList(years);
        yearLoop.prepare();
        final Calendar calendar = Calendar.getInstance();
        // The year wheel starts at index 49 of the year list, not at today's year, and
        // selectedYear below is seeded from the same index.
        yearLoop.setCurrentItem(49);

        monthLoop.setList(months);
        monthLoop.prepare();
        // Calendar.MONTH is zero-based, so it indexes the month list directly; in March, get(2) is
        // 2 and selects the third entry.
        monthLoop.setCurrentItem(calendar.get(2));

        dayLoop.setList(days);
        dayLoop.prepare();
        // DAY_OF_MONTH is 1-based, so 1 is subtracted; the 15th gives index 14 in the 31-entry
        // list.
        dayLoop.setCurrentItem(calendar.get(5) - 1);
        // Seeding the parts here lets OK report a full date even if no wheel is moved.
        selectedYear = years.get(49).replace("年", "");
        selectedMonth = months.get(calendar.get(2)).replace("月", "");
        selectedDay = days.get(calendar.get(5) - 1).replace("日", "");

        yearLoop.setListener(new OnItemSelectListener() {
            @Override
            public void onItemSelected(int index) {
                String item = years.get(index);
                // With no year set yet, the current calendar year is stored instead of the item.
                // Otherwise the "年" suffix is stripped from the item.
                if (TextUtils.isEmpty(selectedYear)) {
                    selectedYear = "" + calendar.get(1);
                } else {
                    selectedYear = item.replace("年", "");
                }

                // A year change matters only when February is selected. The day list becomes 29
                // entries in a leap year and 28 otherwise, and the size check skips a swap that is
                // already in place. For example, moving from a leap year to a non-leap year in
                // February replaces the 29-day list with 28 days.
                if (!TextUtils.isEmpty(selectedMonth) && selectedMonth.equals("2")) {
                    if (DateListHelper.isLeapYear(selectedYear)) {
                        if (days.size() != 29) {
                            days = DateListHelper.getDays29();
                            dayLoop.setList(days);
                            if (!firstLoad) {
                                dayLoop.setCurrentItem(0);
                            }
                        }
                    } else if (!DateListHelper.isLeapYear(selectedYear) && days.size() != 28) {
                        days = DateListHelper.getDays28();
                        dayLoop.setList(days);
                        if (!firstLoad) {
                            dayLoop.setCurrentItem(0);
                        }
                    }
                }
            }
        });

        monthLoop.setListener(new OnItemSelectListener() {
            @Override
            public void onItemSelected(int index) {
                String item = months.get(index);
                // With no month set yet, today's month is taken as 1 to 12. Otherwise "月" is
                // stripped from the item.
                if (TextUtils.isEmpty(selectedMonth)) {
                    // calendar.get(2) + 1 turns the zero-based month into 1 to 12, so it can be
                    // compared with the strings below.
                    selectedMonth = "" + (calendar.get(2) + 1);
                } else {
                    selectedMonth = item.replace("月", "");
                }

                // February's length depends on the year; with no year set, the day list is left
                // unchanged.
                if (selectedMonth.equals("2")) {
                    if (!TextUtils.isEmpty(selectedYear) && DateListHelper.isLeapYear(selectedYear)) {
                        if (days.size() != 29) {
                            days = DateListHelper.getDays29();
                            dayLoop.setList(days);
                            if (!firstLoad) {
                                dayLoop.setCurrentItem(0);
                            }
                        }
                    } else if (!TextUtils.isEmpty(selectedYear) && !DateListHelper.isLeapYear(selectedYear)) {
                        if (days.size() != 28) {
                            days = DateListHelper.getDays28();
                            dayLoop.setList(days);
                            if (!firstLoad) {
                                dayLoop.setCurrentItem(0);
                            }
                        }
                    }
                } else if (selectedMonth.equals("1") || selectedMonth.equals("3")
                        || selectedMonth.equals("5") || selectedMonth.equals("7")
                        || selectedMonth.equals("8") || selectedMonth.equals("10")
                        || selectedMonth.equals("12")) {
                    if (days.size() != 31) {
                        days = DateListHelper.getDays31();
                        dayLoop.setList(days);
                        if (!firstLoad) {
                            dayLoop.setCurrentItem(0);
                        }
                    }
                } else if (selectedMonth.equals("4") || selectedMonth.equals("6")
                        || selectedMonth.equals("9") || selectedMonth.equals("11")) {
                    if (days.size() != 30) {
                        days = DateListHelper.getDays30();
                        dayLoop.setList(days);
                        if (!firstLoad) {
                            dayLoop.setCurrentItem(0);
                        }
                    }
                }
            }
        });

        dayLoop.setListener(new OnItemSelectListener() {
            @Override
            public void onItemSelected(int index) {
                // Any day selection ends the first-load phase, so later list swaps reset the day
                // wheel.
                firstLoad = false;
                String item = days.get(index);
                if (TextUtils.isEmpty(selectedDay)) {
                    selectedDay = "" + calendar.get(5);
                } else {
                    selectedDay = item.replace("日", "");
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is closed first, and the callback is posted 500 ms later on a Handler
                // tied to the calling thread's looper.
                popupWindow.dismiss();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Joins the parts with "-" and adds no padding. All parts are set when the
                        // pickers are set up.
                        callback.onPicked(selectedYear + "-" + selectedMonth + "-" + selectedDay);
                    }
                }, 500L);
            }
        });
    }

    public void show(View anchor) {
        // 80 is Gravity.BOTTOM, and it places the popup at the bottom of the anchor's window.
        popupWindow.showAtLocation(anchor, 80, 0, 0);
    }

    public void setCallback(OnPickedListener listener) {
        this.callback = listener;
    }

    public void setTipText(String text) {
        // Empty text leaves the tips button as it was.
        if (!TextUtils.isEmpty(text)) {
            tipsButton.setText(text);
            tipsButton.setVisibility(View.VISIBLE);
        }
    }

    public interface OnPickedListener {
        void onPicked(String dateString);
    }
}
