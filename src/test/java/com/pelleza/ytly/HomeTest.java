/*
 * Drives the home screen of MainActivity under Robolectric. Each test first sets up state through
 * the AppTest helpers: a stored city, a granted permission or a login. It then launches the main
 * screen and waits for the home list and its banner pager to fill. Finally it taps rows or buttons
 * and checks the next started activity, a toast, a dialog or a WebView load. The private helpers
 * at the bottom find the home fragment by its tag and bind list rows through the list's own
 * adapter. They treat the home list as four header rows followed by item rows, and header row 3
 * switches those item rows to tickets.
 */
package com.pelleza.ytly;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.pelleza.ytly.activity.HomestayDetailsActivity;
import com.pelleza.ytly.activity.LoginActivity;
import com.pelleza.ytly.activity.MainActivity;
import com.pelleza.ytly.activity.SearchActivity;
import com.pelleza.ytly.activity.SelectCityActivity;
import com.pelleza.ytly.activity.TicketDetailsActivity;
import com.pelleza.ytly.activity.VipPrivilegeActivity;
import com.pelleza.ytly.activity.WebActivity;
import com.pelleza.ytly.activity.YuanTuoVipActivity;
import com.pelleza.ytly.fragment.Tab1Fragment;
import com.pelleza.ytly.fragment.Tab2Fragment;
import com.pelleza.ytly.model.UserInfo;
import com.pelleza.ytly.view.PullToRefreshListView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home feed, VIP, customer service, map, search, city, share and web pages. */
public class HomeTest extends AppTest {

    @Test
    public void homeFeedShowsBannersMatchesAndTicketsOfTheLocatedCityAndPages() {
        // The city is stored before launch so that the first feed load already uses Beijing.
        storeCity("北京市", 110000);
        grant(Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = launch();
        AbsListView list = list(main);
        List<String> matches = Arrays.asList("香山越野挑战赛", "京城春季半程马拉松", "奥森公园定向越野赛");
        // The city label and the three match titles are awaited together because both update
        // asynchronously after launch.
        await(() -> "北京市".equals(city(main)) && titles(list).equals(matches));
        await(() -> pager(main).getAdapter().getCount() == 3);
        // Load-more is fired on the pull-to-refresh listener directly. The footer text 没有更多数据 and
        // the unchanged titles then show that the three matches are the whole feed.
        home(main).lvData.getOnRefreshListener().onLoad();
        await(() -> "没有更多数据".equals(text(home(main).LoadView, R.id.ivText)));
        assertEquals(matches, titles(list));
        // Position 4 is the first item row after the four header rows, so this opens the first
        // match.
        row(list, 4).performClick();
        assertEquals("2", next(main).getIntent().getStringExtra("id"));

        // tickets() switches this same list to tickets through header row 3. Row 5 then becomes
        // the second ticket, 北京野生动物园, whose details carry id 302.
        assertEquals(Arrays.asList("古北水镇", "北京野生动物园"), tickets(main));
        row(list, 5).performClick();
        TicketDetailsActivity details = next(main);
        assertEquals("302", details.getIntent().getStringExtra("id"));
    }

    @Test
    public void activitiesTabShowsTheLastOfAnEvenNumberOfActivities() {
        storeCity("北京市", 110000);
        MainActivity main = launch();
        click(main, R.id.llTab2);
        // The activities tab is found by its fragment tag. Its list is the inner view of the
        // pull-to-refresh wrapper.
        AbsListView list = ((Tab2Fragment) main.getSupportFragmentManager().findFragmentByTag("MainActivity.tabFragment2")).lvData.RefreshView;
        // The adapter reports 4 rows, and each row holds two names, tvName1 and tvName2.
        await(() -> list.getAdapter().getCount() == 4);
        Set<String> names = new HashSet<>();
        // Rows 2 and 3 hold the last four activities. They are collected as a set, so order within
        // and between rows does not matter.
        for (int i = 2; i < 4; i++)
            names.addAll(Arrays.asList(text(row(list, i), R.id.tvName1), text(row(list, i), R.id.tvName2)));
        assertEquals(new HashSet<>(Arrays.asList("箭扣长城野长城徒步", "灵山主峰登顶", "十三陵水库环湖骑行", "金海湖星空露营")), names);
    }

    @Test
    public void vipRowShowsBenefitsWhenLoggedOutAndMyLevelWhenLoggedIn() {
        MainActivity main = launch();
        // Row 2 is the VIP header row. Logged out, its button reads 了解更多 and opens the privilege
        // page.
        View vip = row(list(main), 2);
        assertEquals("了解更多", text(vip, R.id.btnDetals));
        vip.findViewById(R.id.btnDetals).performClick();
        VipPrivilegeActivity privilege = next(main);
        ViewGroup tabs = privilege.findViewById(R.id.llType);
        // The three level tabs appear only after the privilege data arrives, so their count is
        // awaited.
        await(() -> tabs.getChildCount() == 3);
        assertEquals("钻石会员", ((TextView) tabs.getChildAt(2)).getText().toString());
        assertEquals(UserInfo.getVip(2), ((TextView) tabs.getChildAt(1)).getText().toString());
        // The last child of the first page under rlContent is the action button. Logged out, it
        // starts LoginActivity.
        ViewGroup page = (ViewGroup) ((ViewGroup) privilege.findViewById(R.id.rlContent)).getChildAt(0);
        page.getChildAt(page.getChildCount() - 1).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(privilege).getNextStartedActivity().getComponent().getClassName());

        // A fresh MainActivity is launched after login, and the login user is awaited because it
        // loads asynchronously. Only then does row 2 show the member's level instead of the
        // benefits text.
        login();
        MainActivity after = launch();
        await(() -> app().getLoginUser() != null);
        vip = row(list(after), 2);
        assertEquals("金卡会员", text(vip, R.id.tvVip));
        assertEquals("距离下次升级还需消费2次", text(vip, R.id.tvUp));
        vip.findViewById(R.id.btnDetals).performClick();
        YuanTuoVipActivity mine = next(after);
        assertEquals("金卡会员", text(mine, R.id.tvGrade));
        // tvAlready 3 and tvAbsence 2 match the 还需消费2次 shown on the home row.
        assertEquals("3", text(mine, R.id.tvAlready));
        assertEquals("2", text(mine, R.id.tvAbsence));
        WebView details = mine.findViewById(R.id.wvDetails);
        // The level details are written into the WebView with loadDataWithBaseURL, so the test
        // waits for that call before reading its data.
        await(() -> shadowOf(details).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(details).getLastLoadDataWithBaseURL().data.contains("<h3>金卡会员</h3>"));
    }

