/*
 * Turns Retrofit results whose body is an HttpBaseBean into two hooks: onSuccess when the server's
 * ret is 0, and onFail otherwise. Both the response path and the transport-failure path post their
 * work to a Handler and run it 300 ms later, so subclasses get every hook on that Handler's thread
 * after the delay.
 */
package com.quavidex.btsmartlittedream.cloudhttp.callback;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;

import com.quavidex.btsmartlittedream.CSmartApplication;
import com.quavidex.btsmartlittedream.R;
import com.quavidex.btsmartlittedream.bean.HttpBaseBean;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class BaseCallback<T extends HttpBaseBean> implements Callback<T> {
    private static final String TAG = BaseCallback.class.getSimpleName();

    @Override
    public void onResponse(@NonNull final Call<T> call, @NonNull final Response<T> response) {
        // new Handler() binds to the Looper of the thread Retrofit calls back on, and throws on a
        // thread that has no Looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A non-2xx status and a null parsed body both become onFail(-101, "") with an
                // empty message. A parsed body with ret 3 and msg "x" gives onFail(3, "x"), while
                // ret 0 passes the whole Response to onSuccess, so ret there is always 0.
                if (response.isSuccessful()) {
                    T result = response.body();
                    if (result != null) {
                        if (result.getRet() == 0) {
                            onSuccess(result.getRet(), response);
                        } else {
                            onFail(result.getRet(), result.getMsg());
                        }
                    } else {
                        logShow("result is null");
                        onFail(-101, "");
                    }
                } else {
                    logShow("response isn't successful");
                    onFail(-101, "");
                }
            }
        }, 300);
    }

    @Override
    public void onFailure(@NonNull Call<T> call, @NonNull Throwable e) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Transport errors also report -101, but with the localized network_error text
                // instead of an empty message.
                String msg = CSmartApplication.getInstance().getResources().getString(R.string.network_error);
                onFail(-101, msg);
            }
        }, 300);
    }

    private void logShow(String msg) {
        Log.e(TAG, msg);
    }

    public abstract void onSuccess(int ret, Response<T> response);

    public abstract void onFail(int ret, String msg);
}
