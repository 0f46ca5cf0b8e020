/*
 * Exercises uncommon moments on screens past the home feed, one Robolectric test each. Several
 * tests call holdNetwork(), which routes RxJava's io scheduler to a TestScheduler. Requests
 * subscribed after that call run only when network.triggerActions() is called, so taps made in
 * between hit screens whose data has not arrived. The @After method resets RxJava's plugins, so
 * the hold ends with the test that set it. Other checks read the results of the app's own flows:
 * started activities, toasts, dialogs and the app's stored city.
 */
package com.pelleza.ytly;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;

import com.pelleza.ytly.activity.MainActivity;
import com.pelleza.ytly.activity.OrderActivity;
import com.pelleza.ytly.activity.OrderAfterSaleActivity;
import com.pelleza.ytly.activity.QrCodeActivity;
import com.pelleza.ytly.activity.SearchActivity;
import com.pelleza.ytly.activity.YuanTuoVipActivity;
import com.pelleza.ytly.dialog.LoadDialog;
import com.pelleza.ytly.fragment.Tab1Fragment;
import com.pelleza.ytly.view.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Screens from the login to the membership page as a user meets them in less common moments: an
 * order waiting to take place offers after-sale on its details, a cancelled crop uploads nothing,
 * withdraw-all works where the decimal separator is a comma, the membership page opens before the
 * user's data has come, an unreadable gallery file leaves the scanner open, the main screen closed
 * before the first fix changes no city, and detail and sign-in pages opened without their data
 * ignore taps on collection, address and rules until their reply has come.
 */
public class LaterScreensTest extends AppTest {

    /** Requests sent while held leave only on release, as on a slow network. */
    private final TestScheduler network = new TestScheduler();

    @After
    public void releaseNetwork() {
        RxJavaPlugins.reset();
    }

