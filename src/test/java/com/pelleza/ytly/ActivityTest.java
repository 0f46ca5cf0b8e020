/*
 * Robolectric tests that drive the app's activity, match, favourite, follow and review screens
 * against the in-process back end, which AppTest resets to its seed before each test, so expected
 * names, counts and prices come from that seed. Each test starts from the launcher through
 * located() or mine() and moves from screen to screen with next() or open(). It polls with await()
 * until back-end replies have reached the main looper, then checks the screen. Many tests then
 * read the server through api() with the logged-in token(). The private helpers at the end chain:
 * details() goes through tab2(), and comments() goes through details().
 */
package com.pelleza.ytly;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.RatingBar;

import com.pelleza.ytly.activity.ActivityDetailsActivity;
import com.pelleza.ytly.activity.CommentTitleListActivity;
import com.pelleza.ytly.activity.MainActivity;
import com.pelleza.ytly.model.CollectionInfo;
import com.pelleza.ytly.model.CommentInfo;
import com.pelleza.ytly.model.Match;
import com.pelleza.ytly.model.OrderInfo;
import com.pelleza.ytly.view.SlideView;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Activities, matches, favourites, follows and reviews. A tall screen lays out whole lists. */
@Config(qualifiers = "h1600dp")
public class ActivityTest extends AppTest {

    @Test
    public void browseActivitiesOfTheCity() {
        // tab2() has already waited for the first column, so the second column and the row fields
        // can be asserted without another await.
        MainActivity main = tab2();
        // 北京的 4 个活动按最近出发排成两列，第 4 个（偶数个的最后一个）也显示；上海的不在
        assertEquals("[十三陵水库环湖骑行, 金海湖星空露营]", texts(main, R.id.tvName2).toString());
        // tvPlace1 holds the first column's places, one per row, in the same order as tvName1.
        assertEquals("[东直门出发, 北京西站出发]", texts(main, R.id.tvPlace1).toString());
        assertEquals("￥168.00", texts(main, R.id.tvPrice1).get(0));
        assertEquals("5分", texts(main, R.id.tvScore1).get(0));
    }

    @Test
    public void browseActivitiesByCategory() {
        MainActivity main = tab2();
        clickText(main, "热门推荐");
        FragmentActivity list = next(main);
        // page() is null until the pager shows a fragment; texts() returns an empty list for a
        // null root, so await simply keeps polling.
        await(() -> texts(page(list), R.id.tvName).toString().equals("[箭扣长城野长城徒步]"));
        clickText(list, "骑行");
        // Each category tab loads its page from the back end, so the new list is awaited again.
        await(() -> texts(page(list), R.id.tvName).toString().equals("[十三陵水库环湖骑行]"));
    }

    @Test
    public void viewActivityDetails() {
        // details() waits for 已关注, which the seed's default user sees only when logged in; logged
        // out the same button shows 关注.
        login();
        ActivityDetailsActivity d = details("箭扣长城野长城徒步", "已关注");
        assertEquals("￥168.00", text(d, R.id.tvPrice));
        assertEquals("0/30", text(d, R.id.tvLimitNum));
        assertEquals("集合地点：东直门地铁站B口", text(d, R.id.tvAddress));
        assertEquals("京郊户外俱乐部", text(d, R.id.tvSponsorName));
        // Searching only under viewComment reads the first review's author, not some other
        // tvUserName on the screen.
        assertEquals("沪上山野户外", text(d.findViewById(R.id.viewComment), R.id.tvUserName));
    }

    @Test
    public void signUpAndPayForAnActivity() {
        login();
        ActivityDetailsActivity d = details("箭扣长城野长城徒步", "已关注");
        Activity date = open(d, R.id.btnSign);
        click(date, R.id.btnNext);
        // Pressing next with no date chosen keeps the date screen open and only shows this toast.
        awaitToast("请选择一个日期");
        tap(date, "￥168.00");
        List<String> prices = texts(date, R.id.tvPrice);
        assertEquals("￥168.00", prices.get(prices.size() - 1));
        assertEquals(1, shadowOf(date).getResultCode());     // 选中的日期交回详情页
        Activity sign = open(date, R.id.btnNext);
        await(() -> "￥168.00".equals(text(sign, R.id.tvTotal)));     // 默认带上第一个常用报名人
        click(sign, R.id.btnDelete);
        assertEquals("￥0.00", text(sign, R.id.tvTotal));
        click(sign, R.id.btnPay);
        awaitToast("请添加出行人");
        // tvPrompt opens the traveller picker; the await below waits until its list has loaded
        // from the back end.
        Activity picker = open(sign, R.id.tvPrompt);
        await(() -> find(picker, "李静") != null);
        clickText(picker, "王磊");
        clickText(picker, "李静");
        click(picker, R.id.tvRight);
        // Robolectric does not pass results between controllers itself, so the picker's result
        // intent is handed to the sign-up screen here.
        returnResult(picker, sign);
        // Two travellers at ￥168.00 each make ￥336.00.
        assertEquals("￥336.00", text(sign, R.id.tvTotal));
        type(sign, R.id.etPhone, "13800000000");
        click(sign, R.id.btnPay);
        // awaitNext is needed because the pay screen is started only after the order reply
        // arrives.
        Activity pay = awaitNext(sign);
        assertEquals("￥336.00", text(pay, R.id.tvAmountPrice));
        // Method 1 is 余额 and 123456 is the security password typed into the edit dialog.
        payWith(pay, 1, "123456");
        awaitToast("支付成功");
        // The newly paid order comes first on the first page; goodNum 2 matches the two
        // travellers.
        OrderInfo o = api().defirendOrderList(token(), 2, 1, 10).blockingFirst().data.get("orderList").get(0);
        assertEquals("箭扣长城野长城徒步 2 336.00 2", o.goodName + " " + o.goodNum + " " + o.payMoney + " " + o.orderStatus);
    }

