/*
 * Robolectric tests of the gift card, points mall and coupon screens. Each test starts from the 我的
 * tab through fromMe, checks what the screen shows, then parses back end rows read through
 * Gifts.rows to assert balances, order statuses and stock. Taps, dialog input and started
 * activities are handled by AppTest helpers. The helpers at the end wrap the shared flows: paying
 * from the wallet with a security password, picking an address from a list opened for a result,
 * finding the electronic or physical order page, and reading the recharge rows of one type.
 */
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
import com.umeng.socialize.ShareAction;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import outdoor.api.Gifts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The expected amounts come from the seeded data of user 13800000000, whose gift balance shows as
 * ￥200.00 before any step.
 */
public class GiftTest extends AppTest {

    // ---- 礼品卡 ----

    @Test
    public void giftCardPageShowsBalanceAndTerms() {
        GiftCardActivity card = fromMe("礼品卡");
        assertEquals("￥200.00", text(card, R.id.tvPrice2));
        click(card, R.id.tvRight);
        // The terms link is checked through the url extra of the started intent, so no page is
        // loaded.
        Intent web = shadowOf(card).getNextStartedActivity();
        assertEquals("file:///android_asset/html/description_of_gift_cards.html", web.getStringExtra("url"));
    }

    @Test
    public void addCardByNumberAndPassword() {
        GiftCardActivity card = fromMe("礼品卡");
        click(card, R.id.tvAddGiftCard);
        Dialog d = ShadowDialog.getLatestDialog();
        // Confirming the dialog while it is still empty must be refused with a toast before any
        // card is added.
        d.findViewById(R.id.btn1).performClick();
        toast("请输入礼品卡编号");
        ((TextView) d.findViewById(R.id.etCardNo)).setText("6000000000000001");
        ((TextView) d.findViewById(R.id.etPwd)).setText("123456");
        d.findViewById(R.id.btn1).performClick();
        awaitToast("添加成功");
        // Adding the card raises the shown balance from 200.00 to 700.00. The user row is then
        // read again to confirm the back end holds the same value.
        await(() -> "￥700.00".equals(text(card, R.id.tvPrice2)));
        assertEquals(700.0, user().get("giftBalance").getAsDouble(), 0.001);
    }

    @Test
    public void topUpGiftBalanceWithWallet() {
        GiftCardActivity card = fromMe("礼品卡");
        Activity recharge = open(card, R.id.btnAccountRecharge);
        assertEquals(2, ((ViewGroup) recharge.findViewById(R.id.llUserData)).getChildCount());
        click(recharge, R.id.rbtnCustom);
        // An amount of 50 is below the 100 minimum, so the custom amount dialog stays open with a
        // toast and is then closed with its second button.
        editDialog("50", R.id.btn1);
        toast("金额最小为100,最大为10000");
        dialogButton(R.id.btn2);
        clickText(recharge, "立即充值");
        GiftConfirmationActivity conf = awaitNext(recharge);
        // Without the agreement ticked, the next button only shows a toast; payWithWallet ticks it
        // later.
        click(conf, R.id.btnNext);
        toast("不同意《购物卡条款》无法购买");
        payWithWallet(conf, "000000");
        // The wrong password leaves the confirmation open, so the second payWithWallet runs on the
        // same screen.
        awaitToast("安全密码错误");
        payWithWallet(conf, "123456");
        awaitToast("支付成功");
        Activity again = next(conf);
        // After payment the next screen shows a 700.00 gift balance, and the wallet row drops to
        // 500.00.
        await(() -> "￥700.00".equals(text(again, R.id.tvPrice2)));
        assertEquals(500.0, user().get("walletMoney").getAsDouble(), 0.001);
    }

