/*
 * Handles Retrofit calls that return a raw ResponseBody: it reads the body as text, parses it with
 * Gson into ServerRequestResult, and calls onSuccess when ret is 0 or onFail with the server's
 * code and message otherwise. As in BaseCallback, every outcome, including transport errors, is
 * posted to a Handler and delivered 300 ms later. A body with ret 0 is also handed to
 * SharePreferecnceUtils.setLoginInfo before onSuccess, whichever request used this callback.
 * Failures with no server code report ret -101.
 */
package com.quavidex.btsmartlittedream.cloudhttp.callback;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.quavidex.btsmartlittedream.CSmartApplication;
import com.quavidex.btsmartlittedream.R;
import com.quavidex.btsmartlittedream.bean.ServerRequestResult;
import com.quavidex.btsmartlittedream.utils.SharePreferecnceUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class StringCallback implements Callback<ResponseBody> {
    private static final String TAG = StringCallback.class.getSimpleName();

    @Override
    public void onResponse(@NonNull final Call<ResponseBody> call, @NonNull final Response<ResponseBody> response) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (response.isSuccessful()) {
                    ResponseBody body = response.body();

                    if (body != null) {
                        try {
                            // string() reads the whole stream once and closes it, so the body
                            // inside the Response passed to onSuccess cannot be read again; the
                            // raw text exists only as loginString here.
                            String loginString = body.string();
                            // A null or empty string skips parsing and reports -101.
                            if (!TextUtils.isEmpty(loginString)) {
                                Gson gson = new Gson();
                                ServerRequestResult loginResult;
                                // Gson returns null for the JSON literal null, which the next
                                // branch handles; malformed text throws JsonSyntaxException, which
                                // is caught below.
                                loginResult = gson.fromJson(loginString, ServerRequestResult.class);
                                if (loginResult != null) {
                                    if (loginResult.getRet() == 0) {
                                        // Runs before onSuccess, on the same thread, and receives
                                        // the unparsed JSON text.
                                        SharePreferecnceUtils.setLoginInfo(loginString);
                                        onSuccess(loginResult.getRet(), response);
                                    } else {
                                        onFail(loginResult.getRet(), loginResult.getMsg());
                                    }
                                } else {
                                    logShow("loginResult is null");
                                    onFail(-101, "");
                                }
                            } else {
                                logShow("result is null");
                                onFail(-101, "");
                            }
                        } catch (IOException e) {
                            logShow("IOException: " + e);
                            onFail(-101, "");
                        } catch (JsonSyntaxException e) {
                            logShow("JsonSyntaxException: " + e);
                            onFail(-101, "");
                        }
                    } else {
                        logShow("body is null");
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
    public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable e) {
        // Unlike the response path, the cause is logged at once, before the delayed onFail.
        Log.e(TAG, "onFailure: " + e);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                String msg = CSmartApplication.getInstance().getResources().getString(R.string.network_error);
                onFail(-101, msg);
            }
        }, 300);
    }

    private void logShow(String msg) {
        Log.e(TAG, msg);
    }

    public abstract void onSuccess(int ret, Response<ResponseBody> response);

    public abstract void onFail(int ret, String msg);
}
