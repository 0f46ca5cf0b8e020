/*
 * Lets the user pick a departure date from month pages and hands the choice on to sign-up. A
 * ViewPager shows one DateFragment per month, page n being n months after the current month. Each
 * page reports a tapped date through mOnSelectFiledListener, which stores it, pushes it to every
 * live page, shows its price and sets it as this screen's result. The month label follows
 * nowCalendar, which onPageSelected recomputes. The next button needs a selection before it opens
 * ActivitySignActivity.
 */
package com.pelleza.ytly.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelleza.ytly.BaseTitleActivity;
import com.pelleza.ytly.R;
import com.pelleza.ytly.fragment.DateFragment;
import com.pelleza.ytly.model.ActivityInfo;
import com.pelleza.ytly.model.FiledInfo;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 选择活动出发日期
 */
public class ActivityDateActivity extends BaseTitleActivity {
    TextView tvDate,tvPrice;
    ViewPager viewPager;
    FiledInfo mSelectFiled;//选中的日期
    Calendar nowCalendar;//当前月份
    /**
     * Pages created by DateAdapter: getItem adds each one and destroyItem removes it, so the
     * selection is pushed only to live fragments. Null until the first getItem.
     */
    List<DateFragment> listFragment;
    String id,activityTitle,projectId;
    ActivityInfo mActivityInfo;

    @Override
    protected int getLayoutID() {
        return R.layout.activity_activity_date;
    }

    @Override
    protected void initView() {
        setTitleDate("选择出发日期",0,0);
        tvDate = (TextView)findViewById(R.id.tvDate);
        tvPrice = (TextView)findViewById(R.id.tvPrice);
        viewPager = (ViewPager)findViewById(R.id.viewPager);
    }

    @Override
    protected void initDate() {
        // Starts at the current month, which is what page 0 shows.
        nowCalendar = Calendar.getInstance();
    }

    @Override
    protected void initIntent(Intent mIntent) {
        super.initIntent(mIntent);
        id = mIntent.getStringExtra("id");
        projectId = mIntent.getStringExtra("projectId");
        activityTitle = mIntent.getStringExtra("GoodsName");
        mActivityInfo = (ActivityInfo)mIntent.getSerializableExtra("mActivityInfo");
    }

    @Override
    protected void initViewDate() {
        setDateText();
        viewPager.setAdapter(new DateAdapter(getSupportFragmentManager()));
        viewPager.setOnPageChangeListener(mOnPageChangeListener);
    }
    public void onAddClick(View v){

    }
    public void onReduceClick(View v){

    }
    public void onClick(View v){
        if(v.getId() == R.id.ivFront){
            // Arrows move one month; setPagerCurrentItem ignores targets outside the pages, so
            // going back on page 0 does nothing.
            setPagerCurrentItem(viewPager.getCurrentItem()-1);
        }else if(v.getId() == R.id.ivAfter){
            setPagerCurrentItem(viewPager.getCurrentItem()+1);
        }else if(v.getId() == R.id.btnNext){
            // Sign-up cannot start without a chosen date.
            if(mSelectFiled == null){
                showToast("请选择一个日期");
                return;
            }

            Intent mIntent = new Intent(this,ActivitySignActivity.class);
            mIntent.putExtra("filed",mSelectFiled);
            mIntent.putExtra("id",id);
            mIntent.putExtra("GoodsName",activityTitle);
            mIntent.putExtra("mActivityInfo",mActivityInfo);
            startActivity(mIntent);
        }
    }
    public void setPagerCurrentItem(int position){
        // Valid targets are 0 to getCount()-1, that is 0 to 999.
        if(position >= viewPager.getAdapter().getCount()){
            return;
        }
        if(position < 0){
            return;
        }
        viewPager.setCurrentItem(position);
    }
    class DateAdapter extends FragmentPagerAdapter{

        public DateAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Created lazily here because getItem is the first place that needs it.
            if(listFragment == null){
                listFragment = new ArrayList<DateFragment>();
            }
            Calendar mCalendar = Calendar.getInstance();
            // The position is used as a month offset from now: in March, position 2 shows May and
            // position 10 rolls over to January of the next year.
            mCalendar.add(Calendar.MONTH,position);
            DateFragment mDateFragment = new DateFragment();
            mDateFragment.setNowCalendar(mCalendar);
            mDateFragment.setId(id);
            mDateFragment.setProjectId(projectId);
            mDateFragment.setOnSelectFiledListener(mOnSelectFiledListener);
            listFragment.add(mDateFragment);
            return mDateFragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // List.remove works by object identity here, so only the page being destroyed leaves
            // the list.
            listFragment.remove(object);
            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            // A fixed 1000 pages, about 83 years of months ahead, and no page before the current
            // month.
            return 1000;
        }
    }

    ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Recomputed from the present instead of shifting the old value, so the label stays
            // right even after a jump over several pages.
            nowCalendar = Calendar.getInstance();
            nowCalendar.add(Calendar.MONTH,position);
            setDateText();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
    public void setDateText(){
        // Year and two-digit month with Chinese unit characters.
        DateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy年MM月");
        tvDate.setText(mSimpleDateFormat.format(new Date(nowCalendar.getTimeInMillis())));
    }

    DateFragment.OnSelectFiledListener mOnSelectFiledListener = new DateFragment.OnSelectFiledListener(){
        @Override
        public void onSelect(FiledInfo mSelectFiled) {
            ActivityDateActivity.this.mSelectFiled = mSelectFiled;
            // 选中的日期也交回详情页 (ActivityDetailsActivity 以 1 / "mSelectFiled" 接收)
            setResult(1, new Intent().putExtra("mSelectFiled", mSelectFiled));
            // Every created page gets the same selection, so pages stay consistent when the user
            // swipes between months.
            for (DateFragment mDateFragment : listFragment) {
                mDateFragment.setmSelectFiled(mSelectFiled);
            }
            if (mSelectFiled != null) {
                // A missing price shows as zero.
                tvPrice.setText(mSelectFiled.filedMoney == null ? "￥0.00" : "￥"+mSelectFiled.filedMoney);
            }
        }
    };
}
