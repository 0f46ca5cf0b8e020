package com.pelleza.ytly;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.pelleza.ytly.activity.MainActivity;
import com.pelleza.ytly.activity.OrderActivity;
import com.pelleza.ytly.activity.PayActivity;
import com.pelleza.ytly.activity.QrCodeActivity;
import com.pelleza.ytly.model.OrderInfo;
import com.pelleza.ytly.net.HttpApi;
import com.pelleza.ytly.net.HttpManage;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tickets, orders, the pay screen, e-tickets and ticket checking (issue 6; jobs 20-22, 47, 74-82). */
public class OrderTest extends AppTest {

    @Test
    public void browseAndSearchTickets() {
        Activity list = openTickets();
        assertEquals(1 + 2, rows(list.getWindow().getDecorView()));     // 搜索行 + 北京的两个景点
        assertEquals("[古北水镇, 北京野生动物园]", texts(list, R.id.tvName).toString());
        assertTrue(texts(list, R.id.tvPrice).contains("￥130.00起"));
        search(list, "动物");
        await(() -> texts(list, R.id.tvName).toString().equals("[北京野生动物园]"));
        search(list, "海洋");      // 上海的景点不在北京的列表里
        awaitToast("没有获取到数据\n刷新一下吧");
        assertEquals(0, texts(list, R.id.tvName).size());
    }

    @Test
    public void viewSpotAndChoosePackage() {
        Activity details = openSpot("古北水镇");
        assertEquals("门票价格套餐:成人票", text(details.getWindow().getDecorView(), R.id.tvTicketName));
        assertEquals("发布者:京郊户外俱乐部", text(details.getWindow().getDecorView(), R.id.tvSend));
        click(details, R.id.rlProject);
        clickText(dialogFragment((FragmentActivity) details).getView(), "儿童票");
        assertEquals("(￥75.00)", text(details.getWindow().getDecorView(), R.id.tvTicketPrice));
    }

    @Test
    public void buyTicketOnADayFromTheCalendar() {
        login();
        Activity details = openSpot("古北水镇");
        click(details, R.id.btnSign);
        Activity purchase = next(details);
        click(purchase, R.id.btnPay);
        awaitToast("请选择门票日期");
        click(purchase, R.id.rlMoreDate);
        Intent dateIntent = shadowOf(purchase).peekNextStartedActivity();
        Activity calendar = next(purchase);
        await(() -> find(calendar.getWindow().getDecorView(), "￥150.00") != null);
        clickText(calendar.getWindow().getDecorView(), "￥150.00");
        assertTrue(calendar.isFinishing());
        returnResult(calendar, purchase, dateIntent);
        String day = text(purchase.getWindow().getDecorView(), R.id.tvMoreDay);
        clickText(purchase.getWindow().getDecorView(), "＋");
        type(purchase, R.id.etTicketCollector, "王芳");
        type(purchase, R.id.etPhone, "13900000000");
        click(purchase, R.id.btnPay);
        await(() -> shadowOf(purchase).peekNextStartedActivity() != null);
        Activity pay = next(purchase);
        assertEquals("￥300.00", text(pay.getWindow().getDecorView(), R.id.tvAmountPrice));
        OrderInfo o = api().defirendOrderList(token(), 1, 1, 10).blockingFirst().data.get("orderList").get(0);
        assertEquals("古北水镇 成人票 " + day + " 2 300.00 1", o.goodName + " " + o.goodTime + " " + o.goodNum + " " + o.payMoney + " " + o.orderStatus);
    }

    @Test
    public void applyCouponWhenPaying() {
        login();
        Activity pay = payFromOrderList("古北水镇 成人票");
        click(pay, R.id.rlCoupon);
        Intent couponIntent = shadowOf(pay).peekNextStartedActivity();
        Activity coupons = next(pay);
        await(() -> find(coupons.getWindow().getDecorView(), "满100.0减20.0元") != null);
        clickText(coupons.getWindow().getDecorView(), "满100.0减20.0元");
        returnResult(coupons, pay, couponIntent);
        assertEquals("￥280.00", text(pay.getWindow().getDecorView(), R.id.tvPrice));
        payWith(pay, 1, "123456");
        awaitToast("支付成功");
        assertEquals("720.00", api().myWallet(token(), 0).blockingFirst().data.get("money"));
        assertEquals(0, api().couponsList(token(), 1, 10).blockingFirst().data.coupons.stream().filter(c -> "401".equals(c.couponsId)).count());
    }

    @Test
    public void payUnpaidOrderWithGiftBalanceAndSeeItPaidInTheList() {
        login();
        OrderActivity orders = openOrders(R.id.llOrderPendingPay);
        Intent payIntent = clickInRow(orders, "上海辰山植物园 儿童票", R.id.btnPay);
        PayActivity pay = start(payIntent);
        payWith(pay, 0, "000000");
        awaitToast("安全密码错误");
        payWith(pay, 0, "123456");
        awaitToast("支付成功");
        assertEquals(140.0, api().getMyData(token()).blockingFirst().data.giftBalance, 0.001);
        // 支付页带回订单号，订单页把这一行改为已支付
        returnResult(pay, orders, payIntent);
        assertEquals("待参与", text(row(orders, "上海辰山植物园 儿童票"), R.id.tvStatus));
        // 微信支付、支付宝: 没有钱包 App，订单仍待付款
        pay = start(clickInRow(orders, "古北水镇 成人票", R.id.btnPay));
        payWith(pay, 2, null);
        idle();
        assertEquals(1, detail("3101").orderStatus);
        payWith(pay, 3, null);
        awaitToast("支付失败");
        assertEquals(1, detail("3101").orderStatus);
    }

