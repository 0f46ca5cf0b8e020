/*
 * Shows a bottom-sheet date picker with three number wheels for year, month and day, limited to
 * the range given by setDate. setDate stores the start and end Calendars and builds the first
 * adapters; init later hands those adapters to the wheels, so setDate has to run before the view
 * is created. Moving the year wheel rebuilds the month and day ranges, and moving the month wheel
 * rebuilds the day range, so dates outside the bounds can't be reached. On OK, the chosen numbers
 * go to SelectDateOKListener, and the menu slides out before the dialog is dismissed.
 */
package com.pelleza.ytly.dialog;

import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelleza.ytly.R;
import com.pelleza.ytly.util.DensityUtil;
import com.pelleza.ytly.view.wheel.adapters.AbstractWheelAdapter;
import com.pelleza.ytly.view.wheel.widget.OnWheelChangedListener;
import com.pelleza.ytly.view.wheel.widget.WheelView;

import java.util.Calendar;

/**
 * 日期选择器控件
 */

public class DateMenuDialog extends DialogFragment {

    WheelView wvYear;
    WheelView wvMonth;
    WheelView wvDay;
    RelativeLayout rlMenu;
    View flBackground;
    Button btnCityOK;
    TextView tvTitle;
    String title;
    SelectDateOKListener dateOKListener;

    /**
     * Adapters that are live on the wheels. The year and month listeners replace MonthAdapter and
     * DayAdapter, so the OK handler always reads the ones currently shown.
     */
    NumberWheelAdapter YearAdapter;
    NumberWheelAdapter MonthAdapter;
    NumberWheelAdapter DayAdapter;

    /**
     * Bounds of the selectable range, set by setDate. Every start and end month and day helper
     * compares against them.
     */
    Calendar startTime;
    Calendar endTime;
    /**
     * Selection saved by setSelectDate while the wheels are not ready, then applied at the end of
     * init.
     */
    int year;
    int month;
    int day;

    public void setTitle(String title)
    {
        this.title=title;
    }

    public void setSelectCityOKListener(SelectDateOKListener dateOKListener)
    {
        this.dateOKListener = dateOKListener;
    }


    /**
     * Makes the dialog window transparent with no title bar, and from API level M also draws
     * behind a transparent status bar, before building the content.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Window window = getDialog().getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        return init();
    }

    /**
     * Applies the dialog theme at creation, so it is in place before the dialog window is built.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.DialogTheme);
    }

    /**
     * Inflates the picker, styles and wires the wheels, attaches the adapters from setDate, starts
     * the open animation and restores any pending selection.
     */
    public View init() {

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.popup_wheel_date_menu, null);

        flBackground = view.findViewById(R.id.flbackground);
        rlMenu = (RelativeLayout) view.findViewById(R.id.Menu);

        btnCityOK = (Button) view.findViewById(R.id.btnCityOK);
        wvYear = (WheelView) view.findViewById(R.id.WheelView1);
        wvMonth = (WheelView) view.findViewById(R.id.WheelView2);
        wvDay = (WheelView) view.findViewById(R.id.WheelView3);

        tvTitle = (TextView) view.findViewById(R.id.tvTitle);

        initWheel(wvYear);
        initWheel(wvMonth);
        initWheel(wvDay);

        // Only the year and month wheels get the listener, because changing either one narrows the
        // ranges of the wheels after it, while the day wheel affects nothing else.
        wvYear.addChangingListener(onWheelChangedListener);
        wvMonth.addChangingListener(onWheelChangedListener);


        btnCityOK.setOnClickListener(onClick_CityOK);

        flBackground.setOnClickListener(onClickListener);


        if (title != null && !"".equals(title)) {
            tvTitle.setText(title);
        }

        wvYear.setViewAdapter(YearAdapter);
        wvMonth.setViewAdapter(MonthAdapter);
        wvDay.setViewAdapter(DayAdapter);

