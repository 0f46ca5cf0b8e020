/*
 * Robolectric tests for the home listings and booking forms: homestay, food and equipment store
 * lists that follow the picked city, car, custom-trip and team-building bookings, and the tabs of
 * my bookings. Forms are checked gap by gap, each empty required field being submitted once to see
 * its toast before it is filled. A finished booking is then checked through post, which calls the
 * back end directly with the logged-in token and returns the raw JSON, so assertions search it for
 * field strings. cityList and pickDate wrap the city picker and date dialog steps that several
 * tests share.
 */
package com.pelleza.ytly;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.pelleza.ytly.activity.MainActivity;

import org.junit.Test;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import outdoor.api.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Homestays, food and equipment stores, car and custom-trip bookings, team building, my bookings. */
public class StayTest extends AppTest {

    @Test
    public void homestayFollowsPickedCityAndOpensDetails() {
        // cityList has already switched this list to 上海 before the tap.
        Activity list = cityList("特色民宿", "长城脚下·山居小院", "崇明岛·稻田木屋");
        tap(list, "崇明岛·稻田木屋");
        Activity details = next(list);
        await(() -> text(details, R.id.tvTitle).equals("【崇明岛·稻田木屋】被稻田环绕的森系木屋"));
        assertEquals("收藏", text(details, R.id.tvCollectionText));
        // A search with no match shows the empty-data toast instead of a list.
        search(list, "不存在的民宿");
        awaitToast("没有获取到数据\n刷新一下吧");
    }

    @Test
    public void foodStoreFollowsPickedCityAndOpensDetails() {
        Activity list = cityList("美食", "怀柔虹鳟鱼庄", "崇明农家土菜馆");
        // Tapping a 上海 store that cityList never checked shows the list holds more than the one
        // item awaited there.
        tap(list, "七宝老街汤团铺");
        Activity details = next(list);
        await(() -> find(details, "【七宝老街汤团铺】") != null);
        assertEquals("5分", text(details, R.id.tvScore));
        search(list, "火锅");
        awaitToast("没有获取到数据\n刷新一下吧");
    }

    @Test
    public void equipmentStoresFollowCityChangeAndOpenDetails() {
        MainActivity main = launch();
        // The equipment stores live on tab 3 of MainActivity, not in a separate activity.
        click(main, R.id.llTab3);
        tap(main, "远行户外·五道口店");
        Activity details = next(main);
        await(() -> find(details, "【远行户外·五道口店】登山、露营装备销售与租赁") != null);
        // The city picked on the home tab reaches the stores tab.
        click(main, R.id.llTab1);
        // The city is picked on tab 1 and must change what tab 3 lists.
        tap(open(main, R.id.llAddress), "上海市");
        click(main, R.id.llTab3);
        await(() -> find(main, "远行户外·徐家汇店") != null && find(main, "远行户外·五道口店") == null);
        // A city without stores says so.
        click(main, R.id.llTab1);
        tap(open(main, R.id.llAddress), "深圳市");
        click(main, R.id.llTab3);
        // For a city without stores, the empty-data text appears as a view on the tab, not as a
        // toast.
        await(() -> find(main, "没有获取到数据\n刷新一下吧") != null);
    }

    @Test
    public void booksCar() throws Exception {
        // Booking requires a login, so it happens before the form opens.
        login();
        Activity car = fromHome("租车");
        click(car, R.id.tvSend);
        awaitToast("请输入出发地");
        type(car, R.id.etSetOutText, "北京南站");
        type(car, R.id.etDestination, "八达岭长城");
        click(car, R.id.tvSend);
        awaitToast("请选择乘车日期");
        click(car, R.id.rlDate);
        // The date dialog is confirmed twice, once for the start and once for the end date, which
        // gives tvDate its arrow.
        pickDate();
        pickDate();
        assertTrue(text(car, R.id.tvDate).contains("→"));
        type(car, R.id.etCarModel, "七座商务车");
        type(car, R.id.etNumPeople, "5");
        type(car, R.id.etContacts, "李雷");
        type(car, R.id.etPhone, "13700000000");
        click(car, R.id.tvSend);
        awaitToast("预约成功");
        assertTrue(car.isFinishing());
        String mine = post("info/carAppointmentList");
        // Comparing indexOf checks that the new booking comes before the seeded 北京首都机场 one in the
        // reply.
        assertTrue(mine, mine.contains("\"appointTrip\":\"北京南站→八达岭长城\"") && mine.indexOf("北京南站") < mine.indexOf("北京首都机场"));
    }

