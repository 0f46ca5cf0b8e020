/*
 * Runs the ticket and order flows: browsing and searching Beijing tickets, choosing a package and
 * buying on a calendar day. It also covers paying with a coupon and with each pay method, listing,
 * cancelling and refunding orders, and checking tickets by scan, typed code or gallery photo.
 * Tests drive the UI, then confirm the effect by calling api() with token() and blocking for the
 * reply, so a check covers the data and not only the screen. Helpers open the ticket list from the
 * located main screen and find order rows by name. clickInRow captures the intent that a row
 * button starts, so start() can launch it.
 */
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
import android.widget.ImageView;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.pelleza.ytly.activity.MainActivity;
import com.pelleza.ytly.activity.OrderActivity;
import com.pelleza.ytly.activity.PayActivity;
import com.pelleza.ytly.activity.QrCodeActivity;
import com.pelleza.ytly.model.OrderInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tickets, orders, the pay screen, e-tickets and ticket checking. */
public class OrderTest extends AppTest {

    @Test
    public void browseAndSearchTickets() {
        Activity list = openTickets();
        assertEquals(1 + 2, rows(list.getWindow().getDecorView()));     // 搜索行 + 北京的两个景点
        // Names come back in list order, so the string form checks both the content and the order.
        assertEquals("[古北水镇, 北京野生动物园]", texts(list, R.id.tvName).toString());
        assertTrue(texts(list, R.id.tvPrice).contains("￥130.00起"));
        search(list, "动物");
        await(() -> texts(list, R.id.tvName).toString().equals("[北京野生动物园]"));
        search(list, "海洋");      // 上海的景点不在北京的列表里
        awaitToast("没有获取到数据\n刷新一下吧");
        // A failed search empties the list and shows the no-data toast rather than keeping the old
        // rows.
        assertEquals(0, texts(list, R.id.tvName).size());
    }

    @Test
    public void viewSpotAndChoosePackage() {
        Activity details = openSpot("古北水镇");
        assertEquals("门票价格套餐:成人票", text(details, R.id.tvTicketName));
        assertEquals("发布者:京郊户外俱乐部", text(details, R.id.tvSend));
        click(details, R.id.rlProject);
        // The package picker is a DialogFragment. Picking 儿童票 there updates the price line on the
        // details screen.
        clickText(dialogFragment((FragmentActivity) details).getView(), "儿童票");
        assertEquals("(￥75.00)", text(details, R.id.tvTicketPrice));
    }

    @Test
    public void buyTicketOnADayFromTheCalendar() {
        login();
        Activity details = openSpot("古北水镇");
        Activity purchase = open(details, R.id.btnSign);
        click(purchase, R.id.btnPay);
        // Paying before a date is chosen is refused with a toast.
        awaitToast("请选择门票日期");
        Activity calendar = open(purchase, R.id.rlMoreDate);
        // Tapping a price cell picks that day and finishes the calendar. returnResult then hands
        // the day back to the purchase screen.
        tap(calendar, "￥150.00");
        assertTrue(calendar.isFinishing());
        returnResult(calendar, purchase);
        // The chosen day is kept so it can be compared with the order's goodTime.
        String day = text(purchase, R.id.tvMoreDay);
        // ＋ raises the count to 2, so 150.00 × 2 gives the 300.00 shown on the pay screen.
        clickText(purchase, "＋");
        type(purchase, R.id.etTicketCollector, "王芳");
        type(purchase, R.id.etPhone, "13900000000");
        click(purchase, R.id.btnPay);
        Activity pay = awaitNext(purchase);
        assertEquals("￥300.00", text(pay, R.id.tvAmountPrice));
        // The new order is expected as the first entry of the order list.
        OrderInfo o = api().defirendOrderList(token(), 1, 1, 10).blockingFirst().data.get("orderList").get(0);
        // The fields are joined into one string so one assertion reports every mismatch.
        // orderStatus 1 is the unpaid state, which the other tests keep while an order waits for
        // payment.
        assertEquals("古北水镇 成人票 " + day + " 2 300.00 1", o.goodName + " " + o.goodTime + " " + o.goodNum + " " + o.payMoney + " " + o.orderStatus);
    }

