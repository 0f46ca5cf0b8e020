/*
 * A vertical picker that has no child views: it measures, lays out and draws the adapter's item
 * views itself, centred on currentItem and shifted by scrollingOffset during a drag. onMeasure
 * takes item 0's height as the row height, falling back to 40dp. onDraw paints visibleItems/2+1
 * items on each side, then the optional shadows and foreground band. Drags go through doScroll,
 * which turns pixels into index steps via setCurrentItem so listeners hear each step, and release
 * snaps the offset to zero. An adapter change drops the cached views and re-measures.
 */
package com.pelleza.ytly.view.wheel.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.pelleza.ytly.util.DensityUtil;
import com.pelleza.ytly.view.wheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel: draws the adapter's item views around the current item (in the middle) and
 * changes the current item when the user drags it up or down.
 */
public class WheelView extends View {

    WheelViewAdapter viewAdapter;
    int currentItem;
    /**
     * Sets the height in rows when the parent does not fix it, and also sets how many neighbours
     * are drawn.
     */
    int visibleItems = 5;
    /**
     * Once non-zero, getItemView measures items at exactly this height, which is why onMeasure
     * resets it before measuring item 0.
     */
    int itemHeight;
    // Pixels the items are dragged past the current one; positive shows the following items.
    int scrollingOffset;
    boolean isScrolling;
    float downY, lastY;
    int touchSlop;

    Drawable wheelForeground;
    GradientDrawable topShadow, bottomShadow;
    /**
     * Holds one cached view per draw slot, passed back to the adapter as convertView.
     */
    List<View> itemViews = new ArrayList<>();

    List<OnWheelChangedListener> changingListeners = new ArrayList<>();

    DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Dropping the cached views makes the adapter build fresh ones for the new data.
            itemViews.clear();
            requestLayout();
            invalidate();
        }
    };

    public WheelView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public WheelViewAdapter getViewAdapter() {
        return viewAdapter;
    }

    /**
     * The current item is kept, moved into the new adapter's range.
     */
    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        if (this.viewAdapter != null)
            this.viewAdapter.unregisterDataSetObserver(dataObserver);
        this.viewAdapter = viewAdapter;
        if (viewAdapter != null)
            viewAdapter.registerDataSetObserver(dataObserver);
        // Clamps into range: with 10 items a current of 12 becomes 9; with no adapter or no items,
        // min gives -1 and max turns it into 0.
        currentItem = Math.max(0, Math.min(currentItem, getItemsCount() - 1));
        scrollingOffset = 0;
        // Called directly to clear the cache and re-measure for the new adapter.
        dataObserver.onChanged();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * An index outside the adapter's range is ignored; a change is reported to the changing
     * listeners.
     */
    public void setCurrentItem(int index) {
        // The same index is rejected too, so listeners hear only real changes; with zero items
        // every call returns here.
        if (index < 0 || index >= getItemsCount() || index == currentItem)
            return;
        int old = currentItem;
        currentItem = index;
        scrollingOffset = 0;
        // Iterating over a copy lets a listener add listeners during the callback.
        for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
            listener.onChanged(this, old, index);
        }
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
        invalidate();
    }

    public void setWheelBackground(int resource) {
        setBackgroundResource(resource);
    }

    /**
     * Drawable drawn over the band of the current item.
     */
    public void setWheelForeground(int resource) {
        wheelForeground = getResources().getDrawable(resource);
        invalidate();
    }

    /**
     * Shadow over the top and bottom items: start at the edge, end towards the middle.
     */
    public void setShadowColor(int start, int middle, int end) {
        int[] colors = new int[]{start, middle, end};
        topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
        invalidate();
    }

    int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    /**
     * Item view for a slot (position among the drawn items), reusing the slot's last view.
     */
    View getItemView(int index, int slot, int width) {
        // Pads the cache with nulls so that the slot index exists before set.
        while (itemViews.size() <= slot)
            itemViews.add(null);
        View view = viewAdapter.getItem(index, itemViews.get(slot), null);
        itemViews.set(slot, view);
        // A TextView reused without layout params fails in setText, so the item gets some.
        if (view.getLayoutParams() == null)
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Width is always exact; the height is exact once itemHeight is known, and unconstrained
        // before that so the item reports its natural height.
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                itemHeight > 0 ? MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY)
                        : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return view;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        itemHeight = 0;
        if (getItemsCount() > 0)
            itemHeight = getItemView(0, 0, width).getMeasuredHeight();
        if (itemHeight <= 0)
            itemHeight = DensityUtil.dip2px(getContext(), 40);
        // Without an exact height, 5 rows of 40dp at 3x density give 5*120 = 600px.
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : itemHeight * visibleItems;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // This is the top of the centre band: a height of 600 and a row of 120 give 240.
        int middleTop = (height - itemHeight) / 2;
        // One extra item beyond the visible half on each side covers rows scrolled partly into
        // view; with 5 visible, items current-3..current+3 are drawn.
        int half = visibleItems / 2 + 1;
        // slot also advances for indexes skipped below 0 or past the end, so each screen position
        // keeps its own cached view.
        for (int i = currentItem - half, slot = 0; i <= currentItem + half; i++, slot++) {
            if (i < 0 || i >= getItemsCount())
                continue;
            View view = getItemView(i, slot, width);
            view.layout(0, 0, width, itemHeight);
            canvas.save();
            // Item i sits (i-current) rows from the centre band and is moved up by
            // scrollingOffset; at an offset of 30 every item rises 30px.
            canvas.translate(0, middleTop + (i - currentItem) * itemHeight - scrollingOffset);
            view.draw(canvas);
            canvas.restore();
        }
        // The two shadows are only created together in setShadowColor, so checking one covers
        // both.
        if (topShadow != null) {
            topShadow.setBounds(0, 0, width, middleTop);
            topShadow.draw(canvas);
            bottomShadow.setBounds(0, middleTop + itemHeight, width, height);
            bottomShadow.draw(canvas);
        }
        if (wheelForeground != null) {
            wheelForeground.setBounds(0, middleTop, width, middleTop + itemHeight);
            wheelForeground.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true even when disabled or empty keeps the events from reaching anything
        // behind the wheel.
        if (!isEnabled() || getItemsCount() == 0)
            return true;
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = y;
                if (getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isScrolling) {
                    // A move within touchSlop returns before lastY is updated, so the first scroll
                    // step covers the whole distance from the down point.
                    if (Math.abs(y - downY) <= touchSlop)
                        break;
                    isScrolling = true;
                }
                // A finger moving up (falling y) gives a positive delta, which brings up the
                // following items.
                doScroll((int) (lastY - y));
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isScrolling) {
                    isScrolling = false;
                    // The partial offset is dropped without animation, since doScroll has already
                    // made the nearest item current.
                    scrollingOffset = 0;
                    invalidate();
                }
                break;
        }
        return true;
    }

    /**
     * Moves the items by delta pixels; every half item passed changes the current item. The wheel
     * stops at the first and the last item.
     */
    void doScroll(int delta) {
        // With itemHeight 120 at item 3 of 10 and an offset of 50, a delta of 80 gives 130 > 60,
        // so the index becomes 4 and the offset 10.
        int offset = scrollingOffset + delta;
        int index = currentItem;
        while (offset > itemHeight / 2 && index < getItemsCount() - 1) {
            offset -= itemHeight;
            index++;
        }
        while (offset < -itemHeight / 2 && index > 0) {
            offset += itemHeight;
            index--;
        }
        // At the first or last item, leftover offset pointing past the end is discarded, so the
        // wheel cannot be pulled beyond it.
        if ((index == 0 && offset < 0) || (index == getItemsCount() - 1 && offset > 0))
            offset = 0;
        // setCurrentItem zeroes scrollingOffset, so the new offset is stored after the call.
        setCurrentItem(index);
        scrollingOffset = offset;
        invalidate();
    }
}