    @Test
    public void customerServiceIsCalledWithTheConfiguredNumberOnlyOnceConfigured() {
        // No config is awaited here, so the phone row finds no number and only a toast appears.
        TicketDetailsActivity details = openTicket(launch());
        click(details, R.id.llPhone);
        toast("获取电话号码失败");

        login();
        MainActivity main = launch();
        // After login, the config is awaited before the ticket is opened again, so the second tap
        // dials tel:400-800-8686.
        await(() -> app().getConfig() != null);
        details = openTicket(main);
        click(details, R.id.llPhone);
        Intent call = shadowOf(details).getNextStartedActivity();
        assertEquals("tel:400-800-8686", call.getDataString());
    }

    @Test
    public void addressOpensTheVenueInAMapAppWhenOneIsInstalled() {
        TicketDetailsActivity details = openTicket(launch());
        // Earlier starts are cleared so that the null check after the tap proves the tap itself
        // started nothing.
        shadowOf(details).clearNextStartedActivities();
        click(details, R.id.llAddress);
        toast("手机中没有安装地图程,请安装地图程序");
        assertNull(shadowOf(details).getNextStartedActivity());

        // A made-up map activity with a geo ACTION_VIEW filter is registered in the shadow package
        // manager. The app's lookup for a geo handler then finds one.
        ComponentName map = new ComponentName("com.example.maps", "com.example.maps.MapActivity");
        shadowOf(details.getPackageManager()).addActivityIfNotPresent(map);
        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        geo.addDataScheme("geo");
        shadowOf(details.getPackageManager()).addIntentFilterForActivity(map, geo);
        click(details, R.id.llAddress);
        Intent view = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The pattern allows extra digits after 40.65 and 117.26, so the exact coordinate
        // formatting does not matter. Passing the URI as the message shows it if the match fails.
        assertTrue(view.getDataString(), view.getDataString().matches("geo:40\\.65\\d*,117\\.26\\d*\\?q=北京市密云区古北口镇司马台村"));
    }

