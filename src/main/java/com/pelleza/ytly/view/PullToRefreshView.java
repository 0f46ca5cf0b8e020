/*
 * Vertical layout that stacks a head panel, a list container and a footer panel, and scrolls
 * itself to reveal the head when the list is pulled down at its top or the footer when pulled up
 * at its bottom. Touch events go from onTouchEvent into the ipullToefresh handler, which moves the
 * layout by damped finger deltas and reports progress through onRefreshListener. On release,
 * onanimScrollTo posts a chain of ScrollRun ticks that settle the scroll at the head or footer
 * height, firing onRefresh or onLoad, or back at 0. The shared mPullMode field decides whether
 * touches and ticks act. A subclass creates the list in CreateRefreshView, and the host closes an
 * open panel with onCompleted or onAnimCompleted.
 */
package com.pelleza.ytly.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelleza.ytly.util.DensityUtil;

public abstract class PullToRefreshView extends LinearLayout {
    /**
     * Animation ticks per second; ScrollRun reposts itself every 1000 / frame = 8 ms (integer
     * division).
     */
    int frame = 120;//帧
    /**
     * Default duration used by onanimScrollTo(int); at 120 ticks per second it spans 12 ticks.
     */
    int RollBackTime = 100;//回弹多小毫秒
    int HeadViewHeight;//头高
    int FooterViewHeight;//尾高
    /**
     * Sum of absolute per-event deltas since ACTION_DOWN; isClick compares it with 3.
     */
    int MoveLeng;//滑动距离
    PullMode mPullMode;//举动模式
    float lastY;//上次按下位置
    /**
     * Leftover delta saved at the end of each handled event and added to the next one;
     * onTouchEvent zeroes it before delegating.
     */
    float Spcing;//拉动距离,偏移像素

    public AbsListView RefreshView;
    RelativeLayout RefreshViewLayout;
    onRefreshListener onRefreshListener;
    RelativeLayout HeadView, FooterView;
    boolean isPullLoad;//启用上拉加载
    boolean isPullRefresh;//启用下拉刷新


    public PullToRefreshView(Context Context) {
        super(Context);
        // The heights must be set before init, which sizes and offsets the head and footer from
        // them; code-built views get 100dp, XML-inflated ones 60dp.
        HeadViewHeight = FooterViewHeight = DensityUtil.dip2px(getContext(), 100);
        init();
    }

    public PullToRefreshView(Context Context, AttributeSet attrs) {
        super(Context, attrs);
        HeadViewHeight = FooterViewHeight = DensityUtil.dip2px(getContext(), 60);
        init();
    }

    public PullToRefreshView.onRefreshListener getOnRefreshListener() {
        return onRefreshListener;
    }

