/*
 * Shows a date or time picker in an OFAlertDialog built from scrolling numeric wheels, and returns
 * the choice either as formatted text or as a Calendar. A constructor fixes the start values and
 * the display mode. showDate then picks the layout for that mode, and initMainView sets up the
 * wheels found in the layout and moves them to the start values. The positive button reads the
 * wheels back through getSetDate or getSetCalendar. The fields mYear to mMinute are shared: they
 * seed the wheels and are overwritten on each read, while the year and month listeners keep the
 * day wheel's length in step with the month and leap year.
 */
package cn.zalvalia.star.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import cn.zalvalia.star.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import xthird.wheelview.NumericWheelAdapter;
import xthird.wheelview.OnWheelChangedListener;
import xthird.wheelview.WheelView;

public class OFDatePicker {
	// 请注意对应图层是不是隐藏了wheel
	/**
	 * 显示模式 0.显示年月日 1.显示年月 2.只显示 时分 3.显示年月日 时分
	 */
	public static final int SHOW_DATE = 0;
	public static final int SHOW_MONTH = 1;
	public static final int SHOW_TIME = 2;
	public static final int SHOW_DATE_TIME = 3;

	Context mContext;
	OFAlertDialog dialog;

	/**
	 * mMonth is zero-based as in Calendar, with 0 for January, which matches the month wheel's
	 * item index. mDay is one-based, so its wheel sits at index mDay - 1.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mWeek;
	private int mHour;
	private int mMinute;
	/* 年份范围 */
	private static int START_YEAR = 1900, END_YEAR = 2100;

	/**
	 * A wheel stays null when the chosen layout does not contain it. The year wheel's index is the
	 * offset from START_YEAR, so 2024 is item 124.
	 */
	private WheelView wv_year;
	private WheelView wv_month;
	private WheelView wv_day;
	private WheelView wv_hours;
	private WheelView wv_mins;

	/**
	 * Should be one of the four SHOW_ constants; any other value matches no branch in showDate, so
	 * no custom view is set.
	 */
	private int mShowState = 0;// must be init;

	private Calendar mCalendar;

	/**
	 * Starts from the current time, taking each field from a fresh Calendar.
	 */
	public OFDatePicker(Context context, int showState) {
		this.mContext = context;
		mCalendar = Calendar.getInstance();
		mYear = mCalendar.get(Calendar.YEAR);
		mMonth = mCalendar.get(Calendar.MONTH);
		mDay = mCalendar.get(Calendar.DAY_OF_MONTH);
		mWeek = mCalendar.get(Calendar.WEEK_OF_YEAR);
		mHour = mCalendar.get(Calendar.HOUR_OF_DAY);
		mMinute = mCalendar.get(Calendar.MINUTE);
		this.mShowState = showState;
	}

	/**
	 * 
	 * @param context
	 * @param showState
	 * @param choiceDate
	 *            the defualt choice date
	 * @param formateString
	 *            date formate string eg. yyyy-MM-dd HH:mm
	 */
	public OFDatePicker(Context context, int showState, String choiceDate,
			String formateString) {
		this.mContext = context;
		// The pattern must match choiceDate. On a parse failure the exception is only printed and
		// mCalendar keeps the current time, so the picker opens at the present moment.
		SimpleDateFormat sf = new SimpleDateFormat(formateString);
		mCalendar = Calendar.getInstance();
		try {
			mCalendar.setTime(sf.parse(choiceDate));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		mYear = mCalendar.get(Calendar.YEAR);
		mMonth = mCalendar.get(Calendar.MONTH);
		mDay = mCalendar.get(Calendar.DAY_OF_MONTH);
		mWeek = mCalendar.get(Calendar.WEEK_OF_YEAR);
		mHour = mCalendar.get(Calendar.HOUR_OF_DAY);
		mMinute = mCalendar.get(Calendar.MINUTE);
		this.mShowState = showState;
	}

	/**
	 * 显示日期字符串
	 * 
	 * @param callback
	 */
	public void showDate(final DateCallBack callback) {
		// The text variant: on confirm the callback gets the text from getSetDate, such as
		// "2024-03-05 14:07" in SHOW_DATE_TIME, and then the dialog closes.
		showDate(new View.OnClickListener() {
			public void onClick(View v) {
				callback.onDateSet(getSetDate());
				dialog.dismiss();
			}
		});
	}

	/**
	 * The same flow, but the listener gets the Calendar built by getSetCalendar.
	 */
	public void showDate(final OnDateSetListener listener) {
		showDate(new View.OnClickListener() {
			public void onClick(View v) {
				listener.onDateSet(getSetCalendar());
				dialog.dismiss();
			}
		});
	}

	/**
	 * Both public overloads lead here. The layout must be set before initMainView so the wheels
	 * can be found in it, and initMainView must run before show so the wheels are already in
	 * position when the dialog appears.
	 */
	private void showDate(View.OnClickListener onSetClickListener) {
		dialog = new OFAlertDialog(mContext);
		dialog.setIcon(0);

		if (mShowState == SHOW_DATE) {
			dialog.setTitles(mContext.getResources().getString(
					R.string.of_picker_setdate));
			dialog.setCustomView(R.layout.of_picker_date);
		} else if (mShowState == SHOW_MONTH) {
			dialog.setTitles(mContext.getResources().getString(
					R.string.of_picker_setdate));
			dialog.setCustomView(R.layout.of_picker_date);
			// The month mode reuses the date layout but hides the day wheel. Both readers skip
			// invisible wheels, so the result carries no day.
			dialog.findViewById(R.id.day).setVisibility(View.GONE);// 隐藏对应的WHEEL
		} else if (mShowState == SHOW_TIME) {
			dialog.setTitles(mContext.getResources().getString(
					R.string.of_picker_settime));
			dialog.setCustomView(R.layout.of_picker_time);
		} else if (mShowState == SHOW_DATE_TIME) {
			dialog.setTitles(mContext.getResources().getString(
					R.string.of_picker_settime));
			dialog.setCustomView(R.layout.of_picker_datetime);
		}

		dialog.setNegativeButton("取消");
		// The neutral button's listener only closes the dialog, without reading the wheels.
		dialog.setNeutralButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setPositiveButtonListener(onSetClickListener);
		initMainView(dialog);
		dialog.show();
	}

	/**
	 * 初始化主页面
	 * 
	 * @param dialog
	 *            副框
	 */
	public void initMainView(final Dialog dialog) {
		// Months are kept as strings because the checks below turn the 1-based month number into a
		// string before looking it up. A month in neither list is February.
		final String[] month_big = { "1", "3", "5", "7", "8", "10", "12" };
		final String[] month_little = { "4", "6", "9", "11" };
		final List<String> list_big = Arrays.asList(month_big);
		final List<String> list_little = Arrays.asList(month_little);
		/**
		 * WHEEL年
		 */
		wv_year = (WheelView) dialog.findViewById(R.id.year);
		if (wv_year != null) {
			wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));// 年份控制,范围为START_YEAR到END_YEAR
			wv_year.setCyclic(true);// 是否可循环滑动
			wv_year.setLabel("年");
			// Index 124 selects 2024, since the index counts from START_YEAR.
			wv_year.setCurrentItem(mYear - START_YEAR);
		}

