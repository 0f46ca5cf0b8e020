package com.pelleza.ytly;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelleza.ytly.activity.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import outdoor.api.Wallets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 48-55 and 83-87: wallet, recharge, withdrawal, bank cards, sponsor verification and management. */
public class WalletTest extends AppTest {

    static final String USER = "13800000000", SPONSOR = "13800000001";

    @Test
    public void walletShowsBalanceAndFiltersRecords() {
        Activity wallet = wallet(USER);
        await(() -> "1000.00".equals(text(wallet, R.id.tvMoney)) && rows(list(wallet)).size() == 4);
        assertEquals("门票购买 -100.00", row(rows(list(wallet)).get(0)));
        assertEquals("积分：5000", text(wallet, R.id.tvIntegral));

        click(wallet, R.id.llMoreType);
        pick((FragmentActivity) wallet, 1);    // 收入
        await(() -> rows(list(wallet)).size() == 2);
        assertEquals("退款 +68.00", row(rows(list(wallet)).get(0)));
        assertEquals("余额充值 +1200.00", row(rows(list(wallet)).get(1)));
    }

    @Test
    public void fullHistoryListsEveryRecord() {
        Activity wallet = wallet(USER);
        click(wallet, R.id.tvMore);
        BaseListActivity history = next(wallet);
        await(() -> history.Adapter.getCount() == 4);
        assertEquals("活动报名 -168.00", row(history.Adapter.getView(2, null, null)));
    }

    @Test
    public void pointsHistoryListsScores() {
        Activity wallet = wallet(USER);
        click(wallet, R.id.rlIntegral);
        BaseListActivity points = next(wallet);
        await(() -> points.Adapter.getCount() == 5);
        assertEquals("签到 +5", row(points.Adapter.getView(0, null, null)));
        assertEquals("兑换 -100", row(points.Adapter.getView(1, null, null)));
    }

    @Test
    public void rechargeAsksForAnAmountThenOpensThePayAppsAndStaysUnpaid() {
        Activity wallet = wallet(USER);
        click(wallet, R.id.bt_forward);
        Activity recharge = next(wallet);
        click(recharge, R.id.bt_zhifu);
        assertEquals("请输入或选择您要充值的金额", ShadowToast.getTextOfLatestToast());

        type(recharge, R.id.etPrice, "2.10");
        click(recharge, R.id.rlWxPay);
        click(recharge, R.id.bt_zhifu);
        await(() -> "2.10 0".equals(Wallets.lastRecharge(USER)));    // 210 cents, awaiting payment
        await(() -> !ShadowDialog.getLatestDialog().isShowing());    // no WeChat app here: nothing comes back

        click(recharge, R.id.rbPrice1);
        click(recharge, R.id.rlZfbPay);
        click(recharge, R.id.bt_zhifu);
        awaitSlowly("支付失败");    // nor an Alipay app
        assertEquals("100.00 0", Wallets.lastRecharge(USER));
    }

    @Test
    public void withdrawalNeedsACardAndAnAmountWithinTheBalance() {
        Activity wallet = sponsorWallet();
        Activity put = next(wallet);
        click(put, R.id.bt_put_forward);
        assertEquals("请选择到账银行", ShadowToast.getTextOfLatestToast());
        click(put, R.id.llBank);
        BaseListActivity banks = next(put);
        await(() -> banks.Adapter.getCount() == 1);
        banks.Adapter.getView(0, null, null).findViewById(R.id.rlBank).performClick();
        result(put, banks);
        assertEquals("招商银行", text(put, R.id.tvBank));

        click(put, R.id.bt_put_forward);
        assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
        type(put, R.id.etPrice, "3000");
        click(put, R.id.bt_put_forward);
        awaitToast("可提现余额不足");
        type(put, R.id.etPrice, "2.10");
        click(put, R.id.bt_put_forward);
        awaitToast("提现成功");
        result(wallet, put);
        await(() -> "2557.90".equals(text(wallet, R.id.tvMoney)) && "提现 -2.10".equals(row(rows(list(wallet)).get(0))));
    }

