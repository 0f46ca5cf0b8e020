/*
 * Builds the Retrofit API once and runs requests for a host screen. request subscribes on an IO
 * thread and delivers results on the main thread. It adds the subscription to the host's
 * CompositeDisposable so the host can cancel it, and it maps server status codes to the listener.
 * Status 1 goes to success; 401 asks the host to show the login-expiry prompt; any other status,
 * or a network failure, goes to error.
 */
package com.pelleza.ytly.net;

import com.pelleza.ytly.MainApplication;
import com.pelleza.ytly.R;
import com.pelleza.ytly.model.ResultData;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.DisposableSubscriber;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 网络请求管理
 * status：1 成功，401 登录过期，其他为失败（msg 为提示信息）
 */
public class HttpManage {
    private static HttpApi mHttpApi;

    public static HttpApi createApi() {
        // The first call builds the client from the base_url string resource, and later calls
        // reuse it.
        if (mHttpApi == null) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(MainApplication.getInstance().getString(R.string.base_url))
                    .client(new OkHttpClient())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            mHttpApi = retrofit.create(HttpApi.class);
        }
        return mHttpApi;
    }

    /**
     * 发起请求，结果在主线程回调
     * @param isShowToast 失败时是否提示 msg
     */
    public static <T> void request(Flowable<ResultData<T>> flowable, final NetDisposableInterface host, final boolean isShowToast, final ResultListener<T> listener) {
        host.getCompositeDisposable().add(flowable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSubscriber<ResultData<T>>() {
                    @Override
                    public void onNext(ResultData<T> result) {
                        if (result.status == 1) {
                            listener.success(result.data);
                            return;
                        }
                        // A 401 shows the expiry prompt instead of a toast, even when isShowToast
                        // is true, and still reaches listener.error below.
                        if (result.status == 401) {
                            host.showLogonExpires();
                        } else if (isShowToast) {
                            host.showToast(result.msg);
                        }
                        listener.error(result.status, result.msg);
                    }

                    @Override
                    public void onError(Throwable t) {
                        t.printStackTrace();
                        if (isShowToast)
                            host.showToast("网络异常，请稍后重试");
                        // Network and parsing failures report code -1, which no server status uses
                        // here.
                        listener.error(-1, "网络异常，请稍后重试");
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }

    public interface ResultListener<T> {
        void success(T data);

        void error(int code, String msg);
    }

    /**
     * 上传文件，onLoading 在上传线程回调
     */
    public interface UpLoadResultListener<T> extends ResultListener<T> {
        void onLoading(long total, long current);
    }
}
