package com.pelleza.ytly;

import android.app.Activity;
import android.widget.AbsListView;

import com.pelleza.ytly.activity.ActivityDetailsActivity;
import com.pelleza.ytly.activity.AddressManageActivityTitle;
import com.pelleza.ytly.activity.FoodDetailsActivity;
import com.pelleza.ytly.activity.GiftCardActivity;
import com.pelleza.ytly.activity.GiftConfirmationActivity;
import com.pelleza.ytly.activity.HomestayDetailsActivity;
import com.pelleza.ytly.activity.MainActivity;
import com.pelleza.ytly.activity.SearchActivity;
import com.pelleza.ytly.view.PullToRefreshListView;
import com.pelleza.ytly.view.wheel.widget.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.Consumer;

import outdoor.api.Server;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Screens from the activity details to the points mall: taps on a details screen opened by id
 * before its details arrive, the address list after the app comes back from the background,
 * a car booking whose travel date is picked again, and the gift card payment screen once paid.
 */
public class FirstScreensTest extends AppTest {

    // ---- details opened by id, tapped before the details arrive ----

    @Test
    public void favouriteActivityIgnoresCollectBeforeItsDetailsArrive() {
        ActivityDetailsActivity d = fromFavourites("灵山主峰登顶", a -> click(a, R.id.llCollection));
        await(() -> "灵山主峰登顶".equals(text(d, R.id.tvActivityName)));
        click(d, R.id.llCollection);
        awaitToast("取消收藏成功");
    }

    @Test
    public void favouriteActivityIgnoresAddressBeforeItsDetailsArrive() {
        ActivityDetailsActivity d = fromFavourites("灵山主峰登顶", a -> click(a, R.id.rlAddress));
        await(() -> "灵山主峰登顶".equals(text(d, R.id.tvActivityName)));
    }

    @Test
    public void searchedFoodStoreIgnoresCollectAndAddressBeforeItsDetailsArrive() {
        FoodDetailsActivity d = fromSearch("虹鳟", "怀柔虹鳟鱼庄", a -> {
            click(a, R.id.llCollection);
            click(a, R.id.rlAddress);
        });
        await(() -> "【怀柔虹鳟鱼庄】".equals(text(d, R.id.tvName)));
        click(d, R.id.llCollection);
        awaitToast("收藏成功");
    }

    @Test
    public void searchedHomestayIgnoresCollectAndAddressBeforeItsDetailsArrive() {
        HomestayDetailsActivity d = fromSearch("古北", "古北水镇·溪畔客栈", a -> {
            click(a, R.id.llCollection);
            click(a, R.id.tvAddress);
        });
        await(() -> text(d, R.id.tvTitle).startsWith("【古北水镇·溪畔客栈】"));
        click(d, R.id.llCollection);
        awaitToast("收藏成功");
    }

    // ---- addresses ----

    @Test
    public void addressListBackFromTheBackgroundShowsTheServersAddresses() {
        login();
        MainActivity main = launch();
        meTab(main).findViewById(R.id.ivSetting).performClick();
        Activity setup = next(main);
        click(setup, R.id.my_add);
        ActivityController<AddressManageActivityTitle> c =
                Robolectric.buildActivity(AddressManageActivityTitle.class, shadowOf(setup).getNextStartedActivity()).setup();
        try {
            AddressManageActivityTitle manage = c.get();
            await(() -> manage.getCount() == 2);
            c.pause().stop();
            // added meanwhile on another device of the same user
            api().addAddress(token(), "赵敏", "13700000007", "上海市", "上海市", "浦东新区", "张江路88号", 0).blockingFirst();
            c.restart().resume();
            await(() -> manage.getCount() == 3);
        } finally {
            c.pause().stop().destroy();
        }
    }

    // ---- car booking ----

    @Test
    public void carBookingAfterATravelDatePickedAgainAsksForTheReturnDate() {
        login();
        Activity car = fromHome("租车");
        type(car, R.id.etSetOutText, "北京南站");
        type(car, R.id.etDestination, "八达岭长城");
        type(car, R.id.etNumPeople, "5");
        type(car, R.id.etContacts, "李雷");
        type(car, R.id.etPhone, "13700000000");
        click(car, R.id.rlDate);
        pickYear(0);        // travel today
        pickYear(1);        // return next year
        click(car, R.id.rlDate);
        pickYear(2);        // travel in two years
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.flbackground).performClick();   // return dialog closed unpicked
        idle();
        click(car, R.id.tvSend);
        awaitToast("请选择乘车日期");
        assertFalse(car.isFinishing());
    }

    // ---- gift cards ----

    @Test
    public void paidGiftCardTopUpClosesTheConfirmation() {
        GiftCardActivity card = fromMe("13800000000", "礼品卡");
        Activity recharge = open(card, R.id.btnAccountRecharge);
        clickText(recharge, "立即充值");
        GiftConfirmationActivity conf = awaitNext(recharge);
        conf.findViewById(R.id.cbAgreement).performClick();
        click(conf, R.id.btnNext);
        pick(conf, 0);    // 余额
        editDialog("123456", R.id.btn1);
        awaitToast("支付成功");
        assertTrue(conf.isFinishing());
    }

    // ---- helpers ----

    /** Opens a favourite of the seed user; the details' request waits until steps are done on the screen. */
    private ActivityDetailsActivity fromFavourites(String title, Consumer<ActivityDetailsActivity> steps) {
        MainActivity main = mine("13800000000");
        clickText(main, "我的收藏");
        Activity list = next(main);
        await(() -> find(list, title) != null);
        synchronized (Server.class) {
            clickText(list, title);
            ActivityDetailsActivity d = next(list);
            steps.accept(d);
            return d;
        }
    }

    /** Searches from the home tab (logged in) and opens a result; its details' request waits until steps are done. */
    private <T extends Activity> T fromSearch(String key, String name, Consumer<T> steps) {
        login();
        MainActivity main = launch();
        tab(main, 1).findViewById(R.id.llSearch).performClick();
        SearchActivity search = next(main);
        search(search, key);
        AbsListView list = ((PullToRefreshListView) search.findViewById(R.id.lvData)).RefreshView;
        await(() -> position(list, name) >= 0);
        synchronized (Server.class) {
            list.getAdapter().getView(position(list, name), null, list).performClick();
            T d = next(search);
            steps.accept(d);
            return d;
        }
    }

    private static int position(AbsListView list, String name) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            if (name.equals(text(list.getAdapter().getView(i, null, list), R.id.tvName)))
                return i;
        return -1;
    }

    /** Picks today's month and day in the year this many years ahead on the open date picker. */
    private static void pickYear(int ahead) {
        idle();
        if (ahead > 0)
            ((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.WheelView1)).setCurrentItem(ahead);
        dialogButton(R.id.btnCityOK);
    }
}
