/*
 * Robolectric tests for money and sponsor flows of two accounts: the unverified user USER and the
 * verified sponsor SPONSOR. They cover wallet balance and filtering, full and points history,
 * recharge through the pay apps, withdrawal, bank cards, both sponsor verification forms, and the
 * sponsor dashboard with its management lists. Rows are read by building each adapter position
 * with getView rather than from laid-out children, and row joins a record's trade type and amount
 * so one string compare checks both. dashboard switches MainActivity from tab 4 to the sponsor tab
 * 5, and the sponsor helpers build on it.
 */
package com.pelleza.ytly;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import com.pelleza.ytly.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import outdoor.api.Wallets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Wallet, recharge, withdrawal, bank cards, sponsor verification and management. */
public class WalletTest extends AppTest {

    /**
     * Both accounts are seeded on the test server; USER has not been verified as a sponsor and
     * SPONSOR has.
     */
    static final String USER = "13800000000", SPONSOR = "13800000001";

    @Test
    public void walletShowsBalanceAndFiltersRecords() {
        Activity wallet = wallet();
        // The await waits for the balance and all four records together, so neither can be
        // asserted half-loaded.
        await(() -> "1000.00".equals(text(wallet, R.id.tvMoney)) && rows(list(wallet)).size() == 4);
        assertEquals("门票购买 -100.00", row(rows(list(wallet)).get(0)));
        assertEquals("积分：5000", text(wallet, R.id.tvIntegral));

        click(wallet, R.id.llMoreType);
        pick((FragmentActivity) wallet, 1);    // 收入
        // The income filter keeps the two positive records, newest first.
        await(() -> rows(list(wallet)).size() == 2);
        assertEquals("退款 +68.00", row(rows(list(wallet)).get(0)));
        assertEquals("余额充值 +1200.00", row(rows(list(wallet)).get(1)));
    }

    @Test
    public void fullHistoryListsEveryRecord() {
        BaseListActivity history = open(wallet(), R.id.tvMore);
        await(() -> history.Adapter.getCount() == 4);
        // The full history lists all four records; index 2 is the activity registration.
        assertEquals("活动报名 -168.00", row(history.Adapter.getView(2, null, null)));
    }

    @Test
    public void pointsHistoryListsScores() {
        BaseListActivity points = open(wallet(), R.id.rlIntegral);
        await(() -> points.Adapter.getCount() == 5);
        // The points list has five entries, starting with a check-in and an exchange.
        assertEquals("签到 +5", row(points.Adapter.getView(0, null, null)));
        assertEquals("兑换 -100", row(points.Adapter.getView(1, null, null)));
    }

    @Test
    public void rechargeAsksForAnAmountThenOpensThePayAppsAndStaysUnpaid() {
        Activity recharge = open(wallet(), R.id.bt_forward);
        click(recharge, R.id.bt_zhifu);
        // Paying with no amount typed or chosen is refused before any request.
        toast("请输入或选择您要充值的金额");

        type(recharge, R.id.etPrice, "2.10");
        click(recharge, R.id.rlWxPay);
        click(recharge, R.id.bt_zhifu);
        // Wallets.lastRecharge gives the amount and a status; the await confirms the order reached
        // the server.
        await(() -> "2.10 0".equals(Wallets.lastRecharge(USER)));    // 210 cents, awaiting payment
        await(() -> !ShadowDialog.getLatestDialog().isShowing());    // no WeChat app here: nothing comes back

        click(recharge, R.id.rbPrice1);
        // rbPrice1 replaces the typed amount with the preset 100.00, as the final assertion shows.
        click(recharge, R.id.rlZfbPay);
        click(recharge, R.id.bt_zhifu);
        awaitSlowly("支付失败");    // nor an Alipay app
        assertEquals("100.00 0", Wallets.lastRecharge(USER));
    }

    @Test
    public void withdrawalNeedsACardAndAnAmountWithinTheBalance() {
        Activity wallet = sponsorWallet();
        // sponsorWallet has pressed 提现, so the next activity is the withdrawal form.
        Activity put = next(wallet);
        click(put, R.id.bt_put_forward);
        toast("请选择到账银行");
        BaseListActivity banks = open(put, R.id.llBank);
        await(() -> banks.Adapter.getCount() == 1);
        // The single seeded card is chosen by clicking its row, and returnResult carries it back
        // to the form.
        banks.Adapter.getView(0, null, null).findViewById(R.id.rlBank).performClick();
        returnResult(banks, put);
        assertEquals("招商银行", text(put, R.id.tvBank));

        click(put, R.id.bt_put_forward);
        toast("请输入提现金额");
        type(put, R.id.etPrice, "3000");
        click(put, R.id.bt_put_forward);
        // 3000 exceeds the 2560.00 balance.
        awaitToast("可提现余额不足");
        type(put, R.id.etPrice, "2.10");
        click(put, R.id.bt_put_forward);
        awaitToast("提现成功");
        returnResult(put, wallet);
        // 2560.00 minus 2.10 gives 2557.90, and the new withdrawal must head the record list.
        await(() -> "2557.90".equals(text(wallet, R.id.tvMoney)) && "提现 -2.10".equals(row(rows(list(wallet)).get(0))));
    }