    @Test
    public void browseMatchesByCategory() {
        // matches() leaves the list showing its first page, so its entries can be tapped directly.
        FragmentActivity list = matches();
        clickText(list, "越野跑");
        await(() -> texts(page(list), R.id.tvName).toString().equals("[香山越野挑战赛]"));
    }

    @Test
    public void viewMatchDetailsAndSignUpBeforeItOpens() {
        FragmentActivity list = matches();
        clickText(list, "京城春季半程马拉松");
        Activity d = next(list);
        assertEquals("0/500", text(d, R.id.tvPeopleNum));
        assertEquals("半程马拉松(21.0975公里)", text(d, R.id.tvProject));
        assertEquals("京郊户外俱乐部", text(d, R.id.tvSponsorName));
        assertEquals("山野行者", text(d.findViewById(R.id.viewComment), R.id.tvUserName));
        // The list screen stays attached after the details screen starts, so its category tabs can
        // still be tapped.
        clickText(list, "定向赛");
        await(() -> find(page(list), "奥森公园定向越野赛") != null);
        clickText(page(list), "奥森公园定向越野赛");
        // next() takes the newest start recorded on the list, here the details of the second
        // match.
        Activity notOpen = next(list);
        click(notOpen, R.id.btnSign);
        awaitToast("报名还未开始");
    }

    @Test
    public void signUpAndPayForAMatch() {
        login();
        FragmentActivity list = matches();
        clickText(list, "京城春季半程马拉松");
        Activity d = next(list);
        Activity sign = open(d, R.id.btnSign);
        ViewGroup projects = sign.findViewById(R.id.llMatchList);
        await(() -> {       // 详情到了才知道报名已开放
            // The first project row's button is clicked on every poll, because clicks before the
            // details reply arrive start nothing; peekNextStartedActivity leaves the intent for
            // next(sign).
            projects.getChildAt(0).findViewById(R.id.btnSign).performClick();
            return shadowOf(sign).peekNextStartedActivity() != null;
        });
        Activity entry = next(sign);
        clickText(entry, "提交报名");
        // The form is checked field by field, and an empty form fails first on the name.
        awaitToast("请输入您的姓名");
        type(entry, R.id.etName, "王磊");
        type(entry, R.id.etDocumentNum, "110108199001011234");
        type(entry, R.id.etPhone, "13800000000");
        // Address and birth date are set as plain text, without opening their pickers.
        type(entry, R.id.tvAddress, "北京市北京市海淀区");
        type(entry, R.id.tvDate, "1990-1-1");
        type(entry, R.id.etContacts, "李静");
        type(entry, R.id.etContactsPhone, "13900000000");
        clickText(entry, "提交报名");
        // With every field filled, the unchecked agreement is the only refusal left.
        awaitToast("很抱歉,不同意参赛协议无法参加报名");
        ((CheckBox) entry.findViewById(R.id.cbAgreement)).setChecked(true);
        clickText(entry, "提交报名");
        Activity pay = awaitNext(entry);
        assertEquals("￥150.00", text(pay, R.id.tvAmountPrice));
        payWith(pay, 1, "123456");
        awaitToast("支付成功");
        // After paying, the first project of match "1" reports isSign 1 and the match's num rises
        // from 0 to 1.
        Match m = api().matchDetail(token(), "1").blockingFirst().data;
        assertEquals("1 1", m.matchProject.get(0).isSign + " " + m.num);
    }