    @Test
    public void applyCouponWhenPaying() {
        login();
        Activity pay = payFromOrderList("古北水镇 成人票");
        Activity coupons = open(pay, R.id.rlCoupon);
        // The coupon 满100.0减20.0元 applies to the 300.00 order and leaves 280.00.
        tap(coupons, "满100.0减20.0元");
        returnResult(coupons, pay);
        assertEquals("￥280.00", text(pay, R.id.tvPrice));
        payWith(pay, 1, "123456");
        awaitToast("支付成功");
        assertEquals("720.00", api().myWallet(token(), 0).blockingFirst().data.get("money"));
        // The used coupon no longer appears in the user's coupon list.
        assertEquals(0, api().couponsList(token(), 1, 10).blockingFirst().data.coupons.stream().filter(c -> "401".equals(c.couponsId)).count());
    }

    @Test
    public void payUnpaidOrderWithGiftBalanceAndSeeItPaidInTheList() {
        login();
        OrderActivity orders = openOrders(R.id.llOrderPendingPay);
        PayActivity pay = start(clickInRow(orders, "上海辰山植物园 儿童票", R.id.btnPay));
        // Method 0 pays from the gift balance. A wrong security password is rejected first, then
        // the right one succeeds.
        payWith(pay, 0, "000000");
        awaitToast("安全密码错误");
        payWith(pay, 0, "123456");
        awaitToast("支付成功");
        assertEquals(140.0, api().getMyData(token()).blockingFirst().data.giftBalance, 0.001);
        // 支付页带回订单号，订单页把这一行改为已支付
        returnResult(pay, orders);
        assertEquals("待参与", text(row(orders, "上海辰山植物园 儿童票"), R.id.tvStatus));
        // 微信支付、支付宝: 没有钱包 App，订单仍待付款
        pay = start(clickInRow(orders, "古北水镇 成人票", R.id.btnPay));
        payWith(pay, 2, null);
        // idle lets the payment attempt finish before the order status is read back.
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
        // The all-orders page lists 6 orders. Page 3 holds only the single order waiting for a
        // refund.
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
        // The passenger list fills asynchronously, so both its children and the passenger line are
        // awaited.
        await(() -> ((ViewGroup) details.findViewById(R.id.llUser)).getChildCount() > 0 && find(details, "李明(13800000000)") != null);
        // The order is unpaid, so its second button offers payment.
        assertEquals("去支付", text(details, R.id.btn2));
    }

    @Test
    public void cancelUnpaidOrder() {
        login();
        OrderActivity orders = openOrders(R.id.llOrderPendingPay);
        clickInRow(orders, "古北水镇 成人票", R.id.btnCancelOrder);
        assertEquals("确定取消订单?", dialogText());
        dialogButton(R.id.btn2);     // 取消: 订单不变
        assertEquals(1, detail("3101").orderStatus);
        clickInRow(orders, "古北水镇 成人票", R.id.btnCancelOrder);
        dialogButton(R.id.btn1);
        awaitToast("取消订单成功");
        // Confirming with btn1 moves the order from status 1 to 4.
        assertEquals(4, detail("3101").orderStatus);
    }

    @Test
    public void askForARefund() {
        login();
        OrderActivity orders = openOrders(R.id.llAlreadyPaid);
        Activity afterSale = start(clickInRow(orders, "北京野生动物园 成人票", R.id.btnAfterSale));
        click(afterSale, R.id.tvRight);
        // An empty reason is rejected with a toast before any request is sent.
        awaitToast("请输入退款说明");
        type(afterSale, R.id.etReason, "孩子生病，去不了了");
        click(afterSale, R.id.tvRight);
        awaitToast("申请退款成功,等待工作人员审核后,将退款到支付渠道");
        // The order moves to status 5, and the list row already shows the refund state without a
        // reload.
        assertEquals(5, detail("3102").orderStatus);
        assertEquals("退款申请中", text(row(orders, "北京野生动物园 成人票"), R.id.tvStatus));
    }

    @Test
    public void showETickets() {
        login();
        OrderActivity orders = openOrders(R.id.llAlreadyPaid);
        Activity tickets = start(clickInRow(orders, "北京野生动物园 成人票", R.id.btnBill));
        await(() -> find(tickets, "302100000001") != null);
        View root = tickets.getWindow().getDecorView();
        // 1/2 means the first of the order's two e-tickets is on screen.
        assertEquals("1/2", text(root, R.id.tvIndex));
        assertEquals("票价:￥130.00", text(root, R.id.tvPrice));
        assertNotNull(((BitmapDrawable) ((ImageView) root.findViewById(R.id.ivCode)).getDrawable()).getBitmap());
    }

