/*
 * Robolectric tests that drive the account screens end to end against the test back end:
 * addresses, travellers, profile and phone edits, the payment password, cache clearing, daily
 * check-in with streak rewards, and system messages. Most tests log in, launch MainActivity, open
 * the Me tab and click through to a screen, then await list loads or toasts before asserting. The
 * field main holds the last launched main screen; openSignIn reuses it and the other launches
 * replace it. serverUser drops the cached user and relaunches, so assertions read what the server
 * stored rather than what a screen still shows.
 */
package com.pelleza.ytly;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Checkable;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pelleza.ytly.activity.AddressManageActivityTitle;
import com.pelleza.ytly.activity.EditAddressActivity;
import com.pelleza.ytly.activity.EditSignInfoActivity;
import com.pelleza.ytly.activity.MainActivity;
import com.pelleza.ytly.activity.MessageActivityTitle;
import com.pelleza.ytly.activity.MySetupActivity;
import com.pelleza.ytly.activity.PersonalInformationActivity;
import com.pelleza.ytly.activity.SignInActivity;
import com.pelleza.ytly.activity.SignInfoManageActivityTitle;
import com.pelleza.ytly.activity.TransactionPwdActivity;
import com.pelleza.ytly.activity.UpdatePhoneActivity;
import com.pelleza.ytly.activity.WebActivity;
import com.pelleza.ytly.model.Address;
import com.pelleza.ytly.model.UserInfo;
import com.pelleza.ytly.receiver.JpushReceiver;
import com.pelleza.ytly.view.wheel.widget.WheelView;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import outdoor.api.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Addresses, profile, settings, check-in and messages. */
public class ProfileTest extends AppTest {
    /**
     * JUnit makes a new instance for each test method, so this starts null in every test; me,
     * openSignIn and job66 assign it.
     */
    MainActivity main;

    /** Logs in, starts the app and opens the Me tab. */
    View me(String phone) {
        // Every account here shares the password 123456; only the phone chooses the user.
        login(phone, "123456");
        // Keeping the launched screen in main lets callers use next(main) to pick up whatever
        // activity the clicked entry starts.
        return meTab(main = launch());
    }

    MySetupActivity setup() {
        // Settings open from the gear icon of the Me tab, always as user 13800000000.
        me("13800000000").findViewById(R.id.ivSetting).performClick();
        return next(main);
    }

    /** The user as the server has it now: what the next start of the app reads. */
    UserInfo serverUser() {
        // Without forgetting the user first, the await below would pass at once on the stale
        // cached user instead of the one the new launch fetches.
        forgetUser();
        launch();
        await(() -> app().getLoginUser() != null);
        return app().getLoginUser();
    }

    /** Saves the form, which closes with this toast, and hands its result to the list. */
    static void save(Activity form, String message, Activity list) {
        // The toast is checked only after the form finishes, and returnResult then delivers the
        // form's result to the list so it reloads.
        click(form, R.id.bt_save);
        await(form::isFinishing);
        toast(message);
        returnResult(form, list);
    }

    static View row(BaseListActivity list, int position) {
        // getChildAt indexes only the children laid out on screen, so the adapter position is
        // shifted by the first visible one: position 3 with first visible 2 reads child 1.
        ListView l = (ListView) list.lvData.RefreshView;
        return l.getChildAt(position - l.getFirstVisiblePosition());
    }

    static boolean checked(BaseListActivity list, int position) {
        // The cbDefault view is read through Checkable, so any checkable widget works there.
        return ((Checkable) row(list, position).findViewById(R.id.cbDefault)).isChecked();
    }