    @Test
    public void addedBankCardIsListed() {
        Activity put = next(sponsorWallet());
        click(put, R.id.tvRight);    // 添加银行卡
        BaseListActivity banks = next(put);
        click(banks, R.id.tvRight);    // 新增
        Activity add = next(banks);
        // The confirm button is found by its label because the test uses no id for it.
        button(add, "确定").performClick();
        toast("请输入持卡人姓名");
        type(add, R.id.etCardholder, "王京生");
        type(add, R.id.etBankNum, "6217 0000 1111 2222");
        type(add, R.id.etBankName, "中国建设银行");
        button(add, "确定").performClick();
        awaitToast("添加成功");
        returnResult(add, banks);
        await(() -> banks.Adapter.getCount() == 2);
        View card = banks.Adapter.getView(1, null, null);
        // The spaces typed in the card number are gone in the list.
        assertEquals("中国建设银行 6217000011112222", text(card, R.id.tvBankName) + " " + text(card, R.id.tvBankNum));
    }

    @Test
    public void userVerifiesAsIndividualSponsor() throws Exception {
        Activity form = authentication(R.id.rlMy);
        pickPhoto(form, R.id.rlSponsorImage, true);
        type(form, R.id.etSponsorName, "山野行者户外");
        type(form, R.id.etName, "李山");
        // This ID has only 17 digits and is rejected once submitted; the 18-digit one below
        // passes.
        type(form, R.id.etID, "11010519900307123");
        pickPhoto(form, R.id.ivIDPositive, false);
        click(form, R.id.bt_submission);
        toast("请输入正确的身份证号码");
        type(form, R.id.etID, "110105199003071234");
        click(form, R.id.bt_submission);
        // The back photo is checked only after the ID number passes.
        toast("请上传身份证背面照片");
        pickPhoto(form, R.id.ivIDBack, false);
        assertSponsor(form, "山野行者户外");
    }

    @Test
    public void userVerifiesAsEnterpriseSponsor() throws Exception {
        Activity form = authentication(R.id.rlEnterprise);
        pickPhoto(form, R.id.rlSponsorImage, true);
        type(form, R.id.etSponsorName, "京西户外运动");
        type(form, R.id.etName, "北京京西户外运动有限公司");
        type(form, R.id.etLegalRepresentative, "赵西山");
        pickPhoto(form, R.id.ivIDPositive, false);
        pickPhoto(form, R.id.ivIDBack, false);
        click(form, R.id.bt_submission);
        toast("请输入工商注册码");
        type(form, R.id.etRegistrationCode, "91110108MA01ABCD2X");
        click(form, R.id.bt_submission);
        // The enterprise form checks the registration code before asking for agreement to the
        // rules, which assertSponsor then gives.
        toast("不同意《主办方准则》，无法完成认证");
        assertSponsor(form, "京西户外运动");
    }

    @Test
    public void sponsorSwitchesToDashboardAndBack() {
        MainActivity main = mine(SPONSOR);
        // This click overload takes a View, so it clicks inside the tab's view and then calls
        // idle.
        click(tab(main, 4), R.id.tvSwitchUser);
        View dashboard = tab(main, 5);
        assertTrue(dashboard.isShown());
        // The verified label and the ticket card load asynchronously after the switch.
        await(() -> "已认证".equals(text(dashboard, R.id.tvAuthentication)) && dashboard.findViewById(R.id.viewTicket).isShown());
        assertEquals("金海湖星空露营", text(dashboard.findViewById(R.id.viewActivity), R.id.tvName));
        assertEquals("奥森公园定向越野赛", text(dashboard.findViewById(R.id.viewMatch), R.id.tvName));
        assertEquals("北京野生动物园", text(dashboard.findViewById(R.id.viewTicket), R.id.tvName));
        click(dashboard, R.id.tvSwitchUser);
        // Switching back shows tab 4 again and hides the dashboard.
        assertTrue(tab(main, 4).isShown() && !dashboard.isShown());
    }

