/*
 * Adapts a Retrofit callback into exactly one Handler Message per request. The JSON body is parsed
 * into the given type, and a subclass's isValid decides whether the parsed object is a real
 * result. Success sends the succ code with the object under "result". A non-2xx status, an empty
 * or unparseable body, a rejected object or a network failure all send the fail code with no data.
 */
package com.quavidex.btsmartlittedream.cloudhttp.callback;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.gson.Gson;

import java.io.Serializable;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Reads a JSON reply as type and sends the handler succ with {result: the reply} when isValid
 * accepts it, else fail (also on a network failure). Used by Sina and WeChat.
 */
public abstract class MessageCallback<T extends Serializable> implements Callback<ResponseBody> {
    private final Handler handler;
    private final String tag;
    private final Class<T> type;
    private final int succ;
    private final int fail;

    public MessageCallback(Handler handler, String tag, Class<T> type, int succ, int fail) {
        this.handler = handler;
        this.tag = tag;
        this.type = type;
        this.succ = succ;
        this.fail = fail;
    }

    protected abstract boolean isValid(T result);

    @Override
    public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
        // Defaults to fail, so every path that does not reach the success branch still notifies
        // the handler.
        Message mesg = new Message();
        mesg.what = fail;
        try {
            if (response.isSuccessful() && response.body() != null) {
                // body().string() consumes the body and may throw an IOException. Gson returns
                // null for an empty body, which is why result is checked for null before isValid.
                T result = new Gson().fromJson(response.body().string(), type);
                if (result != null && isValid(result)) {
                    Bundle data = new Bundle();
                    data.putSerializable("result", result);
                    mesg.setData(data);
                    mesg.what = succ;
                }
            }
        } catch (Exception e) {
            // JSON syntax errors and read errors land here. The message still goes out with the
            // fail code.
            Log.e(tag, "Exception: " + e);
        }
        handler.sendMessage(mesg);
    }

    @Override
    public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
        Log.e(tag, "onFailure: " + t);
        // The failure path sends an empty message, so receivers must not expect a "result" entry
        // on fail.
        handler.sendEmptyMessage(fail);
    }
}
