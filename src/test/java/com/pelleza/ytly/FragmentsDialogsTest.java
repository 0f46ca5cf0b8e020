package com.pelleza.ytly;

import android.view.View;
import android.widget.AbsListView;

import com.google.gson.JsonObject;
import com.pelleza.ytly.activity.MainActivity;
import com.pelleza.ytly.activity.OrderActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import outdoor.api.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen's tabs and the order list: a cancelled order shown as cancelled in its list,
 * loading more on the home and activities tabs after a load that failed while the back end was
 * unreachable, the camera request of those tabs answered with nothing (the request was
 * interrupted), and the 我的 tab and sponsor dashboard tapped while no user profile is cached.
 */
public class FragmentsDialogsTest extends AppTest {

    @Test
    public void cancelledOrderShowsCancelledInTheList() {
        login();
        OrderActivity orders = openOrders(R.id.llOrderPendingPay);
        row(orders, "古北水镇 成人票").findViewById(R.id.btnCancelOrder).performClick();
        idle();
        dialogButton(R.id.btn1);
        awaitToast("取消订单成功");
        View row = row(orders, "古北水镇 成人票");
        assertEquals("已取消", text(row, R.id.tvStatus));
        assertFalse(row.findViewById(R.id.btnPay).isShown() || row.findViewById(R.id.btnCancelOrder).isShown());
    }

    @Test
    public void homeMatchesLoadAgainThePageThatFailed() {
        more("matches", "matchId");     // 北京: 3 + 8 场赛事, 两页
        storeCity("北京市", 110000);
        MainActivity main = launch();
        BaseListFragment home = fragment(main, 1);
        AbsListView list = home.lvData.RefreshView;
        await(() -> list.getAdapter().getCount() == 4 + 10);
        loadMoreOffline(home, () -> more("matches", "matchId"));
        home.lvData.getOnRefreshListener().onLoad();
        await(() -> list.getAdapter().getCount() > 4 + 10 || "没有更多数据".equals(text(home.LoadView, R.id.ivText)));
        assertEquals(4 + 11, list.getAdapter().getCount());
    }

    @Test
    public void activitiesLoadAgainThePageThatFailed() {
        more("activities", "activityId");     // 北京: 4 + 8 个活动, 两页, 每行两个
        storeCity("北京市", 110000);
        MainActivity main = launch();
        click(main, R.id.llTab2);
        BaseListFragment activities = fragment(main, 2);
        AbsListView list = activities.lvData.RefreshView;
        await(() -> list.getAdapter().getCount() == 2 + 5);
        loadMoreOffline(activities, () -> more("activities", "activityId"));
        activities.lvData.getOnRefreshListener().onLoad();
        await(() -> list.getAdapter().getCount() > 2 + 5 || "没有更多数据".equals(text(activities.LoadView, R.id.ivText)));
        assertEquals(2 + 6, list.getAdapter().getCount());
    }

    @Test
    public void homeTabScanWithTheCameraRequestInterrupted() {
        MainActivity main = launch();
        cameraRequestInterrupted(main, tab(main, 1));
    }

    @Test
    public void activitiesTabScanWithTheCameraRequestInterrupted() {
        MainActivity main = launch();
        click(main, R.id.llTab2);
        cameraRequestInterrupted(main, tab(main, 2));
    }

    @Test
    public void switchUserBeforeTheProfileIsKnownDoesNothing() {
        MainActivity main = mine("13800000000");
        forgetUser();
        tab(main, 4).findViewById(R.id.tvSwitchUser).performClick();
        idle();
        assertTrue(tab(main, 4).isShown());
    }

    @Test
    public void dashboardWalletAndLogoWithoutACachedUserDoNothing() {
        MainActivity main = mine("13800000001");
        tab(main, 4).findViewById(R.id.tvSwitchUser).performClick();
        idle();
        View dashboard = tab(main, 5);
        assertTrue(dashboard.isShown());
        forgetUser();
        shadowOf(main).clearNextStartedActivities();
        dashboard.findViewById(R.id.llQb).performClick();
        dashboard.findViewById(R.id.ivUserHead).performClick();
        idle();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    // ---- helpers ----

    /** Adds eight copies of a seeded 北京 activity or match, under new ids, to the back end. */
    private static void more(String name, String id) {
        synchronized (Server.class) {
            JsonObject seeded = Server.find(name, "city", "北京市");
            for (int i = 1; i <= 8; i++) {
                JsonObject o = seeded.deepCopy();
                o.addProperty(id, "90" + i);
                Server.add(name, o);
            }
        }
    }

    /** Loads more while the back end is unreachable, then starts it again (from its seed, plus the data given). */
    private static void loadMoreOffline(BaseListFragment f, Runnable data) {
        Server.stop();
        try {
            f.lvData.getOnRefreshListener().onLoad();
            await(() -> "加载失败".equals(text(f.LoadView, R.id.ivText)));
        } finally {
            Server.start();
            data.run();
        }
    }

    private static BaseListFragment fragment(MainActivity main, int n) {
        return (BaseListFragment) main.getSupportFragmentManager().findFragmentByTag("MainActivity.tabFragment" + n);
    }

    /** Taps the tab's scan icon without the camera permission; the system answers the request with empty arrays. */
    private static void cameraRequestInterrupted(MainActivity main, View tab) {
        tab.findViewById(R.id.ivSS).performClick();
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals("android.permission.CAMERA", request.requestedPermissions[0]);
        shadowOf(main).clearNextStartedActivities();
        main.onRequestPermissionsResult(request.requestCode, new String[0], new int[0]);
        idle();
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
