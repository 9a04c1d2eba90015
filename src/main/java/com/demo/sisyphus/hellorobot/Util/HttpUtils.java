/*
 * Builds POST requests with a JSON text body, an empty body or a form body, and runs them through
 * one shared OkHttp client with a 10 s connect timeout and a 15 s read timeout. execute picks the
 * mode. With no listener, it runs the call on the calling thread, turns a non-2xx status into an
 * IOException and returns the body. With a listener, it calls start, queues the call, then posts
 * failure or success, followed by complete, to the main looper. The request type passes through
 * untouched to success.
 */
package com.demo.sisyphus.hellorobot.Util;

import android.os.Handler;
import android.os.Looper;

import com.demo.sisyphus.hellorobot.callback.AsyncPostCallback;
import com.demo.sisyphus.hellorobot.manager.TulingManager;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * POSTs to the Tuling service. With a listener the request runs in the background, the listener is
 * called on the main thread and null is returned; without one the call blocks and returns the
 * body.
 */
public class HttpUtils {
    /**
     * Content type of sendPost's string body, which is encoded as UTF-8.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * One static client serves every instance, so all of them share its connection pool and
     * timeouts.
     */
    private static final OkHttpClient sClient = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();
    /**
     * Listener calls are posted here because OkHttp delivers its callbacks on its own worker
     * threads.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public String sendPost(String url, String body, AsyncPostCallback<String, Exception> listener,
                           TulingManager.PostTypeMessage type) throws IOException {
        return execute(new Request.Builder().url(url).post(RequestBody.create(JSON, body)).build(), listener, type);
    }

    public String sendPost(String url) throws IOException {
        // OkHttp's post needs a body, so an empty one is given; with no listener, this call always
        // blocks.
        return execute(new Request.Builder().url(url).post(RequestBody.create(null, new byte[0])).build(), null, null);
    }

    public String sendBindPost(String url, FormBody body, AsyncPostCallback<String, Exception> listener,
                               TulingManager.PostTypeMessage type) throws IOException {
        return execute(new Request.Builder().url(url).post(body).build(), listener, type);
    }

    private String execute(Request request, final AsyncPostCallback<String, Exception> listener,
                           final TulingManager.PostTypeMessage type) throws IOException {
        // Synchronous path: the caller is blocked until a response arrives or a timeout is hit.
        if (listener == null) {
            Response response = sClient.newCall(request).execute();
            try {
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code() + " " + request.url());
                }
                return response.body().string();
            } finally {
                // Closing in finally frees the connection whether the body was read or an
                // exception was thrown.
                response.close();
            }
        }
        // start runs on the calling thread before the call is queued, so it precedes every other
        // listener call.
        listener.start();
        sClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                sMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.failure(e);
                        listener.complete();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The body is read here on the OkHttp thread because it cannot be read after
                // close; only the outcome is passed to the main thread.
                String body = null;
                Exception error = null;
                try {
                    if (response.isSuccessful()) {
                        body = response.body().string();
                    } else {
                        error = new IOException("HTTP " + response.code() + " " + call.request().url());
                    }
                } catch (IOException e) {
                    error = e;
                } finally {
                    response.close();
                }
                final String data = body;
                final Exception failure = error;
                sMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure == null) {
                            listener.success(data, type);
                        } else {
                            listener.failure(failure);
                        }
                        // complete follows success or failure on both paths, so the listener sees
                        // exactly one outcome and then complete.
                        listener.complete();
                    }
                });
            }
        });
        // Asynchronous callers always get null; the result reaches them only through the listener.
        return null;
    }
}
