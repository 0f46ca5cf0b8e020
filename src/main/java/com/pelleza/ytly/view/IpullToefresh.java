/*
 * Contract between a list and PullToRefreshView: the list hands each touch, scroll and over-scroll
 * to the implementer, which reports whether the pull consumed the touch and whether the gesture
 * was only a click.
 */
package com.pelleza.ytly.view;

import android.view.MotionEvent;

/**
 * 下拉刷新/上拉加载的手势处理，由内部列表把触摸和越界滚动交给 PullToRefreshView
 */
public interface IpullToefresh {

    /**
     * 处理触摸事件，返回 true 表示事件已被拉动消费
     */
    boolean onTouch(MotionEvent ev);

    /**
     * 本次手势是否只是点击
     */
    boolean isClick();

    void onScroll();

    /**
     * 列表越界滚动时回调
     */
    void overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent);
}