    @Test
    public void orderWaitingToTakePlaceOffersAfterSaleOnItsDetails() {
        login();
        MainActivity main = located();
        click(main, R.id.llTab4);
        OrderActivity orders = open(main, R.id.llAlreadyPaid);
        await(() -> find(page(orders), "北京野生动物园 成人票") != null);
        View row = find(page(orders), "北京野生动物园 成人票");
        // The test climbs from the matched text up to the row directly inside the list, because
        // rlMatchInfo is looked up from that row.
        while (!(row.getParent() instanceof AbsListView))
            row = (View) row.getParent();
        row.findViewById(R.id.rlMatchInfo).performClick();
        Activity details = next(orders);
        // The label and the shown state are awaited together because the button is filled in once
        // the order details arrive.
        await(() -> "申请售后".equals(text(details, R.id.btn2)) && details.findViewById(R.id.btn2).isShown());
        click(details, R.id.btn2);
        assertEquals(OrderAfterSaleActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cancelledCropUploadsNothing() throws Exception {
        login();
        MainActivity main = launch();
        meTab(main).findViewById(R.id.ivUserHead).performClick();
        Activity info = next(main);
        grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        click(info, R.id.rlUserImage);
        pick((FragmentActivity) info, 1);    // 相册
        File image = File.createTempFile("photo", ".png");
        Files.write(image.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        ShadowActivity s = shadowOf(info);
        // The first result answers the gallery pick, which starts a second activity for the crop.
        // That second activity is then cancelled.
        s.receiveResult(s.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        s.receiveResult(s.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        idle();
        // After idle, the latest dialog must not be a LoadDialog, which means no upload began.
        assertFalse(ShadowDialog.getLatestDialog() instanceof LoadDialog);
    }

    @Test
    public void withdrawAllWhereTheDecimalSeparatorIsAComma() {
        MainActivity main = mine("13800000001");
        tab(main, 4).findViewById(R.id.tvSwitchUser).performClick();
        tab(main, 5).findViewById(R.id.llQb).performClick();
        Activity wallet = next(main);
        // The balance of 2560.00 is awaited so that withdraw-all has an amount to fill in.
        await(() -> "2560.00".equals(text(wallet, R.id.tvMoney)));
        click(wallet, R.id.bt_forward);
        Activity put = next(wallet);
        BaseListActivity banks = open(put, R.id.llBank);
        await(() -> banks.Adapter.getCount() == 1);
        banks.Adapter.getView(0, null, null).findViewById(R.id.rlBank).performClick();
        // The chosen bank is handed back to the withdraw screen as an activity result.
        returnResult(banks, put);
        Locale locale = Locale.getDefault();
        // The German locale uses a comma as its decimal separator, so any amount formatted with
        // the default locale gets a comma. The old locale is restored in finally even when the
        // toast never comes.
        Locale.setDefault(Locale.GERMANY);
        try {
            click(put, R.id.tvFullPresentation);
            click(put, R.id.bt_put_forward);
            awaitToast("提现成功");
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void membershipPageOpensBeforeTheUserDataHasCome() {
        login();
        // The hold starts before launch, so the user data request is still pending when the VIP
        // page opens. triggerActions then releases every held request at once.
        holdNetwork();
        MainActivity main = launch();
        AbsListView list = ((Tab1Fragment) main.getSupportFragmentManager().findFragmentByTag("MainActivity.tabFragment1")).lvData.RefreshView;
        list.getAdapter().getView(2, null, list).findViewById(R.id.btnDetals).performClick();
        YuanTuoVipActivity vip = next(main);
        network.triggerActions();
        WebView details = vip.findViewById(R.id.wvDetails);
        await(() -> shadowOf(details).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(details).getLastLoadDataWithBaseURL().data.contains("<h3>金卡会员</h3>"));
    }

    @Test
    public void unreadableGalleryFileLeavesTheScannerOpen() throws Exception {
        ShadowBitmapFactory.setAllowInvalidImageData(false);    // as a device's decoder, no picture from a text file
        login("13800000001", "123456");
        grant(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        QrCodeActivity scanner = open(located(), R.id.ivSS);
        clickText(scanner, "相册");
        File notAPicture = new File(scanner.getCacheDir(), "notes.png");
        Files.write(notAPicture.toPath(), "not a picture".getBytes());
        // The latest toast is captured first, so the equality check below proves that the
        // unreadable file added no toast.
        String before = ShadowToast.getTextOfLatestToast();
        shadowOf(scanner).receiveResult(shadowOf(scanner).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notAPicture)));
        assertEquals(before, ShadowToast.getTextOfLatestToast());
        assertFalse(scanner.isFinishing());
    }

    @Test
    public void mainScreenClosedBeforeItIsLocatedChangesNoCity() {
        grant(Manifest.permission.ACCESS_COARSE_LOCATION);
        // The activity is created and destroyed at once, before any location fix arrives. idle
        // then runs the queued work, and the app's city must stay null.
        Robolectric.buildActivity(MainActivity.class).create().destroy();
        idle();
        assertNull(app().getCity());
    }

    @Test
    public void matchFromFavouritesIgnoresCollectionAndAddressUntilLoaded() {
        MainActivity main = mine("13800000000");
        clickText(main, "我的收藏");
        Activity list = next(main);
        await(() -> find(list, "京城春季半程马拉松") != null);
        // The hold starts only after the favourites list has loaded, so only the details request
        // is held.
        holdNetwork();
        clickText(list, "京城春季半程马拉松");
        Activity details = next(list);
        // Both taps come before the details have arrived. The screen must ignore them rather than
        // act on empty data.
        click(details, R.id.llCollection);
        click(details, R.id.rlAddress);
        network.triggerActions();
        await(() -> text(details, R.id.tvDate).length() > 0);
        // This tap needs its own release. The 取消收藏成功 toast shows the item was still collected, so
        // the early tap changed nothing.
        click(details, R.id.llCollection);
        network.triggerActions();
        awaitToast("取消收藏成功");
    }

    @Test
    public void ticketFromSearchIgnoresAddressUntilLoaded() {
        MainActivity main = launch();
        tab(main, 1).findViewById(R.id.llSearch).performClick();
        SearchActivity search = next(main);
        search(search, "古北");
        AbsListView results = ((PullToRefreshListView) search.findViewById(R.id.lvData)).RefreshView;
        await(() -> results.getAdapter().getCount() == 2);
        // The hold starts after the results have loaded, so only the ticket details request is
        // held when llAddress is tapped.
        holdNetwork();
        results.getAdapter().getView(0, null, results).performClick();
        Activity details = next(search);
        click(details, R.id.llAddress);
        network.triggerActions();
        await(() -> text(details, R.id.tvTicketName).length() > 0);
    }

    @Test
    public void signInRulesWaitForTheSignInInfo() {
        login();
        MainActivity main = launch();
        // The sign-in entry exists and shows only for a logged-in user, so the test waits for it.
        await(() -> main.findViewById(R.id.llSign) != null && main.findViewById(R.id.llSign).isShown());
        holdNetwork();
        main.findViewById(R.id.llSign).performClick();
        Activity sign = next(main);
        // The rules button is tapped while the sign-in info is still held, and the screen must
        // stay usable until the info arrives.
        click(sign, R.id.ivDoubt);
        network.triggerActions();
        await(() -> text(sign, R.id.tvContinuousSignIn).length() > 0);
    }

    private void holdNetwork() {
        // Every io-scheduled subscription after this call queues on network. The handler stays in
        // place until RxJavaPlugins.reset() runs after the test.
        RxJavaPlugins.setIoSchedulerHandler(s -> network);
    }
}