    @Test
    public void favouriteAndUnfavourite() {
        ActivityDetailsActivity d = details("箭扣长城野长城徒步", "关注");
        click(d, R.id.llCollection);
        // The test does not answer the login dialog; it logs in on the login screen directly and
        // reuses the same details screen.
        assertEquals("你还没有登录,是否登录?", dialogText());
        login();
        click(d, R.id.llCollection);
        awaitToast("收藏成功");
        assertEquals("已收藏", text(d, R.id.tvCollectionText));
        // The new favourite comes first in myCollection.
        assertEquals("箭扣长城野长城徒步", collections().get(0).productName);
        click(d, R.id.llCollection);
        awaitToast("取消收藏成功");
        assertEquals("收藏", text(d, R.id.tvCollectionText));
        // After removal the list holds the seed's two favourites again, as
        // browseFavouritesOpenAndRemoveOne also sees.
        assertEquals(2, collections().size());
    }

    @Test
    public void browseFavouritesOpenAndRemoveOne() {
        MainActivity main = mine("13800000000");
        clickText(main, "我的收藏");
        Activity list = next(main);
        await(() -> texts(list, R.id.tvName).toString().equals("[京城春季半程马拉松, 灵山主峰登顶]"));
        clickText(list, "灵山主峰登顶");
        // Opening a row proves it works; the list screen stays live for the removal below.
        ActivityDetailsActivity d = next(list);
        await(() -> "灵山主峰登顶".equals(text(d, R.id.tvActivityName)));
        View row = find(list, "京城春季半程马拉松");
        // The loop climbs from the title to its SlideView row, so the 删除 found next belongs to
        // that row and not to another.
        while (!(row instanceof SlideView))
            row = (View) row.getParent();
        clickText(row, "删除");
        awaitToast("取消收藏成功");
        assertEquals("[灵山主峰登顶]", texts(list, R.id.tvName).toString());
        // The remaining favourite is re-read from the server, not only from the screen.
        assertEquals("灵山主峰登顶", collections().get(0).productName);
        assertEquals(1, collections().size());
    }

    @Test
    public void seeMyFans() {
        MainActivity main = mine("13800000001");
        await(() -> "粉丝:1".equals(texts(main, R.id.tvFans).get(0)));
        clickText(main, "粉丝:1");
        Activity fans = next(main);
        await(() -> texts(fans, R.id.tvUserName).toString().equals("[山野行者]"));
        // text() reads the first tvSignature, which is the only fan's.
        assertEquals("周末不是在山上，就是在去山上的路上", text(fans, R.id.tvSignature));
    }

    @Test
    public void seeWhomIFollowAndOpenTheirPage() {
        MainActivity main = mine("13800000000");
        await(() -> "关注:1".equals(texts(main, R.id.tvFollow).get(0)));
        clickText(main, "关注:1");
        Activity follows = next(main);
        await(() -> texts(follows, R.id.tvUserName).toString().equals("[京郊户外俱乐部]"));
        clickText(follows, "京郊户外俱乐部");
        Activity home = next(follows);
        // The count is awaited first because the sponsor's page fills after its reply; the order
        // is then checked as returned.
        await(() -> texts(home, R.id.tvName).size() == 4);
        assertEquals("[金海湖星空露营, 十三陵水库环湖骑行, 灵山主峰登顶, 箭扣长城野长城徒步]", texts(home, R.id.tvName).toString());
        // The seed's default user already follows this sponsor, so the box starts checked.
        assertTrue(((CheckBox) home.findViewById(R.id.cbFollow)).isChecked());
    }

    @Test
    public void followAndUnfollowASponsor() {
        login();
        ActivityDetailsActivity d = details("箭扣长城野长城徒步", "已关注");
        click(d, R.id.tvFollow);
        awaitToast("取消关注成功");
        assertEquals("关注", text(d, R.id.tvFollow));
        // An empty focusList confirms the unfollow reached the server.
        assertEquals(0, api().focusList(token(), 1, 10).blockingFirst().data.get("userList").size());
        d.findViewById(R.id.viewSponsor).performClick();
        Activity home = next(d);
        CheckBox follow = home.findViewById(R.id.cbFollow);
        assertFalse(follow.isChecked());
        click(home, R.id.cbFollow);
        awaitToast("关注成功");
        assertTrue(follow.isChecked());
        assertEquals("京郊户外俱乐部", api().focusList(token(), 1, 10).blockingFirst().data.get("userList").get(0).userName);
        // Logging in again swaps the application's token while the sponsor page stays open.
        login("13800000001", "123456");     // 主办方本人不能关注自己
        click(home, R.id.cbFollow);
        awaitToast("不能关注自己");
        // The refused follow leaves the box checked.
        assertTrue(follow.isChecked());
    }

