/*
 * Holds up to four Retrofit instances, one per backend base URL in HttpUrls, and creates service
 * proxies from them. Each init method builds an OkHttpClient with 10-second connect and read
 * timeouts and a logging interceptor, then stores the resulting Retrofit in a static field that
 * the matching create method reads. If a create method runs before its init, it builds a one-off
 * Retrofit that uses Retrofit's default OkHttpClient, without the logging interceptor set here.
 * Every instance converts bodies with Gson.
 */
package com.quavidex.btsmartlittedream.cloudhttp.manager;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class HttpReqManager {

    /**
     * Each field stays null until its init method runs. Calling init again replaces the instance
     * for later create calls, while proxies already created keep using the Retrofit that made
     * them.
     */
    private static Retrofit retrofit;
    private static Retrofit uploadRetrofit;
    private static Retrofit apkUpdateRetrofit;
    private static Retrofit deviceRetrofit;

    public static void initRetrofit() {

        OkHttpClient.Builder builder = new OkHttpClient()
                .newBuilder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS);
        HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor();
        // Bodies carry passwords and tokens, so only request and response lines are logged
        logInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        builder.addInterceptor(logInterceptor);

        retrofit = new Retrofit.Builder()
                .baseUrl(HttpUrls.HOST_URL_BASE)
                .client(builder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * The fallback builds a new Retrofit, and with it a new OkHttpClient, on every call, so
     * proxies made this way share no connection pool.
     */
    public static <T> T createService(Class<T> service) {
        if (retrofit == null)
            return new Retrofit.Builder()
                    .baseUrl(HttpUrls.HOST_URL_BASE)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(service);
        return retrofit.create(service);
    }


    public static void initUploadRetrofit() {

        OkHttpClient.Builder builder = new OkHttpClient()
                .newBuilder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS);
        HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor();
        // The upload, device and update clients log at BODY level, which prints headers and full
        // request and response bodies, unlike the BASIC level of the main client.
        logInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        builder.addInterceptor(logInterceptor);

        uploadRetrofit = new Retrofit.Builder()
                .baseUrl(HttpUrls.HOST_URL_UPLOAD)
                .client(builder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public static <T> T createUploadService(Class<T> service) {
        if (uploadRetrofit == null)
            return new Retrofit.Builder()
                    .baseUrl(HttpUrls.HOST_URL_UPLOAD)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(service);
        return uploadRetrofit.create(service);
    }

    public static void initDeviceRetrofit() {

        OkHttpClient.Builder builder = new OkHttpClient()
                .newBuilder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS);
        HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor();
        logInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        builder.addInterceptor(logInterceptor);

        deviceRetrofit = new Retrofit.Builder()
                .baseUrl(HttpUrls.HOST_URL_DEVICE)
                .client(builder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public static <T> T createDeviceService(Class<T> service) {
        if (deviceRetrofit == null)
            return new Retrofit.Builder()
                    .baseUrl(HttpUrls.HOST_URL_DEVICE)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(service);
        return deviceRetrofit.create(service);
    }

    /**
     * Follows the same pattern for the update server, whose base URL comes from a system property
     * that is read once, when HttpUrls is loaded.
     */
    public static void initAPkUpdateRetrofit() {

        OkHttpClient.Builder builder = new OkHttpClient()
                .newBuilder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS);
        HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor();
        logInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        builder.addInterceptor(logInterceptor);

        apkUpdateRetrofit = new Retrofit.Builder()
                .baseUrl(HttpUrls.HOST_URL_APKUPDATE)
                .client(builder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public static <T> T createAPKUpdateService(Class<T> service) {
        if (apkUpdateRetrofit == null)
            return new Retrofit.Builder()
                    .baseUrl(HttpUrls.HOST_URL_APKUPDATE)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(service);
        return apkUpdateRetrofit.create(service);
    }
}
