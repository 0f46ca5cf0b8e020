package com.pelleza.ytly;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelleza.ytly.activity.CouponActivityTitle;
import com.pelleza.ytly.activity.GiftCardActivity;
import com.pelleza.ytly.activity.GiftConfirmationActivity;
import com.pelleza.ytly.activity.GiftOrderActivity;
import com.pelleza.ytly.activity.IntegralMallActivityTitle;
import com.pelleza.ytly.activity.MainActivity;
import com.pelleza.ytly.dialog.ListDialog;
import com.umeng.socialize.ShareAction;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import outdoor.api.Gifts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GiftTest extends AppTest {

    // ---- 礼品卡 ----

    @Test
    public void giftCardPageShowsBalanceAndTerms() {
        GiftCardActivity card = fromMe("礼品卡");
        assertEquals("￥200.00", text(card.getWindow().getDecorView(), R.id.tvPrice2));
        click(card, R.id.tvRight);
        Intent web = shadowOf(card).getNextStartedActivity();
        assertEquals("file:///android_asset/html/description_of_gift_cards.html", web.getStringExtra("url"));
    }

    @Test
    public void addCardByNumberAndPassword() {
        GiftCardActivity card = fromMe("礼品卡");
        click(card, R.id.tvAddGiftCard);
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.btn1).performClick();
        assertEquals("请输入礼品卡编号", ShadowToast.getTextOfLatestToast());
        ((TextView) d.findViewById(R.id.etCardNo)).setText("6000000000000001");
        ((TextView) d.findViewById(R.id.etPwd)).setText("123456");
        d.findViewById(R.id.btn1).performClick();
        awaitToast("添加成功");
        await(() -> "￥700.00".equals(text(card.getWindow().getDecorView(), R.id.tvPrice2)));
        assertEquals(700.0, user().get("giftBalance").getAsDouble(), 0.001);
    }

    @Test
    public void topUpGiftBalanceWithWallet() {
        GiftCardActivity card = fromMe("礼品卡");
        click(card, R.id.btnAccountRecharge);
        Activity recharge = next(card);
        assertEquals(2, ((ViewGroup) recharge.findViewById(R.id.llUserData)).getChildCount());
        click(recharge, R.id.rbtnCustom);
        editDialog("50", R.id.btn1);
        assertEquals("金额最小为100,最大为10000", ShadowToast.getTextOfLatestToast());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn2).performClick();
        tap(recharge, "立即充值");
        GiftConfirmationActivity conf = awaitNext(recharge);
        click(conf, R.id.btnNext);
        assertEquals("不同意《购物卡条款》无法购买", ShadowToast.getTextOfLatestToast());
        payWithWallet(conf, "000000");
        awaitToast("安全密码错误");
        payWithWallet(conf, "123456");
        awaitToast("支付成功");
        Activity again = next(conf);
        await(() -> "￥700.00".equals(text(again.getWindow().getDecorView(), R.id.tvPrice2)));
        assertEquals(500.0, user().get("walletMoney").getAsDouble(), 0.001);
    }

    @Test
    public void buyElectronicCardWeChatStaysUnpaidWalletPays() {
        GiftCardActivity card = fromMe("礼品卡");
        click(card, R.id.rbtnOption2);
        click(card, R.id.btnRecharge);
        Activity recharge = next(card);
        click(recharge, R.id.rbtnRechargeAmountg2);
        tap(recharge, "立即充值");
        GiftConfirmationActivity conf = awaitNext(recharge);
        conf.findViewById(R.id.cbAgreement).performClick();
        click(conf, R.id.btnNext);
        pickPay(conf, 1);       // 微信: 只拿到待支付凭据
        await(() -> recharges(2).size() == 3);
        assertEquals(1, last(recharges(2)).get("orderStatus").getAsInt());
        conf.sendBroadcast(new Intent("com.pelleza.ytly.wxapi.WXPayEntryActivity.Action").putExtra("code", -2));
        idle();
        assertEquals("微信支付失败-2", ShadowToast.getTextOfLatestToast());
        payWithWallet(conf, "123456");
        awaitToast("支付成功");
        GiftOrderActivity orders = next(conf);
        await(() -> textOf(page(orders, 0), R.id.tvDenomination).equals("礼品卡面值:1000.00"));
        assertEquals(3, last(recharges(2)).get("orderStatus").getAsInt());
        assertEquals(0.0, user().get("walletMoney").getAsDouble(), 0.001);
    }

    @Test
    public void buyPhysicalCardsDeliveredToPickedAddress() {
        GiftCardActivity card = fromMe("礼品卡");
        click(card, R.id.rbtnOption3);
        click(card, R.id.btnRecharge);
        Activity buy = next(card);
        click(buy, R.id.rbtnRechargeAmountg1);
        click(buy, R.id.rbtnRechargeAmountg1);
        assertEquals("列表中已有此面额", ShadowToast.getTextOfLatestToast());
        click(buy, R.id.rbtnRechargeAmountg4);
        ViewGroup rows = buy.findViewById(R.id.llSelected);
        rows.getChildAt(1).findViewById(R.id.ivAddr).performClick();
        tap(buy, "下一步");
        assertEquals("购买金额最大为10000", ShadowToast.getTextOfLatestToast());
        rows.getChildAt(1).findViewById(R.id.ivReduce).performClick();
        rows.getChildAt(1).findViewById(R.id.ivReduce).performClick();
        rows.getChildAt(0).findViewById(R.id.ivAddr).performClick();
        tap(buy, "下一步");
        GiftConfirmationActivity conf = awaitNext(buy);
        await(() -> textOf(conf.findViewById(R.id.viewAddress), R.id.tv_add).startsWith("北京市"));
        pickAddress(conf, R.id.viewAddress, 1);
        assertTrue(text(conf.findViewById(R.id.viewAddress), R.id.tv_add).startsWith("上海市"));
        payWithWallet(conf, "123456");
        awaitToast("支付成功");
        GiftOrderActivity orders = next(conf);
        View entity = page(orders, 1);
        await(() -> "待确认".equals(textOf(entity, R.id.tvStatus)));
        assertEquals("礼品卡数量:2", text(entity, R.id.tvNumber));
        JsonObject order = last(recharges(3));
        assertEquals(2, order.get("orderStatus").getAsInt());
        assertEquals("上海市", order.getAsJsonObject("address").get("province").getAsString());
        assertEquals(0.0, user().get("walletMoney").getAsDouble(), 0.001);
    }

    @Test
    public void physicalCardsNeedAnAddress() {
        GiftCardActivity card = fromMe("13800000001", "礼品卡");
        click(card, R.id.rbtnOption3);
        click(card, R.id.btnRecharge);
        Activity buy = next(card);
        click(buy, R.id.rbtnRechargeAmountg1);
        tap(buy, "下一步");
        GiftConfirmationActivity conf = awaitNext(buy);
        conf.findViewById(R.id.cbAgreement).performClick();
        click(conf, R.id.btnNext);
        assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void invoiceSurvivesPickingAnAddressWhenPayingAnOrder() {
        GiftOrderActivity orders = orders();
        View entity = page(orders, 1);
        await(() -> entity.findViewById(R.id.btnPay) != null && entity.findViewById(R.id.btnPay).isShown());
        entity.findViewById(R.id.btnPay).performClick();
        GiftConfirmationActivity conf = next(orders);
        assertEquals("￥1000.00", text(conf.getWindow().getDecorView(), R.id.tvTotalPrice));
        click(conf, R.id.rlInvoice);
        forResult(conf, invoice -> {
            click(invoice, R.id.rbtnNeed);
            click(invoice, R.id.rbtnEnterprise);
            type(invoice, R.id.etRaised, "北京山野科技有限公司");
            type(invoice, R.id.etContent, "礼品卡");
            click(invoice, R.id.btnOk);
            assertEquals("请输入税号", ShadowToast.getTextOfLatestToast());
            type(invoice, R.id.etDutyParagraph, "91110108MA01ABCD2X");
            click(invoice, R.id.btnOk);
        });
        assertEquals("需要", text(conf.getWindow().getDecorView(), R.id.tvInvoice));
        await(() -> conf.findViewById(R.id.viewAddress).isShown());
        pickAddress(conf, R.id.viewAddress, 0);
        assertEquals("需要", text(conf.getWindow().getDecorView(), R.id.tvInvoice));
        payWithWallet(conf, "123456");
        awaitToast("支付成功");
        JsonObject order = recharges(3).get(1).getAsJsonObject();
        assertEquals(2, order.get("orderStatus").getAsInt());
        assertEquals("91110108MA01ABCD2X", order.getAsJsonObject("invoice").get("invoiceNumber").getAsString());
    }

    @Test
    public void cardOrdersCopyAndShareACard() {
        GiftOrderActivity orders = orders();
        View electronic = page(orders, 0);
        await(() -> "礼品卡编号:8000000000000002".equals(textOf(electronic, R.id.tvNumber)));
        electronic.findViewById(R.id.tvCopy).performClick();
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        ClipboardManager cm = (ClipboardManager) orders.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("8000000000000002", cm.getPrimaryClip().getItemAt(0).getText().toString());
        int shares = ShareAction.shared.size();
        electronic.findViewById(R.id.btnShare).performClick();
        assertEquals(shares + 1, ShareAction.shared.size());
    }

    @Test
    public void confirmDeliveryOfPhysicalCards() {
        GiftOrderActivity orders = orders();
        View entity = page(orders, 1);
        await(() -> shown(entity, R.id.btnReceipt) != null);
        View row = (View) shown(entity, R.id.btnReceipt).getParent().getParent().getParent();
        row.findViewById(R.id.btnReceipt).performClick();
        awaitToast("确认收货成功");
        assertEquals("已完成", text(row, R.id.tvStatus));
        assertEquals(2, new JsonParser().parse(Gifts.rows("giftCards", "rechargeId", "303")).getAsJsonArray().size());
    }

    @Test
    public void myGiftCardsListRedeemedCards() {
        GiftCardActivity card = fromMe("礼品卡");
        click(card, R.id.rlMyCard);
        Activity mine = next(card);
        assertEquals("￥200.00", text(mine.getWindow().getDecorView(), R.id.tvAmount));
        await(() -> find(mine.getWindow().getDecorView(), "礼品卡编号：6000000000000003") != null);
    }

    // ---- 积分商城 ----

    @Test
    public void browseSearchAndViewPointsGoods() {
        IntegralMallActivityTitle mall = fromMe("积分商城");
        await(() -> find(mall.getWindow().getDecorView(), "户外折叠水杯") != null);
        search(mall, "滑雪板");
        awaitToast("很抱歉，没有搜索到滑雪板相关的商品");
        search(mall, "水杯");
        await(() -> mall.Adapter.getCount() == 3);
        tap(mall, "户外折叠水杯");
        Activity detail = next(mall);
        await(() -> "库存：50".equals(text(detail.getWindow().getDecorView(), R.id.tvStock)));
        assertEquals("户外折叠水杯", text(detail.getWindow().getDecorView(), R.id.tvGoodsName));
    }

    @Test
    public void exchangePointsForAGood() {
        Activity exchange = exchange("速干运动毛巾");
        await(() -> exchange.findViewById(R.id.viewAddress).isShown());
        tap(exchange, "＋");
        tap(exchange, "＋");
        tap(exchange, "＋");
        assertEquals("商品库存不足", ShadowToast.getTextOfLatestToast());
        assertEquals("900积分", text(exchange.getWindow().getDecorView(), R.id.tvIntegralCount));
        click(exchange, R.id.btnPay);
        awaitToast("兑换成功，你可以在订单中心查看订单状态");
        assertEquals(4100, user().get("score").getAsInt());
        JsonObject good = new JsonParser().parse(Gifts.rows("integralGoods", "goodId", "502")).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals(0, good.get("inventory").getAsInt());
        Activity orders = next(exchange);
        await(() -> "共计4笔订单".equals(text(orders.getWindow().getDecorView(), R.id.tvOrderNum)));
    }

    @Test
    public void soldOutGoodCountsNoPoints() {
        Activity exchange = exchange("双人露营帐篷");
        assertEquals("0", text(exchange.getWindow().getDecorView(), R.id.tvYearOld));
        assertEquals("0积分", text(exchange.getWindow().getDecorView(), R.id.tvIntegralCount));
    }

    @Test
    public void pointsOrdersByStatusAndConfirmReceipt() {
        IntegralMallActivityTitle mall = fromMe("积分商城");
        await(() -> mall.findViewById(R.id.tvOrder) != null);
        click(mall, R.id.tvOrder);
        Activity orders = next(mall);
        View root = orders.getWindow().getDecorView();
        await(() -> "共计3笔订单".equals(text(root, R.id.tvOrderNum)));
        click(orders, R.id.llOrder3);
        await(() -> "共计1笔订单".equals(text(root, R.id.tvOrderNum)) && "确认收货".equals(textOf(root, R.id.tvState)));
        root.findViewById(R.id.tvState).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn1).performClick();
        awaitToast("确认收货成功");
        assertEquals("已完成", text(root, R.id.tvState));
        JsonObject order = new JsonParser().parse(Gifts.rows("goodsOrders", "orderId", "602")).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals(3, order.get("orderStatus").getAsInt());
    }

    // ---- 优惠券 ----

    @Test
    public void myCouponsListUsableOnes() {
        CouponActivityTitle coupons = fromMe("优惠券");
        await(() -> coupons.Adapter.getCount() == 2);
        assertNotNull(find(coupons.getWindow().getDecorView(), "满100.0减20.0元"));
        coupons.findViewById(R.id.llUse).performClick();
        assertTrue(coupons.isFinishing());
    }

    @Test
    public void redeemACouponCode() {
        CouponActivityTitle coupons = fromMe("优惠券");
        await(() -> coupons.Adapter.getCount() == 2);
        click(coupons, R.id.tvAddCoupon);
        editDialog("SUMMER50", R.id.btn1);
        awaitToast("兑换码已被领完");
        click(coupons, R.id.tvAddCoupon);
        editDialog("WELCOME2024", R.id.btn1);
        awaitToast("兑换成功");
        await(() -> coupons.Adapter.getCount() == 3);
        assertTrue(Gifts.rows("userCoupons", "redeemCode", "WELCOME2024").contains("\"userId\":\"10001\""));
    }

    @Test
    public void readCouponRules() {
        CouponActivityTitle coupons = fromMe("优惠券");
        click(coupons, R.id.tvRight);
        Activity web = awaitNext(coupons);
        assertEquals("优惠券使用说明", web.getIntent().getStringExtra("title"));
        assertTrue(web.getIntent().getStringExtra("content").contains("优惠券仅限在有效期内使用"));
    }

    // ---- 公用 ----

    private <T extends Activity> T fromMe(String entry) {
        return fromMe("13800000000", entry);
    }

    /** 登录后从启动页进入“我的”，点宫格里的一项。 */
    private <T extends Activity> T fromMe(String phone, String entry) {
        login(phone, "123456");
        MainActivity main = launch();
        await(() -> MainApplication.getInstance().getLoginUser() != null);
        click(main, R.id.llTab4);
        while (shadowOf(main).getNextStartedActivity() != null) ;     // 启动时的权限申请等
        tap(main, entry);
        return next(main);
    }

    private GiftOrderActivity orders() {
        GiftCardActivity card = fromMe("礼品卡");
        click(card, R.id.tvGiftOrderCard);
        return next(card);
    }

    /** 礼品卡订单的一页（0 电子卡、1 实体卡）。 */
    private static View page(FragmentActivity a, int index) {
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f.getClass().getSimpleName().equals(index == 0 ? "CardOrderForElectronicFragment" : "CardOrderForEntityFragment"))
                return f.getView();
        throw new AssertionError("no page " + index);
    }

    /** 打开 from 以 forResult 启动的页面，在其中操作，把它的结果交回 from。 */
    private <T extends Activity> void forResult(Activity from, java.util.function.Consumer<T> steps) {
        ShadowActivity.IntentForResult req = shadowOf(from).getNextStartedActivityForResult();
        T to = start(req.intent);
        steps.accept(to);
        shadowOf(from).receiveResult(req.intent, shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
        idle();
    }

    /** 点 id 打开地址列表，选第 row 个地址。 */
    private void pickAddress(Activity from, int id, int row) {
        click(from, id);
        forResult(from, list -> {
            await(() -> ((BaseListActivity) list).Adapter.getCount() == 2);
            ListView lv = (ListView) ((BaseListActivity) list).lvData.RefreshView;
            lv.getChildAt(row).findViewById(R.id.llAddress).performClick();
        });
    }

    private static void search(IntegralMallActivityTitle mall, String text) {
        TextView et = mall.findViewById(R.id.etSearch);
        et.setText(text);
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
    }

    /** 积分商城里点一件商品，在详情页点“立即兑换”。 */
    private Activity exchange(String good) {
        IntegralMallActivityTitle mall = fromMe("积分商城");
        await(() -> mall.Adapter.getCount() > 2);
        search(mall, good);
        await(() -> mall.Adapter.getCount() == 3);
        tap(mall, good);
        Activity detail = next(mall);
        tap(detail, "立即兑换");
        return awaitNext(detail);
    }

    /** 点文字为 text 的控件（或接收点击的上层控件）。 */
    private static void tap(Activity a, String text) {
        View v = find(a.getWindow().getDecorView(), text);
        assertNotNull(text, v);
        while (!v.hasOnClickListeners() && !v.isClickable())
            v = (View) v.getParent();
        v.performClick();
        idle();
    }

    /** 控件还没有时为 ""（列表行在数据到达后才有）。 */
    private static String textOf(View root, int id) {
        View v = root == null ? null : root.findViewById(id);
        return v instanceof TextView ? ((TextView) v).getText().toString() : "";
    }

    private static View shown(View v, int id) {
        if (v.getId() == id && v.isShown())
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = shown(((ViewGroup) v).getChildAt(i), id);
                if (f != null)
                    return f;
            }
        return null;
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && !(v instanceof EditText) && text.equals(((TextView) v).getText().toString()))
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null)
                    return f;
            }
        return null;
    }

    private <T extends Activity> T awaitNext(Activity from) {
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from);
    }

    private static void editDialog(String value, int button) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.etEditText)).setText(value);
        d.findViewById(button).performClick();
        idle();
    }

    /** 在支付方式列表里选一项（0 余额、1 微信、2 支付宝）。 */
    private static void pickPay(FragmentActivity a, int position) {
        ListDialog list = null;
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f instanceof ListDialog)
                list = (ListDialog) f;
        ((ListView) list.getView().findViewById(R.id.lvValue)).performItemClick(null, position, 0);
        idle();
    }

    private static void payWithWallet(GiftConfirmationActivity conf, String pwd) {
        if (!((android.widget.CheckBox) conf.findViewById(R.id.cbAgreement)).isChecked())
            conf.findViewById(R.id.cbAgreement).performClick();
        click(conf, R.id.btnNext);
        pickPay(conf, 0);
        editDialog(pwd, R.id.btn1);
    }

    private static JsonObject user() {
        return new JsonParser().parse(Gifts.rows("users", "phone", "13800000000")).getAsJsonArray().get(0).getAsJsonObject();
    }

    private static JsonArray recharges(int type) {
        return new JsonParser().parse(Gifts.rows("giftRecharges", "type", String.valueOf(type))).getAsJsonArray();
    }

    private static JsonObject last(JsonArray a) {
        return a.get(a.size() - 1).getAsJsonObject();
    }
}
