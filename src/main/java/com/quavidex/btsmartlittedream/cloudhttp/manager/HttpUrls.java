/*
 * Holds the host base URLs and the relative endpoint paths that RequestServices annotations
 * combine with them. Retrofit resolves each path against the base URL of the instance that built
 * the service. A path without a leading slash goes under the base's own path, and one with a
 * leading slash starts at the host root. For example, update.json against a base ending in
 * /upgrade/ becomes .../upgrade/update.json. The paths are compile-time constants, as annotations
 * require; HOST_URL_APKUPDATE is not, so it is used only when building a Retrofit.
 */
package com.quavidex.btsmartlittedream.cloudhttp.manager;

public class HttpUrls {

    public static final String HOST_URL_BASE = "http://api.speaker.example:6699/";
    public static final String HOST_URL_UPLOAD = "https://upload.speaker.example:9553";
    public static final String HOST_URL_DEVICE = "https://device.speaker.example:5443/";
    // fixed IP of the update server; runs and tests point it elsewhere with -Dquavidex.apkupdate.url
    public static final String HOST_URL_APKUPDATE = System.getProperty("quavidex.apkupdate.url", "http://203.0.113.10/upgrade/");
    public static final String HOST_SINA_BASE = "https://api.weibo.com/";
    public static final String HOST_WECHAT_BASE = "https://api.weixin.qq.com/";

    // 登录账号
    public static final String LOGIN = "user/login";
    // 注册账号
    public static final String REGISTER_USER = "/user/register";
    // 第三方登录
    public static final String THIRD_LOGIN = "user/thirdparty/login";
    // 获取验证码
    public static final String CHECK_CODE = "/user/checkCode";
    /**
     * REFRESH_TOKEN and LOGOUT have no leading slash, so they would nest under any path a base URL
     * carries, unlike the slash-prefixed user paths.
     */
    public static final String REFRESH_TOKEN = "user/refreshToken";
    //修改密码
    public static final String PASSWORD_MODIFY = "/user/password/modify";
    //验证验证码
    public static final String PASSWORD_VERIFY = "/user/password/verify";
    public static final String LOGOUT = "user/logout";
    //重置密码
    public static final String PASSWORD_RESET = "/user/password/reset";
    // 上传设备基本信息
    public static final String UPDATEDEVICE = "devicemap/updatedevice";
    //上传文件
    public static final String UPLOAD = "/upload";

    //检测更新
    public static final String URL_APKUPDATE = "update.json";


    //新浪请求用户信息
    public static final String SINA_GET_INFO = "2/users/show.json";
    //微信获取AccessToken
    public static final String WECHAT_GET_ACCESS_TOKEN = "sns/oauth2/access_token";
    //微信获取用户信息
    public static final String WECHAT_GET_INFO = "sns/userinfo";
}
