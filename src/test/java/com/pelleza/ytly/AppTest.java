package com.pelleza.ytly;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelleza.ytly.activity.LoginActivity;
import com.pelleza.ytly.activity.MainActivity;
import com.pelleza.ytly.activity.OrderActivity;
import com.pelleza.ytly.net.HttpApi;
import com.pelleza.ytly.net.HttpManage;
import com.pelleza.ytly.util.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import outdoor.api.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the back-end replacement runs in-process (reset to its seed before each
 * test), activities start as Android starts them, and replies are awaited on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private final List<ActivityController<?>> started = new ArrayList<>();

    @BeforeClass
    public static void startServer() {
        Server.start();
    }

    @Before
    public void resetServer() {
        Server.reset();
    }

    /** Destroys what the test started, so no screen stays registered with EventBus. */
    @After
    public void destroyActivities() {
        for (int i = started.size() - 1; i >= 0; i--) {
            try {
                started.get(i).pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished or destroyed
            }
        }
        MainApplication.LogonExpiresDialog = null;
    }

    /** The launcher activity, found through the package manager as the home screen finds it. */
    protected MainActivity launch() {
        Context context = RuntimeEnvironment.getApplication();
        return (MainActivity) start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    /** Starts the activity an intent names. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T start(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent);
            started.add(controller);
            controller.setup();
            idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the activity that the given one asked for last. */
    protected <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null)
            fail(from.getClass().getSimpleName() + " started nothing");
        return start(intent);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; replies of the back end arrive on it. */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                fail("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Logs in on the login screen, as the login gate opens it; the seed's ready user by default. */
    protected void login(String phone, String password) {
        LoginActivity login = start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        type(login, R.id.etPhone, phone);
        type(login, R.id.etPwd, password);
        click(login, R.id.login_bt);
        await(login::isFinishing);
    }

    protected void login() {
        login("13800000000", "123456");
    }

    /** A city chosen on an earlier run, as SelectCityActivity and the location stand-in store it. */
    protected static void storeCity(String name, int code) {
        RuntimeEnvironment.getApplication().getSharedPreferences("Location", 0).edit()
                .putString("SelectCity", name).putInt("SelectCityCode", code).commit();
    }

    /** Waits for a toast with this text. */
    protected static void awaitToast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The application of this test. */
    protected static MainApplication app() {
        return (MainApplication) RuntimeEnvironment.getApplication();
    }

    /** The logged-in user's token (null when logged out). */
    protected static String token() {
        return app().getToken();
    }

    /** The back end's API as the app calls it, for checking what a job stored. */
    protected static HttpApi api() {
        return HttpManage.createApi();
    }

    /** Grants runtime permissions, as the user would. */
    protected static void grant(String... permissions) {
        shadowOf(app()).grantPermissions(permissions);
    }

    /** The text of the TextView with this id on the screen. */
    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Texts of every shown TextView with this id on the screen. */
    protected static List<String> texts(Activity activity, int id) {
        return texts(activity.getWindow().getDecorView(), id);
    }

    /** Texts of every shown TextView with this id under root (none without a root), in layout order. */
    protected static List<String> texts(View root, int id) {
        List<String> l = new ArrayList<>();
        if (root == null)
            return l;
        if (root.getId() == id && root instanceof TextView && root.isShown())
            l.add(((TextView) root).getText().toString());
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                l.addAll(texts(((ViewGroup) root).getChildAt(i), id));
        return l;
    }

    /** The shown text view with this text on the screen, or null. */
    protected static View find(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    /** The shown text view with this text under root, or null; an EditText's typed text does not count. */
    protected static View find(View root, String text) {
        if (root instanceof TextView && !(root instanceof EditText) && root.isShown() && text.equals(((TextView) root).getText().toString()))
            return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null)
                    return v;
            }
        return null;
    }

    /** Taps what shows this text on the screen. */
    protected static void clickText(Activity activity, String text) {
        clickText(activity.getWindow().getDecorView(), text);
    }

    /** Taps what shows this text: the nearest view around it that takes clicks, or its item in a list or grid. */
    protected static void clickText(View root, String text) {
        View v = find(root, text);
        if (v == null)
            throw new AssertionError("no view shows " + text);
        while (!v.isClickable() && !v.hasOnClickListeners() && !(v.getParent() instanceof AdapterView))
            v = (View) v.getParent();
        if (v.isClickable() || v.hasOnClickListeners())
            v.performClick();
        else
            ((AdapterView<?>) v.getParent()).performItemClick(v, ((AdapterView<?>) v.getParent()).getPositionForView(v), 0);
        idle();
    }

    /** Waits for this text to show, then taps it. */
    protected static void tap(Activity activity, String text) {
        await(() -> find(activity, text) != null);
        clickText(activity, text);
    }

    /** Clicks the view with this id and starts the screen it asked for. */
    protected <T extends Activity> T open(Activity from, int id) {
        click(from, id);
        return next(from);
    }

    /** Waits for the next screen (the newest start; the launcher's permission request may lie below it), then starts it. */
    protected <T extends Activity> T awaitNext(Activity from) {
        await(() -> shadowOf(from).peekNextStartedActivity() != null && shadowOf(from).peekNextStartedActivity().getComponent() != null);
        return next(from);
    }

    /** Hands a finished screen's result back to the screen that started it. */
    protected static void returnResult(Activity done, Activity caller) {
        shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        idle();
    }

    /** The pager page (fragment view) now shown, or null before one is. */
    protected static View page(FragmentActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f.getUserVisibleHint() && f.getView() != null)
                return f.getView();
        return null;
    }

    /** Asserts the latest toast. */
    protected static void toast(String expected) {
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
    }

    /** The message of the dialog shown last. */
    protected static String dialogText() {
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tvDialogText2);
    }

    /** Taps a button (R.id.btn1 = 确定, btn2 = 取消) of the dialog shown last. */
    protected static void dialogButton(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle();
    }

    /** Types into the edit dialog shown last and taps one of its buttons. */
    protected static void editDialog(String value, int button) {
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.etEditText)).setText(value);
        dialogButton(button);
    }

    /** Picks a row of the list dialog the screen shows last. */
    protected static void pick(FragmentActivity a, int position) {
        DialogFragment dialog = null;
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f instanceof DialogFragment)
                dialog = (DialogFragment) f;
        ((ListView) dialog.getDialog().findViewById(R.id.lvValue)).performItemClick(null, position, 0);
        idle();
    }

    /** Searches a list screen for the key, as the keyboard's search key does. */
    protected static void search(Activity list, String key) {
        TextView et = list.findViewById(R.id.etSearch);
        et.setText(key);
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
    }

    /** Picks the pay method (0 礼品卡, 1 余额, 2 微信, 3 支付宝), presses 支付 and types the security password. */
    protected static void payWith(Activity pay, int method, String password) {
        ((LinearLayout) pay.findViewById(R.id.llPayMethod)).getChildAt(method).findViewById(R.id.cbSelect).performClick();
        click(pay, R.id.btnPay);
        if (password != null)
            editDialog(password, R.id.btn1);
    }

    /**
     * Picks a photo from the gallery for the view the screen opens the picker from: the gallery
     * (and for a logo the crop screen) answer with a real small image, then the upload finishes.
     */
    protected static void pickPhoto(Activity a, int id, boolean crop) throws Exception {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE);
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

    /** Types the phone, has a code texted to it and sends it with 下一步; a wrong code first when told. */
    protected static void verifyPhone(Activity a, String phone, boolean wrongFirst) {
        type(a, R.id.etPhone, phone);
        click(a, R.id.btnGetCode);
        awaitToast("验证码已发送到您的手机");
        if (wrongFirst) {
            type(a, R.id.etCode, "1");
            click(a, R.id.btnNext);
            awaitToast("验证码错误或已过期");
        }
        type(a, R.id.etCode, Server.lastSms(phone));
        click(a, R.id.btnNext);
    }

    /** The launcher, with the location permission granted so the location stand-in sets the city (北京市). */
    protected MainActivity located() {
        storeCity("北京市", 110000);
        grant(Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = launch();
        await(() -> "北京市".equals(app().getCity()));
        return main;
    }

    /** The Me tab of a freshly started main screen, once info/myData has answered. */
    protected static View meTab(MainActivity main) {
        await(() -> app().getLoginUser() != null);
        click(main, R.id.llTab4);
        return main.getSupportFragmentManager().findFragmentByTag("MainActivity.tabFragment4").getView();
    }

    /** The view of the main screen's tab n (1 to 5). */
    protected static View tab(MainActivity main, int n) {
        return main.getSupportFragmentManager().findFragmentByTag("MainActivity.tabFragment" + n).getView();
    }

    /** Opens an entry of the home tab's function strip. */
    protected <T extends Activity> T fromHome(String entry) {
        MainActivity main = launch();
        await(() -> strip(main.getWindow().getDecorView()) != null);
        if (find(main, entry) == null) // the strip scrolls sideways to its later entries
            strip(main.getWindow().getDecorView()).scrollToPosition(8);
        idle();
        tap(main, entry);
        return next(main);
    }

    /** The home tab's function strip: the first RecyclerView under v. */
    protected static RecyclerView strip(View v) {
        if (v instanceof RecyclerView)
            return (RecyclerView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            if (strip(((ViewGroup) v).getChildAt(i)) != null)
                return strip(((ViewGroup) v).getChildAt(i));
        return null;
    }

    /** Opens the order list behind this Me-tab entry, once its page shows orders. */
    protected OrderActivity openOrders(int entry) {
        MainActivity main = located();
        click(main, R.id.llTab4);
        OrderActivity orders = open(main, entry);
        await(() -> texts(page(orders), R.id.tvName).size() > 0);
        return orders;
    }

    /** The list row that shows this text on the order list's page now shown. */
    protected static View row(OrderActivity orders, String name) {
        View v = find(page(orders), name);
        while (!(v.getParent() instanceof AbsListView))
            v = (View) v.getParent();
        return v;
    }

    /** Logs in, starts the app and opens its Me tab. */
    protected MainActivity mine(String phone) {
        login(phone, "123456");
        MainActivity main = launch();
        meTab(main);
        return main;
    }

    /** Logs in, opens the Me tab and the entry of its grid that shows this text. */
    protected <T extends Activity> T fromMe(String phone, String entry) {
        MainActivity main = mine(phone);
        while (shadowOf(main).getNextStartedActivity() != null) ;     // 启动时的权限申请等
        clickText(main, entry);
        return next(main);
    }

    /** Drops the cached user (memory and preferences): the next start shows what info/myData answers. */
    protected static void forgetUser() {
        SharedPreferencesUtil.saveData(app(), "SharedPreferences_User", "SharedPreferences_LoginUserJson", "");
        app().setLoginUser(null);
    }
}
