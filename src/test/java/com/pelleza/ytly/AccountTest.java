/*
 * End-to-end tests of the account flows. They drive the screens through AppTest's helpers, such as
 * launch, click, type, toast, next and dialogText, against the outdoor.api Server back end, then
 * check texts, toasts, the app's token and the logged-in user. openLogin reaches the login screen
 * through the Me tab's login gate, and tests that need an account already signed in call login()
 * first. Server supplies SMS codes through lastSms and can drop sessions with reset.
 */
package com.pelleza.ytly;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;

import com.pelleza.ytly.activity.InvitationCodeActivity;
import com.pelleza.ytly.activity.LoginActivity;
import com.pelleza.ytly.activity.MainActivity;
import com.pelleza.ytly.activity.MySetupActivity;
import com.pelleza.ytly.activity.RegisterActivity;
import com.pelleza.ytly.activity.SetPhoneActivity;
import com.pelleza.ytly.activity.SetPwdActivity;

import org.junit.Test;

import outdoor.api.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Accounts: login, QQ/WeChat login, binding a phone, registration, reset, invitation code, logout. */
public class AccountTest extends AppTest {

    /** The login screen as a logged-out user reaches it: the Me tab's login gate, then 确定. */
    LoginActivity openLogin() {
        MainActivity main = launch();
        click(main, R.id.llTab4);
        // The Me tab, llTab4, asks a logged-out user to log in; btn1 confirms and starts
        // LoginActivity.
        assertEquals("你还没有登录,是否登录?", dialogText());
        dialogButton(R.id.btn1);
        return next(main);
    }

    @Test
    public void job1_logInWithPhoneAndPasswordAndStayLoggedInAfterRestart() {
        LoginActivity login = openLogin();
        // A phone of only ten digits fails the local format check before the password is looked
        // at.
        type(login, R.id.etPhone, "1380000000");
        click(login, R.id.login_bt);
        toast("请输入正确的手机号码");
        type(login, R.id.etPhone, "13800000000");
        click(login, R.id.login_bt);
        toast("密码不能为空");
        type(login, R.id.etPwd, "654321");
        click(login, R.id.login_bt);
        // A well-formed phone with a wrong password is rejected by the server, not locally, so the
        // toast is awaited instead of checked at once.
        awaitToast("手机号或密码错误");
        type(login, R.id.etPwd, "123456");
        click(login, R.id.login_bt);
        await(login::isFinishing);
        toast("登录成功");

        // next start: nothing in memory, the token and user come back from the preferences
        app().setToken(null);
        app().setLoginUser(null);
        View me = meTab(launch());
        assertEquals("山野行者", text(me, R.id.tvUserName));
        assertEquals("关注:1", text(me, R.id.tvFollow));
    }

    @Test
    public void lapsedTokenOpensTheLoginDialog() {
        login();
        Server.reset(); // the back end restarts: the session is gone
        MainActivity main = launch();
        // The expiry dialog appears asynchronously; by the time it shows, the stale token has been
        // cleared.
        await(() -> MainApplication.LogonExpiresDialog != null);
        assertEquals("登录过期，是否重新登录?", dialogText());
        assertNull(app().getToken());
        dialogButton(R.id.btn1);
        assertTrue(next(main) instanceof LoginActivity);
    }

    @Test
    public void job2and4_qqLoginOfANewAccountThenBindAPhone() {
        LoginActivity login = openLogin();
        click(login, R.id.ivQQLogin);
        // A QQ account without a phone opens RegisterActivity to bind one instead of finishing the
        // login.
        RegisterActivity bind = awaitNext(login);
        click(bind, R.id.btnOk);
        // Even with every field empty, the unticked agreement is the first thing reported.
        toast("如果不同意《示例服务协议》，将无法注册");

        type(bind, R.id.etPhone, "13900000009");
        click(bind, R.id.btnGetCode);
        awaitToast("验证码已发送到您的手机");
        ((CheckBox) bind.findViewById(R.id.cbAgree)).setChecked(true);
        type(bind, R.id.etCode, "1");
        type(bind, R.id.etPwd, "abc123");
        type(bind, R.id.etPwdRepeat, "abc123");
        click(bind, R.id.btnOk);
        // A wrong code passes the local checks and is rejected by the server.
        awaitToast("验证码错误或已过期");
        type(bind, R.id.etCode, Server.lastSms("13900000009"));
        click(bind, R.id.btnOk);
        await(bind::isFinishing);
        toast("登录成功");
        // Both the bind screen and the login screen close once the bound account is logged in.
        assertTrue(login.isFinishing());

        // the QQ account is now a user with that phone, logged in; its password works too
        View me = meTab(launch());
        assertEquals("QQ用户", text(me, R.id.tvUserName));
        assertEquals("13900000009", app().getLoginUser().phone);
        // Logging in with the bound phone and password shows that the bind set both.
        login("13900000009", "abc123");
    }

