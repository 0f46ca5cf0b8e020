/*
 * 替身后端（见 Server）的账号部分: 短信验证码、注册、登录、第三方登录与绑定手机、改密、换绑手机、
 * 个人资料、邀请码、交易密码。
 * 集合: users {userId, phone, password, payPassword, userName, iconUrl, underwrite, code(自己的邀请码),
 * inviteCode(已绑定的), authentication, consumptionTimes, giftBalance, walletMoney, score, createTime},
 * thirdAccounts {thirdKey = "类型:openid", thirdType, thirdId, thirdName, thirdUrl, userId},
 * smsCodes {phone, type, code, expires, used}, follows {userId(关注者), followUserId(被关注者)}。
 */
package outdoor.api;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Random;

import static outdoor.api.Server.*;

class Accounts {

    static final Random random = new Random();

    static void register() {
        on("basic/verify", Accounts::verify);
        on("basic/registerVerificationCode", r -> {
            code(r.str("phone"), r.num("type", -1), r.str("code"));
            return ok();
        });
        on("basic/register", Accounts::signUp);
        on("basic/login", r -> {
            JsonObject u = user(r.str("phone"));
            check(u != null && eq(u, "password", r.str("password")), "手机号或密码错误");
            return ok(obj("token", newSession("userId", str(u, "userId"))));
        });
        on("basic/thirdLogin", Accounts::thirdLogin);
        on("basic/bindPhone", Accounts::bindPhone);
        on("basic/changePassword", r -> {
            JsonObject u = user(r.str("phone"));
            check(u != null, "该手机号未注册");
            checkPwd(r.str("password"));
            code(r.str("phone"), 1, r.str("code")).addProperty("used", true);
            u.addProperty("password", r.str("password"));
            return ok(userInfo(u));
        });
        on("basic/verificationPhone", r -> {
            JsonObject u = requireUser(r);
            check(eq(u, "phone", r.str("phone")), "手机号与当前账号不一致");
            code(r.str("phone"), 3, r.str("code")).addProperty("used", true);
            session(r).addProperty("phoneChecked", System.currentTimeMillis());
            return ok();
        });
        on("basic/bindNewPhone", Accounts::bindNewPhone);
        on("info/myData", r -> ok(userInfo(requireUser(r))));
        on("info/bindInviteCode", r -> {
            JsonObject u = requireUser(r);
            check(r.has("inviteCode"), "请输入好友邀请码");
            check(blank(str(u, "inviteCode")), "已绑定邀请码");
            bindInvite(u, inviter(r.str("inviteCode").trim(), u));
            return ok();
        });
        on("info/upTransactionPassword", r -> {
            JsonObject u = requireUser(r);
            check(eq(u, "phone", r.str("phone")), "手机号与当前账号不一致");
            check(r.str("password") != null && r.str("password").length() == 6, "请输入6位交易密码");
            code(r.str("phone"), 4, r.str("code")).addProperty("used", true);
            u.addProperty("payPassword", r.str("password"));
            return ok();
        });
        on("info/upDataMyData", r -> {
            JsonObject u = requireUser(r);
            if (r.has("icoUrl")) {
                String url = Uploads.url(r.str("icoUrl"));
                check(url != null, "头像已失效，请重新上传");
                u.addProperty("iconUrl", url);
            }
            if (r.str("nickName") != null) {
                check(r.has("nickName"), "昵称不能为空");
                u.addProperty("userName", r.str("nickName").trim());
            }
            if (r.str("signature") != null)
                u.addProperty("underwrite", r.str("signature"));
            return ok();
        });
    }