		/**
		 * WHEEL月
		 */
		wv_month = (WheelView) dialog.findViewById(R.id.month);
		if (wv_month != null) {
			wv_month.setAdapter(new NumericWheelAdapter(1, 12));
			wv_month.setCyclic(true);
			wv_month.setLabel("月");
			wv_month.setCurrentItem(mMonth);
		}

		/**
		 * WHEEL日
		 */
		wv_day = (WheelView) dialog.findViewById(R.id.day);
		if (wv_day != null) {
			wv_day.setCyclic(true);
			// 判断大小月及是否闰年,用来确定"日"的数据
			if (list_big.contains(String.valueOf(mMonth + 1))) {
				wv_day.setAdapter(new NumericWheelAdapter(1, 31));
			} else if (list_little.contains(String.valueOf(mMonth + 1))) {
				wv_day.setAdapter(new NumericWheelAdapter(1, 30));
			} else {
				if ((mYear % 4 == 0 && mYear % 100 != 0) || mYear % 400 == 0)
					wv_day.setAdapter(new NumericWheelAdapter(1, 29));
				else
					wv_day.setAdapter(new NumericWheelAdapter(1, 28));
			}
			wv_day.setLabel("日");
			// The day wheel is zero-based, so the 5th is item 4.
			wv_day.setCurrentItem(mDay - 1);
		}

		/**
		 * WHEEL时
		 */
		wv_hours = (WheelView) dialog.findViewById(R.id.hour);
		if (wv_hours != null) {
			wv_hours.setAdapter(new NumericWheelAdapter(0, 23));
			wv_hours.setCyclic(true);
			wv_hours.setLabel("时");
			wv_hours.setCurrentItem(mHour);
		}
		/**
		 * WHEEL分
		 */
		wv_mins = (WheelView) dialog.findViewById(R.id.mins);
		if (wv_mins != null) {
			// Minutes are shown zero-padded, so 7 appears as 07.
			wv_mins.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
			wv_mins.setCyclic(true);
			wv_mins.setLabel("分");
			wv_mins.setCurrentItem(mMinute);
		}