    @Test
    public void checkTicketByScanningItsQr() {
        QrCodeActivity scanner = openScanner();
        // decode is called directly, which skips the camera while still running the check flow for
        // that code.
        scanner.decode("302100000001");
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tvTitle) != null);
        Dialog product = ShadowDialog.getLatestDialog();
        assertEquals("活动标题:北京野生动物园 成人票", text(product.getWindow().getDecorView(), R.id.tvTitle));
        dialogButton(R.id.btn1);
        awaitToast("验证成功");
        // Checking the same code a second time reports that the ticket has been used.
        scanner.decode("302100000001");
        awaitDialog("该票已使用");
    }

    @Test
    public void checkTicketByTypingItsCode() {
        QrCodeActivity scanner = openScanner();
        typeVoucher(scanner, "123456789012");
        // An unknown code gives the 票据不存在 dialog instead of the product dialog.
        awaitDialog("票据不存在");
        typeVoucher(scanner, "302100000002");
        await(() -> find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "活动标题:北京野生动物园 成人票") != null);
        dialogButton(R.id.btn1);
        awaitToast("验证成功");
    }

    @Test
    public void decodeQrFromAPhoto() throws Exception {
        QrCodeActivity scanner = openScanner();
        grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        clickText(scanner, "相册");
        // peek leaves the intent queued, and that same intent is answered with the photo below.
        Intent pick = shadowOf(scanner).peekNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A 300×300 QR bitmap of the code is drawn pixel by pixel from the zxing BitMatrix.
        BitMatrix m = new MultiFormatWriter().encode("302100000001", BarcodeFormat.QR_CODE, 300, 300);
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++)
            for (int y = 0; y < 300; y++)
                bitmap.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
        File photo = new File(scanner.getCacheDir(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // PNG is lossless, so the black and white modules survive into the file that the
            // scanner decodes.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(scanner).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The decoded text is shown as a toast, which proves the photo was read.
        toast("302100000001");
    }

    // ---- helpers ----

    private Activity openTickets() {
        MainActivity main = located();
        // 亲子 on the located main screen opens the ticket list, which holds Beijing spots.
        clickText(main, "亲子");
        Activity list = next(main);
        await(() -> texts(list, R.id.tvName).size() > 0);
        return list;
    }

    private Activity openSpot(String name) {
        Activity list = openTickets();
        clickText(list, name);
        Activity details = next(list);
        await(() -> text(details, R.id.tvTicketName).length() > 0);
        return details;
    }

    /** Rows of the (first) list under root, headers and footers left out. */
    private static int rows(View root) {
        // Header and footer views are subtracted, so only data rows are counted.
        if (root instanceof ListView)
            return ((ListView) root).getCount() - ((ListView) root).getHeaderViewsCount() - ((ListView) root).getFooterViewsCount();
        // The search is depth first and returns the first ListView found. -1 means there is none,
        // so n >= 0 still accepts an empty list that returns 0.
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
        // No DialogFragment among the activity's fragments fails the test at once.
        throw new AssertionError("no dialog");
    }

    /** Clicks a view of an order row and returns the intent it started, if any. */
    private Intent clickInRow(OrderActivity orders, String name, int id) {
        row(orders, name).findViewById(id).performClick();
        // idle lets the click's queued work run before the next started intent is read. That
        // intent is null if nothing started.
        idle();
        return shadowOf(orders).getNextStartedActivity();
    }

    private Activity payFromOrderList(String name) {
        return start(clickInRow(openOrders(R.id.llOrderPendingPay), name, R.id.btnPay));
    }

    private QrCodeActivity openScanner() {
        // The scanner opens from the located main screen after this login and the camera grant.
        login("13800000001", "123456");
        grant(Manifest.permission.CAMERA);
        return open(located(), R.id.ivSS);
    }

    private static void typeVoucher(QrCodeActivity scanner, String code) {
        click(scanner, R.id.btnSetVoucher);
        // The code is entered in the edit dialog and confirmed with btn1.
        editDialog(code, R.id.btn1);
    }

    private static void awaitDialog(String message) {
        // The message is searched anywhere in the latest dialog's view tree, so both titles and
        // body text match.
        await(() -> ShadowDialog.getLatestDialog() != null && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), message) != null);
    }

    private static OrderInfo detail(String orderId) {
        return api().defirendOrderDetail(token(), orderId).blockingFirst().data;
    }
}
