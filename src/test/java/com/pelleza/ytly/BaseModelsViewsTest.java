/*
 * Robolectric tests that drive the pull-to-refresh list and the gift card banner with synthetic
 * touch events and a paused main looper, using helpers inherited from AppTest such as launch,
 * click, await and fromMe. Each test waits for its data to load, advances the main looper by a
 * fixed time, then checks the resulting state.
 */
package com.pelleza.ytly;

import android.database.DataSetObserver;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.AbsListView;

import com.pelleza.ytly.activity.GiftCardActivity;
import com.pelleza.ytly.activity.MainActivity;
import com.pelleza.ytly.fragment.Tab2Fragment;
import com.pelleza.ytly.view.PullToRefreshListView;

import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shared views of the screens: a pulled list that the system cancels mid-pull snaps back, and
 * a banner whose pictures arrive after it is shown still turns on a single cycle.
 */
public class BaseModelsViewsTest extends AppTest {

    @Test
    public void cancelledPullSnapsTheListBack() {
        storeCity("北京市", 110000);
        MainActivity main = launch();
        click(main, R.id.llTab2);
        PullToRefreshListView pull = ((Tab2Fragment) main.getSupportFragmentManager().findFragmentByTag("MainActivity.tabFragment2")).lvData;
        AbsListView list = pull.RefreshView;
        await(() -> list.getAdapter().getCount() == 4);
        // The down at y 100 and the move to y 140 make a 40-pixel downward drag. A negative
        // scrollY afterwards shows that the list header was pulled into view.
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 140, 0));
        assertTrue(pull.getScrollY() < 0);
        // The cancel arrives at the same point as the last move, so only the cancel path can bring
        // the list back.
        list.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_CANCEL, 10, 140, 0));
        // Idling one second lets any posted snap-back run before scrollY is checked for 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, pull.getScrollY());
    }

    @Test
    public void giftCardBannerRebuildsItsPagesOncePerTurn() {
        GiftCardActivity card = fromMe("13800000000", "礼品卡");
        ViewPager pager = card.findViewById(R.id.viewPager);
        await(() -> pager.getAdapter().getCount() == 2);
        // A one-element array lets the anonymous observer increment a counter that the test reads
        // afterwards.
        int[] rebuilds = {0};
        pager.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                rebuilds[0]++;
            }
        });
        // The observer is registered only after both pages have arrived, so notifications during
        // loading are not counted. Within these 4000 ms the adapter must notify exactly once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertEquals(1, rebuilds[0]);
    }
}
