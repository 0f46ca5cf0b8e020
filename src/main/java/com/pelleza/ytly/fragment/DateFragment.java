/*
 * Renders one month as a calendar grid with a price per day and reports the day the user taps. The
 * host sets id, projectId and the month through setNowCalendar. Once both the month and the grid
 * view exist, a DateAdapter is attached and netData fetches that month's entries into mapData,
 * keyed by day. DateAdapter pads the grid with blank cells up to the first day's weekday and greys
 * out past days and days without an open entry. Bookable days get a click handler that passes
 * their FiledInfo to OnSelectFiledListener, and setmSelectFiled marks the chosen day and redraws.
 */
package com.pelleza.ytly.fragment;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.pelleza.ytly.BaseFragmnet;
import com.pelleza.ytly.R;
import com.pelleza.ytly.model.FiledInfo;
import com.pelleza.ytly.net.HttpManage;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DateFragment extends BaseFragmnet {
    /**
     * The month to display; only its year and month matter, because each use either copies it and
     * sets the day or formats it as yyyy-MM.
     */
    Calendar nowCalendar;
    GridView gvDate;
    String id;
    String projectId;
    OnSelectFiledListener mOnSelectFiledListener;
    FiledInfo mSelectFiled;
    /**
     * Entries for the loaded month, keyed by the first 10 characters of filedTime; a cell finds
     * its entry only if that key matches the yyyy-MM-dd string built in getView.
     */
    Map<String,FiledInfo> mapData;

    public FiledInfo getmSelectFiled() {
        return mSelectFiled;
    }

    public void setmSelectFiled(FiledInfo mSelectFiled) {
        this.mSelectFiled = mSelectFiled;
        // Redraws only if the grid already has an adapter; otherwise the new selection is picked
        // up on the first draw.
        if(gvDate!=null&&gvDate.getAdapter()!=null)
            ((BaseAdapter)gvDate.getAdapter()).notifyDataSetChanged();
    }

    public OnSelectFiledListener getOnSelectFiledListener() {
        return mOnSelectFiledListener;
    }

    public void setOnSelectFiledListener(OnSelectFiledListener mOnSelectFiledListener) {
        this.mOnSelectFiledListener = mOnSelectFiledListener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_date;
    }

    @Override
    public void initDate() {

    }

    @Override
    public void initView(View view) {
        gvDate = (GridView)view.findViewById(R.id.gvDate);
    }

    @Override
    public void initViewDate(View view) {
        // Handles the case where setNowCalendar ran before the view existed: the adapter and
        // request it skipped are done here. The adapter null check stops a second adapter from
        // being set.
        if(nowCalendar!=null&&gvDate.getAdapter()==null)
            gvDate.setAdapter(new DateAdapter());
        if(nowCalendar!=null)
            netData(new SimpleDateFormat("yyyy-MM").format(nowCalendar.getTime()));
    }

    /**
     * 设置显示的月份
     */
    public void setNowCalendar(Calendar nowCalendar) {
        this.nowCalendar = nowCalendar;
        // Handles the other order of calls: when the view already exists, the month takes effect
        // at once, and each call requests the new month as yyyy-MM.
        if(gvDate!=null&&nowCalendar!=null&&gvDate.getAdapter()==null)
            gvDate.setAdapter(new DateAdapter());
        if(gvDate!=null&&nowCalendar!=null)
            netData(new SimpleDateFormat("yyyy-MM").format(nowCalendar.getTime()));
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    /**
     * 获取这个月份的第一天是星期几(星期日为0)
     */
    public int getFirstMonthOfWeek(){
        Calendar calendar = Calendar.getInstance();
        // Works on a copy so nowCalendar keeps its day. DAY_OF_WEEK runs from 1 for Sunday to 7
        // for Saturday, so a month starting on a Wednesday (4) gives 3 leading blank cells.
        calendar.setTimeInMillis(nowCalendar.getTimeInMillis());
        //设置这个月份的第一天
        calendar.set(Calendar.DATE,1);
        int week = calendar.get(calendar.DAY_OF_WEEK);
        return week-1;
    }

    class DateAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            if(nowCalendar==null)
                return 0;
            // Cell count is the blank lead-in plus the days in the month; for example, 3 blanks
            // and 31 days give 34 cells.
            int day = getFirstMonthOfWeek();
            return nowCalendar.getActualMaximum(nowCalendar.DAY_OF_MONTH)+day;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if(convertView==null)
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_fragment_date,null);
            TextView tvDay = (TextView)convertView.findViewById(R.id.tvDateForDay);
            TextView tvPrice = (TextView)convertView.findViewById(R.id.tvPrice);
            // Background and click listener are reset on every bind, because a recycled cell may
            // still carry the highlight or handler of a bookable day.
            convertView.setBackgroundColor(Color.WHITE);
            convertView.setOnClickListener(null);
            int day = getFirstMonthOfWeek();
            if(position<day){
                tvDay.setText("");
                tvPrice.setText("");
            }else {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(nowCalendar.getTimeInMillis());
                // After the blank lead-in, the day is position minus offset plus one; for example,
                // offset 3 and position 3 give day 1.
                int nowDay = (position-day)+1;
                calendar.set(calendar.DATE,nowDay);
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                FiledInfo filedInfo = null;
                String dayStr = "";
                // While no data has arrived, no entry is found, so every future day is drawn as
                // unavailable until netData returns.
                if(mapData!=null){
                    dayStr = format.format(calendar.getTime());
                    filedInfo = mapData.get(dayStr);
                }
                // Today and earlier days are greyed without a price. So are days with no entry,
                // and entries whose signEndTime has passed. Only the remaining days are clickable.
                if(!isGreaterToday(calendar)){
                    tvPrice.setText("");
                    tvPrice.setTextColor(getResources().getColor(R.color.textcolor2));
                    tvDay.setTextColor(getResources().getColor(R.color.textcolor2));
                }else {
                    if(filedInfo==null){
                        tvPrice.setText("");
                        tvPrice.setTextColor(getResources().getColor(R.color.textcolor2));
                        tvDay.setTextColor(getResources().getColor(R.color.textcolor2));
                    }else if(System.currentTimeMillis()>filedInfo.getSignEndTime()){
                        tvPrice.setText("");
                        tvPrice.setTextColor(getResources().getColor(R.color.textcolor2));
                        tvDay.setTextColor(getResources().getColor(R.color.textcolor2));
                    }else {
                        // Highlighting applies only to bookable days; the selected entry matches
                        // when its trimmed filedTime contains this day's date string.
                        if(mSelectFiled!=null&&mSelectFiled.filedTime.trim().contains(dayStr)){
                            convertView.setBackgroundColor(getResources().getColor(R.color.title_color));
                        }
                        tvPrice.setTextColor(getResources().getColor(R.color.red));
                        tvDay.setTextColor(getResources().getColor(R.color.textcolor1));
                        tvPrice.setText("￥"+filedInfo.filedMoney);
                        // The handler reads the entry back from the cell's tag rather than from a
                        // captured variable.
                        convertView.setTag(filedInfo);
                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                FiledInfo filedInfo = (FiledInfo) v.getTag();
                                if(mOnSelectFiledListener!=null)
                                    mOnSelectFiledListener.onSelect(filedInfo);
                            }
                        });
                    }
                }
                // Every non-blank cell shows its day number, whatever its availability.
                tvDay.setText(""+nowDay);
            }
            return convertView;
        }
        /** 判断是否大于今天 */
        public boolean isGreaterToday(Calendar tempCalendar){
            // Returns true only for dates strictly after today: years are compared first, then day
            // of year within the same year, so today itself gives false. Across a year boundary, 1
            // January of the next year compared with 31 December gives true from the year check
            // alone.
            Calendar today = Calendar.getInstance();
            int nowYears = today.get(today.YEAR);
            int tempYears = tempCalendar.get(tempCalendar.YEAR);
            if(nowYears>tempYears)
                return false;
            if(nowYears<tempYears)
                return true;
            int nowDay = today.get(today.DAY_OF_YEAR);
            int tempDay = tempCalendar.get(tempCalendar.DAY_OF_YEAR);
            if(nowDay>=tempDay)
                return false;
            return true;
        }
    }
    public void netData(String filedTime){
        HttpManage.request(HttpManage.createApi().activityTimeList(mMainApplication.getToken(), id, projectId, filedTime), this, false, new HttpManage.ResultListener<Map<String, List<FiledInfo>>>() {
            @Override
            public void success(Map<String, List<FiledInfo>> object) {
                // A response without a filedList leaves the grid as it was.
                if (object==null||object.get("filedList")==null){
                    return;
                }
                List<FiledInfo> list = object.get("filedList");
                if(mapData==null)
                    mapData = new HashMap<>();
                for(FiledInfo item:list){
                    // Each entry is stored under the date part of its filedTime, so a later entry
                    // for the same day replaces an earlier one; keys from earlier loads remain in
                    // the map.
                    mapData.put(item.filedTime.trim().substring(0,10),item);
                }
                ((BaseAdapter)gvDate.getAdapter()).notifyDataSetChanged();
            }

            @Override
            public void error(int error, String errorStr) {

            }
        });
    }
    /**
     * Implemented by the host to receive the FiledInfo of a tapped bookable day.
     */
    public interface OnSelectFiledListener{
        void onSelect(FiledInfo filedInfo);
    }
}