    public void setOnRefreshListener(PullToRefreshView.onRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    /**
     * Called from both constructors; it ends with CreateRefreshView, where the subclass must
     * assign RefreshView because isTop, isBottom and dispatchSetPressed dereference it.
     */
    public void init() {
        this.setOrientation(LinearLayout.VERTICAL);
        mPullMode = PullMode.NoOperation;

        // Width and height 0 mean MATCH_PARENT, so the list container fills the layout and pushes
        // the footer below the visible area.
        RefreshViewLayout = CreateFrameLayoutViewLayout(0, 0);
        HeadView = CreateFrameLayoutViewLayout(0, HeadViewHeight);
        // The head's negative top margin, set next, parks it above the top edge, so a negative
        // scrollY reveals it and a positive one reveals the footer.
        FooterView = CreateFrameLayoutViewLayout(0, FooterViewHeight);
        ((LinearLayout.LayoutParams) HeadView.getLayoutParams()).setMargins(0, -HeadViewHeight, 0, 0);

        this.addView(RefreshViewLayout);//滑动视图
        // Index 0 puts the head before the list container, giving the order head, list, footer.
        this.addView(HeadView, 0);//头
        this.addView(FooterView);//尾巴
        // Both panels stay hidden until setIsPullLoad or setIsPullRefresh enables them.
        FooterView.setVisibility(INVISIBLE);
        HeadView.setVisibility(INVISIBLE);

        /**创建滑动视图**/
        CreateRefreshView();
    }


    /**
     * 创建布局
     **/
    public abstract void CreateRefreshView();

    /**
     * 设置适配器
     **/
    public void setAdapter(BaseAdapter adapter) {
        if (RefreshView != null) {
            RefreshView.setAdapter(adapter);
        }
    }

    /**
     * 设置启用上拉加载
     **/
    public void setIsPullLoad(boolean isPullLoad) {
        this.isPullLoad = isPullLoad;
        FooterView.setVisibility(isPullLoad ? VISIBLE : INVISIBLE);
    }

    /**
     * 设置启用下拉刷新
     **/
    public void setIsPullRefresh(boolean isPullRefresh) {
        this.isPullRefresh = isPullRefresh;
        HeadView.setVisibility(isPullRefresh ? VISIBLE : INVISIBLE);
    }

    /**
     * 创建布局
     **/
    public RelativeLayout CreateFrameLayoutViewLayout(int width, int height) {
        RelativeLayout Relativela = new RelativeLayout(getContext());
        // Zero stands for MATCH_PARENT, so an exact size of 0 cannot be requested.
        width = (width == 0 ? LayoutParams.MATCH_PARENT : width);
        height = (height == 0 ? LayoutParams.MATCH_PARENT : height);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        Relativela.setLayoutParams(params);
        return Relativela;
    }

    /**
     * 设置头视图高度
     **/
    public void setHeadViewHeight(int height) {
        // Rejects 0 and values above double the current height; the layout height and margin
        // follow the new height.
        if (height == 0 || height > HeadViewHeight * 2) {
            return;
        }
        HeadViewHeight = height;
        HeadView.getLayoutParams().height = height;
        ((LinearLayout.LayoutParams) HeadView.getLayoutParams()).setMargins(0, -HeadViewHeight, 0, 0);
        HeadView.requestLayout();
    }

    /**
     * 设置尾视图高度
     **/
    public void setFooterViewHeight(int height) {
        // Same bounds as setHeadViewHeight; the footer hangs below the list with no margin, so
        // only its height changes.
        if (height == 0 || height > FooterViewHeight * 2) {
            return;
        }
        FooterViewHeight = height;
        FooterView.getLayoutParams().height = height;
        FooterView.requestLayout();
    }

    public View getFooterView() {
        // Returns the custom view placed by setFooterView, or null before one is set.
        if (FooterView.getChildCount() != 0) {
            return FooterView.getChildAt(0);
        }
        return null;
    }

    public void setFooterView(View FV) {
        // Replaces any earlier footer view; the new one is stretched to fill the panel.
        FooterView.removeAllViews();
        FV.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        FooterView.addView(FV);
    }

    public View getHeadView() {
        if (HeadView.getChildCount() != 0) {
            return HeadView.getChildAt(0);
        }
        return null;
    }


    public void setHeadView(View HV) {
        HeadView.removeAllViews();
        HV.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        HeadView.addView(HV);
    }

    /**
     * 获得头视图高度
     **/
    public int getHeadViewHeight() {
        return HeadViewHeight;
    }

    /**
     * 获得尾视图高度
     **/
    public int getFooterViewHeight() {
        return FooterViewHeight;
    }


    /**
     * 延时一秒后回弹
     **/
    public void onAnimCompleted() {
        // Clears the pressed state of visible rows, then after 1000 ms switches to RollBACK so
        // ScrollRun animates back to 0 over 80 ms and ends in NoOperation.
        this.dispatchSetPressed(false);
        this.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullMode = PullMode.RollBACK;
                onanimScrollTo(0, 80);
                PullToRefreshView.this.dispatchSetPressed(false);
            }
        }, 1000);
    }

    /**
     * ListView 动画完毕
     **/
    public void onCompleted() {
        // Jumps straight back to 0 with no animation, unlike onAnimCompleted.
        onMoveHeadorFooter(-getScrollY());
        mPullMode = PullMode.NoOperation;
    }

    IpullToefresh ipullToefresh = new IpullToefresh() {

        @Override
        public boolean onTouch(MotionEvent ev) {
            // ACTION_DOWN only records the start point and returns false.
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                lastY = ev.getY();//记录按下值
                Spcing = 0;//偏移量
                MoveLeng = 0;//拉动距离清零
                return false;
            } else {
                // Delta since the previous event plus any carried Spcing; a positive value means
                // the finger moved down.
                float spcing = ev.getY() - lastY + Spcing;
                MoveLeng += Math.abs(spcing);//记录拉动距离

                // A gesture already in progress keeps being handled; a new one starts only when
                // the list is at its top and pulled down or at its bottom and pulled up, otherwise
                // the start point follows the finger and false is returned.
                if (mPullMode == PullMode.RollBACK || mPullMode == PullMode.Touch || mPullMode == PullMode.Loading
                        || (isTop() && spcing > 0) || (isBottom() && spcing < 0)) {

                    mPullMode = PullMode.Touch;
                } else {
                    lastY = ev.getY();//记录按下值
                    Spcing = 0;
                    return false;
                }

                if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                    spcing = onDamp(spcing);//阻尼处理
                    // A delta over 80 px, or lastY still 0, is treated as a jump and dropped
                    // instead of applied.
                    if (lastY == 0 || Math.abs(spcing) > 80) {
                        Log.e("ipullToefresh.onTouch", "spacing=" + spcing);
                        spcing = 0;
                    } else {
                        // Negated so a downward pull gives a negative scrollY, which shows the
                        // head.
                        onMoveHeadorFooter(-spcing);//移动
                        if (onRefreshListener != null) {
                            // Past the head height means release will refresh, while any smaller
                            // negative scroll is still short of it; the footer side mirrors this
                            // with FooterViewHeight.
                            if (getScrollY() < -HeadViewHeight && isPullRefresh) {
                                onRefreshListener.onRefreshExceed();//松手即刷新
                            } else if (getScrollY() < 0 && isPullRefresh) {
                                onRefreshListener.onRefreshLack();//下拉刷新
                            } else if (getScrollY() > FooterViewHeight && isPullLoad) {
                                onRefreshListener.onLoadExceed();//松手即加载
                            } else if (getScrollY() > 0 && isPullLoad) {
                                onRefreshListener.onLoadLack();//上拉加载更多
                            }
                        }
                    }
                } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                    spcing = 0;
                    // On release or cancel, pulled past the threshold snaps to the head or footer height
                    // (ScrollRun then fires onRefresh or onLoad); otherwise snaps to 0.
                    if (getScrollY() < 0 && isTop()) {
                        // E.g. with a 60 px head, release at scrollY -75 animates to -60 and
                        // ScrollRun fires onRefresh, while release at -40 animates back to 0.
                        if (getScrollY() <= -HeadViewHeight && isPullRefresh) {//有没下拉过头部高度
                            mPullMode = PullMode.RollBACK;
                            onanimScrollTo(-HeadViewHeight);
                        } else {//回弹不做处理
                            mPullMode = PullMode.RollBACK;
                            onanimScrollTo(0);
                        }
                    } else if (getScrollY() > 0 && isBottom()) {
                        if (getScrollY() >= FooterViewHeight && isPullLoad) {
                            mPullMode = PullMode.RollBACK;
                            onanimScrollTo(FooterViewHeight);
                        } else {//回弹不做处理
                            mPullMode = PullMode.RollBACK;
                            onanimScrollTo(0);
                        }
                    }
                }
                // Stores this event's position and the remaining delta, which is 0 after a move or
                // release, for the next event.
                lastY = ev.getY();
                Spcing = spcing;

                return true;
            }
        }

        @Override
        public boolean isClick() {
            // Total travel above 3 px since ACTION_DOWN makes the gesture a drag rather than a
            // click.
            if (MoveLeng <= 3) {
                return true;
            }
            return false;
        }

        @Override
        public void onScroll() {
        }

        @Override
        public void overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
            System.out.print("overScrollBy");
            // Target offset is where the list's own overscroll would land.
            int over = deltaY + scrollY;
            mPullMode = PullMode.Springback;
            // Overscroll past the bottom with loading enabled goes to the footer height, so
            // ScrollRun starts onLoad; otherwise the offset is clamped to ±50dp and ScrollRun
            // later returns it to 0.
            if (over > 0 && isPullLoad) {
                over = FooterViewHeight;
            } else if (over > DensityUtil.dip2px(PullToRefreshView.this.getContext(), 50)) {
                over = DensityUtil.dip2px(PullToRefreshView.this.getContext(), 50);
            } else if (over < -DensityUtil.dip2px(PullToRefreshView.this.getContext(), 50)) {
                over = -DensityUtil.dip2px(PullToRefreshView.this.getContext(), 50);
            }

            // 40 ms at 120 ticks per second is 4.8 ticks, so each tick covers roughly a fifth of
            // the distance.
            onanimScrollTo(over, 40);
        }
    };


    /**
     * 阻尼计算
     **/
    public float onDamp(float sp) {
        // No damping while the scroll stays within the head and footer heights; beyond them each
        // delta shrinks. E.g. height 1000 px at scrollY -200 gives factor 0.8, so a 10 px delta
        // moves 8 px.
        if (getScrollY() <= FooterViewHeight && getScrollY() >= -HeadViewHeight) {
            return sp;
        } else {
            return sp * (1 - Math.abs(getScrollY()) / (float) getHeight());
        }
    }

    /**
     * 移动头尾
     **/
    public void onMoveHeadorFooter(float spcing) {
        scrollTo(0, (int) (getScrollY() + spcing));
        // If the list has left the edge on the side being revealed, the offset snaps to 0 and the
        // mode returns to NoOperation, which also stops a running ScrollRun chain.
        if ((getScrollY() < 0 && !isTop()) || (getScrollY() > 0 && !isBottom())) {
            scrollTo(0, 0);
            mPullMode = PullMode.NoOperation;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void onanimScrollTo(int hight) {
        onanimScrollTo(hight, RollBackTime);
    }

    public void onanimScrollTo(int hight, int RollBackTime) {
        int leng = getScrollY() - hight;
        // Step per tick is distance / (duration in seconds × frame). E.g. scrollY -120 to 0 over
        // 100 ms gives leng -120, 12 ticks and a step of 10 px.
        int Speed = (int) (leng / (RollBackTime / 1000f * frame));
        // Short distances would round to a step of 0 and never arrive, so the step is at least 1
        // px.
        if (Speed == 0 && leng < 0) {
            Speed = -1;
        } else if (Speed == 0 && leng > 0) {
            Speed = +1;
        }

        // Cancels the pending tick so only one ScrollRun chain drives the scroll.
        if (mScrollRun != null) {
            this.removeCallbacks(mScrollRun);
        }
        mScrollRun = new ScrollRun(hight, Math.abs(Speed));
        this.post(mScrollRun);

    }

    ScrollRun mScrollRun;

    class ScrollRun implements Runnable {
        int Scroll;
        int Speed;

        public ScrollRun(int Scroll, int Speed) {
            this.Scroll = Scroll;
            this.Speed = Speed;
        }

        @Override
        public void run() {
            // Acts only in RollBACK or Springback; any other mode ends the chain.
            if (mPullMode == PullMode.RollBACK || mPullMode == PullMode.Springback) {
                int leng = getScrollY() - Scroll;

                // Moves at most Speed px toward Scroll and reposts itself for the next tick.
                if (leng > 0) {//需要向下滚动
                    if (leng > Speed) leng = Speed;
                    onMoveHeadorFooter(-leng);
                    mScrollRun = new ScrollRun(Scroll, Speed);
                    PullToRefreshView.this.postDelayed(mScrollRun, 1000 / frame);
                } else if (leng < 0) {
                    if (leng < Speed) leng = Speed;
                    onMoveHeadorFooter(leng);
                    mScrollRun = new ScrollRun(Scroll, Speed);
                    PullToRefreshView.this.postDelayed(mScrollRun, 1000 / frame);
                } else if (leng == 0) {
                    // Resting at a panel height: enter Loading and ask the listener to refresh or
                    // load; the host ends this through onCompleted or onAnimCompleted.
                    if (getScrollY() == -HeadViewHeight || getScrollY() == FooterViewHeight) {
                        mPullMode = PullMode.Loading;
                        if (onRefreshListener != null) {
                            if (getScrollY() == -HeadViewHeight) {
                                onRefreshListener.onRefresh();//刷新数据
                            } else if (getScrollY() == FooterViewHeight) {
                                onRefreshListener.onLoad();//加载更多
                            }
                        }
                    } else if (getScrollY() == 0) {
                        mPullMode = PullMode.NoOperation;
                    } else {
                        // Resting at any other offset, such as an overScrollBy bounce, so it
                        // animates back to 0 with the mode unchanged.
                        onanimScrollTo(0, 80);
                    }
                }
            }
        }
    }

    /**
     * 取消点击效果
     **/
    @Override
    protected void dispatchSetPressed(boolean pressed) {
        // Ignores the argument and clears the pressed state of every visible row.
        for (int i = 0; i <= RefreshView.getLastVisiblePosition() - RefreshView.getFirstVisiblePosition(); i++) {
            RefreshView.getChildAt(i).setPressed(false);
        }
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        // Asks the platform to delay pressed feedback on children, as it does for scrolling
        // containers.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Carried delta is dropped before each event reaches the handler, and the event is always
        // consumed.
        Spcing = 0;
        ipullToefresh.onTouch(event);
        return true;
    }

    public boolean isTop() {
        // At the top only when the first adapter item is shown and its view starts exactly at the
        // list's top padding; an empty list is never at the top.
        if (RefreshView.getFirstVisiblePosition() == 0 && RefreshView.getCount() != 0) {
            View FirstView = RefreshView.getChildAt(0);
            if (FirstView == null) {
                return true;
            }
            int top = FirstView.getTop() - RefreshView.getPaddingTop();
            System.out.printf("isTop=" + top);
            if (FirstView.getTop() - RefreshView.getPaddingTop() == 0) return true;
            else return false;
        }
        return false;
    }

    public boolean isBottom() {
        if (RefreshView.getLastVisiblePosition() == (RefreshView.getCount() - 1) && RefreshView.getCount() != 0) {
            // Child index is last position minus first, since the list's children cover only
            // visible rows.
            View LastView = RefreshView.getChildAt(RefreshView.getLastVisiblePosition() - RefreshView.getFirstVisiblePosition());
            // At the bottom when the last row's bottom plus bottom padding fits inside the list
            // height.
            if (RefreshView.getHeight() >= LastView.getBottom() + RefreshView.getPaddingBottom()) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public enum PullMode {
        /**
         * NoOperation is idle, Touch is dragging, RollBACK is settling after release or
         * completion, Springback is bouncing from overScrollBy, Loading is waiting at a panel
         * height.
         */
        NoOperation, Touch, Loading, RollBACK, Springback;
    }

    /**
     * Lack and Exceed callbacks fire on each move while the pull is short of or past the panel
     * height; onRefresh and onLoad fire once the animation rests at the head or footer.
     */
    public interface onRefreshListener {
        void onLoad();

        void onRefresh();

        void onRefreshLack();

        void onRefreshExceed();

        void onLoadLack();

        void onLoadExceed();
    }


}