    @Test
    public void searchFindsItemsAndOpensTheirDetails() {
        MainActivity main = launch();
        home(main).getView().findViewById(R.id.llSearch).performClick();
        SearchActivity search = next(main);
        EditText word = search.findViewById(R.id.etSearch);
        assertEquals("搜索赛事/活动/景点/美食/民宿", word.getHint().toString());
        // An empty word is rejected with a toast before any search runs.
        search(search, "");
        toast("请输入您想搜索的内容");

        // 古北 matches one ticket and one homestay. Row 1 opens HomestayDetailsActivity, so each
        // result opens the details screen of its own kind.
        search(search, "古北");
        AbsListView list = ((PullToRefreshListView) search.findViewById(R.id.lvData)).RefreshView;
        await(() -> list.getAdapter().getCount() == 2);
        assertEquals("古北水镇", text(row(list, 0), R.id.tvName));
        assertEquals("古北水镇·溪畔客栈", text(row(list, 1), R.id.tvName));
        row(list, 1).performClick();
        HomestayDetailsActivity homestay = next(search);
        assertEquals("702", homestay.getIntent().getStringExtra("id"));
    }

    @Test
    public void pickedCityReloadsTheHomeFeed() {
        MainActivity main = launch();
        // With no stored city and no location, the label starts at 全国.
        await(() -> "全国".equals(city(main)));
        home(main).getView().findViewById(R.id.llAddress).performClick();
        SelectCityActivity select = next(main);
        AbsListView cities = select.findViewById(R.id.lvCity);
        // Child 0 of the city list is the hot-city header holding the grid. More than one child
        // means the list has laid out.
        await(() -> cities.getChildCount() > 1);
        GridView hot = cities.getChildAt(0).findViewById(R.id.gvHotCity);
        // Position 1 of the hot grid is the city that the later await shows as 上海市. The select
        // screen finishes after the success toast.
        hot.performItemClick(hot.getChildAt(1), 1, 1);
        toast("切换城市成功");
        assertTrue(select.isFinishing());

        await(() -> "上海市".equals(city(main)) && titles(list(main)).equals(Arrays.asList("滨江夜跑10公里")));
        // The reloaded ticket list now holds Shanghai venues only.
        assertEquals(Arrays.asList("上海辰山植物园", "上海海昌海洋公园"), tickets(main));
    }