    @Test
    public void sponsorSeesActivitiesAndTheirRegistrants() {
        // Activities: four items, the one at position 0 with two registrants.
        manage(R.id.rlActivity, 4, 0, "金海湖星空露营 报名人数：2人 进行中");
    }

    @Test
    public void sponsorSeesMatchesAndTheirRegistrants() {
        // Matches: three items, the one at position 1 with one registrant.
        manage(R.id.rlMatch, 3, 1, "香山越野挑战赛 报名人数：1人 进行中");
    }

    @Test
    public void sponsorSeesTicketBuyers() {
        View dashboard = dashboard(SPONSOR);
        click(dashboard, R.id.rlTicket);
        // The dashboard's context is the MainActivity hosting it, from which the new activity is
        // taken.
        BaseListActivity tickets = next((Activity) dashboard.getContext());
        await(() -> tickets.Adapter.getCount() == 2);
        View row = tickets.Adapter.getView(0, null, null);
        assertEquals("北京野生动物园 报名人数：3人", text(row, R.id.tvName) + " " + text(row, R.id.tvNumber));
        row.findViewById(R.id.rlData).performClick();
        FragmentActivity manage = next(tickets);
        // Page 0 of the registrations pager lists every buyer; page 1 below holds a single entry.
        BaseListFragment all = registrations(manage, 0);
        await(() -> all.Adapter.getCount() == 2);
        View buyer = all.Adapter.getView(0, null, null);
        assertEquals("山野行者 待参与", text(buyer, R.id.tvUserName) + " " + text(buyer, R.id.tvStatus));
        assertEquals("退款申请中", text(all.Adapter.getView(1, null, null), R.id.tvStatus));
        BaseListFragment unused = registrations(manage, 1);
        await(() -> unused.Adapter.getCount() == 1);
    }

    @Test
    public void sponsorEditsProfile() throws Exception {
        View dashboard = dashboard(SPONSOR);
        // The profile screen shows the sponsor that the dashboard loaded, so it must be present
        // before the screen opens.
        await(() -> app().getLoginSpons() != null);     // the profile screen shows what the dashboard loaded
        click(dashboard, R.id.ivUserHead);
        Activity info = next((Activity) dashboard.getContext());
        assertEquals("京郊户外俱乐部", text(info, R.id.etSponsorName));
        assertEquals("138****0001", text(info, R.id.tvPhone));
        type(info, R.id.etSponsorName, " ");
        click(info, R.id.tvRight);
        toast("请输入主办方名称");
        pickPhoto(info, R.id.rlSponsorImage, true);
        type(info, R.id.etSponsorName, "京郊山野俱乐部");
        type(info, R.id.etSponsorSynopsis, "北京周边轻户外，周周有活动");
        click(info, R.id.tvRight);
        awaitToast("修改成功");
        // A new launch makes the dashboard fetch the sponsor again, so the values below come from
        // the server.
        launch();    // the dashboard reloads the profile on start
        MainApplication app = app();
        await(() -> "京郊山野俱乐部".equals(app.getLoginSpons().sponsName));
        assertEquals("北京周边轻户外，周周有活动", app.getLoginSpons().sponsSignature);
        assertTrue(app.getLoginSpons().sponsLogo.contains("/outdoor/upload/"));
    }

    // ---- helpers ----

    /** The user's wallet, from the 我的钱包 entry of the 我的 tab. */
    private Activity wallet() {
        // The wallet belongs to USER and opens from the 我的钱包 entry.
        return fromMe(USER, "我的钱包");
    }

    /** The sponsor dashboard, through 切换身份 on the 我的 tab. */
    private View dashboard(String phone) {
        MainActivity main = mine(phone);
        // tab 4 is the regular Me tab and tab 5 the sponsor dashboard it switches to.
        click(tab(main, 4), R.id.tvSwitchUser);
        return tab(main, 5);
    }

    /** The sponsor's business wallet from the dashboard, with its 提现 button pressed. */
    private Activity sponsorWallet() {
        View dashboard = dashboard(SPONSOR);
        click(dashboard, R.id.llQb);
        Activity wallet = next((Activity) dashboard.getContext());
        // The seeded business balance is 2560.00, which the withdrawal test subtracts from.
        await(() -> "2560.00".equals(text(wallet, R.id.tvMoney)));
        // The button label confirms this is the sponsor's business wallet, where it withdraws
        // rather than recharges.
        assertEquals("提现", text(wallet, R.id.bt_forward));
        click(wallet, R.id.bt_forward);
        return wallet;
    }