    @Test
    public void buyElectronicCardWeChatStaysUnpaidWalletPays() {
        GiftCardActivity card = fromMe("礼品卡");
        click(card, R.id.rbtnOption2);
        Activity recharge = open(card, R.id.btnRecharge);
        click(recharge, R.id.rbtnRechargeAmountg2);
        clickText(recharge, "立即充值");
        GiftConfirmationActivity conf = awaitNext(recharge);
        conf.findViewById(R.id.cbAgreement).performClick();
        click(conf, R.id.btnNext);
        pick(conf, 1);       // 微信: 只拿到待支付凭据
        // Choosing the second payment option adds a third type-2 recharge row, which is left at
        // orderStatus 1.
        await(() -> recharges(2).size() == 3);
        assertEquals(1, last(recharges(2)).get("orderStatus").getAsInt());
        // The broadcast action is named after WXPayEntryActivity and carries a code of -2. The
        // toast shows that code appended to the failure text, and the same order is then paid from
        // the wallet.
        conf.sendBroadcast(new Intent("com.pelleza.ytly.wxapi.WXPayEntryActivity.Action").putExtra("code", -2));
        idle();
        toast("微信支付失败-2");
        payWithWallet(conf, "123456");
        awaitToast("支付成功");
        GiftOrderActivity orders = next(conf);
        // Once paid, the electronic page lists the 1000.00 card, the last type-2 row moves to
        // status 3 and the wallet falls to 0.
        await(() -> textOf(page(orders, 0), R.id.tvDenomination).equals("礼品卡面值:1000.00"));
        assertEquals(3, last(recharges(2)).get("orderStatus").getAsInt());
        assertEquals(0.0, user().get("walletMoney").getAsDouble(), 0.001);
    }

    @Test
    public void buyPhysicalCardsDeliveredToPickedAddress() {
        GiftCardActivity card = fromMe("礼品卡");
        click(card, R.id.rbtnOption3);
        Activity buy = open(card, R.id.btnRecharge);
        click(buy, R.id.rbtnRechargeAmountg1);
        // The second tap on the same denomination adds no row; it only gives the duplicate toast.
        click(buy, R.id.rbtnRechargeAmountg1);
        toast("列表中已有此面额");
        click(buy, R.id.rbtnRechargeAmountg4);
        ViewGroup rows = buy.findViewById(R.id.llSelected);
        // The ivAddr tap on the second row raises that row's count until the total passes 10000,
        // so 下一步 is refused. Two ivReduce taps then lower it, and ivAddr on the first row raises
        // that row instead.
        rows.getChildAt(1).findViewById(R.id.ivAddr).performClick();
        clickText(buy, "下一步");
        toast("购买金额最大为10000");
        rows.getChildAt(1).findViewById(R.id.ivReduce).performClick();
        rows.getChildAt(1).findViewById(R.id.ivReduce).performClick();
        rows.getChildAt(0).findViewById(R.id.ivAddr).performClick();
        clickText(buy, "下一步");
        GiftConfirmationActivity conf = awaitNext(buy);
        // The default address starts with 北京市. Picking the second row of the address list replaces
        // it with a 上海市 address, which the stored order later holds.
        await(() -> textOf(conf.findViewById(R.id.viewAddress), R.id.tv_add).startsWith("北京市"));
        pickAddress(conf, R.id.viewAddress, 1);
        assertTrue(text(conf.findViewById(R.id.viewAddress), R.id.tv_add).startsWith("上海市"));
        payWithWallet(conf, "123456");
        awaitToast("支付成功");
        GiftOrderActivity orders = next(conf);
        View entity = page(orders, 1);
        // The paid physical order appears on page 1 as 待确认 with two cards, and its stored status
        // is 2.
        await(() -> "待确认".equals(textOf(entity, R.id.tvStatus)));
        assertEquals("礼品卡数量:2", text(entity, R.id.tvNumber));
        JsonObject order = last(recharges(3));
        assertEquals(2, order.get("orderStatus").getAsInt());
        assertEquals("上海市", order.getAsJsonObject("address").get("province").getAsString());
        assertEquals(0.0, user().get("walletMoney").getAsDouble(), 0.001);
    }

    @Test
    public void physicalCardsNeedAnAddress() {
        // For user 13800000001 the confirmation has no address, so paying is refused with 请选择收货地址.
        GiftCardActivity card = fromMe("13800000001", "礼品卡");
        click(card, R.id.rbtnOption3);
        Activity buy = open(card, R.id.btnRecharge);
        click(buy, R.id.rbtnRechargeAmountg1);
        clickText(buy, "下一步");
        GiftConfirmationActivity conf = awaitNext(buy);
        conf.findViewById(R.id.cbAgreement).performClick();
        click(conf, R.id.btnNext);
        toast("请选择收货地址");
    }

