/*
 * Drives an auto-turning image carousel. The constructor finds the pager, the page-indicator row
 * and the container in the given layout, sizes the container, installs the adapter and page
 * listener, and starts a timer that reposts itself. upData supplies the list; the adapter builds
 * one ImageView per position and passes it to the subclass's loadImage, and page taps go to
 * onClick. PageTurningTime is shared state: the page listener stamps it on every selection and the
 * timer reads it, so a manual swipe delays the next automatic turn. The context must be an
 * Activity.
 */
package com.pelleza.ytly.view;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelleza.ytly.R;
import com.pelleza.ytly.util.DensityUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BinnerViewPagerUtil<T> {
    protected Context mContext;
    ViewPager viewPager;
    LinearLayout llPgaeNum;
    List<T> listT;
    View  rlPager;
    /**
     * Page views keyed by position, created lazily in instantiateItem, so a position reuses its
     * ImageView across rebuilds.
     */
    Map<Integer,View> PagerViewItem;
    ViewPagerAdapter mAdapter;
    /**
     * Wall-clock millis of the last page selection (or construction); the timer measures its 4000
     * ms interval from this value.
     */
    long PageTurningTime;
    PagerRun mPagerRun;
    public BinnerViewPagerUtil(View v) {
        this.viewPager = (ViewPager) v.findViewById(R.id.viewPager);
        this.llPgaeNum = (LinearLayout) v.findViewById(R.id.llPgaeNum);
        this.rlPager = (RelativeLayout) v.findViewById(R.id.rlPager);
        this.mContext = v.getContext();
        // The container height is three fifths of the screen width, with the division done first:
        // a 1081-px screen gives 1081/5 = 216, then 216*3 = 648.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.getScreenWidth((Activity) mContext)/5*3);
        this.rlPager.setLayoutParams(lp);
        mAdapter = new ViewPagerAdapter();
        viewPager.setAdapter(mAdapter);
        viewPager.setOnPageChangeListener(new onPageChangeListener(llPgaeNum,viewPager));
        viewPager.setCurrentItem(1);
        // The list is still null here, so this only clears the indicator row; upData fills it
        // later.
        initPageNum(llPgaeNum);
        // PagerRun posts itself again each time it runs, so this starts a repeating auto-turn
        // cycle; it stops while the pager is off the window (e.g. its screen destroyed) and starts
        // again when the pager comes back.
        mPagerRun = new PagerRun(viewPager);
        viewPager.postDelayed(mPagerRun,4000);
        viewPager.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                viewPager.removeCallbacks(mPagerRun);
                viewPager.postDelayed(mPagerRun,4000);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                clean();
            }
        });
        // Starts the interval clock, so until a page is selected the timer measures from
        // construction.
        PageTurningTime =System.currentTimeMillis();
    }

    /**
     * Replaces the height set in the constructor; ph is used as a raw pixel value.
     */
    public void setPagerHeight(int ph){
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ph);
        if(rlPager!=null){
            this.rlPager.setLayoutParams(lp);
        }
    }

    /**
     * Keeps the caller's list by reference, rebuilds one indicator per entry and refreshes the
     * pages.
     */
    public void upData(List<T> listT){
        this.listT = listT;
        initPageNum(llPgaeNum);
        mAdapter.notifyDataSetChanged();
        viewPager.postInvalidate();
        // Restarts the one auto-turn cycle rather than adding another.
        viewPager.removeCallbacks(mPagerRun);
        viewPager.postDelayed(mPagerRun,4000);
    }

    /**
     * Stops auto-turning; it also runs when the pager leaves the window, and a later upData or
     * re-attach starts the timer again.
     */
    public  void clean(){
            viewPager.postInvalidate();
            viewPager.removeCallbacks(mPagerRun);
    }

    /**
     * Turns one page per interval, wrapping from the last page to the first, and reposts itself on
     * both branches, so it runs until its callbacks are removed.
     */
    class PagerRun implements Runnable{
      ViewPager mViewPager;
        public PagerRun(ViewPager viewPager){
            this.mViewPager = viewPager;
        }

        @Override
        public void run() {
          // Because getItemPosition returns POSITION_NONE, this makes the pager drop and rebuild
          // its pages on every run.
          mViewPager.getAdapter().notifyDataSetChanged();
            // Wait out the rest of the interval if the page changed recently
            int time = (int) (4000-(System.currentTimeMillis() - PageTurningTime));
            if(time>0){
                mViewPager.postDelayed(this,time);
            }else {
                if (listT != null) {
                    // With 3 items, current index 2 gives 2 <= 2, so the pager wraps to 0; an
                    // empty list gives -1, which also sets 0.
                    if(listT.size() - 1 <= mViewPager.getCurrentItem()){
                        mViewPager.setCurrentItem(0);
                    }else{
                        mViewPager.setCurrentItem(mViewPager.getCurrentItem()+1);
                    }
                }
                mViewPager.postDelayed(this,4000);
            }
        }
    }

    /**
     * Keeps the indicator in step with the shown page and resets the timer clock, so manual swipes
     * and automatic turns both restart the interval.
     */
    class onPageChangeListener implements ViewPager.OnPageChangeListener{
        LinearLayout llPgaeNum;
        ViewPager viewPager;
        public onPageChangeListener(LinearLayout llPgaeNum,ViewPager viewPager){
            this.llPgaeNum = llPgaeNum;
            this.viewPager = viewPager;
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            initPageNumDate(arg0,llPgaeNum);
            PageTurningTime = System.currentTimeMillis();
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    }

    /**
     * Fills the page's ImageView for item t; it runs each time a page is instantiated, including
     * every rebuild.
     */
    public abstract void loadImage(T t,ImageView v);

    /**
     * Does nothing by default; subclasses override it to react to a page tap.
     */
    public void onClick(T t,View v){

    };

    class onItemClickListener implements View.OnClickListener{
        T t;
        public onItemClickListener(T t){
            this.t = t;

        }

        @Override
        public void onClick(View v) {
            BinnerViewPagerUtil.this.onClick(t,v);
        }
    }

    class ViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return listT == null ? 0: listT.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            if(PagerViewItem == null)
                PagerViewItem = new HashMap<>();
            View v = PagerViewItem.get(position);
            if(v == null){
                ImageView imageView = new ImageView(mContext);
                imageView.setAdjustViewBounds(false);
                ViewGroup.LayoutParams params = new ViewPager.LayoutParams();
                imageView.setLayoutParams(params);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                v = imageView;
                PagerViewItem.put(position,v);
            }
            // listT is non-null here, because getCount returns 0 for a null list and the pager
            // then asks for no pages.
            final T t = listT.get(position);
            ((ViewGroup) container).addView(v);
            loadImage(t,(ImageView) v);
            // A new listener is set on every call because a cached view may have shown a different
            // item before.
            v.setOnClickListener(new onItemClickListener(t));
            return v;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewGroup) container).removeView((View) object);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Forces every page to be destroyed and re-instantiated on notifyDataSetChanged, so
            // list changes always show.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    public void initPageNum(LinearLayout llPgaeNum) {
        llPgaeNum.removeAllViews();
        if (listT != null) {
            for (int i = 0; i < listT.size(); i++) {
                llPgaeNum.addView(initPageNumItem(i));
            }
        }
    }


    /**
     * i >= size-1 marks the last dot, whose padding is cleared so no gap trails the row; the first
     * dot gets the selected-state drawable. listT must be non-null.
     */
    public View initPageNumItem(int i) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_activity_pagenum, null);
        if (i >= listT.size() - 1) {
            v.setPadding(0, 0, 0, 0);
        }
        if (i == 0) {
            ImageView view_PageNum = (ImageView) v.findViewById(R.id.imageView);
            view_PageNum.setImageResource(R.drawable.shape_pagenum_false);
        }
        return v;
    }

    /**
     * Child index gets shape_pagenum_false and every other child gets shape_pagenum_true; an
     * out-of-range index leaves all of them showing shape_pagenum_true.
     */
    public void initPageNumDate(int index, LinearLayout llPgaeNum) {
        for (int i = 0; i < llPgaeNum.getChildCount(); i++) {
            ImageView view_PageNum = (ImageView) llPgaeNum.getChildAt(i).findViewById(R.id.imageView);
            if (i == index) {
                view_PageNum.setImageResource(R.drawable.shape_pagenum_false);
            } else {
                view_PageNum.setImageResource(R.drawable.shape_pagenum_true);
            }
        }
    }
}
