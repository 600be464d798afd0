/*
 * Shows a dialog of five wheel pickers for year, month, day, hour and minute, starts them from a
 * formatted time string, and gives the choice back through returnDate. The constructor splits the
 * string into the mYear to mMinute fields, builds the dialog, fills the option lists and
 * preselects the matching entries, then attaches one listener per picker. Choosing a year or a
 * month rebuilds the day list for that month and pulls the day back when it no longer fits.
 * Callers attach an OnClickListener with setListener before showing the dialog, because the
 * buttons have no click handlers until then.
 */
package com.zalmeren.gClass.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;

import com.zalmeren.gClass.R;
import com.zalmeren.gClass.view.PickerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 选择日期时间的对话框
 */

public class DateChooseUtil implements PickerView.onSelectListener {
    private PickerView mYearPV;
    private PickerView mMonthPV;
    private PickerView mDayPV;
    private PickerView mHourPV;
    private PickerView mMinutePV;
    private Activity mActivity;
    private Button cancelTv;
    private Button sureTv;
    private OnClickListener mListener;
    private List<String> years = new ArrayList<>();
    private List<String> months = new ArrayList<>();
    private List<String> days = new ArrayList<>();
    private List<String> hours = new ArrayList<>();
    private List<String> minutes = new ArrayList<>();
    private String mYear;
    private String mMonth;
    private String mDay;
    private String mHour;
    private String mMinute;
    /**
     * Index of the selected day in days, kept equal to the day number minus one, so the day picker
     * can be reselected after its list is rebuilt.
     */
    private int mDayPosition;
    /**
     * Maps day index 0..30 to its two-digit label, "01" to "31". It is filled once in setData and
     * reused each time the day list is rebuilt.
     */
    private HashMap<Integer,String> mDayHas = new HashMap<>();
    private String mInitTime;
    private Dialog dialog;

    /**
     * 对话框的接口<br>
     * 提供了两个方法<br>
     * 一个是点击OK按钮的方法<br>
     * 一个是点击Cancel的方法<br>
     *
     */
    public interface OnClickListener {
        public void onOkClick();

        public void onCancelClick();
    }

    public DateChooseUtil(Activity activity, String initTime) {
        this.mActivity = activity;
        mInitTime = initTime;
        // The fixed offsets match the layout returnDate writes. For "2020年05月09日 08:30" the slices
        // give 2020, 05, 09, 08 and 30, and index 11 is the space. A string shorter than 17
        // characters makes substring throw.
        mYear = initTime.substring(0, 4);
        mMonth = initTime.substring(5, 7);
        mDay = initTime.substring(8, 10);
        mHour = initTime.substring(12, 14);
        mMinute = initTime.substring(15, 17);
        // The order matters: init looks up the pickers, and both setData and setPVListener need
        // those views to exist.
        init();
        setData();
        setPVListener();
    }

    private void init() {
        // Tapping outside the dialog dismisses it without calling either listener method.
        dialog = new Dialog(mActivity, R.style.MyDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.date_choose);
        mYearPV = (PickerView) dialog.findViewById(R.id.year);
        mMonthPV = (PickerView) dialog.findViewById(R.id.month);
        mDayPV = (PickerView) dialog.findViewById(R.id.day);
        mHourPV = (PickerView) dialog.findViewById(R.id.hour);
        mMinutePV = (PickerView) dialog.findViewById(R.id.minute);
        cancelTv = (Button) dialog.findViewById(R.id.cancel_new);
        sureTv = (Button) dialog.findViewById(R.id.sure_new);
    }

    private void setData() {
        // Years 2016 through 2025, ten entries.
        for (int i=0;i<10;i++) {
            years.add(i, String.valueOf(i+2016));
        }
        for (int i=0;i<12;i++) {
            // Indices 0..8 get a leading zero, so the labels run "01".."09" and then "10".."12",
            // matching the two-digit month taken from initTime.
            if (i < 9) {
                months.add(i, "0" +String.valueOf(i+1));
            } else {
                months.add(i, String.valueOf(i+1));
            }
        }
        for (int i=0;i<31;i++) {
            if (i < 9) {
                days.add(i, "0" +String.valueOf(i+1));
                mDayHas.put(i,"0" +String.valueOf(i+1));
            } else {
                days.add(i, String.valueOf(i+1));
                mDayHas.put(i,String.valueOf(i+1));
            }
        }
        for (int i=0;i<24;i++) {
            // Hours and minutes start at 0, so the cutoff here is i <= 9, giving "00".."09".
            if (i <= 9) {
                hours.add(i, "0" +String.valueOf(i));
            } else {
                hours.add(i, String.valueOf(i));
            }
        }
        for (int i=0;i<60;i++) {
            if (i <= 9) {
                minutes.add(i, "0" +String.valueOf(i));
            } else {
                minutes.add(i, String.valueOf(i));
            }
        }
        // This passes the field lists themselves; daysOneMonth later clears and refills this same
        // days list before handing it to the day picker again.
        setContent(years,months,days,hours,minutes);
    }