    @Test
    public void invoiceSurvivesPickingAnAddressWhenPayingAnOrder() {
        GiftOrderActivity orders = orders();
        View entity = page(orders, 1);
        // btnPay exists only after the rows arrive, so the null check keeps isShown from being
        // called on null before then.
        await(() -> entity.findViewById(R.id.btnPay) != null && entity.findViewById(R.id.btnPay).isShown());
        entity.findViewById(R.id.btnPay).performClick();
        GiftConfirmationActivity conf = next(orders);
        // Reopening the unpaid order carries its 1000.00 total into the confirmation.
        assertEquals("￥1000.00", text(conf, R.id.tvTotalPrice));
        click(conf, R.id.rlInvoice);
        // The invoice screen refuses an enterprise invoice without a tax number. forResult then
        // hands the invoice screen's result back to conf.
        forResult(conf, invoice -> {
            click(invoice, R.id.rbtnNeed);
            click(invoice, R.id.rbtnEnterprise);
            type(invoice, R.id.etRaised, "北京山野科技有限公司");
            type(invoice, R.id.etContent, "礼品卡");
            click(invoice, R.id.btnOk);
            toast("请输入税号");
            type(invoice, R.id.etDutyParagraph, "91110108MA01ABCD2X");
            click(invoice, R.id.btnOk);
        });
        assertEquals("需要", text(conf, R.id.tvInvoice));
        await(() -> conf.findViewById(R.id.viewAddress).isShown());
        pickAddress(conf, R.id.viewAddress, 0);
        // This repeated check shows that the invoice choice is kept after the address list returns
        // its result.
        assertEquals("需要", text(conf, R.id.tvInvoice));
        payWithWallet(conf, "123456");
        awaitToast("支付成功");
        // The paid order is the second type-3 row, and its invoice holds the tax number that was
        // entered.
        JsonObject order = recharges(3).get(1).getAsJsonObject();
        assertEquals(2, order.get("orderStatus").getAsInt());
        assertEquals("91110108MA01ABCD2X", order.getAsJsonObject("invoice").get("invoiceNumber").getAsString());
    }

    @Test
    public void cardOrdersCopyAndShareACard() {
        GiftOrderActivity orders = orders();
        View electronic = page(orders, 0);
        // The number text appears only once the rows load; until then textOf returns "" instead of
        // failing.
        await(() -> "礼品卡编号:8000000000000002".equals(textOf(electronic, R.id.tvNumber)));
        electronic.findViewById(R.id.tvCopy).performClick();
        toast("复制成功");
        ClipboardManager cm = (ClipboardManager) orders.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("8000000000000002", cm.getPrimaryClip().getItemAt(0).getText().toString());
        // ShareAction.shared must grow by exactly one when the share button is tapped.
        int shares = ShareAction.shared.size();
        electronic.findViewById(R.id.btnShare).performClick();
        assertEquals(shares + 1, ShareAction.shared.size());
    }

    @Test
    public void confirmDeliveryOfPhysicalCards() {
        GiftOrderActivity orders = orders();
        View entity = page(orders, 1);
        await(() -> shown(entity, R.id.btnReceipt) != null);
        // Climbs three parents from the visible receipt button to its order row, so the status is
        // read from the same row that was tapped.
        View row = (View) shown(entity, R.id.btnReceipt).getParent().getParent().getParent();
        row.findViewById(R.id.btnReceipt).performClick();
        awaitToast("确认收货成功");
        assertEquals("已完成", text(row, R.id.tvStatus));
        assertEquals(2, new JsonParser().parse(Gifts.rows("giftCards", "rechargeId", "303")).getAsJsonArray().size());
    }

    @Test
    public void myGiftCardsListRedeemedCards() {
        GiftCardActivity card = fromMe("礼品卡");
        Activity mine = open(card, R.id.rlMyCard);
        assertEquals("￥200.00", text(mine, R.id.tvAmount));
        await(() -> find(mine, "礼品卡编号：6000000000000003") != null);
    }

    // ---- 积分商城 ----

