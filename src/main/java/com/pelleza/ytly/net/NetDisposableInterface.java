/*
 * Lets a screen host network requests: it keeps the request subscriptions, shows toast messages,
 * and shows the login-expiry prompt.
 */
package com.pelleza.ytly.net;

import io.reactivex.disposables.CompositeDisposable;

/**
 * 网络请求的宿主（activity、fragment）：保存请求的 Disposable，提示信息，登录过期
 */
public interface NetDisposableInterface {

    CompositeDisposable getCompositeDisposable();

    void showToast(String toastText);

    void showLogonExpires();
}