    @Test
    public void job56_manageAddresses() {
        AddressManageActivityTitle manage = open(setup(), R.id.my_add);
        // The seeded account starts with two addresses; clicking row 1's default box must move the
        // mark off row 0.
        await(() -> manage.getCount() == 2);
        assertEquals("北京市北京市海淀区中关村大街27号院3号楼502", text(row(manage, 0), R.id.tv_add));
        row(manage, 1).findViewById(R.id.cbDefault).performClick();
        await(() -> checked(manage, 1) && !checked(manage, 0));
        row(manage, 0).findViewById(R.id.tvDelete).performClick();
        // Deleting row 0 leaves one address on the server, which the selection screen below must
        // show.
        awaitToast("删除成功");

        // picked from an order screen (isSelect), the list is what the server kept
        AddressManageActivityTitle pick = start(new Intent(app(), AddressManageActivityTitle.class).putExtra("isSelect", true));
        await(() -> pick.getCount() == 1);
        assertTrue(checked(pick, 0));
        row(pick, 0).findViewById(R.id.llAddress).performClick();
        // The result intent carries the chosen Address as a Serializable extra; 浦东新区 shows that
        // the survivor is the former row 1.
        assertEquals("浦东新区", ((Address) shadowOf(pick).getResultIntent().getSerializableExtra("address")).district);
    }

    @Test
    public void job57_addAnAddressWithTheCityWheelsAndEditIt() {
        AddressManageActivityTitle manage = open(setup(), R.id.my_add);
        await(() -> manage.getCount() == 2);
        EditAddressActivity edit = open(manage, R.id.tvRight);
        // With only the phone filled in, saving must fail on the missing contact name first.
        type(edit, R.id.etPhone, "13700000007");
        click(edit, R.id.bt_save);
        toast("请输入联系人名字");
        type(edit, R.id.etName, "赵敏");
        await(() -> {
            click(edit, R.id.rlAddress); // does nothing until the city list has loaded
            return edit.getFragmentManager().findFragmentByTag("") != null;
        });
        // The picker is a DialogFragment; wheel positions are only checked through the text they
        // produce in tvAddress.
        View wheels = ((DialogFragment) edit.getFragmentManager().findFragmentByTag("")).getView();
        ((WheelView) wheels.findViewById(R.id.WheelView1)).setCurrentItem(2);
        ((WheelView) wheels.findViewById(R.id.WheelView3)).setCurrentItem(2);
        wheels.findViewById(R.id.btnCityOK).performClick();
        assertEquals("上海市上海市浦东新区", text(edit, R.id.tvAddress));
        type(edit, R.id.etDetailedAddress, "张江路88号2号楼");
        save(edit, "添加成功", manage);
        // The assertion below expects the new address at position 1 once the list has three
        // entries.
        await(() -> manage.getCount() == 3);
        assertEquals("上海市上海市浦东新区张江路88号2号楼", text(row(manage, 1), R.id.tv_add));

        row(manage, 1).findViewById(R.id.tvUpdate).performClick();
        EditAddressActivity change = next(manage);
        // The same EditAddressActivity serves both adding and editing; the title confirms it
        // opened in edit mode.
        assertEquals("修改收货地址", text(change, R.id.tvTitle));
        type(change, R.id.etName, "赵敏敏");
        save(change, "修改成功", manage);
        await(() -> "赵敏敏".equals(text(row(manage, 1), R.id.tv_name)));
    }

    @Test
    public void job58_editProfileWithANewAvatar() throws Exception {
        me("13800000000").findViewById(R.id.ivUserHead).performClick();
        PersonalInformationActivity info = next(main);
        assertEquals("山野行者", text(info, R.id.etUserName));
        // A single space counts as no nickname.
        type(info, R.id.etUserName, " ");
        click(info, R.id.tvRight);
        toast("请输入昵称");

        pickPhoto(info, R.id.rlUserImage, true);

        type(info, R.id.etUserName, "山野行者Leo");
        type(info, R.id.etSignature, "一步一风景");
        click(info, R.id.tvRight);
        await(info::isFinishing);
        toast("修改成功");
        UserInfo user = serverUser();
        assertEquals("山野行者Leo", user.userName);
        assertEquals("一步一风景", user.underwrite);
        // The URL is passed as the failure message, so a mismatch shows the actual value.
        assertTrue(user.iconUrl, user.iconUrl.contains("/outdoor/upload/"));
    }