    @Test
    public void browseSearchAndViewPointsGoods() {
        IntegralMallActivityTitle mall = fromMe("积分商城");
        await(() -> find(mall, "户外折叠水杯") != null);
        search(mall, "滑雪板");
        // The first search has no match and only toasts; searching 水杯 then leaves three adapter
        // items.
        awaitToast("很抱歉，没有搜索到滑雪板相关的商品");
        search(mall, "水杯");
        await(() -> mall.Adapter.getCount() == 3);
        clickText(mall, "户外折叠水杯");
        Activity detail = next(mall);
        await(() -> "库存：50".equals(text(detail, R.id.tvStock)));
        assertEquals("户外折叠水杯", text(detail, R.id.tvGoodsName));
    }

    @Test
    public void exchangePointsForAGood() {
        Activity exchange = exchange("速干运动毛巾");
        await(() -> exchange.findViewById(R.id.viewAddress).isShown());
        clickText(exchange, "＋");
        clickText(exchange, "＋");
        clickText(exchange, "＋");
        // The third ＋ is refused with a stock toast, and the shown total stays at 900积分.
        toast("商品库存不足");
        assertEquals("900积分", text(exchange, R.id.tvIntegralCount));
        click(exchange, R.id.btnPay);
        awaitToast("兑换成功，你可以在订单中心查看订单状态");
        // The exchange lowers the seed user's score to 4100 and the good's inventory to 0.
        assertEquals(4100, user().get("score").getAsInt());
        JsonObject good = new JsonParser().parse(Gifts.rows("integralGoods", "goodId", "502")).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals(0, good.get("inventory").getAsInt());
        Activity orders = next(exchange);
        await(() -> "共计4笔订单".equals(text(orders, R.id.tvOrderNum)));
    }

    @Test
    public void soldOutGoodCountsNoPoints() {
        Activity exchange = exchange("双人露营帐篷");
        // A sold-out good starts at quantity 0, so its points total is 0.
        assertEquals("0", text(exchange, R.id.tvYearOld));
        assertEquals("0积分", text(exchange, R.id.tvIntegralCount));
    }

    @Test
    public void pointsOrdersByStatusAndConfirmReceipt() {
        IntegralMallActivityTitle mall = fromMe("积分商城");
        await(() -> mall.findViewById(R.id.tvOrder) != null);
        Activity orders = open(mall, R.id.tvOrder);
        // The decor view serves as one root View, so textOf and findViewById can search the whole
        // window.
        View root = orders.getWindow().getDecorView();
        await(() -> "共计3笔订单".equals(text(root, R.id.tvOrderNum)));
        click(orders, R.id.llOrder3);
        // After llOrder3 the list holds one order, and the wait also requires that order's state
        // to read 确认收货 before it is tapped.
        await(() -> "共计1笔订单".equals(text(root, R.id.tvOrderNum)) && "确认收货".equals(textOf(root, R.id.tvState)));
        root.findViewById(R.id.tvState).performClick();
        dialogButton(R.id.btn1);
        awaitToast("确认收货成功");
        assertEquals("已完成", text(root, R.id.tvState));
        JsonObject order = new JsonParser().parse(Gifts.rows("goodsOrders", "orderId", "602")).getAsJsonArray().get(0).getAsJsonObject();
        // After receipt is confirmed, stored order 602 has status 3.
        assertEquals(3, order.get("orderStatus").getAsInt());
    }

    // ---- 优惠券 ----

    @Test
    public void myCouponsListUsableOnes() {
        CouponActivityTitle coupons = fromMe("优惠券");
        await(() -> coupons.Adapter.getCount() == 2);
        assertNotNull(find(coupons, "满100.0减20.0元"));
        // Tapping llUse finishes the coupon screen.
        coupons.findViewById(R.id.llUse).performClick();
        assertTrue(coupons.isFinishing());
    }

    @Test
    public void redeemACouponCode() {
        CouponActivityTitle coupons = fromMe("优惠券");
        await(() -> coupons.Adapter.getCount() == 2);
        click(coupons, R.id.tvAddCoupon);
        editDialog("SUMMER50", R.id.btn1);
        // SUMMER50 is refused as used up. WELCOME2024 adds a third coupon, whose stored row
        // belongs to user 10001.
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
        // The rules screen gets its title and content as intent extras.
        assertEquals("优惠券使用说明", web.getIntent().getStringExtra("title"));
        assertTrue(web.getIntent().getStringExtra("content").contains("优惠券仅限在有效期内使用"));
    }