    /** An unverified user's 切换身份 prompt, 立即认证, then the personal or enterprise form. */
    private Activity authentication(int kind) {
        MainActivity main = mine(USER);
        click(tab(main, 4), R.id.tvSwitchUser);
        // An unverified user trying to switch gets this prompt; btn1 accepts it and opens the
        // verification chooser.
        assertEquals("你还没有认证为主办方。", dialogText());
        dialogButton(R.id.btn1);
        // kind is the id of the personal or enterprise entry on the chooser.
        return open(next(main), kind);
    }

    /** Agrees to the rules and submits; after verifying, a fresh start lets the user switch to a verified dashboard with the new sponsor. */
    private void assertSponsor(Activity form, String name) {
        ((CheckBox) form.findViewById(R.id.cbAgree)).setChecked(true);
        click(form, R.id.bt_submission);
        // After submitting, a new launch and a visit to tab 4 are needed before the user shows as
        // verified.
        awaitToast("提交成功");
        MainActivity main = launch();
        click(main, R.id.llTab4);
        await(() -> app().getLoginUser().authentication != 0);
        click(tab(main, 4), R.id.tvSwitchUser);
        View dashboard = tab(main, 5);
        // The switch succeeds only once the server reports verification, and the dashboard must
        // show the name just submitted.
        await(() -> app().getLoginSpons() != null && name.equals(app().getLoginSpons().sponsName));
        assertTrue(dashboard.isShown());
        assertEquals("已认证", text(dashboard, R.id.tvAuthentication));
    }

    /** A management list of the dashboard, its item at that position, and that item's one (seeded, paid) registrant. */
    private void manage(int entry, int count, int position, String item) {
        View dashboard = dashboard(SPONSOR);
        click(dashboard, entry);
        BaseListActivity items = next((Activity) dashboard.getContext());
        // count is how many items the list must hold before the row at position is read.
        await(() -> items.Adapter.getCount() == count);
        View row = items.Adapter.getView(position, null, null);
        assertEquals(item, text(row, R.id.tvName) + " " + text(row, R.id.tvNumber) + " " + text(row, R.id.btnStatus));
        row.findViewById(R.id.rlData).performClick();
        FragmentActivity manage = next(items);
        // The text before the first space of item is its name, as in 金海湖星空露营, which the management
        // screen shows as its title.
        assertEquals(item.split(" ")[0], text(manage, R.id.tvName));
        BaseListFragment all = registrations(manage, 0);
        // Each item has one seeded registrant, paid and not yet taken part.
        await(() -> all.Adapter.getCount() == 1);
        View user = all.Adapter.getView(0, null, null);
        assertEquals("沪上山野户外 待参与", text(user, R.id.tvUserName) + " " + text(user, R.id.tvStatus));
    }

    /** Waits up to 30 s for a toast: the Alipay SDK answers from its own thread, at its own pace. */
    private static void awaitSlowly(String toast) {
        // The loop calls idle and sleeps 50 ms per round until the toast matches or 30000 ms pass.
        long end = System.currentTimeMillis() + 30000;
        while (!toast.equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end) {
            idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure rather than being swallowed.
                throw new AssertionError(e);
            }
        }
        // After a timeout this reports the last toast actually shown.
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    private static BaseListFragment registrations(FragmentActivity manage, int tab) {
        // FragmentPagerAdapter tags its pages with this pattern of pager id and position; an
        // unbuilt page gives null.
        return (BaseListFragment) manage.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + tab);
    }

    private static Button button(Activity a, String label) {
        List<View> found = new ArrayList<>();
        // All views in the window whose text matches label are collected; the first Button among
        // them is returned.
        a.getWindow().getDecorView().findViewsWithText((ArrayList<View>) found, label, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found)
            if (v instanceof Button)
                return (Button) v;
        // No matching Button fails the test at once.
        throw new AssertionError("no button " + label);
    }

    private static void click(View root, int id) {
        // Activities are not Views, so calls that pass an activity use the inherited click, not
        // this one.
        root.findViewById(id).performClick();
        idle();
    }

    private static Adapter list(Activity a) {
        // The adapter is read from the lvData ListView of the activity.
        return ((ListView) a.findViewById(R.id.lvData)).getAdapter();
    }

    private static List<View> rows(Adapter adapter) {
        List<View> l = new ArrayList<>();
        // Every position is built fresh with getView, so rows need not be on screen.
        for (int i = 0; i < adapter.getCount(); i++)
            l.add(adapter.getView(i, null, null));
        return l;
    }

    /** A money/points row as "trade amount". */
    private static String row(View row) {
        // Joining type and amount with a space gives strings such as 提现 -2.10.
        return text(row, R.id.tvTradeType) + " " + text(row, R.id.tvMoney);
    }
}