    @Test
    public void job3_weChatLoginOfABoundAccount() {
        LoginActivity login = openLogin();
        // A WeChat account that already has a phone logs straight in, with no bind screen.
        click(login, R.id.ivWXLogin);
        await(login::isFinishing);
        toast("登录成功");
        assertEquals("山野行者", text(meTab(launch()), R.id.tvUserName));
    }

    @Test
    public void job5_registerWithPhoneSmsCodeAndPassword() {
        LoginActivity login = openLogin();
        SetPhoneActivity phone = open(login, R.id.tvRegister);
        assertEquals("注册", text(phone, R.id.tvTitle));
        verifyPhone(phone, "13700000007", true);
        SetPwdActivity pwd = awaitNext(phone);
        type(pwd, R.id.etPwd, "12345");
        click(pwd, R.id.btOk);
        // Five characters fail the 6-20 length rule.
        toast("请输入与6-20位的密码");
        type(pwd, R.id.etPwd, "hiking2024");
        type(pwd, R.id.etPwdRepeat, "hiking2024");
        // 100001 is the code job7 shows as the logged-in test account's own.
        type(pwd, R.id.etInvitationCode, "100001");
        click(pwd, R.id.btOk);
        await(pwd::isFinishing);
        toast("注册成功");
        assertTrue(phone.isFinishing());
        assertFalse(login.isFinishing());
        // Registering does not log in: only the phone screen closes, the login screen stays open,
        // and there is no token.
        assertNull(app().getToken());

        type(login, R.id.etPhone, "13700000007");
        type(login, R.id.etPwd, "hiking2024");
        click(login, R.id.login_bt);
        await(login::isFinishing);
        View me = meTab(launch());
        // The new user's default name is 用户 plus the phone's last four digits, so 13700000007
        // gives 用户0007.
        assertEquals("用户0007", text(me, R.id.tvUserName));
        assertEquals("100001", app().getLoginUser().inviteCode);
    }

    @Test
    public void job6_resetAForgottenPassword() {
        LoginActivity login = openLogin();
        SetPhoneActivity phone = open(login, R.id.tvForgetPwd);
        // 13800000000 is the existing account that job1 logs in with.
        verifyPhone(phone, "13800000000", false);
        SetPwdActivity pwd = awaitNext(phone);
        assertEquals("重置密码", text(pwd, R.id.tvTitle));
        type(pwd, R.id.etPwd, "newpass1");
        type(pwd, R.id.etPwdRepeat, "newpass2");
        click(pwd, R.id.btOk);
        toast("两次输入密码不同");
        type(pwd, R.id.etPwdRepeat, "newpass1");
        click(pwd, R.id.btOk);
        await(pwd::isFinishing);
        toast("修改密码成功");
        assertTrue(phone.isFinishing());

        type(login, R.id.etPhone, "13800000000");
        type(login, R.id.etPwd, "123456");
        click(login, R.id.login_bt);
        // After the reset the old password 123456 is refused.
        awaitToast("手机号或密码错误");
        type(login, R.id.etPwd, "newpass1");
        click(login, R.id.login_bt);
        await(login::isFinishing);
    }

    @Test
    public void job7_redeemAFriendsInvitationCode() {
        login();
        MainActivity main = launch();
        // Index 3 of the Me tab's grid is the invitation-code entry.
        InvitationCodeActivity invite = openFromGrid(main, 3); // 邀请码
        assertEquals("100001", text(invite, R.id.tvMyCode));
        click(invite, R.id.btnExchange);
        // An empty code is caught locally, without a server call.
        toast("请输入好友邀请码");
        type(invite, R.id.etCode, "100002");
        click(invite, R.id.btnExchange);
        awaitToast("兑换成功");
        assertEquals("已兑换", text(invite, R.id.btnExchange));

        // the next start reads the bound code back from the server
        forgetUser();
        invite = openFromGrid(launch(), 3);
        assertEquals("已兑换", text(invite, R.id.btnExchange));
        // The friend's code also comes back into the input field.
        assertEquals("100002", text(invite, R.id.etCode));
    }

    <T extends Activity> T openFromGrid(MainActivity main, int index) {
        ((GridView) meTab(main).findViewById(R.id.gvType)).getChildAt(index).performClick();
        return next(main);
    }

    @Test
    public void job8_logOut() {
        login();
        MainActivity main = launch();
        meTab(main).findViewById(R.id.ivSetting).performClick();
        MySetupActivity setup = next(main);
        click(setup, R.id.logout);
        // Logging out finishes the settings screen at once and clears both the token and the user.
        assertTrue(setup.isFinishing());
        assertNull(app().getToken());
        assertNull(app().getLoginUser());
        // After logout the main screen shows the first tab again.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("MainActivity.tabFragment1").isVisible());
        click(main, R.id.llTab4);
        assertEquals("你还没有登录,是否登录?", dialogText());
    }
}
