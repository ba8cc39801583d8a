/*
 * Shows a bottom popup with three linked wheels for year, month and day, and reports the chosen
 * date as one hyphen-joined string after OK. Picking a year rebuilds the month and day lists and
 * then runs the month listener, so the day list is refitted to that month. Picking a month refits
 * the day list to 28, 29, 30 or 31 entries, and picking a day only records it. The selectedYear,
 * selectedMonth and selectedDay strings are shared by every listener, by show and by
 * scrollToValue, and OK reads them. setDateRange reads minDate when it builds its lists, so
 * calling setMinDate first lets those lists take it into account.
 */
package com.android.dazhihui.ui.delegate.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

import com.android.dazhihui.ui.widget.pickerview.LoopView;
import com.android.dazhihui.ui.widget.pickerview.OnItemSelectListener;
import com.android.dazhihui.util.CommonUtils;
import com.android.dazhihui.R;

import java.util.Calendar;
import java.util.List;

public class DatePickerPopup {
	/**
	 * Called from the delayed OK callback without a null check, so it must be set before OK can be
	 * pressed.
	 */
	private DateSelectListener dateListener;
	/**
	 * The three wheels found in initPickers; setDateRange looks them up again by the same ids, so
	 * it updates these same views.
	 */
	private LoopView year, month, day;
	/**
	 * Kept so the year listener can rerun the month logic after it swaps in a new month list.
	 */
	private OnItemSelectListener monthListener;
	private Context context;
	private PopupWindow popupWindow;
	private View contentView;
	private Button tipsButton;
	/**
	 * Picked values with their 年/月/日 suffix removed; the month listener compares selectedMonth
	 * against unpadded strings such as "2" and "10".
	 */
	private String selectedYear, selectedMonth, selectedDay;
	/**
	 * The lists the wheels show. Each listener indexes into these, so a list is always replaced
	 * together with a setList call on its wheel, or an index could point past the new list.
	 */
	private List<String> years, months, days;
	private boolean dimBackground = false;
	private boolean initialized = false;
	/**
	 * Armed by setMinDate and used up by the next year or month selection, which then scrolls to
	 * minDate's month or day instead of the first item.
	 */
	private boolean pendingMonthScroll = false;
	private boolean pendingDayScroll = false;

	/**
	 * When startDate and endDate are both null, the plain full lists are used; otherwise
	 * DateListHelper bounds each list by the range and minDate.
	 */
	private Calendar minDate = null;
	private Calendar startDate = null;
	private Calendar endDate = null;

	public interface DateSelectListener {
		public void onDateSelected(String date);
	}

