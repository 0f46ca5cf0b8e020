/*
 * Base for the app's fragments: onCreateView inflates the subclass layout and runs the init hooks,
 * onDetach disposes the Rx subscriptions in mCompositeDisposable, and showLogonExpires clears the
 * saved login and offers the way back to login. It shares MainApplication.LogonExpiresDialog with
 * BaseActivity, so an expiry seen by both a fragment and its activity yields one dialog.
 */
package com.pelleza.ytly;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.pelleza.ytly.activity.LoginActivity;
import com.pelleza.ytly.dialog.MyDialog;
import com.pelleza.ytly.net.NetDisposableInterface;
import com.pelleza.ytly.util.SharedPreferencesUtil;

import io.reactivex.disposables.CompositeDisposable;

/**
 * fragment基类
 */
public abstract class BaseFragmnet extends Fragment implements NetDisposableInterface {
    protected Activity mContext;
    protected MainApplication mMainApplication;
    /**
     * 设置 资源ID
     */
    public abstract int getLayoutId();

    /**
     * 初始化 控件
     */
    public abstract void initView(View view);

    public abstract void initDate();

    /**
     * 初始化 控件参数
     */
    public abstract void initViewDate(View view);

    public CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    public CompositeDisposable getCompositeDisposable(){ return mCompositeDisposable; }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A null root means the layout root's own layout parameters are not applied; the fragment
        // manager attaches the returned view itself.
        View view = inflater.inflate(getLayoutId(), null);
        init(view);
        return view;
    }

    /**
     * initView runs before initFragment, so mContext and mMainApplication are still null inside
     * initView; they are set before initDate and initViewDate.
     */
    public void init(View view) {
        initView(view);
        initFragment(view);
        initDate();
        initViewDate(view);
    }

    public void initFragment(View view) {
        mContext=getActivity();
        mMainApplication = (MainApplication) mContext.getApplication();
    }

    public void showToast(String toastText) {
        showToast(toastText, 1000);
    }
    public void showToast(String toastText,int time){
        Toast.makeText(getActivity(),toastText,time).show();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Disposing on detach stops network callbacks once the fragment leaves its activity; the
        // check skips a second dispose.
        if (!mCompositeDisposable.isDisposed()) {
            mCompositeDisposable.dispose();
        }
    }
    /**
     * Does nothing when a dialog already fills the slot or the fragment has no activity, since the
     * dialog and the preferences both need one.
     */
    public void showLogonExpires() {
        if (MainApplication.LogonExpiresDialog != null)
            return;
        if (getActivity()==null)
            return;
        // Clears the token, login user and spons in memory and blanks their three preference
        // entries, all before the dialog shows, so cancelling still leaves the user logged out.
        mMainApplication.setToken(null);
        mMainApplication.setLoginUser(null);
        mMainApplication.setLoginSpons(null);
        SharedPreferencesUtil.saveData(getActivity(), "SharedPreferences_User", "SharedPreferences_LoginUserToken", "");
        SharedPreferencesUtil.saveData(getActivity(), "SharedPreferences_User", "SharedPreferences_LoginUserJson", "");
        SharedPreferencesUtil.saveData(getActivity(), "SharedPreferences_User", "SharedPreferences_LoginSponsJson", "");
        MyDialog.Builder builder = new MyDialog.Builder(getActivity());
        builder.setTitle("提示");
        builder.setMessage("登录过期，是否重新登录?");
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // getActivity is read again at click time, not captured when the dialog
                        // was built.
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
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
        // Its activity clears the slot when destroyed (BaseActivity.onDestroy).
        MainApplication.LogonExpiresDialog.setOwnerActivity(getActivity());
        MainApplication.LogonExpiresDialog.show();
    }
}