    // ---- 公用 ----

    private <T extends Activity> T fromMe(String entry) {
        return fromMe("13800000000", entry);
    }

    private GiftOrderActivity orders() {
        // Opens the seed user's gift order list from the gift card screen.
        return open(fromMe("礼品卡"), R.id.tvGiftOrderCard);
    }

    /** 礼品卡订单的一页（0 电子卡、1 实体卡）。 */
    private static View page(FragmentActivity a, int index) {
        // Fragments are matched by simple class name, and any index other than 0 selects the
        // physical page. If nothing matches, the test fails with an AssertionError.
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f.getClass().getSimpleName().equals(index == 0 ? "CardOrderForElectronicFragment" : "CardOrderForEntityFragment"))
                return f.getView();
        throw new AssertionError("no page " + index);
    }

    /** 打开 from 以 forResult 启动的页面，在其中操作，把它的结果交回 from。 */
    private <T extends Activity> void forResult(Activity from, java.util.function.Consumer<T> steps) {
        // Takes the intent that from started for a result, starts that activity, runs steps on it,
        // then returns its result to from. from must already have started an activity for result.
        ShadowActivity.IntentForResult req = shadowOf(from).getNextStartedActivityForResult();
        T to = start(req.intent);
        steps.accept(to);
        returnResult(to, from);
    }

    /** 点 id 打开地址列表，选第 row 个地址。 */
    private void pickAddress(Activity from, int id, int row) {
        click(from, id);
        forResult(from, list -> {
            // Waits for the two seeded addresses, then taps the child at index row, counting only
            // the rows laid out in the ListView.
            await(() -> ((BaseListActivity) list).Adapter.getCount() == 2);
            ListView lv = (ListView) ((BaseListActivity) list).lvData.RefreshView;
            lv.getChildAt(row).findViewById(R.id.llAddress).performClick();
        });
    }

    /** 积分商城里点一件商品，在详情页点“立即兑换”。 */
    private Activity exchange(String good) {
        IntegralMallActivityTitle mall = fromMe("积分商城");
        // Waits for more than two goods before searching, and for three adapter items after the
        // search.
        await(() -> mall.Adapter.getCount() > 2);
        search(mall, good);
        await(() -> mall.Adapter.getCount() == 3);
        clickText(mall, good);
        Activity detail = next(mall);
        clickText(detail, "立即兑换");
        return awaitNext(detail);
    }

    /** 控件还没有时为 ""（列表行在数据到达后才有）。 */
    private static String textOf(View root, int id) {
        View v = root == null ? null : root.findViewById(id);
        return v instanceof TextView ? ((TextView) v).getText().toString() : "";
    }

    /**
     * A depth-first search that returns the first view with this id that is also shown. Hidden
     * matches, such as a receipt button in a row that does not show it, are passed over.
     */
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

    private static void payWithWallet(GiftConfirmationActivity conf, String pwd) {
        // The agreement is clicked only while unchecked, because a second performClick would
        // untick it.
        if (!((android.widget.CheckBox) conf.findViewById(R.id.cbAgreement)).isChecked())
            conf.findViewById(R.id.cbAgreement).performClick();
        click(conf, R.id.btnNext);
        // Chooses 余额 and types the password into the dialog.
        pick(conf, 0);    // 余额
        editDialog(pwd, R.id.btn1);
    }

    private static JsonObject user() {
        // Reads the seed user's row from the back end on every call, so balances reflect the
        // latest payment.
        return new JsonParser().parse(Gifts.rows("users", "phone", "13800000000")).getAsJsonArray().get(0).getAsJsonObject();
    }

    private static JsonArray recharges(int type) {
        // Returns every recharge row of one type, in the order Gifts.rows gives them.
        return new JsonParser().parse(Gifts.rows("giftRecharges", "type", String.valueOf(type))).getAsJsonArray();
    }

    private static JsonObject last(JsonArray a) {
        // On an empty array, get(-1) throws.
        return a.get(a.size() - 1).getAsJsonObject();
    }
}