    private void setPVListener() {
        mYearPV.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                mYear = text;
                // A new year can change February's length (29 days in 2016, 2020 and 2024, 28 in
                // the other offered years), so the day list is rebuilt.
                daysOneMonth();
            }
        });
        mMonthPV.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                mMonth = text;
                daysOneMonth();
            }
        });
        mDayPV.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                mDay = text;
                // Labels run "01".."31", so "07" parses to 7 and maps to position 6.
                mDayPosition = Integer.parseInt(text) - 1;
            }
        });
        mHourPV.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                mHour = text;
            }
        });
        mMinutePV.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                mMinute = text;
            }
        });
    }

    /**
     * The class-level callback is left empty; each picker instead gets its own anonymous listener
     * in setPVListener.
     */
    @Override
    public void onSelect(String text) {

    }

    public void showDialog() {
        dialog.show();
    }

    /**
     * 描述: 设置内容<br>
     * @param years list
     * @param months list
     * @param days list
     * @param hours list
     * @param minutes list
     */
    public void setContent(List<String> years, List<String> months, List<String> days, List<String> hours, List<String> minutes) {
        mYearPV.setData(years);
        mMonthPV.setData(months);
        mDayPV.setData(days);
        mHourPV.setData(hours);
        mMinutePV.setData(minutes);
        // Each loop selects the first label that matches. If a value is not in its list, for
        // example a year before 2016, no selection call is made for that picker.
        for (int i=0;i<years.size();i++) {
            if (mYear.equals(years.get(i))) {
                mYearPV.setmCurrentSelected(i);
                break;
            }
        }
        for (int i=0;i<months.size();i++) {
            if (mMonth.equals(months.get(i))) {
                mMonthPV.setmCurrentSelected(i);
                break;
            }
        }
        for (int i=0;i<days.size();i++) {
            if (mDay.equals(days.get(i))) {
                mDayPV.setmCurrentSelected(i);
                // The day index is recorded here so daysOneMonth can restore it after rebuilding
                // the list.
                mDayPosition = i;
                break;
            }
        }
        for (int i=0;i<hours.size();i++) {
            if (mHour.equals(hours.get(i))) {
                mHourPV.setmCurrentSelected(i);
                break;
            }
        }
        for (int i=0;i<minutes.size();i++) {
            if (mMinute.equals(minutes.get(i))) {
                mMinutePV.setmCurrentSelected(i);
                break;
            }
        }
        // Cuts the full 31-day list down to the starting month's length and clamps the day; for
        // example, a starting day of 31 in month 04 becomes 30.
        daysOneMonth();
    }

    public DateChooseUtil setListener(OnClickListener listener) {
        this.mListener = listener;

        cancelTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, then the callback runs. The picked values stay in
                // the fields, so onOkClick can read them through returnDate.
                dialog.dismiss();
                mListener.onCancelClick();
            }
        });
        sureTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mListener.onOkClick();

            }
        });

        // Returning this lets the steps be chained, as in new DateChooseUtil(activity,
        // time).setListener(l).showDialog().
        return this;

    }

    public String returnDate() {
        // The output uses the same character offsets the constructor reads, so the returned string
        // can start a later DateChooseUtil.
        return mYear + "年" + mMonth + "月" + mDay + "日 "+ mHour + ":"+ mMinute;
    }

    // 根据所选年月重建日期列表，并在日期越界时修正到当月最后一天
    private void daysOneMonth() {
        // Parses the current two-digit strings, which come from the picker labels or from
        // initTime; "05" gives 5.
        int year = Integer.parseInt(mYear);
        int month = Integer.parseInt(mMonth);
        int day = Integer.parseInt(mDay);
        // Clearing the list first means the switch only has to append the entries for the chosen
        // month.
        days.clear();
        // Any year divisible by 4 takes this branch; among the offered years 2016 to 2025, that
        // means 2016, 2020 and 2024.
        if (year % 400 == 0 || (year % 400 != 0 && year % 4 == 0)) {
            switch (month) {
                case 1:
                    for (int i = 0; i < 31; i++) {
                        days.add(i, mDayHas.get(i));
                    }
                    break;
                case 2:
                    for (int i = 0; i < 29; i++) {
                        days.add(i, mDayHas.get(i));
                    }
                    // Example: with 2020-01-31 selected, switching to month 02 rebuilds 29 days
                    // and moves the day to 29, at index 28.
                    if (day > 29) {
                        mDay = "29";
                        mDayPosition = 28;
                    }
                    break;
                case 3:
                    for (int i = 0; i < 31; i++) {
                        days.add(i, mDayHas.get(i));
                    }
                    break;
                case 4:
                    for (int i = 0; i < 30; i++) {
                        days.add(i, mDayHas.get(i));
                    }
                    // Thirty-day months cap the day at 30; setting index 29 keeps mDayPosition in
                    // step with the new label.
                    if (day > 30) {
                        mDay = "30";
                        mDayPosition = 29;
                    }
                    break;
                case 5:
                    for (int i = 0; i < 31; i++) {
                        days.add(i, mDayHas.get(i));
                    }
                    break;
                case 6:
                    for (int i = 0; i < 30; i++) {
                        days.add(i, mDayHas.get(i));
                    }
                    if (day > 30) {
                        mDay = "30";
                        mDayPosition = 29;
                    }
                    break;
                case 7:
                    for (int i = 0; i < 31; i++) {
                        days.add(i, mDayHas.get(i));
                    }
                    break;
                case 8:
                    for (int i = 0; i < 31; i++) {
                        days.add(i, mDayHas.get(i));
                    }
                    break;
                case 9:
                    for (int i = 0; i < 30; i++) {
                        days.add(i, mDayHas.get(i));
                    }
                    if (day > 30) {
                        mDay = "30";
                        mDayPosition = 29;
                    }
                    break;
                case 10:
                    for (int i = 0; i < 31; i++) {
                        days.add(i, mDayHas.get(i));
                    }
                    break;
                case 11:
                    for (int i = 0; i < 30; i++) {
                        days.add(i, mDayHas.get(i));
                    }
                    if (day > 30) {
                        mDay = "30";
                        mDayPosition = 29;
                    }
                    break;
                case 12:
                    for (int i = 0; i < 31; i++) {
                        days.add(i, mDayHas.get(i));
                    }
                    break;
            }
        } else {
            switch (month) {
                case 1:
                    for (int i = 0; i < 31; i++) {
                        days.add(i, mDayHas.get(i));
                    }
                    break;
                case 2:
                    for (int i = 0; i < 28; i++) {
                        days.add(i, mDayHas.get(i));
                    }
                    // In a common year February gets 28 entries, so a day of 29, 30 or 31 drops to
                    // 28, at index 27.
                    if (day > 28) {
                        mDay = "28";
                        mDayPosition = 27;
                    }
                    break;
                case 3:
                    for (int i = 0; i < 31; i++) {
                        days.add(i, mDayHas.get(i));
                    }
                    break;
                case 4:
                    for (int i = 0; i < 30; i++) {
                        days.add(i, mDayHas.get(i));
                    }
                    if (day > 30) {
                        mDay = "30";
                        mDayPosition = 29;
                    }
                    break;
                case 5:
                    for (int i = 0; i < 31; i++) {
                        days.add(i, mDayHas.get(i));
                    }
                    break;
                case 6:
                    for (int i = 0; i < 30; i++) {
                        days.add(i, mDayHas.get(i));
                    }
                    if (day > 30) {
                        mDay = "30";
                        mDayPosition = 29;
                    }
                    break;
                case 7:
                    for (int i = 0; i < 31; i++) {
                        days.add(i, mDayHas.get(i));
                    }
                    break;
                case 8:
                    for (int i = 0; i < 31; i++) {
                        days.add(i, mDayHas.get(i));
                    }
                    break;
                case 9:
                    for (int i = 0; i < 30; i++) {
                        days.add(i, mDayHas.get(i));
                    }
                    if (day > 30) {
                        mDay = "30";
                        mDayPosition = 29;
                    }
                    break;
                case 10:
                    for (int i = 0; i < 31; i++) {
                        days.add(i, mDayHas.get(i));
                    }
                    break;
                case 11:
                    for (int i = 0; i < 30; i++) {
                        days.add(i, mDayHas.get(i));
                    }
                    if (day > 30) {
                        mDay = "30";
                        mDayPosition = 29;
                    }
                    break;
                case 12:
                    for (int i = 0; i < 31; i++) {
                        days.add(i, mDayHas.get(i));
                    }
                    break;
            }
        }
        // When no clamp happens, mDayPosition is left as it was; for example, day 15 stays at
        // index 14. A clamped mDay is set directly above and never passes through the day picker's
        // listener.
        mDayPV.setData(days);
        mDayPV.setmCurrentSelected(mDayPosition);
    }
}