    @Test
    public void addedBankCardIsListed() {
        Activity put = next(sponsorWallet());
        click(put, R.id.tvRight);    // 添加银行卡
        BaseListActivity banks = next(put);
        click(banks, R.id.tvRight);    // 新增
        Activity add = next(banks);
        button(add, "确定").performClick();
        assertEquals("请输入持卡人姓名", ShadowToast.getTextOfLatestToast());
        type(add, R.id.etCardholder, "王京生");
        type(add, R.id.etBankNum, "6217 0000 1111 2222");
        type(add, R.id.etBankName, "中国建设银行");
        button(add, "确定").performClick();
        awaitToast("添加成功");
        result(banks, add);
        await(() -> banks.Adapter.getCount() == 2);
        View card = banks.Adapter.getView(1, null, null);
        assertEquals("中国建设银行 6217000011112222", text(card, R.id.tvBankName) + " " + text(card, R.id.tvBankNum));
    }

    @Test
    public void userVerifiesAsIndividualSponsor() throws Exception {
        Activity form = authentication(R.id.rlMy);
        photo(form, R.id.rlSponsorImage, true);
        type(form, R.id.etSponsorName, "山野行者户外");
        type(form, R.id.etName, "李山");
        type(form, R.id.etID, "11010519900307123");
        photo(form, R.id.ivIDPositive, false);
        click(form, R.id.bt_submission);
        assertEquals("请输入正确的身份证号码", ShadowToast.getTextOfLatestToast());
        type(form, R.id.etID, "110105199003071234");
        click(form, R.id.bt_submission);
        assertEquals("请上传身份证背面照片", ShadowToast.getTextOfLatestToast());
        photo(form, R.id.ivIDBack, false);
        ((CheckBox) form.findViewById(R.id.cbAgree)).setChecked(true);
        click(form, R.id.bt_submission);
        awaitToast("提交成功");
        assertSponsor("山野行者户外");
    }

    @Test
    public void userVerifiesAsEnterpriseSponsor() throws Exception {
        Activity form = authentication(R.id.rlEnterprise);
        photo(form, R.id.rlSponsorImage, true);
        type(form, R.id.etSponsorName, "京西户外运动");
        type(form, R.id.etName, "北京京西户外运动有限公司");
        type(form, R.id.etLegalRepresentative, "赵西山");
        photo(form, R.id.ivIDPositive, false);
        photo(form, R.id.ivIDBack, false);
        click(form, R.id.bt_submission);
        assertEquals("请输入工商注册码", ShadowToast.getTextOfLatestToast());
        type(form, R.id.etRegistrationCode, "91110108MA01ABCD2X");
        click(form, R.id.bt_submission);
        assertEquals("不同意《主办方准则》，无法完成认证", ShadowToast.getTextOfLatestToast());
        ((CheckBox) form.findViewById(R.id.cbAgree)).setChecked(true);
        click(form, R.id.bt_submission);
        awaitToast("提交成功");
        assertSponsor("京西户外运动");
    }

    @Test
    public void sponsorSwitchesToDashboardAndBack() {
        MainActivity main = mine(SPONSOR);
        click(tab(main, 4), R.id.tvSwitchUser);
        View dashboard = tab(main, 5);
        assertTrue(dashboard.isShown());
        await(() -> "已认证".equals(text(dashboard, R.id.tvAuthentication)) && dashboard.findViewById(R.id.viewTicket).isShown());
        assertEquals("金海湖星空露营", text(dashboard.findViewById(R.id.viewActivity), R.id.tvName));
        assertEquals("奥森公园定向越野赛", text(dashboard.findViewById(R.id.viewMatch), R.id.tvName));
        assertEquals("北京野生动物园", text(dashboard.findViewById(R.id.viewTicket), R.id.tvName));
        click(dashboard, R.id.tvSwitchUser);
        assertTrue(tab(main, 4).isShown() && !dashboard.isShown());
    }

    @Test
    public void sponsorSeesActivitiesAndTheirRegistrants() {
        manage(R.id.rlActivity, 4, 0, "金海湖星空露营 报名人数：2人 进行中");
    }