		// A year change only matters for February, but the day adapter is rebuilt for every month.
		// The selected day index is kept, unlike on a month change, except that the 29th of February
		// becomes the 28th in a year without it.
		OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Turns the wheel index back into a year: item 124 gives 2024.
				int year_num = newValue + START_YEAR;
				// 判断大小月及是否闰年,用来确定"日"的数据
				if (list_big.contains(String.valueOf(wv_month.getCurrentItem() + 1))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 31));
				} else if (list_little.contains(String.valueOf(wv_month
						.getCurrentItem() + 1))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 30));
				} else {
					if ((year_num % 4 == 0 && year_num % 100 != 0)
							|| year_num % 400 == 0)
						wv_day.setAdapter(new NumericWheelAdapter(1, 29));
					else {
						wv_day.setAdapter(new NumericWheelAdapter(1, 28));
						if (wv_day.getCurrentItem() > 27)
							wv_day.setCurrentItem(27);
					}
				}
			}
		};

		OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int month_num = newValue + 1;
				// 判断大小月及是否闰年,用来确定"日"的数据
				if (list_big.contains(String.valueOf(month_num))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 31));
				} else if (list_little.contains(String.valueOf(month_num))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 30));
				} else {
					if (((wv_year.getCurrentItem() + START_YEAR) % 4 == 0 && (wv_year
							.getCurrentItem() + START_YEAR) % 100 != 0)
							|| (wv_year.getCurrentItem() + START_YEAR) % 400 == 0)
						wv_day.setAdapter(new NumericWheelAdapter(1, 29));
					else
						wv_day.setAdapter(new NumericWheelAdapter(1, 28));
				}
				// Resetting to the first day means a selected 31st can never outlast a switch to a
				// shorter month.
				wv_day.setCurrentItem(0);
			}
		};

		// Listeners are attached only after the initial setCurrentItem calls above, so the wheels
		// are placed before any listener is registered.
		if (wv_year != null) {
			wv_year.addChangingListener(wheelListener_year);
		}
		if (wv_month != null) {
			wv_month.addChangingListener(wheelListener_month);
		}
	}

	/**
	 * 获取选中的日期字符串
	 */
	private String getSetDate() {
		// Builds "yyyy-MM-dd HH:mm" piece by piece from the visible wheels and stores each value
		// back into the shared fields. A hidden or missing wheel drops its part: SHOW_MONTH gives
		// "2024-03", and a layout with only the hour and minute wheels gives " 14:07" with a
		// leading space.
		StringBuffer sb = new StringBuffer();
		if (wv_year != null && wv_year.getVisibility() == View.VISIBLE) {
			mYear = wv_year.getCurrentItem() + START_YEAR;
			sb.append(mYear).append("-");
		}
		if (wv_month != null && wv_month.getVisibility() == View.VISIBLE) {
			mMonth = wv_month.getCurrentItem();
			// Pads the month to two digits, so index 2 becomes "03".
			if (mMonth + 1 < 10)
				sb.append("0" + (mMonth + 1));
			else
				sb.append(mMonth + 1);
		}
		if (wv_day != null && wv_day.getVisibility() == View.VISIBLE) {
			mDay = wv_day.getCurrentItem() + 1;
			if (mDay < 10)
				sb.append("-").append("0" + mDay);
			else
				sb.append("-").append(mDay);
		}

		if (wv_hours != null && wv_hours.getVisibility() == View.VISIBLE) {
			mHour = wv_hours.getCurrentItem();
			if (mHour < 10)
				sb.append(" ").append("0" + mHour).append(":");
			else
				sb.append(" ").append(mHour).append(":");
		}
		if (wv_mins != null && wv_mins.getVisibility() == View.VISIBLE) {
			mMinute = wv_mins.getCurrentItem();
			sb.append(String.format("%02d", mMinute));
		}
		return sb.toString();
	}

	/**
	 * 设置Calendar
	 */
	private Calendar getSetCalendar() {
		// Starts from the current moment, so any field whose wheel is hidden or absent keeps its
		// present value, and seconds and milliseconds always do.
		Calendar calCalendar = Calendar.getInstance();
		StringBuffer sb = new StringBuffer();
		if (wv_year != null && wv_year.getVisibility() == View.VISIBLE) {
			mYear = wv_year.getCurrentItem() + START_YEAR;
			calCalendar.set(Calendar.YEAR, mYear);
		}
		if (wv_month != null && wv_month.getVisibility() == View.VISIBLE) {
			mMonth = wv_month.getCurrentItem();
			// Today's day is set first to the 1st, so that a day past the month's end, as the 31st
			// in a month of 30 days, does not roll into the next month while the day wheel is hidden.
			calCalendar.set(Calendar.DAY_OF_MONTH, 1);
			calCalendar.set(Calendar.MONTH, mMonth);
		}
		if (wv_day != null && wv_day.getVisibility() == View.VISIBLE) {
			mDay = wv_day.getCurrentItem() + 1;// 由于天数从0开始
			calCalendar.set(Calendar.DAY_OF_MONTH, mDay);
		}
		if (wv_hours != null && wv_hours.getVisibility() == View.VISIBLE) {
			mHour = wv_hours.getCurrentItem();
			calCalendar.set(Calendar.HOUR_OF_DAY, mHour);
		}
		if (wv_mins != null && wv_mins.getVisibility() == View.VISIBLE) {
			mMinute = wv_mins.getCurrentItem();
			calCalendar.set(Calendar.MINUTE, mMinute);
		}
		return calCalendar;
	}

	/**
	 * Receives the text built by getSetDate.
	 */
	public interface DateCallBack {
		/**
		 * @param Date
		 *            日期字符串
		 */
		public void onDateSet(String Date);
	}

	/**
	 * Receives the Calendar built by getSetCalendar.
	 */
	public interface OnDateSetListener {
		public void onDateSet(Calendar calCalendar);
	}
}