    @Test
    public void job59_changeTheBoundPhone() {
        me("13800000000").findViewById(R.id.ivUserHead).performClick();
        PersonalInformationActivity info = next(main);
        // The bound phone is shown masked, keeping its first three and last four digits.
        assertEquals("138****0000", text(info, R.id.tvPhone));
        UpdatePhoneActivity old = open(info, R.id.rlPhone);
        // The old number must be verified first; that opens a second UpdatePhoneActivity for the
        // new number.
        verifyPhone(old, "13800000000", true);
        UpdatePhoneActivity fresh = awaitNext(old);
        verifyPhone(fresh, "13600000006", false);
        await(fresh::isFinishing);
        // Finishing the second screen also finishes the first.
        assertTrue(old.isFinishing());
        assertEquals("13600000006", app().getLoginUser().phone);
        // Logging in with the new number and the old password proves the server moved the account.
        login("13600000006", "123456");
    }

    @Test
    public void job60_setTheSecurityPassword() {
        // pwIsOk 0 means no payment password is set for this account.
        View me = me("13800000002"); // no payment password yet
        assertEquals(0, app().getLoginUser().pwIsOk);
        ((GridView) me.findViewById(R.id.gvType)).getChildAt(7).performClick(); // 安全中心
        TransactionPwdActivity pwd = next(main);
        click(pwd, R.id.btnGetCode);
        awaitToast("验证码已发送到您的手机");
        type(pwd, R.id.etPwd, "246810");
        type(pwd, R.id.etPwdRepeat, "246811");
        // Server.lastSms returns the code the back end texted to that phone.
        type(pwd, R.id.etCode, Server.lastSms("13800000002"));
        click(pwd, R.id.btnOk);
        // Mismatched entries are rejected even with a valid code.
        toast("两次输入密码不同");
        type(pwd, R.id.etPwdRepeat, "246810");
        click(pwd, R.id.btnOk);
        await(pwd::isFinishing);
        toast("设置成功");
        assertEquals(1, serverUser().pwIsOk);
    }

    @Test
    public void job61_manageTravellers() {
        MySetupActivity setup = setup();
        // The traveller list starts with two seeded entries.
        SignInfoManageActivityTitle manage = open(setup, R.id.apply);
        await(() -> manage.getCount() == 2);
        EditSignInfoActivity add = open(manage, R.id.tvRight);
        type(add, R.id.etName, "张伟");
        type(add, R.id.etPhone, "13500000005");
        click(add, R.id.bt_save);
        // An ID card number is required after name and phone.
        toast("请输入身份证信息");
        type(add, R.id.etIdCard, "310101198805052345");
        click(add, R.id.cbSexMan);
        save(add, "添加成功", manage);
        await(() -> manage.getCount() == 3);
        assertEquals("张伟", text(row(manage, 1), R.id.tvName));
        row(manage, 1).findViewById(R.id.cbDefault).performClick();
        await(() -> checked(manage, 1) && !checked(manage, 0));

        // edited, then reloaded: the server lists the new default first
        row(manage, 1).findViewById(R.id.ivEdit).performClick();
        EditSignInfoActivity edit = next(manage);
        type(edit, R.id.etPhone, "13500000006");
        save(edit, "修改成功", manage);
        await(() -> "手机号:13500000006".equals(text(row(manage, 0), R.id.tv_phone)));
        // The sex chosen with cbSexMan when adding survives the later edit.
        assertEquals("性别:男", text(row(manage, 0), R.id.tv_sex));
        assertTrue(checked(manage, 0));

        Server.reset(); // the session is gone: a new visit shows why the list is empty
        // The settings screen from the start of the test is still open and opens the list again.
        SignInfoManageActivityTitle lapsed = open(setup, R.id.apply);
        await(() -> lapsed.findViewById(R.id.errorLayout).isShown());
        assertEquals("登录过期，请重新登录", text(lapsed, R.id.tvErrorText1));
    }

    @Test
    public void job62_clearTheCache() throws Exception {
        // An 8192-byte file in the cache directory makes sure the size shown is not 0K before
        // cleaning.
        File cached = new File(app().getCacheDir(), "cached.bin");
        Files.write(cached.toPath(), new byte[8192]);
        MySetupActivity setup = setup();
        assertFalse("0K".equals(text(setup, R.id.text_cleanUp)));
        click(setup, R.id.rl_cleanUp);
        toast("清理完成");
        // Cleaning must delete the file itself, not only reset the label.
        assertFalse(cached.exists());
        assertEquals("0K", text(setup, R.id.text_cleanUp));
    }