    @Test
    public void locatedCityIsAdoptedOrOfferedAndDeniedLocationIsExplained() {
        // No permission is granted, so launch asks for it with the explanatory toast. The denied
        // result is then fed in by hand, and the label stays 全国.
        MainActivity main = launch();
        toast("为了获得更好的使用体验，请您允许应用获取相应权限");
        main.onRequestPermissionsResult(123, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        toast("您禁止了应用定位权限,程序可能无法正常运行");
        assertEquals("全国", city(main));

        // The stored city is Shanghai while the location fix gives Beijing. The dialog offers a
        // switch, and the label stays 上海市 until btn1 is pressed.
        storeCity("上海市", 310000);
        grant(Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity again = launch();
        await(() -> ShadowDialog.getLatestDialog() != null);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("定位到你的城市在北京市,是否切换到北京市？", dialogText());
        assertEquals("上海市", city(again));
        // Shanghai tickets are awaited first, so the later check sees the reload caused by the
        // switch rather than the first load.
        await(() -> !tickets(again).isEmpty());
        dialog.findViewById(R.id.btn1).performClick();
        await(() -> "北京市".equals(city(again)));
        assertTrue(tickets(again).contains("古北水镇"));
    }

    @Test
    public void shareDialogSharesTheAppLinkToTheChosenPlatform() {
        TicketDetailsActivity details = openTicket(launch());
        click(details, R.id.ivShare);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tvWx).performClick();
        // The last recorded share is the one this tap made.
        ShareAction shared = ShareAction.shared.get(ShareAction.shared.size() - 1);
        assertEquals(SHARE_MEDIA.WEIXIN, shared.platform);
        assertEquals("http://app.sample.example/share.html", ((UMWeb) shared.media).url);
        assertEquals("山野行", ((UMWeb) shared.media).title);
        // Choosing a platform also dismisses the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void linkedBannerOpensItsPage() {
        MainActivity main = launch();
        ViewPager pager = pager(main);
        // The test waits for the adapter count and for at least two pages laid out as children,
        // since clicks go to those child views.
        await(() -> pager.getAdapter().getCount() == 3 && pager.getChildCount() > 1);
        shadowOf(main).clearNextStartedActivities();
        pager.getChildAt(1).performClick();
        // Banner page 1 has no link, so its click starts nothing. Page 0 opens WebActivity at its
        // URL.
        assertNull(shadowOf(main).getNextStartedActivity());
        pager.getChildAt(0).performClick();
        WebActivity web = next(main);
        assertEquals("https://www.example.com/summer-hiking", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void insuranceEntryOpensTheInsurancePage() {
        MainActivity main = launch();
        // Child 1 of the home list is the function row. findViewHolderForAdapterPosition needs
        // that RecyclerView to be laid out, and position 4 is the insurance entry.
        RecyclerView fun = list(main).getChildAt(1).findViewById(R.id.rvFun);
        View insurance = fun.findViewHolderForAdapterPosition(4).itemView;
        assertEquals("保险", text(insurance, R.id.tvTypeName));
        insurance.performClick();
        WebActivity web = next(main);
        assertEquals("保险", text(web, R.id.tvTitle));
        assertEquals("http://www.baidu.com", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    private static Tab1Fragment home(MainActivity main) {
        // The home fragment is found by its tag, which all the home helpers depend on.
        return (Tab1Fragment) main.getSupportFragmentManager().findFragmentByTag("MainActivity.tabFragment1");
    }

    private static AbsListView list(MainActivity main) {
        // This is the list inside the custom pull-to-refresh view, which row() and titles() bind
        // against.
        return home(main).lvData.RefreshView;
    }

    private static String city(MainActivity main) {
        // The current city is the text of tvAddress inside the home header's llAddress view.
        return text(home(main).getView().findViewById(R.id.llAddress), R.id.tvAddress);
    }

    /** A row as the list shows it, bound by the screen's own adapter. */
    private static View row(AbsListView list, int position) {
        // Binding afresh with a null convertView returns the row's current data even when the row
        // is off screen, which getChildAt cannot do.
        return list.getAdapter().getView(position, null, list);
    }

    /** The banner pager of the home list's first row, as laid out on screen. */
    private static ViewPager pager(MainActivity main) {
        // This uses the laid-out child rather than row(), so clicks reach the pager that the
        // screen actually shows.
        return list(main).getChildAt(0).findViewById(R.id.viewPager);
    }

    /** Names in the home list's item rows (after its four header rows). */
    private static List<String> titles(AbsListView list) {
        List<String> l = new ArrayList<>();
        // Counting starts at 4 to skip the banner, function, VIP and category rows. When only the
        // headers exist, the result is empty.
        for (int i = 4; i < list.getAdapter().getCount(); i++)
            l.add(text(row(list, i), R.id.tvName));
        return l;
    }

    /** Switches the home list to parent-child tickets and returns their names once loaded. */
    private static List<String> tickets(MainActivity main) {
        AbsListView list = list(main);
        // rlTourism in header row 3 switches the list to tickets. A count above 4 means at least
        // one ticket row has loaded.
        row(list, 3).findViewById(R.id.rlTourism).performClick();
        await(() -> list.getAdapter().getCount() > 4);
        return titles(list);
    }

    private TicketDetailsActivity openTicket(MainActivity main) {
        tickets(main);
        // Row 4 is the first ticket, 古北水镇, so every test that uses openTicket sees that venue, as
        // the map address shows.
        row(list(main), 4).performClick();
        return next(main);
    }
}