        // The menu starts one screen height below its place and slides up over 300 ms while the
        // backdrop fades in.
        TranslateAnimation ta = new TranslateAnimation(0, 0, DensityUtil.getScreenHeight(getActivity()), 0);
        ta.setDuration(300);
        AlphaAnimation aa = new AlphaAnimation(0, 1);
        aa.setDuration(300);
        rlMenu.startAnimation(ta);
        flBackground.startAnimation(aa);

        // Reapplies any date stored by an earlier setSelectDate call now that the wheels have
        // adapters.
        setSelectDate(year, month, day);

        return view;
    }

    public void initWheel(WheelView wheel) {
        wheel.setVisibleItems(5);
        wheel.setWheelBackground(R.drawable.wheel_bg_holo);
        wheel.setWheelForeground(R.drawable.wheel_val_holo);
        wheel.setShadowColor(0xFFFFFFFF, 0x88FFFFFF, 0x00FFFFFF);
        // Each wheel gets a third of the screen width, so the three sit side by side.
        wheel.getLayoutParams().width = DensityUtil.getScreenWidth(getActivity()) / 3;
    }

    /**
     * Moves the wheels to a date given as 1-based month and day. If the wheels have no adapter
     * yet, or any part is zero, the values are only stored for init to apply.
     */
    public void setSelectDate(int year, int month, int day) {

        if (wvYear != null && wvYear.getViewAdapter() != null && year != 0 && month != 0 && day != 0) {
            // Wheel indexes are offsets from each range's first value. With a start of 2020-03-10,
            // the date 2020-03-15 gives year item 0, month item 0 and day item 5.
            wvYear.setCurrentItem(year - startTime.get(Calendar.YEAR));
            wvMonth.setCurrentItem(month - getStartMonth(year));
            wvDay.setCurrentItem(day - getStartDay(year, month));
        } else {
            this.year = year;
            this.month = month;
            this.day = day;
        }

    }

    /**
     * Sets the range and builds the year, month and day adapters for the start year and its first
     * allowed month, which match the wheels' first items.
     */
    public void setDate(Calendar startTime, Calendar endTime) {

        int CurrentYear = startTime.get(Calendar.YEAR);
        this.startTime = startTime;

        this.endTime = endTime;

        YearAdapter = new NumberWheelAdapter(getActivity(), CurrentYear, this.endTime.get(Calendar.YEAR));
        MonthAdapter = new NumberWheelAdapter(getActivity(), getStartMonth(CurrentYear), getEndMonth(CurrentYear));
        DayAdapter = new NumberWheelAdapter(getActivity(), getStartDay(CurrentYear, getStartMonth(CurrentYear)), getEndDay(CurrentYear, getStartMonth(CurrentYear)));

    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            close();
        }
    };

    /**
     * Plays the open animation in reverse. The dialog is dismissed only when the slide-out ends.
     */
    public void close() {

        TranslateAnimation ta = new TranslateAnimation(0, 0, 0, DensityUtil.getScreenHeight(getActivity()));
        ta.setDuration(300);
        ta.setAnimationListener(CloasMenuAnimationListener);
        AlphaAnimation aa = new AlphaAnimation(1, 0);
        aa.setDuration(300);
        flBackground.startAnimation(aa);
        rlMenu.startAnimation(ta);
    }

    Animation.AnimationListener CloasMenuAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            DateMenuDialog.this.dismissAllowingStateLoss();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    OnWheelChangedListener onWheelChangedListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {

            // Views are told apart by layout id, and only the two wheels that carry this listener
            // are handled.
            switch (wheel.getId()) {
                case R.id.WheelView1: {
                    // The year wheel's index counts from the start year, so a start of 2020 and
                    // index 3 give 2023. Month and day then reset to the first values allowed in
                    // that year.
                    int SelectedYear = startTime.get(Calendar.YEAR) + newValue;
                    MonthAdapter = new NumberWheelAdapter(getActivity(), getStartMonth(SelectedYear), getEndMonth(SelectedYear));
                    // The year index is kept on the month wheel so the month case can rebuild days
                    // for the right year.
                    wvMonth.setTag(newValue);
                    wvMonth.setViewAdapter(MonthAdapter);
                    wvMonth.setCurrentItem(0);

                    DayAdapter = new NumberWheelAdapter(getActivity(), getStartDay(SelectedYear, getStartMonth(SelectedYear)), getEndDay(SelectedYear, getStartMonth(SelectedYear)));
                    wvDay.setViewAdapter(DayAdapter);
                    wvDay.setCurrentItem(0);
                }
                break;
                case R.id.WheelView2: {
                    // Falls back to index 0, the start year, while no year change has been
                    // recorded.
                    int SelectedYear = startTime.get(Calendar.YEAR) + (wvMonth.getTag() == null ? 0 : (int) wvMonth.getTag());
                    // Reads the real month number from the adapter, because the month wheel may
                    // not begin at 1.
                    int SelectedMonth = (int) ((NumberWheelAdapter) wvMonth.getViewAdapter()).getItem(newValue);
                    DayAdapter = new NumberWheelAdapter(getActivity(), getStartDay(SelectedYear, SelectedMonth), getEndDay(SelectedYear, SelectedMonth));
                    wvDay.setViewAdapter(DayAdapter);
                    wvDay.setCurrentItem(0);
                }
                break;
                default:
                    break;
            }


        }
    };

    /**
     * Turns each wheel index back into a number through its current adapter, reports the date if a
     * listener is set, and closes in either case.
     */
    View.OnClickListener onClick_CityOK = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (dateOKListener != null) {
                int Year = (int) YearAdapter.getItem(wvYear.getCurrentItem());
                int Month = (int) MonthAdapter.getItem(wvMonth.getCurrentItem());
                int Day = (int) DayAdapter.getItem(wvDay.getCurrentItem());
                dateOKListener.DateOk(Year, Month, Day);
            }
            close();
        }
    };

    /**
     * Calendar months are 0-based, hence the +1. A start in March gives 3 for the start year and 1
     * for later years.
     */
    public int getStartMonth(int year) {
        return year == startTime.get(Calendar.YEAR) ? startTime.get(Calendar.MONTH) + 1 : 1;
    }

    public int getEndMonth(int year) {
        return year == endTime.get(Calendar.YEAR) ? endTime.get(Calendar.MONTH) + 1 : 12;
    }

    public int getStartDay(int year, int month) {

        // The start day only limits the start month of the start year. Every other month begins at
        // day 1.
        return (year == startTime.get(Calendar.YEAR) && month - 1 == startTime.get(Calendar.MONTH)) ? startTime.get(Calendar.DAY_OF_MONTH) : 1;
    }

    public int getEndDay(int year, int month) {

        if (year == endTime.get(Calendar.YEAR) && month - 1 == endTime.get(Calendar.MONTH))
            return endTime.get(Calendar.DAY_OF_MONTH);
        else {
            // Clearing sets January 1, and adding month-1 lands on the wanted month, so year 2024
            // with month 2 yields 29 days.
            Calendar cal = Calendar.getInstance();
            cal.clear();
            cal.set(Calendar.YEAR, year);
            cal.add(Calendar.MONTH, month - 1);
            return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        }

    }

    /**
     * Adapter for numeric wheels.
     */
    class NumberWheelAdapter extends AbstractWheelAdapter {
        // Values

        int startNumber;
        int endNumber;

        protected NumberWheelAdapter(Context context, int startNumber, int endNumber) {

            this.startNumber = startNumber;
            this.endNumber = endNumber;
        }

        @Override
        public int getItemsCount() {
            // Both ends are inclusive, so 3 to 12 gives 10 items, and item 0 is 3.
            return endNumber - startNumber + 1;
        }

        public Object getItem(int index) {
            return startNumber + index;
        }

        @Override
        public View getItem(int index, View view, ViewGroup parent) {
            if (view == null) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.item_wheel_text, null);
            }

            ((TextView) view).setText((startNumber + index) + "");

            return view;
        }
    }

    /**
     * Receives the confirmed date with a 1-based month.
     */
    public interface SelectDateOKListener {
        void DateOk(int year, int month, int day);
    }

}