    SignInActivity openSignIn() {
        // Logging in and launching happen only when no main screen exists yet, so a second call in
        // the same test reuses it.
        if (main == null) {
            login();
            main = launch();
        }
        // The check-in entry may not be laid out yet, so the await waits for it to exist and be
        // shown before clicking.
        await(() -> main.findViewById(R.id.llSign) != null && main.findViewById(R.id.llSign).isShown());
        main.findViewById(R.id.llSign).performClick();
        SignInActivity sign = next(main);
        // An empty streak text means the check-in data has not arrived yet.
        await(() -> text(sign, R.id.tvContinuousSignIn).length() > 0);
        return sign;
    }

    @Test
    public void job63_checkInForToday() {
        SignInActivity sign = openSignIn();
        // The account is seeded with a three-day streak that today's check-in raises to four.
        assertEquals("已连续签到3天", text(sign, R.id.tvContinuousSignIn));
        assertEquals("点击签到", text(sign, R.id.tvSign));
        click(sign, R.id.ivSign);
        awaitToast("签到成功");
        assertEquals("已签到", text(sign, R.id.tvSign));
        assertEquals("已连续签到4天", text(sign, R.id.tvContinuousSignIn));
        click(sign, R.id.tvSign);
        // A second tap on the same day is refused with a toast.
        awaitToast("今日已签到");
        // Reopening the screen shows that the check-in was stored, not only shown.
        assertEquals("已签到", text(openSignIn(), R.id.tvSign));
        // 5005 is the score the server must hold after the one check-in.
        assertEquals(5005, serverUser().score);
    }

    @Test
    public void job64_claimAStreakReward() {
        LinearLayout rewards = openSignIn().findViewById(R.id.llReward);
        assertEquals(3, rewards.getChildCount());
        // With a three-day streak the seven-day reward is refused.
        rewards.getChildAt(1).findViewById(R.id.btnReceive).performClick(); // 7 天
        awaitToast("连续签到天数不足");
        rewards.getChildAt(0).findViewById(R.id.btnReceive).performClick(); // 3 天
        awaitToast("领取成功");
        // After the three-day reward is claimed, its row shows the next streak target.
        assertEquals("连续签到7天 奖励50积分", text(rewards.getChildAt(0), R.id.tvDescribe));
        // Reopening lists one reward fewer, because the claimed one is gone.
        assertEquals(2, ((LinearLayout) openSignIn().findViewById(R.id.llReward)).getChildCount());
        assertEquals(5020, serverUser().score);
    }

    @Test
    public void job65_readTheCheckInRules() {
        WebActivity rules = open(openSignIn(), R.id.ivDoubt);
        WebView page = rules.findViewById(R.id.webView);
        // The rules page is loaded as HTML data with a base URL, which the WebView shadow records.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("每日签到可得5积分"));
    }

    @Test
    public void job66_readSystemMessagesAndClearTheUnreadCount() {
        login();
        // Setting the package makes the broadcast explicit, so it reaches the app's receiver; idle
        // lets it run before launch.
        app().sendBroadcast(new Intent(JpushReceiver.ACTION_NOTIFICATION_RECEIVED).setPackage(app().getPackageName()));
        idle();
        View me = meTab(main = launch());
        // One notification makes the unread badge show 1.
        assertEquals("1", text(me, R.id.tvDot));
        me.findViewById(R.id.ivMessage).performClick();
        MessageActivityTitle messages = next(main);
        await(() -> messages.getCount() == 2);
        assertEquals("您的订单已支付成功，请按时参加活动。", text(row(messages, 0), R.id.tvMessage));
        assertEquals("欢迎使用！夏季京郊徒步活动火热报名中。", text(row(messages, 1), R.id.tvMessage));
        // Opening the message list resets the stored unread count to 0.
        assertEquals(0, JpushReceiver.getMessageNum(app()));
    }
}