    @Test
    public void sponsorSeesMatchesAndTheirRegistrants() {
        manage(R.id.rlMatch, 3, 1, "香山越野挑战赛 报名人数：1人 进行中");
    }

    @Test
    public void sponsorSeesTicketBuyers() {
        View dashboard = dashboard(SPONSOR);
        click(dashboard, R.id.rlTicket);
        BaseListActivity tickets = next((Activity) dashboard.getContext());
        await(() -> tickets.Adapter.getCount() == 2);
        View row = tickets.Adapter.getView(0, null, null);
        assertEquals("北京野生动物园 报名人数：3人", text(row, R.id.tvName) + " " + text(row, R.id.tvNumber));
        row.findViewById(R.id.rlData).performClick();
        FragmentActivity manage = next(tickets);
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
        click(dashboard, R.id.ivUserHead);
        Activity info = next((Activity) dashboard.getContext());
        assertEquals("京郊户外俱乐部", text(info, R.id.etSponsorName));
        assertEquals("138****0001", text(info, R.id.tvPhone));
        type(info, R.id.etSponsorName, " ");
        click(info, R.id.tvRight);
        assertEquals("请输入主办方名称", ShadowToast.getTextOfLatestToast());
        photo(info, R.id.rlSponsorImage, true);
        type(info, R.id.etSponsorName, "京郊山野俱乐部");
        type(info, R.id.etSponsorSynopsis, "北京周边轻户外，周周有活动");
        click(info, R.id.tvRight);
        awaitToast("修改成功");
        launch();    // the dashboard reloads the profile on start
        MainApplication app = MainApplication.getInstance();
        await(() -> "京郊山野俱乐部".equals(app.getLoginSpons().sponsName));
        assertEquals("北京周边轻户外，周周有活动", app.getLoginSpons().sponsSignature);
        assertTrue(app.getLoginSpons().sponsLogo.contains("/outdoor/upload/"));
    }

    // ---- helpers ----

    /** Logs in, opens the app and its 我的 tab. */
    private MainActivity mine(String phone) {
        login(phone, "123456");
        MainActivity main = launch();
        await(() -> MainApplication.getInstance().getLoginUser() != null);
        click(main, R.id.llTab4);
        return main;
    }