    @Test
    public void readAllReviewsPageByPage() {
        login();
        // Ten five-star reviews on activity "1" plus the seed's two make twelve, more than one
        // page of ten.
        for (int i = 1; i <= 10; i++)
            api().commentActivity(token(), "1", "第" + i + "次走箭扣，每次风景都不一样。", null, 5).blockingFirst();
        CommentTitleListActivity list = comments();
        await(() -> list.getCount() == 10);
        // Calling onLoad directly stands in for scrolling to the list's end.
        list.lvData.getOnRefreshListener().onLoad();
        await(() -> list.getCount() == 12);
        assertNotEquals("没有更多数据", text(list.LoadView, R.id.ivText));     // 第 2 页有数据，还可以加载
        list.lvData.getOnRefreshListener().onLoad();
        // A third load finds nothing; the footer text changes and the count stays at 12.
        await(() -> "没有更多数据".equals(text(list.LoadView, R.id.ivText)));
        assertEquals(12, list.getCount());
    }

    @Test
    public void writeAReviewWithRatingAndPhoto() throws Exception {
        login();
        CommentTitleListActivity list = comments();
        // The seed has two reviews, so the new one makes three.
        await(() -> list.getCount() == 2);
        FragmentActivity write = open(list, R.id.btnComment);
        type(write, R.id.etComment, "很好玩");
        clickText(write, "提交");
        // "很好玩" has three characters, under the seven-character minimum.
        awaitToast("评论至少为7个字");
        // 从相册选一张图，压缩后上传
        grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        GridView images = write.findViewById(R.id.gvImage);
        images.getChildAt(0).findViewById(R.id.ivImage).performClick();
        // Idling lets the list dialog fragment attach before pick() searches the fragment manager
        // for it.
        idle();
        pick(write, 1);      // 相册
        // getNextStartedActivity removes the gallery intent, which is then answered with the
        // image.
        Intent pick = shadowOf(write).getNextStartedActivity();
        File photo = new File(write.getCacheDir(), "greatwall.png");
        // A real 400x300 PNG is written to the cache so the returned Uri points to a readable
        // image.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(write).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The grid grows to two cells once the picked image is added.
        await(() -> images.getAdapter().getCount() == 2);
        ((RatingBar) write.findViewById(R.id.rbScore)).setRating(4);
        type(write, R.id.etComment, "鹰飞倒仰段很壮观，领队讲解细致，下次还来！");
        clickText(write, "提交");
        awaitToast("评论成功");
        // The write screen's result makes the review list reload, which brings the count to three.
        returnResult(write, list);
        await(() -> list.getCount() == 3);
        // The newest review comes first in evalList; 4 is the rating set above and 1 is the single
        // photo.
        CommentInfo mine = api().activityEvaluateList(token(), "1", 1, 10).blockingFirst().data.get("evalList").get(0);
        assertEquals("鹰飞倒仰段很壮观，领队讲解细致，下次还来！ 4 1", mine.evalContent + " " + mine.evalStar + " " + mine.evalPic.size());
        // The URL is the assertion message, so a failure shows what the server stored.
        assertTrue(mine.evalPic.get(0), mine.evalPic.get(0).contains("/outdoor/upload/"));
        assertEquals("鹰飞倒仰段很壮观，领队讲解细致，下次还来！", texts(list, R.id.tvComment).get(0));
    }

    // ---- helpers ----

    /** The activities tab of the located city (北京市). */
    private MainActivity tab2() {
        // located() stores 北京市 and grants location, so the tab lists that city's activities.
        MainActivity main = located();
        click(main, R.id.llTab2);
        // Callers get a tab whose first column has loaded.
        await(() -> texts(main, R.id.tvName1).toString().equals("[箭扣长城野长城徒步, 灵山主峰登顶]"));
        return main;
    }

    /** Opens an activity from the activities tab; followText tells its details have arrived. */
    private ActivityDetailsActivity details(String title, String followText) {
        MainActivity main = tab2();
        clickText(main, title);
        ActivityDetailsActivity d = next(main);
        // The follow text is set only when the details reply arrives; its expected value depends
        // on login.
        await(() -> followText.equals(text(d, R.id.tvFollow)));
        return d;
    }

    private FragmentActivity matches() {
        MainActivity main = located();
        // The 徒步 entry of the launcher screen opens the list whose first page shows the marathon.
        clickText(main, "徒步");
        FragmentActivity list = next(main);
        await(() -> texts(page(list), R.id.tvName).toString().equals("[京城春季半程马拉松]"));
        return list;
    }

    private CommentTitleListActivity comments() {
        // rlComment opens the review list from the details screen; details() here expects a
        // logged-in user.
        return open(details("箭扣长城野长城徒步", "已关注"), R.id.rlComment);
    }

    private static List<CollectionInfo> collections() {
        // Only the first page of ten is read, which holds every favourite these tests create.
        return api().myCollection(token(), 1, 10).blockingFirst().data.collections;
    }
}
