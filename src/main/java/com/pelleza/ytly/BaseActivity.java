/*
 * Base for the app's screens: onCreate sets the subclass layout, registers the activity with
 * MainApplication and runs a fixed chain of init hooks, and onDestroy undoes the registration and
 * disposes every Rx subscription gathered in mCompositeDisposable. It also offers shared prompts
 * that check login state held by MainApplication before an action: showIsPwdDialog chains
 * showLoginDialog with a security-password check, and showLogonExpires wipes the stored token and
 * offers a way back to login. Only one logon-expiry dialog can be open at once, through a static
 * slot on MainApplication that fragments use as well.
 */
package com.pelleza.ytly;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import com.pelleza.ytly.activity.LoginActivity;
import com.pelleza.ytly.activity.TransactionPwdActivity;
import com.pelleza.ytly.dialog.LoadDialog;
import com.pelleza.ytly.dialog.MyDialog;
import com.pelleza.ytly.net.NetDisposableInterface;
import com.pelleza.ytly.util.SharedPreferencesUtil;

import io.reactivex.disposables.CompositeDisposable;

/**
 * activity基类
 */
public abstract class BaseActivity extends FragmentActivity implements NetDisposableInterface {
    protected LoadDialog mLoadDialog;
    /**
     * True from onResume until onPause, so subclasses can tell whether the screen is in the
     * foreground before showing UI.
     */
    protected boolean isShowing;
    /**
     * Collects Rx subscriptions from network calls; disposed in onDestroy, which stops callbacks
     * from reaching a destroyed screen.
     */
    public CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    protected MainApplication mMainApplication;
    protected abstract int getLayoutID();

    /**
     * Exposes the container through NetDisposableInterface so request code can add its
     * subscriptions here.
     */
    public CompositeDisposable getCompositeDisposable(){ return mCompositeDisposable; }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is set before init runs so findViewById in initView finds the views.
        setContentView(getLayoutID());
        mMainApplication = (MainApplication) getApplication();
        // Paired with removeActivity in onDestroy, so the application's list holds only activities
        // not yet destroyed.
        mMainApplication.addActivity(this);
        init();
    }

    /**
     * Runs the hooks in a fixed order: views first, then the launching Intent, then data, then
     * binding data to views; initViewSC is posted to the decor view so it runs after onCreate
     * returns rather than inside it.
     */
    protected void init() {
        initView();
        initIntent(getIntent());
        initDate();
        initViewDate();
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                initViewSC();
            }
        });
    }

    protected abstract void initView();
    protected void initIntent(Intent intent){

    }
    protected abstract void initDate();
    protected abstract void  initViewDate();
    public void initViewSC(){

    }

    public void initStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //android6.0以后可以对状态栏文字颜色和图标进行修改
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        }
    }

    protected void onResume() {
        super.onResume();
        isShowing = true;
    }

    protected void onDestroy() {
        mMainApplication.removeActivity(this);
        // An expiry dialog this screen shows goes with it.
        MainApplication.dismissLogonExpires(this);
        super.onDestroy();
        // Done last so anything still in flight is dropped once the screen is gone; the check
        // skips a second dispose.
        if (!mCompositeDisposable.isDisposed()) {
            mCompositeDisposable.dispose();
        }
    }

    protected void onStop() {
        super.onStop();
    }

    protected void onPause() {
        super.onPause();
        isShowing = false;
    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    public void showToast(String toastText) {
        showToast(toastText, 1000);
    }
    public void showToast(String toastText,int time){
        Toast.makeText(this,toastText,time).show();
    }


    /**
     * Returns true when a prompt was shown and the caller should stop, false only when the user is
     * logged in and pwIsOk equals 1. Example: a logged-in user with pwIsOk 0 gets the set-password
     * prompt and the method returns true.
     */
    public boolean showIsPwdDialog() {
        if (showLoginDialog())
            return true;

        if (mMainApplication.getLoginUser() == null || mMainApplication.getLoginUser().pwIsOk != 1) {
            MyDialog.Builder builder = new MyDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage("你还没有设置安全密码,是否设置?");
            builder.setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(BaseActivity.this, TransactionPwdActivity.class);
                            startActivity(intent);
                            dialog.cancel();

                        }
                    });

            builder.setNegativeButton("取消",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            builder.create().show();

            return true;
        }

        return false;
    }

    /**
     * Returns false when MainApplication reports a login; otherwise shows a prompt whose confirm
     * button opens LoginActivity, and returns true whatever the user picks later.
     */
    public boolean showLoginDialog() {
        if (mMainApplication.isLogin())
            return false;

        MyDialog.Builder builder = new MyDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("你还没有登录,是否登录?");
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(BaseActivity.this, LoginActivity.class);
                        startActivity(intent);
                        dialog.cancel();

                    }
                });

        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        builder.create().show();

        return true;
    }


    /**
     * MainApplication.LogonExpiresDialog is a static slot shared by activities and fragments, so
     * only one expiry dialog shows at a time. Both buttons clear it, and so does destroying the
     * activity that shows it, so a later expiry can prompt again.
     */
    public void showLogonExpires() {
        // A dialog already in the slot means this expiry is being handled, so nothing is cleared
        // or shown again.
        if (MainApplication.LogonExpiresDialog != null)
            return;
        // The token is cleared in memory and in preferences before asking, so it is gone even if
        // the user taps cancel.
        mMainApplication.setToken(null);
        SharedPreferencesUtil.saveData(BaseActivity.this, "SharedPreferences_User", "SharedPreferences_LoginUserToken", "");
        MyDialog.Builder builder = new MyDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("登录过期，是否重新登录?");
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(BaseActivity.this, LoginActivity.class);
                        startActivity(intent);
                        dialog.cancel();
                        MainApplication.LogonExpiresDialog = null;
                    }
                });

        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MainApplication.LogonExpiresDialog=null;
                        dialog.cancel();
                    }
                });
        MainApplication.LogonExpiresDialog = builder.create();
        MainApplication.LogonExpiresDialog.setOwnerActivity(this);
        MainApplication.LogonExpiresDialog.show();
    }

}