    @Test
    public void browseOrdersByStatus() {
        login();
        OrderActivity orders = openOrders(R.id.llOrderMore);
        assertEquals(6, rows(page(orders)));
        ((ViewPager) orders.findViewById(R.id.viewPager)).setCurrentItem(3);
        await(() -> rows(page(orders)) == 1);
        assertEquals("[退款申请中]", texts(page(orders), R.id.tvStatus).toString());
    }

    @Test
    public void viewOrderDetails() {
        login();
        OrderActivity orders = openOrders(R.id.llOrderMore);
        Activity details = start(clickInRow(orders, "古北水镇 成人票", R.id.rlMatchInfo));
        await(() -> ((ViewGroup) details.findViewById(R.id.llUser)).getChildCount() > 0 && find(details.getWindow().getDecorView(), "李明(13800000000)") != null);
        assertEquals("去支付", text(details.getWindow().getDecorView(), R.id.btn2));
    }

    @Test
    public void cancelUnpaidOrder() {
        login();
        OrderActivity orders = openOrders(R.id.llOrderPendingPay);
        clickInRow(orders, "古北水镇 成人票", R.id.btnCancelOrder);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定取消订单?", text(confirm.getWindow().getDecorView(), R.id.tvDialogText2));
        confirm.findViewById(R.id.btn2).performClick();     // 取消: 订单不变
        idle();
        assertEquals(1, detail("3101").orderStatus);
        clickInRow(orders, "古北水镇 成人票", R.id.btnCancelOrder);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn1).performClick();
        awaitToast("取消订单成功");
        assertEquals(4, detail("3101").orderStatus);
    }

    @Test
    public void askForARefund() {
        login();
        OrderActivity orders = openOrders(R.id.llAlreadyPaid);
        Activity afterSale = start(clickInRow(orders, "北京野生动物园 成人票", R.id.btnAfterSale));
        click(afterSale, R.id.tvRight);
        awaitToast("请输入退款说明");
        type(afterSale, R.id.etReason, "孩子生病，去不了了");
        click(afterSale, R.id.tvRight);
        awaitToast("申请退款成功,等待工作人员审核后,将退款到支付渠道");
        assertEquals(5, detail("3102").orderStatus);
        assertEquals("退款申请中", text(row(orders, "北京野生动物园 成人票"), R.id.tvStatus));
    }

    @Test
    public void showETickets() {
        login();
        OrderActivity orders = openOrders(R.id.llAlreadyPaid);
        Activity tickets = start(clickInRow(orders, "北京野生动物园 成人票", R.id.btnBill));
        await(() -> find(tickets.getWindow().getDecorView(), "302100000001") != null);
        View root = tickets.getWindow().getDecorView();
        assertEquals("1/2", text(root, R.id.tvIndex));
        assertEquals("票价:￥130.00", text(root, R.id.tvPrice));
        assertNotNull(((BitmapDrawable) ((ImageView) root.findViewById(R.id.ivCode)).getDrawable()).getBitmap());
    }

    @Test
    public void checkTicketByScanningItsQr() {
        QrCodeActivity scanner = openScanner();
        scanner.decode("302100000001");
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tvTitle) != null);
        Dialog product = ShadowDialog.getLatestDialog();
        assertEquals("活动标题:北京野生动物园 成人票", text(product.getWindow().getDecorView(), R.id.tvTitle));
        product.findViewById(R.id.btn1).performClick();
        awaitToast("验证成功");
        scanner.decode("302100000001");
        awaitDialog("该票已使用");
    }

    @Test
    public void checkTicketByTypingItsCode() {
        QrCodeActivity scanner = openScanner();
        typeVoucher(scanner, "123456789012");
        awaitDialog("票据不存在");
        typeVoucher(scanner, "302100000002");
        await(() -> find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "活动标题:北京野生动物园 成人票") != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn1).performClick();
        awaitToast("验证成功");
    }

    @Test
    public void decodeQrFromAPhoto() throws Exception {
        QrCodeActivity scanner = openScanner();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        clickText(scanner.getWindow().getDecorView(), "相册");
        Intent pick = shadowOf(scanner).peekNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        BitMatrix m = new MultiFormatWriter().encode("302100000001", BarcodeFormat.QR_CODE, 300, 300);
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++)
            for (int y = 0; y < 300; y++)
                bitmap.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
        File photo = new File(scanner.getCacheDir(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(scanner).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertEquals("302100000001", ShadowToast.getTextOfLatestToast());
    }

    // ---- helpers ----

    /** The launcher, with the location permission granted so the location stand-in sets the city (北京市). */
    private MainActivity home() {
        storeCity("北京市", 110000);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        MainActivity main = launch();
        await(() -> MainApplication.getInstance().getCity() != null);
        return main;
    }

    private Activity openTickets() {
        MainActivity main = home();
        clickText(main.getWindow().getDecorView(), "亲子");
        Activity list = next(main);
        await(() -> texts(list, R.id.tvName).size() > 0);
        return list;
    }

    private Activity openSpot(String name) {
        Activity list = openTickets();
        clickText(list.getWindow().getDecorView(), name);
        Activity details = next(list);
        await(() -> text(details.getWindow().getDecorView(), R.id.tvTicketName).length() > 0);
        return details;
    }

    private static void search(Activity list, String key) {
        EditText et = list.findViewById(R.id.etSearch);
        et.setText(key);
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
    }

    private OrderActivity openOrders(int entry) {
        MainActivity main = home();
        click(main, R.id.llTab4);
        click(main, entry);
        OrderActivity orders = next(main);
        await(() -> texts(page(orders), R.id.tvName).size() > 0);
        return orders;
    }

    /** The order page (fragment) now shown. */
    private static View page(FragmentActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f.getUserVisibleHint() && f.getView() != null)
                return f.getView();
        throw new AssertionError("no page shown");
    }

    /** Rows of the (first) list under root, headers and footers left out. */
    private static int rows(View root) {
        if (root instanceof ListView)
            return ((ListView) root).getCount() - ((ListView) root).getHeaderViewsCount() - ((ListView) root).getFooterViewsCount();
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                int n = rows(((ViewGroup) root).getChildAt(i));
                if (n >= 0)
                    return n;
            }
        return -1;
    }

    private static Fragment dialogFragment(FragmentActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f instanceof DialogFragment)
                return f;
        throw new AssertionError("no dialog");
    }

    private static View row(OrderActivity orders, String name) {
        View v = find(page(orders), name);
        while (!(v.getParent() instanceof AbsListView))
            v = (View) v.getParent();
        return v;
    }

    /** Clicks a view of an order row and returns the intent it started, if any. */
    private Intent clickInRow(OrderActivity orders, String name, int id) {
        row(orders, name).findViewById(id).performClick();
        idle();
        return shadowOf(orders).getNextStartedActivity();
    }

    private Activity payFromOrderList(String name) {
        return start(clickInRow(openOrders(R.id.llOrderPendingPay), name, R.id.btnPay));
    }

    /** Picks the pay method (0 礼品卡, 1 余额, 2 微信, 3 支付宝), presses 支付 and types the security password. */
    private static void payWith(Activity pay, int method, String password) {
        ((LinearLayout) pay.findViewById(R.id.llPayMethod)).getChildAt(method).findViewById(R.id.cbSelect).performClick();
        click(pay, R.id.btnPay);
        if (password == null)
            return;
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.etEditText)).setText(password);
        d.findViewById(R.id.btn1).performClick();
        idle();
    }

    private QrCodeActivity openScanner() {
        login("13800000001", "123456");
        MainActivity main = home();
        click(main, R.id.ivSS);
        return next(main);
    }

    private static void typeVoucher(QrCodeActivity scanner, String code) {
        click(scanner, R.id.btnSetVoucher);
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.etEditText)).setText(code);
        d.findViewById(R.id.btn1).performClick();
        idle();
    }

    private static void awaitDialog(String message) {
        await(() -> ShadowDialog.getLatestDialog() != null && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), message) != null);
    }

    /** Hands what the finished child set with setResult back to the activity that started it. */
    private static void returnResult(Activity child, Activity parent, Intent started) {
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    private static HttpApi api() {
        return HttpManage.createApi();
    }

    private static String token() {
        return MainApplication.getInstance().getToken();
    }

    private static OrderInfo detail(String orderId) {
        return api().defirendOrderDetail(token(), orderId).blockingFirst().data;
    }

    private static List<String> texts(Activity a, int id) {
        return texts(a.getWindow().getDecorView(), id);
    }

    /** Texts of every shown TextView with this id under root, in layout order. */
    private static List<String> texts(View root, int id) {
        List<String> l = new ArrayList<>();
        if (root.getId() == id && root instanceof TextView && root.isShown())
            l.add(((TextView) root).getText().toString());
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                l.addAll(texts(((ViewGroup) root).getChildAt(i), id));
        return l;
    }

    private static View find(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString()))
            return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null)
                    return v;
            }
        return null;
    }

    /** Clicks the nearest clickable view around the text, or the list item holding it. */
    private static void clickText(View root, String text) {
        View v = find(root, text);
        if (v == null)
            throw new AssertionError("no view shows " + text);
        while (!v.isClickable() && !(v.getParent() instanceof AbsListView))
            v = (View) v.getParent();
        if (v.isClickable())
            v.performClick();
        else
            ((AbsListView) v.getParent()).performItemClick(v, ((AbsListView) v.getParent()).getPositionForView(v), 0);
        idle();
    }
}