    @Test
    public void booksCustomTrip() throws Exception {
        login();
        Activity trip = fromHome("定制旅游");
        type(trip, R.id.etDeparture, "上海");
        type(trip, R.id.etDestination, "川西");
        click(trip, R.id.tvRight);
        awaitToast("请选择出行日期和返程日期");
        click(trip, R.id.rlTravelDate);
        pickDate();
        pickDate();
        type(trip, R.id.etTravelNumber, "3");
        type(trip, R.id.etBudget, "5000");
        type(trip, R.id.etContacts, "韩梅梅");
        type(trip, R.id.etContactsPhone, "13600000000");
        click(trip, R.id.tvRight);
        awaitToast("预约成功");
        assertTrue(trip.isFinishing());
        // The match includes the key that follows, so it also pins the order of fields in the
        // JSON.
        assertTrue(post("info/tourismList").contains("\"appointTrip\":\"上海→川西\",\"startTime\""));
    }

    @Test
    public void browsesTeamBuildingOffers() {
        Activity list = fromHome("企业拓展");
        tap(list, "野外生存拓展营搭帐篷、定向越野与篝火晚会");
        Activity details = next(list);
        await(() -> find(details, "【野外生存拓展营】搭帐篷、定向越野与篝火晚会") != null);
        // Booking needs a login.
        click(details, R.id.btnSign);
        // Without a login, booking only opens the login prompt.
        assertEquals("你还没有登录,是否登录?", dialogText());
    }

    @Test
    public void booksTeamBuilding() throws Exception {
        login();
        Activity list = fromHome("企业拓展");
        tap(list, "长城徒步团建一日穿越箭扣—慕田峪，锤炼团队意志");
        Activity details = next(list);
        Activity sign = open(details, R.id.btnSign);
        click(sign, R.id.tvRight);
        awaitToast("请输入您的公司名称");
        type(sign, R.id.etCompany, "上海云帆网络有限公司");
        click(sign, R.id.rlDate);
        pickDate();
        type(sign, R.id.etTimeText, "1天");
        type(sign, R.id.etMoney, "300");
        type(sign, R.id.etPeopleNum, "40");
        type(sign, R.id.etCarModelText, "安排两名安全员");
        type(sign, R.id.etContacts, "赵敏");
        type(sign, R.id.etPhone, "13500000000");
        click(sign, R.id.tvRight);
        // The e-mail is checked last, after all other fields pass.
        awaitToast("请输入联系人的email");
        type(sign, R.id.etEMail, "hr@yunfan.example.com");
        click(sign, R.id.tvRight);
        awaitToast("预约成功");
        assertTrue(sign.isFinishing());
        String mine = post("info/appointmentList");
        // travelNumber is matched unquoted, so the server must store the head count as a number.
        assertTrue(mine, mine.contains("\"enterpriseName\":\"上海云帆网络有限公司\"") && mine.contains("\"travelNumber\":40"));
    }

    @Test
    public void reviewsMyBookings() {
        // The bookings screen opens from the Me tab of user 13800000000, whose seeded
        // team-building booking fills the first tab.
        Activity bookings = fromMe("13800000000", "我的预约");
        await(() -> find(bookings, "公司名称:北京山海科技有限公司") != null);
        ViewPager pager = bookings.findViewById(R.id.viewPager);
        // Pager page 1 holds car bookings and page 2 custom trips.
        pager.setCurrentItem(1);
        await(() -> find(bookings, "行程:北京首都机场→怀柔慕田峪") != null);
        // No custom trip booked yet: that tab says so.
        pager.setCurrentItem(2);
        await(() -> find(bookings, "没有获取到数据\n刷新一下吧") != null);
    }

    // ---- helpers ----

    /** A list of the home strip showing a 北京 item; 上海市 picked in its city picker, a 上海 item replaces it. */
    private Activity cityList(String entry, String beijing, String shanghai) {
        Activity list = fromHome(entry);
        // The 北京 item must appear first, proving the list loaded for the default city before the
        // picker is used.
        await(() -> find(list, beijing) != null);
        Activity picker = open(list, R.id.llAddress);
        tap(picker, "上海市");
        // Tapping a city finishes the picker, whose result returnResult then hands to the list.
        assertTrue(picker.isFinishing());
        returnResult(picker, list);
        // Both conditions are needed: the 上海 item appearing and the 北京 item gone, so a merged list
        // would fail.
        await(() -> find(list, shanghai) != null && find(list, beijing) == null);
        return list;
    }

    /** Confirms the date the open date picker shows (today). */
    private static void pickDate() {
        // idle lets the dialog appear before its OK button, which shares the btnCityOK id with the
        // city wheels, is pressed.
        idle();
        dialogButton(R.id.btnCityOK);
    }

    /** A second request to the back end with the logged-in user's token; the reply as text. */
    private static String post(String path) throws Exception {
        // setDoOutput makes the request a POST whose body is the form-encoded token.
        HttpURLConnection c = (HttpURLConnection) new URL(Server.base() + "outdoor/api/" + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("token=" + URLEncoder.encode(token(), "UTF-8")).getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            // The \A delimiter makes Scanner return the whole stream as one token; an empty reply
            // would throw NoSuchElementException.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }
}
