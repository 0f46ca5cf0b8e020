/*
 * A horizontal row that holds the content at full width and an 80dp red 删除 button to its right,
 * off screen; dragging left scrolls the whole row by up to the button's width to reveal it.
 * Gestures reach onRequireTouchEvent from the list or through this view's own intercept and touch
 * handlers. The down point, last x and isSliding are shared across calls, so events must come in
 * DOWN, MOVE…, UP order. On release a Scroller animates open or shut, computeScroll plays it, and
 * the listener hears start, on and off.
 */
package com.pelleza.ytly.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.pelleza.ytly.util.DensityUtil;

/**
 * 列表行：内容向左滑动后露出右侧的操作按钮
 * 行内手势由列表(ListViewCompat / PullToRefreshListViewCompat)通过 onRequireTouchEvent 交给它；
 * 内容自己消费了点击时，它在横向拖动开始后拦截事件
 */
public class SlideView extends LinearLayout {

    public static final int SLIDE_STATUS_START = 0;//开始滑动
    public static final int SLIDE_STATUS_ON = 1;//已展开
    public static final int SLIDE_STATUS_OFF = 2;//已收起

    TextView tvHolder;//右侧操作按钮
    int holderWidth;
    Scroller mScroller;
    int touchSlop;
    /**
     * downX/downY are set on DOWN, and lastX is refreshed after every event including DOWN, so the
     * first MOVE measures from the down point.
     */
    int downX, downY, lastX;
    /**
     * True from the first qualifying horizontal MOVE until UP or CANCEL, and it switches
     * interception and onTouchEvent over to this view.
     */
    boolean isSliding;

    onSlideClick monSlideClick;
    OnSlideListener mOnSlideListener;

    public SlideView(Context context) {
        super(context);
        setOrientation(LinearLayout.HORIZONTAL);
        mScroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        holderWidth = DensityUtil.dip2px(context, 80);

        tvHolder = new TextView(context);
        tvHolder.setText("删除");
        tvHolder.setTextColor(Color.WHITE);
        tvHolder.setGravity(Gravity.CENTER);
        tvHolder.setBackgroundColor(Color.RED);
        tvHolder.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (monSlideClick != null)
                    monSlideClick.onClick(SlideView.this, v);
            }
        });
    }

    /**
     * 放入行内容，占满整行，操作按钮排在它右边(屏幕外)
     */
    public void setContentView(View view) {
        // Clearing first lets a recycled row take new content, and the shared button is added
        // again after it.
        removeAllViews();
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(tvHolder, new LayoutParams(holderWidth, LayoutParams.MATCH_PARENT));
    }

    public void setMonSlideClick(onSlideClick monSlideClick) {
        this.monSlideClick = monSlideClick;
    }

    public void setOnSlideListener(OnSlideListener onSlideListener) {
        this.mOnSlideListener = onSlideListener;
    }

    /**
     * 收起
     */
    public void shrink() {
        // Stops any open or close animation, then jumps straight to closed without telling the
        // slide listener.
        if (!mScroller.isFinished())
            mScroller.abortAnimation();
        if (getScrollX() != 0)
            scrollTo(0, 0);
    }

    /**
     * 处理行内手势：横向拖动超过 touchSlop 后开始滑动，松手时按位置展开或收起
     */
    public void onRequireTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!mScroller.isFinished())
                    mScroller.abortAnimation();
                downX = x;
                downY = y;
                isSliding = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isSliding) {
                    // A drag starts only when horizontal travel exceeds touchSlop and also beats
                    // vertical travel; with dx 20 and dy 25 the gesture stays vertical.
                    if (Math.abs(x - downX) <= touchSlop || Math.abs(x - downX) <= Math.abs(y - downY))
                        break;
                    isSliding = true;
                    // From here on the list may not intercept, so its vertical scrolling cannot
                    // take over the drag.
                    if (getParent() != null)
                        getParent().requestDisallowInterceptTouchEvent(true);
                    if (mOnSlideListener != null)
                        mOnSlideListener.onSlide(this, SLIDE_STATUS_START);
                }
                // A leftward move adds lastX - x to scrollX, clamped to 0..holderWidth; at 2x
                // density the button is 160px, so scrollX 150 plus a 20px move stops at 160.
                scrollTo(Math.max(0, Math.min(holderWidth, getScrollX() + lastX - x)), 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isSliding) {
                    isSliding = false;
                    // The snap point is half the button: past 80 of 160px the row opens fully,
                    // otherwise it closes.
                    int to = getScrollX() > holderWidth / 2 ? holderWidth : 0;
                    // The 200ms run is only computed by the Scroller; invalidate makes
                    // computeScroll apply it frame by frame.
                    mScroller.startScroll(getScrollX(), 0, to - getScrollX(), 0, 200);
                    invalidate();
                    if (mOnSlideListener != null)
                        mOnSlideListener.onSlide(this, to == 0 ? SLIDE_STATUS_OFF : SLIDE_STATUS_ON);
                }
                break;
        }
        // Recorded on every action so that the next MOVE delta is measured from this event.
        lastX = x;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Before a drag, events are only watched, so the DOWN point is captured even when a child
        // takes the touch; once sliding starts, this returns true and the rest of the gesture
        // comes to onTouchEvent.
        if (!isSliding)
            onRequireTouchEvent(ev);
        return isSliding;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When not sliding, default handling applies, such as a click on the row.
        if (!isSliding)
            return super.onTouchEvent(event);
        onRequireTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);
            // Requests another frame until the Scroller reports it is done.
            postInvalidate();
        }
    }

    /**
     * 操作按钮点击 view:本行 v:按钮
     */
    public interface onSlideClick {
        void onClick(View view, View v);
    }

    /**
     * 滑动状态变化 status:0开始滑动 1展开 2收起
     */
    public interface OnSlideListener {
        void onSlide(View view, int status);
    }
}