    /** The user's wallet, from the 我的钱包 entry of the 我的 tab. */
    private Activity wallet(String phone) {
        MainActivity main = mine(phone);
        GridView grid = main.findViewById(R.id.gvType);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View item = grid.getAdapter().getView(i, null, grid);
            if ("我的钱包".equals(text(item, R.id.tvTypeName)))
                item.performClick();
        }
        return next(main);
    }

    private static View tab(MainActivity main, int n) {
        return main.getSupportFragmentManager().findFragmentByTag("MainActivity.tabFragment" + n).getView();
    }

    /** The sponsor dashboard, through 切换身份 on the 我的 tab. */
    private View dashboard(String phone) {
        MainActivity main = mine(phone);
        click(tab(main, 4), R.id.tvSwitchUser);
        return tab(main, 5);
    }

    /** The sponsor's business wallet from the dashboard, with its 提现 button pressed. */
    private Activity sponsorWallet() {
        View dashboard = dashboard(SPONSOR);
        click(dashboard, R.id.llQb);
        Activity wallet = next((Activity) dashboard.getContext());
        await(() -> "2560.00".equals(text(wallet, R.id.tvMoney)));
        assertEquals("提现", text(wallet, R.id.bt_forward));
        click(wallet, R.id.bt_forward);
        return wallet;
    }

    /** An unverified user's 切换身份 prompt, 立即认证, then the personal or enterprise form. */
    private Activity authentication(int kind) {
        MainActivity main = mine(USER);
        click(tab(main, 4), R.id.tvSwitchUser);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("你还没有认证为主办方。", ((TextView) prompt.findViewById(R.id.tvDialogText2)).getText().toString());
        prompt.findViewById(R.id.btn1).performClick();
        idle();
        Activity choice = next(main);
        click(choice, kind);
        return next(choice);
    }

    /** After verifying, a fresh start lets the user switch to a verified dashboard with the new sponsor. */
    private void assertSponsor(String name) {
        MainActivity main = launch();
        click(main, R.id.llTab4);
        await(() -> MainApplication.getInstance().getLoginUser().authentication != 0);
        click(tab(main, 4), R.id.tvSwitchUser);
        View dashboard = tab(main, 5);
        await(() -> MainApplication.getInstance().getLoginSpons() != null && name.equals(MainApplication.getInstance().getLoginSpons().sponsName));
        assertTrue(dashboard.isShown());
        assertEquals("已认证", text(dashboard, R.id.tvAuthentication));
    }

    /**
     * Picks a photo from the gallery for the view the screen opens the picker from: the gallery
     * (and for a logo the crop screen) answer with a real small image, then the upload finishes.
     */
    private static void photo(Activity a, int id, boolean crop) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        click(a, id);
        pick((FragmentActivity) a, 1);    // 相册
        File image = File.createTempFile("photo", ".png");
        BufferedImage picture = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        picture.getGraphics().fillRect(8, 8, 30, 20);
        ImageIO.write(picture, "png", image);
        ShadowActivity s = shadowOf(a);
        s.receiveResult(s.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        if (crop) {
            Intent cropped = s.getNextStartedActivityForResult().intent;
            Files.copy(image.toPath(), new File(((Uri) cropped.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath());
            s.receiveResult(cropped, Activity.RESULT_OK, null);
        }
        idle();
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** A management list of the dashboard, its item at that position, and that item's one (seeded, paid) registrant. */
    private void manage(int entry, int count, int position, String item) {
        View dashboard = dashboard(SPONSOR);
        click(dashboard, entry);
        BaseListActivity items = next((Activity) dashboard.getContext());
        await(() -> items.Adapter.getCount() == count);
        View row = items.Adapter.getView(position, null, null);
        assertEquals(item, text(row, R.id.tvName) + " " + text(row, R.id.tvNumber) + " " + text(row, R.id.btnStatus));
        row.findViewById(R.id.rlData).performClick();
        FragmentActivity manage = next(items);
        assertEquals(item.split(" ")[0], text(manage, R.id.tvName));
        BaseListFragment all = registrations(manage, 0);
        await(() -> all.Adapter.getCount() == 1);
        View user = all.Adapter.getView(0, null, null);
        assertEquals("沪上山野户外 待参与", text(user, R.id.tvUserName) + " " + text(user, R.id.tvStatus));
    }

    /** Waits up to 30 s for a toast: the Alipay SDK answers from its own thread, at its own pace. */
    private static void awaitSlowly(String toast) {
        long end = System.currentTimeMillis() + 30000;
        while (!toast.equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end) {
            idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    private static BaseListFragment registrations(FragmentActivity manage, int tab) {
        return (BaseListFragment) manage.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + tab);
    }

    private static Button button(Activity a, String label) {
        List<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText((ArrayList<View>) found, label, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found)
            if (v instanceof Button)
                return (Button) v;
        throw new AssertionError("no button " + label);
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Adapter list(Activity a) {
        return ((ListView) a.findViewById(R.id.lvData)).getAdapter();
    }

    private static List<View> rows(Adapter adapter) {
        List<View> l = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++)
            l.add(adapter.getView(i, null, null));
        return l;
    }

    /** A money/points row as "trade amount". */
    private static String row(View row) {
        return text(row, R.id.tvTradeType) + " " + text(row, R.id.tvMoney);
    }

    /** Picks a row of the list dialog the screen shows last. */
    private static void pick(FragmentActivity a, int position) {
        List<Fragment> fs = a.getSupportFragmentManager().getFragments();
        ListView lv = ((DialogFragment) fs.get(fs.size() - 1)).getDialog().findViewById(R.id.lvValue);
        lv.performItemClick(null, position, 0);
        idle();
    }

    /** Hands the result of a finished screen to the screen that started it for a result. */
    private static void result(Activity caller, Activity done) {
        ShadowActivity s = shadowOf(done);
        shadowOf(caller).receiveResult(done.getIntent(), s.getResultCode(), s.getResultIntent());
        idle();
    }
}
