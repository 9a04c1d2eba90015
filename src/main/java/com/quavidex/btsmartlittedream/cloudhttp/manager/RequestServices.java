/*
 * Declares the HTTP endpoints as a Retrofit interface. Each method pairs a verb annotation with a
 * path from HttpUrls, and its parameters become form fields, query parameters, headers or
 * multipart parts. The interface carries no host, so the backend a call reaches depends on which
 * HttpReqManager create method built the proxy. Methods returning ResponseBody fit StringCallback,
 * which parses the raw JSON itself. Methods returning ServerRequestResult come back already
 * converted by the Gson converter.
 */
package com.quavidex.btsmartlittedream.cloudhttp.manager;

import com.quavidex.btsmartlittedream.bean.ServerRequestResult;

import java.math.BigDecimal;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface RequestServices {

    /**
     * 上传设备基本信息
     */
    @FormUrlEncoded
    @POST(HttpUrls.UPDATEDEVICE)
    Call<ResponseBody> updatedevice(@Field("deviceId") String deviceId,
                                    @Field("appName") String appName,
                                    @Field("lat") BigDecimal lat,
                                    @Field("lng") BigDecimal lng);

    /**
     * 登录
     */
    @FormUrlEncoded
    @POST(HttpUrls.LOGIN)
    Call<ResponseBody> postLogin(@Field("mobile") String mobile,
                                 @Field("password") String password,
                                 @Field("companyType") String dcompanyType);

    /**
     * 退出登录
     */
    @FormUrlEncoded
    @POST(HttpUrls.LOGOUT)
    Call<ServerRequestResult> postLogout(@Header("token") String token,
                                         @Field("userId") String userId,
                                         @Field("companyType") String dcompanyType);

    /**
     * 刷新token
     */
    @FormUrlEncoded
    @POST(HttpUrls.REFRESH_TOKEN)
    Call<ResponseBody> postRefreshToken(@Field("userId") String userId);

    /**
     * 注册
     */
    @FormUrlEncoded
    @POST(HttpUrls.REGISTER_USER)
    Call<ServerRequestResult> postRegister(@Field("mobile") String mobile,
                                           @Field("password") String password,
                                           @Field("checkCode") String checkCode,
                                           @Field("companyType") String dcompanyType);

    /**
     * 获取验证码
     */
    @FormUrlEncoded
    @POST(HttpUrls.CHECK_CODE)
    Call<ServerRequestResult> postCheckCode(@Field("mobile") String mobile,
                                            @Field("type") String type,
                                            @Field("companyType") String dcompanyType);

    /**
     * 第三方登录
     */
    @FormUrlEncoded
    @POST(HttpUrls.THIRD_LOGIN)
    Call<ResponseBody> postThirdLogin(@Field("companyType") int companyType,
                                      @Field("platformUserId") String platformId,
                                      @Field("platform") int platform,
                                      @Field("userNick") String userName,
                                      @Field("avatarUrl") String avatarUrl);

    /**
     * 修改密码
     */
    @FormUrlEncoded
    @POST(HttpUrls.PASSWORD_MODIFY)
    Call<ServerRequestResult> postChangePwd(@Field("userId") String userId,
                                            @Field("oldPassword") String oldPassword,
                                            @Field("password") String password,
                                            @Field("companyType") String dcompanyType);

    /**
     * 验证验证码
     */
    @FormUrlEncoded
    @POST(HttpUrls.PASSWORD_VERIFY)
    Call<ServerRequestResult> postVerify(@Field("mobile") String mobile,
                                         @Field("checkCode") String checkCode,
                                         @Field("companyType") String dcompanyType);

    /**
     * 重置密码
     */
    @FormUrlEncoded
    @POST(HttpUrls.PASSWORD_RESET)
    Call<ServerRequestResult> postResetPwd(@Field("mobile") String mobile,
                                           @Field("password") String password,
                                           @Field("companyType") String dcompanyType);

    /**
     * The description goes as a named part and the file as a MultipartBody.Part with no name in
     * the annotation, so that part must carry its own name and filename when it is built. The
     * username and appinfo go in the query string, not the body. Because the path starts with a
     * slash, it resolves from the host root of whichever base URL the proxy uses.
     */
    @Multipart
    @POST(HttpUrls.UPLOAD)
    Call<ResponseBody> uploadFile(@Part("description") RequestBody description,
                                  @Part MultipartBody.Part file,
                                  @Query("username") String userName,
                                  @Query("appinfo") String appInfo);


    /**
     * 获取新浪用户信息
     */
    @GET(HttpUrls.SINA_GET_INFO)
    Call<ResponseBody> getSinaInfo(@QueryMap Map<String, String> params);


    /**
     * 获取微信accessToken
     */
    @GET(HttpUrls.WECHAT_GET_ACCESS_TOKEN)
    Call<ResponseBody> getWechatAccessToken(@QueryMap Map<String, String> params);

    /**
     * 获取微信用户信息
     */
    @GET(HttpUrls.WECHAT_GET_INFO)
    Call<ResponseBody> getWechatInfo(@QueryMap Map<String, String> params);

    /**
     * 检测更新
     */
    @GET(HttpUrls.URL_APKUPDATE)
    Call<ResponseBody> getApkUpdateMessage();
}