    // 短信类型: 0 注册, 1 找回登录密码, 2 绑定手机(第三方/换绑新号), 3 验证原手机, 4 交易密码
    static JsonObject verify(Req r) {
        String phone = r.str("phone");
        int type = r.num("type", -1);
        checkPhone(phone);
        check(type >= 0 && type <= 4, "验证码类型错误");
        boolean known = user(phone) != null;
        check(type != 0 || !known, "该手机号已注册");
        check(type == 0 || type == 2 || known, "该手机号未注册");
        String code = String.valueOf(100000 + random.nextInt(900000));
        add("smsCodes", obj("phone", phone, "type", type, "code", code, "expires", System.currentTimeMillis() + 10 * 60000L));
        sendSms(phone, code, "您的验证码是" + code + "，10分钟内有效，请勿泄露给他人。");
        return ok();
    }

    /** 该手机号与类型最近一条验证码须未用、未过期且等于 code；返回它，调用者置 used 即消费。 */
    static JsonObject code(String phone, int type, String code) {
        List<JsonObject> l = list("smsCodes");
        for (int i = l.size() - 1; i >= 0; i--) {
            JsonObject c = l.get(i);
            if (eq(c, "phone", phone) && num(c, "type") == type) {
                check(!c.has("used") && c.get("expires").getAsLong() > System.currentTimeMillis()
                        && code != null && eq(c, "code", code.trim()), "验证码错误或已过期");
                return c;
            }
        }
        throw error("验证码错误或已过期");
    }

    static JsonObject signUp(Req r) {
        String phone = r.str("phone"), pwd = r.str("password");
        checkPhone(phone);
        check(user(phone) == null, "该手机号已注册");
        checkPwd(pwd);
        JsonObject inviter = inviter(r.str("invitCode"), null);
        code(phone, 0, r.str("code")).addProperty("used", true);
        JsonObject u = newUser(phone, pwd, null, null);
        bindInvite(u, inviter);
        return ok(userInfo(u));
    }

    static JsonObject thirdLogin(Req r) {
        String thirdId = r.str("thirdId");
        check(!blank(thirdId), "获取第三方账号信息失败");
        String key = r.num("thirdType", 0) + ":" + thirdId;
        JsonObject acc = find("thirdAccounts", "thirdKey", key);
        if (acc == null)
            acc = add("thirdAccounts", obj("thirdKey", key, "thirdType", r.num("thirdType", 0), "thirdId", thirdId,
                    "thirdName", r.str("thirdName"), "thirdUrl", r.str("thirdUrl")));
        String userId = str(acc, "userId");
        if (userId != null && find("users", "userId", userId) != null)
            return ok(obj("token", newSession("userId", userId), "isBinding", "1"));
        // 未绑定手机: 待绑定会话，bindPhone 后转为该用户的正式会话
        return ok(obj("token", newSession("thirdKey", key), "isBinding", "0"));
    }

    static JsonObject bindPhone(Req r) {
        JsonObject s = session(r);
        if (s == null)
            return expired();
        check(s.has("thirdKey"), "该账号已绑定手机号");
        JsonObject acc = find("thirdAccounts", "thirdKey", str(s, "thirdKey"));
        String phone = r.str("phone");
        checkPhone(phone);
        JsonObject u = user(phone);
        if (u == null)
            checkPwd(r.str("password"));
        JsonObject inviter = u == null || blank(str(u, "inviteCode")) ? inviter(r.str("invitCode"), u) : null;
        code(phone, 2, r.str("code")).addProperty("used", true);
        // 手机号已注册则把第三方账号并入该用户（验证码已证明手机归属），否则新建用户
        if (u == null)
            u = newUser(phone, r.str("password"), str(acc, "thirdName"), str(acc, "thirdUrl"));
        bindInvite(u, inviter);
        String userId = str(u, "userId");
        acc.addProperty("userId", userId);
        s.remove("thirdKey");
        s.addProperty("userId", userId);
        return ok();
    }

    static JsonObject bindNewPhone(Req r) {
        JsonObject u = requireUser(r), s = session(r);
        check(s.has("phoneChecked") && s.get("phoneChecked").getAsLong() > System.currentTimeMillis() - 15 * 60000L, "请先验证原手机号");
        String phone = r.str("phone");
        checkPhone(phone);
        check(!eq(u, "phone", phone), "新手机号与原手机号相同");
        check(user(phone) == null, "该手机号已被其他账号绑定");
        code(phone, 2, r.str("code")).addProperty("used", true);
        u.addProperty("phone", phone);
        s.remove("phoneChecked");
        return ok();
    }

