/*
 * Static entry point for page routing. init stores the app key, environment and RN version in the
 * shared ArouterConfig instance, registers the built-in sub-routers and the timing URL
 * interceptor, and loads the local route table. Each navigate variant builds a fresh ArouterCore
 * with a request code (-1 for a plain start), a listener and no extras, then delegates to it.
 * Navigation returns false until a non-empty app key has been stored, because ArouterCore checks
 * that key before anything else.
 */
package com.aliyun.alink.page.pageroutor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.aliyun.alink.page.pageroutor.bean.ModelBean;
import com.aliyun.alink.page.pageroutor.bean.RouterBean;
import com.aliyun.alink.page.pageroutor.interceptor.TimingUrlInterceptor;
import com.aliyun.alink.page.pageroutor.interceptor.UrlInterceptorManager;
import com.aliyun.alink.page.pageroutor.listener.IRouterListener;
import com.aliyun.alink.page.pageroutor.listener.RouterListener;

import java.util.Map;

/**
 * 模块间(服务),Native之间,Rn之间,Native与Rn之间的页面路由.
 */
public class ARouter
{
    private static final String TAG = "ARouter";

    private static ArouterConfig mConfig = ArouterConfig.config;


    /**
     * SDK初始化
     *
     * @param context  上下文
     * @param boneEnv  启动参数
     * @param rnVersion RN版本号
     * @param boneAppKey 请求BoneApp单包库所需的appKey,为空时不初始化
     */
    public static void init(Context context, String boneEnv, String rnVersion, String boneAppKey)
    {
        // An empty key makes init return before anything is set up, so no sub-routers, interceptor
        // or route table exist, and later navigate calls fail on the app key check.
        if (TextUtils.isEmpty(boneAppKey))
        {
            return;
        }
        setBoneAppKey(boneAppKey);
        initLocalUrl(context);
        // Sub-routers live in a HashMap keyed by name, so registering an existing name again
        // replaces the earlier router.
        ARouter.registerSubRouter(BaseRouter.NAME, new BaseRouter());
        ARouter.registerSubRouter("NativeRouter", new NativeRouter());
        ARouter.registerSubRouter("VideoRouter", new VideoRouter());
        mConfig.boneEnv = boneEnv;
        mConfig.rnVersion = rnVersion;
        //在路由内部注册url拦截器
        UrlInterceptorManager.getInstance().registerHandler("TimingURLInterceptor", new TimingUrlInterceptor());
        ARouterUtil.updateTarget(context);
    }

    /**
     * 路由跳转
     */
    public static boolean navigate(Context context, String url)
    {
        IRouterListener listener = new RouterListener();
        // A request code of -1 makes ArouterCore start the activity without expecting a result,
        // and null extras means only extras supplied by an interceptor reach the intent.
        ArouterCore router = new ArouterCore(context, -1, listener, null);
        return router.navigate(url);
    }

    public static boolean navigateForCallBack(Context context, String url, IRouterListener listener)
    {
        ArouterCore router = new ArouterCore(context, -1, listener, null);
        return router.navigate(url);
    }

    public static boolean navigateForResult(Context context, String url, int requestCode)
    {
        IRouterListener listener = new RouterListener();
        // Any request code other than -1 goes through startActivityForResult, which casts the
        // context to Activity, so callers must pass an Activity here or the navigation fails and
        // returns false.
        ArouterCore router = new ArouterCore(context, requestCode, listener, null);
        return router.navigate(url);
    }

    public static boolean navigateForResultCallBack(Context context, String url, int requestCode, IRouterListener listener)
    {
        ArouterCore router = new ArouterCore(context, requestCode, listener, null);
        return router.navigate(url);
    }


    public static void setBoneAppKey(String appKey)
    {
        mConfig.boneAppKey = appKey;
    }


    public static String getBoneAppKey()
    {
        return mConfig.boneAppKey;
    }


    public static void registerSubRouter(String name, ISubRouter subRoter)
    {
        mConfig.registerSubRouter(name, subRoter);
    }


    /**
     * 自定义请求参数
     */
    public static ExtraBundle putExtras(Bundle extras)
    {
        return new ExtraBundle().putExtras(extras);
    }


    /**
     * 根据url生成Intent
     *
     * @param url
     *            拼好的url
     */
    public static Intent generateIntent(String url)
    {
        return ARouterUtil.generateIntent(url);
    }


    /**
     * 判断url是否合法
     */
    public static boolean isValidURL(String url)
    {
        return ARouterUtil.isValidURL(url);
    }


    public static void openLog()
    {
        mConfig.openLog();
    }

    public static boolean isLog()
    {
        return mConfig.isLog();
    }

    /**
     * Binds each built-in native page name that resolves to a ModelBean as an inner target,
     * passing an empty string as the third RouterBean argument. The route map read from assets is
     * then merged in afterwards.
     */
    public static void initLocalUrl(Context context) {

        String[] allLocalNativeModul = ARouterUtil.URL_ALL_NATIVE_PAGE;
        for (int i = 0; i < allLocalNativeModul.length; i ++) {
           String modle = allLocalNativeModul[i];
           ModelBean modelBean = ARouterUtil.getNativeModelBean(modle);
           // Page names with no ModelBean are skipped silently.
           if (modelBean != null) {
               final RouterBean routerBean = new RouterBean(modelBean.uri,modelBean.type,"",modelBean.pt);
               TargetManager.bindInnerTarget(modle,routerBean);
           }
        }
        String map = ARouterUtil.getFromAssets(context);
        ARouterUtil.updateTargetMap(map);
    }

}