	/**
	 * The lists must be loaded before initPickers, because initPickers passes them to the wheels.
	 */
	public DatePickerPopup(Context context) {
		this.context = context;

		contentView = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.picker_birth, null);
		popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);

		setupPopup();
		loadDefaultLists();
		initPickers();
	}

	/**
	 * The empty BitmapDrawable background works with setOutsideTouchable so a tap outside closes
	 * the popup. setOnDismissListener(null) installs the wrapper that restores window alpha even
	 * if the caller never adds a listener.
	 */
	private void setupPopup() {
		popupWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setOnDismissListener(null);
	}

	private void loadDefaultLists() {
		years = DateListHelper.getYearRange();
		months = DateListHelper.getMonthNames();
		days = DateListHelper.getDays31();
	}

	private void initPickers() {
		Button cancel = (Button) contentView
				.findViewById(R.id.btnCancel);
		Button ok = (Button) contentView.findViewById(R.id.btnOK);
		tipsButton = (Button) contentView
				.findViewById(R.id.btn_tips);

		year = (LoopView) contentView.findViewById(R.id.loopView1);
		month = (LoopView) contentView.findViewById(R.id.loopView2);
		day = (LoopView) contentView.findViewById(R.id.loopView3);

		this.year.setList(this.years);
		this.year.prepare();
		// Captured once when the wheels are set up and used as the fallback year and month in the
		// year listener.
		final Calendar c = Calendar.getInstance();
		this.month.setList(months);
		this.month.prepare();
		this.day.setList(this.days);
		this.day.prepare();

		this.year.setListener(new OnItemSelectListener() {

			@Override
			public void onItemSelected(int index) {
				String newYear = DatePickerPopup.this.years.get(index);
				// On the first call selectedYear is still empty, so the year held in c is taken.
				// Later calls take the picked item without its 年 suffix.
				if (TextUtils.isEmpty(selectedYear)) {
					selectedYear = c.get(Calendar.YEAR) + "";
				} else {
					selectedYear = newYear.replace("年", "");
				}
				if (startDate == null && endDate == null) {
					DatePickerPopup.this.months = DateListHelper.getMonthNames();
					DatePickerPopup.this.days = DateListHelper.getDays31();
					DatePickerPopup.this.month.setList(DatePickerPopup.this.months);
					DatePickerPopup.this.day.setList(DatePickerPopup.this.days);
				} else {
					// parseIntOrZero turns a non-numeric string into 0, which is then passed to
					// DateListHelper as the year.
					DatePickerPopup.this.months = DateListHelper.getMonthList(
							CommonUtils.parseIntOrZero(selectedYear), minDate, startDate, endDate);
					// If no month has been picked yet, the current month is used to bound the day
					// list. Calendar.MONTH counts from 0, hence the +1.
					if (TextUtils.isEmpty(selectedMonth)) {
						selectedMonth = (c.get(Calendar.MONTH) + 1) + "";
					}
					DatePickerPopup.this.days = DateListHelper.getDayList(
							CommonUtils.parseIntOrZero(selectedYear),
							CommonUtils.parseIntOrZero(selectedMonth), 31, minDate, startDate, endDate);
					DatePickerPopup.this.month.setList(DatePickerPopup.this.months);
					DatePickerPopup.this.day.setList(DatePickerPopup.this.days);
				}
				// February needs its own length: a leap year such as 2024 gets 29 entries and 2023
				// gets 28. The list is rebuilt only when its size differs from that length.
				if (!TextUtils.isEmpty(selectedMonth)
						&& selectedMonth.equals("2")) {
					if (DateListHelper.isLeapYear(selectedYear)
							&& DatePickerPopup.this.days.size() != 29) {
						if (startDate == null && endDate == null) {
							DatePickerPopup.this.days = DateListHelper.getDays29();
						} else {
							DatePickerPopup.this.days = DateListHelper.getDayList(
									CommonUtils.parseIntOrZero(selectedYear),
									CommonUtils.parseIntOrZero(selectedMonth), 29,
									minDate, startDate, endDate);
						}
						DatePickerPopup.this.day.setList(DatePickerPopup.this.days);

					} else if (!DateListHelper.isLeapYear(selectedYear)
							&& DatePickerPopup.this.days.size() != 28) {
						if (startDate == null && endDate == null) {
							DatePickerPopup.this.days = DateListHelper.getDays28();
						} else {
							DatePickerPopup.this.days = DateListHelper.getDayList(
									CommonUtils.parseIntOrZero(selectedYear),
									CommonUtils.parseIntOrZero(selectedMonth), 28,
									minDate, startDate, endDate);
						}
						DatePickerPopup.this.day.setList(DatePickerPopup.this.days);
					}
				}

				// After setMinDate, the first year pick moves the month wheel to minDate's month.
				// Otherwise the month wheel goes back to its first entry.
				if (pendingMonthScroll) {
					pendingMonthScroll = false;
					scrollToValue(Calendar.MONTH, 0, month);
				} else {
					DatePickerPopup.this.month.setCurrentItem(0);
					selectedMonth = DatePickerPopup.this.months.get(0).replace("月", "");
				}
				// The month now shown then rebuilds the day list as picking it does (30 days for April).
				monthListener.onItemSelected(DatePickerPopup.this.month.getCurrentItem());
			}
		});

		this.month.setListener(monthListener = new OnItemSelectListener() {

			@Override
			public void onItemSelected(int index) {
				// The "月" suffix is stripped from the picked item.
				String newMonth = DatePickerPopup.this.months.get(index);
				selectedMonth = newMonth.replace("月", "");
				// If selectedYear is still empty, neither branch matches and the day list is left
				// as it is.
				if (selectedMonth.equals("2")) {
					if (!TextUtils.isEmpty(selectedYear)
							&& DateListHelper.isLeapYear(selectedYear)
							&& DatePickerPopup.this.days.size() != 29) {
						if (startDate == null && endDate == null) {
							DatePickerPopup.this.days = DateListHelper.getDays29();
						} else {
							DatePickerPopup.this.days = DateListHelper.getDayList(
									CommonUtils.parseIntOrZero(selectedYear),
									CommonUtils.parseIntOrZero(selectedMonth), 29,
									minDate, startDate, endDate);
						}
						DatePickerPopup.this.day.setList(DatePickerPopup.this.days);

					} else if (!TextUtils.isEmpty(selectedYear)
							&& !DateListHelper.isLeapYear(selectedYear)
							&& DatePickerPopup.this.days.size() != 28) {
						if (startDate == null && endDate == null) {
							DatePickerPopup.this.days = DateListHelper.getDays28();
						} else {
							DatePickerPopup.this.days = DateListHelper.getDayList(
									CommonUtils.parseIntOrZero(selectedYear),
									CommonUtils.parseIntOrZero(selectedMonth), 28,
									minDate, startDate, endDate);
						}
						DatePickerPopup.this.day.setList(DatePickerPopup.this.days);
					}
				} else if (selectedMonth.equals("1")
						|| selectedMonth.equals("3")
						|| selectedMonth.equals("5")
						|| selectedMonth.equals("7")
						|| selectedMonth.equals("8")
						|| selectedMonth.equals("10")
						|| selectedMonth.equals("12")) {
					// Without a range, the list is replaced only when its length differs, so moving
					// between two 31-day months leaves the day wheel as it is.
					if (DatePickerPopup.this.days.size() != 31 || startDate != null || endDate != null) {

						if (startDate == null && endDate == null) {
							DatePickerPopup.this.days = DateListHelper.getDays31();
						} else {
							DatePickerPopup.this.days = DateListHelper.getDayList(
									CommonUtils.parseIntOrZero(selectedYear),
									CommonUtils.parseIntOrZero(selectedMonth), 31,
									minDate, startDate, endDate);
						}

						DatePickerPopup.this.day.setList(DatePickerPopup.this.days);
					}
				} else {
					// Going from March (31 entries) to April gives size 31, which is not 30, so a
					// 30-entry list is built. Going from April to June keeps the list, even when a
					// range is set.
					if (selectedMonth.equals("4") || selectedMonth.equals("6")
							|| selectedMonth.equals("9")
							|| selectedMonth.equals("11")) {
						if (DatePickerPopup.this.days.size() != 30) {
							if (startDate == null && endDate == null) {
								DatePickerPopup.this.days = DateListHelper.getDays30();
							} else {
								DatePickerPopup.this.days = DateListHelper.getDayList(
										CommonUtils.parseIntOrZero(selectedYear),
										CommonUtils.parseIntOrZero(selectedMonth), 30,
										minDate, startDate, endDate);
							}
							DatePickerPopup.this.day.setList(DatePickerPopup.this.days);
						}
					}
				}

				// After setMinDate, the first month pick moves the day wheel to minDate's day.
				// Otherwise it goes back to the first day.
				if (DatePickerPopup.this.pendingDayScroll) {
					pendingDayScroll = false;
					scrollToValue(Calendar.DATE, 0, day);
				} else {
					DatePickerPopup.this.day.setCurrentItem(0);
					selectedDay = DatePickerPopup.this.days.get(0).replace("日", "");
				}
			}
		});

		this.day.setListener(new OnItemSelectListener() {

			@Override
			public void onItemSelected(int index) {
				String newDay = DatePickerPopup.this.days.get(index);
				// The picked item is always used.
				selectedDay = newDay.replace("日", "");
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dismiss listener undoes the 0.5 alpha applied by setDimBackground.
				popupWindow.dismiss();
				// The Handler is bound to the thread that handles the click. The callback runs 500
				// ms after dismissal and reads the selected strings as they are at that moment.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						dateListener.onDateSelected(selectedYear + "-"
								+ selectedMonth + "-" + selectedDay);
					}
				}, 500L);
			}
		});

	}

	/**
	 * The year wheel goes to minDate's year if that year is in the list. Otherwise it goes to
	 * index 0 when a range is set, or to index 49 of the default year list when none is set.
	 */
	public void show(View parent) {
		Calendar.getInstance();
		LoopView year1 = (LoopView) contentView.findViewById(R.id.loopView1);
		if (startDate != null) {
			scrollToValue(Calendar.YEAR, 0, year1);
		} else {
			scrollToValue(Calendar.YEAR, 49, year1);
		}
		// Syncs the month and day selections to the wheels' current positions. This is skipped
		// when a range has left either list empty.
		if (!months.isEmpty() && !days.isEmpty()) {
			selectedMonth = months.get(month.getCurrentItem()).replace("月", "");
			selectedDay = days.get(day.getCurrentItem()).replace("日", "");
		}
		popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Each call replaces the previous wrapper, so only the last caller listener is kept. Restoring
	 * alpha is always part of the wrapper and runs before the caller's listener.
	 */
	public void setOnDismissListener(final PopupWindow.OnDismissListener listener) {
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (dimBackground) {
					setWindowAlpha(1.0f);
				}
				if (listener != null) {
					listener.onDismiss();
				}
			}
		});
	}

	public void setDateListener(DateSelectListener dateListener) {
		this.dateListener = dateListener;
	}

	/**
	 * Empty or null text leaves the button as it was; it does not hide it.
	 */
	public void setTipsText(String text) {
		if (!TextUtils.isEmpty(text)) {
			tipsButton.setText(text);
			tipsButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Dims the window immediately, not when the popup is shown. The alpha returns to 1.0 when the
	 * popup is dismissed.
	 */
	public void setDimBackground(boolean b) {
		dimBackground = b;
		if (dimBackground) {
			setWindowAlpha(0.5f);
		}
	}

	/**
	 * context must be an Activity, or the cast throws ClassCastException. FLAG_DIM_BEHIND is added
	 * on every call and never cleared here.
	 */
	public void setWindowAlpha(float alpha) {
		WindowManager.LayoutParams lp = ((Activity) context).getWindow()
				.getAttributes();
		lp.alpha = alpha;
		((Activity) context).getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		((Activity) context).getWindow().setAttributes(lp);
	}

	/**
	 * Only stores the date and arms the pending flags. The lists are not rebuilt here; the effect
	 * shows on the next show and on the selections after it.
	 */
	public void setMinDate(Calendar minDate){
		this.minDate = minDate;
		this.initialized = true;
		this.pendingMonthScroll = true;
		this.pendingDayScroll = true;
	}
	
	/**
	 * The month and day lists are built for today's year and month, with 31 as the day bound. The
	 * year listener rebuilds them once a year is picked.
	 */
	public void setDateRange(Calendar startDate, Calendar endDate) {
		this.startDate = startDate;
		this.endDate = endDate;

		Calendar c = Calendar.getInstance();

		this.years = DateListHelper.getYearList(startDate, endDate);
		this.months = DateListHelper.getMonthList(c.get(Calendar.YEAR), minDate, startDate, endDate);
		this.days = DateListHelper.getDayList(c.get(Calendar.YEAR),
				c.get(Calendar.MONTH) + 1, 31, minDate,startDate, endDate);

		LoopView year1 = (LoopView) contentView.findViewById(R.id.loopView1);
		LoopView month1 = (LoopView) contentView.findViewById(R.id.loopView2);
		LoopView day1 = (LoopView) contentView.findViewById(R.id.loopView3);

		year1.setList(this.years);
		month1.setList(this.months);
		day1.setList(this.days);
	}

	/**
	 * Finds the list entry whose number, with its suffix removed, equals minDate's field, and
	 * falls back to defaultIndex when minDate is null or nothing matches. Because Calendar.MONTH
	 * counts from 0, offset adds 1: a March minDate gives 2, which matches "3月". The matching
	 * selected string and the wheel are then both updated.
	 */
	private void scrollToValue(int field, int defaultIndex, LoopView spinner) {
		int selectedIndex = defaultIndex;

		if (minDate != null && spinner != null) {
			int value = minDate.get(field);
			// Any field other than the three handled reads the year list.
			List<String> list = this.years;
			String label = "年";
			int offset = 0;
			if (field == Calendar.YEAR) {
				list = this.years;
				label = "年";
			} else if (field == Calendar.MONTH) {
				list = this.months;
				label = "月";
				offset = 1;
			} else if (field == Calendar.DATE) {
				list = this.days;
				label = "日";
			}

			for (int i = 0; i < list.size(); i++) {
				String item = list.get(i);
				// Entries that are not numbers parse to 0 and so match only a value of 0.
				int foundValue = CommonUtils.parseIntOrZero(item.replace(label, ""));
				if (foundValue == (value + offset)) {
					selectedIndex = i;
					break;
				}
			}
		}

		if (field == Calendar.YEAR) {
			this.selectedYear = years.get(selectedIndex).replace("年", "");
		} else if (field == Calendar.MONTH) {
			this.selectedMonth = months.get(selectedIndex).replace("月", "");
		} else if (field == Calendar.DATE) {
			this.selectedDay = days.get(selectedIndex).replace("日", "");
		}

		if (spinner != null) {
			spinner.setCurrentItem(selectedIndex);
		}
	}

}