    static JsonObject user(String phone) {
        return find("users", "phone", phone);
    }

    static void checkPhone(String phone) {
        check(phone != null && phone.matches("1\\d{10}"), "请输入正确的手机号码");
    }

    static void checkPwd(String pwd) {
        check(pwd != null && pwd.length() >= 6 && pwd.length() <= 20, "请输入6-20位的密码");
    }

    static JsonObject newUser(String phone, String pwd, String name, String icon) {
        String code;
        do {
            code = String.valueOf(100000 + random.nextInt(900000));
        } while (find("users", "code", code) != null);
        String id = newId();
        JsonObject u = add("users", obj("userId", id, "phone", phone, "password", pwd,
                "userName", blank(name) ? "用户" + phone.substring(7) : name,
                "iconUrl", blank(icon) ? base() + "outdoor/img/avatar.png" : icon, "underwrite", "",
                "code", code, "inviteCode", "", "authentication", 0, "consumptionTimes", 0,
                "giftBalance", 0, "walletMoney", 0, "score", 0, "createTime", now()));
        add("sysMessages", obj("messageId", newId(), "userId", id, "pushContent", "欢迎加入！完善个人资料，开始你的户外之旅吧。",
                "pushTime", now(), "coverPic", base() + "outdoor/img/welcome.png"));
        return u;
    }

    /** 邀请码 → 邀请人；空码为 null。 */
    static JsonObject inviter(String code, JsonObject self) {
        if (blank(code))
            return null;
        JsonObject inviter = find("users", "code", code.trim());
        check(inviter != null, "邀请码不存在");
        check(inviter != self, "不能填写自己的邀请码");
        return inviter;
    }

    /** 记下邀请码，并按配置 inviteCouponTemplate 给被邀请人发一张券。 */
    static void bindInvite(JsonObject u, JsonObject inviter) {
        if (inviter == null)
            return;
        u.addProperty("inviteCode", str(inviter, "code"));
        JsonObject t = find("couponTemplates", "templateId", conf("inviteCouponTemplate"));
        if (t != null)
            grantCoupon(str(u, "userId"), t);
    }

    /** 按券模板发券: userCoupons 记录 = 模板字段 (CouponInfo 的字段) + couponsId, couponNo, deadline, userId, status 0 未用。 */
    static JsonObject grantCoupon(String userId, JsonObject template) {
        JsonObject c = template.deepCopy();
        String id = newId();
        c.addProperty("couponsId", id);
        c.addProperty("couponNo", "YQ" + date(0).replace("-", "") + id);
        c.addProperty("deadline", date(num(template, "validDays")));
        c.addProperty("userId", userId);
        c.addProperty("status", 0);
        return add("userCoupons", c);
    }

    /** users 记录 → UserInfo（去掉密码，补上 icoUrl、pwIsOk、会员等级、关注/粉丝数）。 */
    static JsonObject userInfo(JsonObject u) {
        JsonObject o = u.deepCopy();
        o.remove("password");
        o.remove("payPassword");
        o.add("icoUrl", u.get("iconUrl"));
        o.addProperty("pwIsOk", blank(str(u, "payPassword")) ? 0 : 1);
        int times = num(u, "consumptionTimes");
        int platinum = Integer.parseInt(conf("platinumVIP")), diamond = Integer.parseInt(conf("diamondVIP"));
        int level = times >= diamond ? 3 : times >= platinum ? 2 : 1;
        o.addProperty("vipLevel", level);
        o.addProperty("toBeUpgraded", level == 3 ? -1 : (level == 2 ? diamond : platinum) - times);
        o.addProperty("followNum", where("follows", "userId", str(u, "userId")).size());
        o.addProperty("fansNum", where("follows", "followUserId", str(u, "userId")).size());
        return o;
    }
}
