/*
 * Shows a month calendar of ticket availability that the user pages through, one month per page,
 * starting at the current month. The pager position is the month offset from now: getItem and
 * onPageSelected each rebuild a Calendar from the current time plus that many months, so the
 * header and the page agree. netData fetches the project's times once and fills mapData, which
 * every page receives. notifyDataSetChanged, POSITION_NONE and instantiateItem together push the
 * filled map into pages built before the response arrived. initViewDate uses tvDate, viewPager and
 * nowCalendar, so initView and initDate must already have run.
 */
package com.pelleza.ytly.activity;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelleza.ytly.BaseTitleActivity;
import com.pelleza.ytly.R;
import com.pelleza.ytly.fragment.TicketDateFragment;
import com.pelleza.ytly.model.TicketProject;
import com.pelleza.ytly.model.TicketProjectTime;
import com.pelleza.ytly.net.HttpManage;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description: 门票日历表
 */

public class TicketDateActivity extends BaseTitleActivity {
    TextView tvDate;
    ViewPager viewPager;

    //当前展示的日历
    Calendar nowCalendar;

    /**
     * Ticket times keyed by their trimmed projectTime text. It stays null until the first
     * successful response, so pages built earlier receive null.
     */
    Map<String, TicketProjectTime> mapData;


    /**
     * Both ids come from the intent and are sent unchanged to noteTimeDetail.
     */
    String id;
    String projectId;

    @Override
    protected void initView() {
        setTitleDate("日历选择", 0, R.mipmap.icon_share_gray);
        tvDate = (TextView) findViewById(R.id.tvDate);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
    }

    @Override
    protected void initDate() {
        nowCalendar = Calendar.getInstance();
    }

    @Override
    protected void initIntent(Intent intent) {
        super.initIntent(intent);
        id = intent.getStringExtra("id");
        projectId = intent.getStringExtra("projectId");
    }

    @Override
    protected void initViewDate() {
        setDateText();
        viewPager.setAdapter(new DateAdapter(getSupportFragmentManager()));
        viewPager.setOnPageChangeListener(mOnPageChangeListener);
        netData();
    }

    public void onClick(View view) {
        if (view.getId() == R.id.ivFront) {
            setPagerCurrentItem(viewPager.getCurrentItem() - 1);
        } else if (view.getId() == R.id.ivAfter) {
            setPagerCurrentItem(viewPager.getCurrentItem() + 1);
        }
    }

    /**
     * Ignores indexes outside 0 to getCount() - 1, so the previous arrow does nothing on the first
     * month and the next arrow does nothing on page 999.
     */
    public void setPagerCurrentItem(int index) {
        if (index >= viewPager.getAdapter().getCount())
            return;
        if (index < 0)
            return;
        viewPager.setCurrentItem(index);
    }

    ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Recomputed from the current time rather than stepped from the old value. Position 3
            // seen in November gives February of the next year, because Calendar.add rolls the
            // year over.
            nowCalendar = Calendar.getInstance();
            nowCalendar.add(Calendar.MONTH, position);
            setDateText();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };


    public void setDateText() {
        DateFormat format = new SimpleDateFormat("yyyy年MM月");
        tvDate.setText(format.format(new Date(nowCalendar.getTimeInMillis())));
    }

    public void netData() {
        HttpManage.request(HttpManage.createApi().noteTimeDetail(mMainApplication.getToken(), id, projectId), this, false, new HttpManage.ResultListener<TicketProject>() {
            @Override
            public void success(TicketProject object) {
                if (object != null && object.projectTime != null) {
                    List<TicketProjectTime> list = object.projectTime;
                    if (mapData == null) {
                        mapData = new HashMap<>();
                    }
                    for (TicketProjectTime time : list) {
                        // A duplicate time string overwrites the earlier entry, so the last one in
                        // the list wins.
                        mapData.put(time.projectTime.trim(), time);
                    }
                    // Forces every live page to be rebuilt so instantiateItem can hand it the new
                    // map. On error nothing changes and the calendar stays without data.
                    viewPager.getAdapter().notifyDataSetChanged();
                }
            }

            @Override
            public void error(int code, String error) {

            }
        });
    }

    class DateAdapter extends FragmentPagerAdapter {


        public DateAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.MONTH, position);
            TicketDateFragment fragment = new TicketDateFragment();
            fragment.setNowCalendar(calendar);
            fragment.setMapData(mapData);
            return fragment;
        }

        /**
         * FragmentPagerAdapter reuses a fragment the FragmentManager already holds without calling
         * getItem again, so the map is also set here to reach such fragments.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TicketDateFragment fragment = (TicketDateFragment) super.instantiateItem(container, position);
            fragment.setMapData(mapData);
            return fragment;
        }


        /**
         * Fixed at 1000 pages, the current month onward. No earlier month is reachable, since
         * position 0 is the current month.
         */
        @Override
        public int getCount() {
            return 1000;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }
    }


    @Override
    protected int getLayoutID() {
        return R.layout.activity_ticket_date;
    }
}
