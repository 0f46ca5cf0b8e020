/*
 * Draws one month as a grid of days for choosing a ticket date. setNowCalendar sets the month, and
 * setMapData gives one TicketProjectTime per date, keyed as "yyyy-MM-dd". Both setters check for
 * the grid, so they can run before or after the view exists. Blank cells pad the grid up to the
 * weekday of the 1st. A day from today onward whose entry has isOk other than 1 shows its price
 * and can be tapped. A tap returns that entry to the host activity with result code 1 and closes
 * the activity.
 */
package com.pelleza.ytly.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.pelleza.ytly.BaseFragmnet;
import com.pelleza.ytly.R;
import com.pelleza.ytly.model.TicketProjectTime;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

public class TicketDateFragment extends BaseFragmnet {
    Calendar nowCalendar;//当前日历
    GridView gvDate;
    /**
     * Keys must match the "yyyy-MM-dd" text each cell builds for its date, or no price is found.
     */
    Map<String, TicketProjectTime> mapData;
    public void setMapData(Map<String, TicketProjectTime> mapData)
    {
        this.mapData =mapData;
        // Redraws only if an adapter already exists; otherwise the new map is read when the
        // adapter is first built.
        if(gvDate!=null&&gvDate.getAdapter()!=null)
        {
            ((BaseAdapter)gvDate.getAdapter()).notifyDataSetChanged();
        }
    }
    @Override
    public int getLayoutId() {
        return R.layout.fragment_date;
    }

    @Override
    public void initView(View view) {
        gvDate = (GridView) view.findViewById(R.id.gvDate);
    }

    @Override
    public void initDate() {

    }

    @Override
    public void initViewDate(View view) {
        // Without a calendar no adapter is set and the grid stays empty until setNowCalendar
        // supplies one.
        if (nowCalendar != null&& gvDate.getAdapter() == null) {
            DateAdapter dateAdapter = new DateAdapter();
            gvDate.setAdapter(dateAdapter);
        }
        if (nowCalendar != null) {
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM");
        }
    }

    public void setNowCalendar(Calendar nowCalendar) {
        // The calendar is stored even when the grid does not exist yet, so initViewDate can build
        // the adapter later.
        this.nowCalendar = nowCalendar;
        if (gvDate == null || nowCalendar == null) {
            return;
        }
        // The adapter is built once only. It reads nowCalendar on every call rather than keeping a
        // copy.
        if (gvDate.getAdapter() == null) {
            DateAdapter dateAdapter = new DateAdapter();
            gvDate.setAdapter(dateAdapter);
        }

    }

    //获取本月的第一天是周几，，即是在gridView上的位置
    public int getFirstMonthOfWeek(){
        Calendar c=Calendar.getInstance();
        // Works on a copy so that setting the day does not change nowCalendar.
        c.setTimeInMillis(nowCalendar.getTimeInMillis());
        c.set(Calendar.DAY_OF_MONTH, 1);
        // DAY_OF_WEEK runs from Sunday = 1, so subtracting 1 gives the number of blank cells; e.g.
        // a month starting on Wednesday (4) gets 3 blanks.
        int day_of_week=c.get(Calendar.DAY_OF_WEEK)-1;//0 星期天
        return day_of_week;
    }
    class DateAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (nowCalendar == null) {
                return 0;
            } else {
              int day_of_week=  getFirstMonthOfWeek();
                // Blank cells plus days in the month; e.g. 3 blanks and 30 days give 33 cells.
                return day_of_week + nowCalendar.getActualMaximum
                        (Calendar.DAY_OF_MONTH);
            }
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            TicketProjectTime  projectTime=null;
            if (view == null) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.item_fragment_date,null);
            }
            TextView tvDateForDay = (TextView) view.findViewById(R.id.tvDateForDay);
            TextView tvPrice= (TextView) view.findViewById(R.id.tvPrice);
            // Recycled cells may carry a click listener from an earlier day, so background and
            // listener are reset before the cell is drawn again.
            view.setBackgroundColor(Color.WHITE);
            view.setOnClickListener(null);
            int day_of_week=  getFirstMonthOfWeek();
            if(i<day_of_week){
                tvDateForDay.setText("");
                tvPrice.setText("");
            }else {
                Calendar c=Calendar.getInstance();
                c.setTimeInMillis(nowCalendar.getTimeInMillis());
                // Turns the cell position into a day of the month; e.g. position 3 with 3 blanks
                // is day 1.
                int day=i-day_of_week+1;
                c.set(Calendar.DAY_OF_MONTH, day);
                SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
                String time="";
                // With no map, projectTime stays null, so every day from today onward falls to the
                // grey branch.
                if(mapData!=null)
                {
                    time=sdf.format(c.getTime());
                    projectTime=mapData.get(time);
                }
                // Past days are grey and cannot be tapped, whatever the map holds.
                if(!isGreaterToday(c))//如果小于今天
                {
                    tvPrice.setText("");
                    tvPrice.setTextColor(getResources().getColor(R.color.textcolor2));
                    tvDateForDay.setTextColor(getResources().getColor(R.color.textcolor2));
                }else if(projectTime!=null&&projectTime.isOk!=1){
                    tvPrice.setTextColor(getResources().getColor(R.color.red));
                    tvDateForDay.setTextColor(getResources().getColor(R.color.textcolor1));
                    tvPrice.setText("￥"+projectTime.projectMoney);
                    // The entry is kept in the tag so the listener reads the entry of the cell
                    // that was tapped, even after the view is reused.
                    view.setTag(projectTime);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TicketProjectTime projectTime= (TicketProjectTime) v.getTag();
                            Intent intent=new Intent();
                            intent.putExtra("TicketProjectTime",projectTime);
                            getActivity().setResult(1,intent);
                            getActivity().finish();
                        }
                    });
                }else{
                    tvPrice.setText("");
                    tvPrice.setTextColor(getResources().getColor(R.color.textcolor2));
                    tvDateForDay.setTextColor(getResources().getColor(R.color.textcolor2));
                }
                tvDateForDay.setText(""+day);
            }
            return view;
        }

        //判断这个时间是否在今日之上
        public boolean isGreaterToday(Calendar calendar){
            Calendar c= Calendar.getInstance();
            if(c.get(Calendar.YEAR)>calendar.get(Calendar.YEAR)){
                return false;
            }
            if(c.get(Calendar.YEAR)<calendar.get(Calendar.YEAR)){
                return true;
            }
            if(c.get(Calendar.DAY_OF_YEAR)>calendar.get(Calendar.DAY_OF_YEAR)){
                return false;
            }else {
                return true;
            }
        }

    }
}
