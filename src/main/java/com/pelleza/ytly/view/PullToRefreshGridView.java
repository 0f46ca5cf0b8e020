/*
 * Pull-to-refresh container whose scrolling content is a grid. CreateRefreshView builds the inner
 * RefreshListView, gives it the container's IpullToefresh listener and adds it to
 * RefreshViewLayout. The grid offers each touch event to that listener first. When the listener
 * takes an event, the grid clears its pressed highlights and resets its private touch mode through
 * reflection on cancel or release. It passes a release on only when the listener reports a click.
 * Every overScrollBy call reaches the listener before the grid's own handling, and overscroll
 * effects stay off.
 */
package com.pelleza.ytly.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;

import java.lang.reflect.Field;

/**
 * AbsListView for pull to refresh
 */
public class PullToRefreshGridView extends PullToRefreshView {

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * ipullToefresh is read once here, so the grid keeps that listener; a later change to the
     * field does not reach it.
     */
    @Override
    public void CreateRefreshView() {
        RefreshListView rfv = new RefreshListView(getContext());
        rfv.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        rfv.setmIpullToefresh(this.ipullToefresh);
        this.RefreshView = rfv;
        this.RefreshViewLayout.addView(this.RefreshView);
    }

    /**
     * Forwards to the inner grid, so it relies on CreateRefreshView having already set
     * RefreshView.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener mOnItemClickListener) {
        this.RefreshView.setOnItemClickListener(mOnItemClickListener);
    }

    class RefreshListView extends GridView {

        private Context mContext;
        /**
         * Null until setmIpullToefresh is called; with no listener, every touch and overscroll
         * takes the plain GridView path.
         */
        IpullToefresh mIpullToefresh;

        public void setmIpullToefresh(IpullToefresh mIpullToefresh) {
            this.mIpullToefresh = mIpullToefresh;
        }


        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        public void setOverScrollMode(int mode) {
            // overscroll is always disabled, whatever mode is requested
            super.setOverScrollMode(OVER_SCROLL_NEVER);
        }

        public RefreshListView(Context context) {
            super(context);
            this.mContext = context;
            initBounceListView();
        }

        public RefreshListView(Context context, AttributeSet attrs) {
            super(context, attrs);
            this.mContext = context;
            initBounceListView();
        }

        @SuppressLint("NewApi")
        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            super.onScrollChanged(l, t, oldl, oldt);
        }

        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouchEvent(MotionEvent ev) {
            Log.i("onTouchEvent", "onTouchEvent: " + ev.getAction());
            // Once the listener claims an event, the grid's own scrolling never sees it, except
            // for a release that counts as a click.
            if (mIpullToefresh != null && mIpullToefresh.onTouch(ev)) {
                if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
                    // -1 is AbsListView's rest touch mode
                    updateTouchMode(-1);
                }
                if (ev.getAction() == MotionEvent.ACTION_UP) {
                    if (mIpullToefresh != null && mIpullToefresh.isClick()) {
                        // Passing the release on lets the grid's normal release handling, such as
                        // item clicks, run.
                        super.onTouchEvent(ev);
                    }
                    updateTouchMode(-1);
                }
                setPressed(false);
                // pointToPosition gives an adapter position, so the first visible position is
                // subtracted to get a child index: position 12 with first visible 10 is child 2. A
                // point off every row gives -1, and the negative index makes getChildAt return
                // null.
                View motionView = getChildAt(this.pointToPosition((int) ev.getX(), (int) ev.getY()) - this.getFirstVisiblePosition());
                if (motionView != null) {
                    motionView.setPressed(false);
                }
                return true;
            } else {
                return super.onTouchEvent(ev);
            }
        }


        /**
         * Sets AbsListView's private mTouchMode field through reflection.
         *
         * @param tochMode the touch mode to set
         */
        public void updateTouchMode(int tochMode) {
            // If the field can't be found or written, the stack trace is printed and the touch
            // mode stays as it was.
            try {
                Field f = AbsListView.class.getDeclaredField("mTouchMode");
                f.setAccessible(true);
                f.setInt(this, tochMode);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        protected void initBounceListView() {
            // Colour 0 is fully transparent, so touched rows show no selector highlight.
            setSelector(new ColorDrawable(0));
        }

        @Override
        protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
            // The listener hears of every overscroll, but the value returned is always the grid's
            // own result.
            if(mIpullToefresh!=null){

                mIpullToefresh.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
            }
            return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
        }
    }
}
