/*
 * Carries out one navigation. navigate checks the URL, context and app key, lets the registered
 * interceptors rewrite the URL and extras, validates the result, and tries to match it against the
 * route table. If nothing matches, it requests the single-package config for the URL's model, and
 * the callback stores that config and matches again. A match builds an intent, tells panel
 * listeners, and starts the activity either plainly or for a result, depending on requestCode. The
 * constructor's request code, listener and extras are reused by that retry.
 */
package com.aliyun.alink.page.pageroutor;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.aliyun.alink.page.pageroutor.bean.ModelBean;
import com.aliyun.alink.page.pageroutor.bean.RouterResult;
import com.aliyun.alink.page.pageroutor.interceptor.UrlInterceptorManager;
import com.aliyun.alink.page.pageroutor.interceptor.UrlInterceptorResult;
import com.aliyun.alink.page.pageroutor.listener.IPanelListener;
import com.aliyun.alink.page.pageroutor.listener.IRouterListener;
import com.aliyun.alink.page.pageroutor.listener.ISingleRouterListener;
import com.aliyun.alink.utils.ALog;

/**
 * 路由功能核心类
 */
public class ArouterCore
{
    public static final String TAG = "ArouterCore";
    /**
     * Each ArouterCore keeps its own request code and listener, which its pending single-package
     * callbacks also use.
     */
    private int requestCode;
    private IRouterListener routerListener;
    private Context context;
    /**
     * These are the extras merged into the target intent, and navigate may replace them with the
     * bundle an interceptor returns.
     */
    private Bundle extras;


    public ArouterCore(Context context, int requestCode, IRouterListener listener, Bundle extras)
    {
        this.context = context;
        this.requestCode = requestCode;
        this.routerListener = listener;
        this.extras = extras;
    }


    protected boolean navigate(String url)
    {
        ALog.d(TAG, "ARouter navigate() start: " + url);
        if (TextUtils.isEmpty(url))
        {
            return false;
        }

        if (null == context)
        {
            return false;
        }
        if (TextUtils.isEmpty(ARouter.getBoneAppKey()))
        {
            ALog.i(TAG, "Arouter Appkey is empty, please set Appkey");
            return false;
        }

        // A non-null interceptor result replaces both url and extras, so a result whose bundle is
        // null drops the caller's extras.
        UrlInterceptorResult result = UrlInterceptorManager.getInstance().handlerUrl(url,extras);
        if ( result != null ) {
            url = result.url;
            extras = result.bundle;
        }


        // Validation runs after interception, so it checks the rewritten URL rather than the one
        // the caller passed.
        if (!ARouterUtil.isValidURL(url))
        {
            return false;
        }

        // An empty route table is reloaded before the first match attempt.
        if (TargetManager.isTargetEmpty())
        {
            ARouterUtil.updateTarget(context);
        }

        if (this.navigateToMatch(url))
        {
            return true;
        }

        // 路由表中未匹配时请求单包配置，成功后再次跳转
        SinglePackageCallback singlePackageCallback1 = new SinglePackageCallback(context, url, routerListener);
        // With no model in the url, no config request is made and the listener gets no loadingConfig
        // notice.
        String model = ARouterUtil.getModelFromUrl(url);
        if (!TextUtils.isEmpty(model))
        {
            if (null != routerListener)
            {
                routerListener.loadingConfig(this.context);
            }
            ARouterUtil.requestUrl(model, singlePackageCallback1);
        }
        // False is returned even when a config request has started, because a later successful
        // callback can still open the page.
        return false;
    }

    class SinglePackageCallback implements ISingleRouterListener
    {
        private Context context;
        private String url;
        private IRouterListener listener;


        public SinglePackageCallback(Context context, String url, IRouterListener listener)
        {
            this.context = context;
            this.listener = listener;
            this.url = url;
        }


        @Override
        public void onSuccess(String model, String jsonStr)
        {
            ALog.i(TAG, "ARouter SinglePackageResult sueccess code=" + model);
            ALog.i(TAG, "ARouter SinglePackageResult sueccess data=" + jsonStr);
            // Both callbacks do nothing while the ARouterUtil.mSingleRequest flag is false.
            if (!ARouterUtil.mSingleRequest)
            {
                return;
            }
            if (TextUtils.isEmpty(model) || TextUtils.isEmpty(jsonStr))
            {
                if (null != listener)
                {
                    listener.loadConfigFail(context, "navigate single parse error");
                }
            }
            // The fetched config is stored in the route table before navigateToMatch retries. The
            // retry uses the outer instance's requestCode and extras, its boolean result is
            // discarded, and any exception it throws is reported to the listener as a config
            // failure.
            ARouterUtil.updateTarget(model, jsonStr);
            try
            {
                if (null != listener)
                {
                    listener.loadConfigSuccess(context);
                }
                navigateToMatch(url);
            }
            catch (Exception e)
            {
                ALog.e(TAG, "ARouter navigate()", e);
                if (null != listener)
                {
                    listener.loadConfigFail(context, "navigate Exception" + e.getMessage());
                }
            }

        }


        @Override
        public void onFail(String message)
        {
            ALog.i(TAG, "ARouter SinglePackageResult onFail=" + message);
            if (!ARouterUtil.mSingleRequest)
            {
                return;
            }
            if (null != listener)
            {
                listener.loadConfigFail(context, "" + message);
            }
        }
    }


    /**
     * Any exception thrown while starting the activity is logged and turned into false. Examples
     * are a target activity that cannot be found, or a context that is not an Activity when a
     * request code is given.
     */
    private boolean tryExecute(Context context, ModelBean bean, int requestCode, Intent intent)
    {
        try
        {
            return execute(context, bean, requestCode, intent);
        }
        catch (Exception e)
        {
            ALog.e(TAG, "ARouter execute()", e);
        }
        return false;
    }


    /**
     * 执行router
     */
    private boolean execute(Context context, ModelBean bean, int requestCode, Intent intent)
    {
        if (intent == null)
        {
            return false;
        }
        // Extras are added before the panel notice, so an IPanelListener receives the intent in
        // its final form.
        if (null != extras)
        {
            intent.putExtras(extras);
        }
        notifyDevicePanel(bean, intent);

        //路由开始跳转
        if (null != routerListener)
        {
            routerListener.beginSkip();
        }
        // setFlags replaces any flags already on the intent with FLAG_ACTIVITY_NEW_TASK, which
        // also lets a non-Activity context start the page.
        if (-1 == requestCode)
        {
            if (context instanceof Application || context instanceof Service)
            {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
            else
            {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
        else
        {
            ((Activity)context).startActivityForResult(intent, requestCode);
        }
        //路由结束跳转
        if (null != routerListener)
        {
            // endSkip is reached only when the start did not throw. On an exception, tryExecute
            // returns false and the listener never gets endSkip.
            routerListener.endSkip();
        }

        return true;
    }


    /**
     * 根据url获取RouterResult对象，并跳转
     */
    private boolean navigateToMatch(String url)
    {
        // A null result means no route matched. An intent of null inside the result makes execute
        // return false.
        RouterResult result = ARouterUtil.getMatchResult(url);
        if (null == result)
        {
            return false;
        }
        Intent intent = result.intent;
        ModelBean bean = result.modelBean;
        boolean modelResult = tryExecute(context, bean, requestCode, intent);
        if (modelResult)
        {
            return modelResult;
        }
        return modelResult;
    }


    /**
     * 目标为设备面板时通知监听器
     */
    private void notifyDevicePanel(ModelBean bean, Intent intent)
    {
        if (bean == null)
        {
            return;
        }
        String uri = bean.uri;
        if (TextUtils.isEmpty(uri))
        {
            return;
        }
        // Only a listener that also implements IPanelListener is told, and only for a bean with a
        // non-empty uri that ARouterUtil classifies as a device panel.
        if (ARouterUtil.isDevicePanel(bean))
        {
            if ((routerListener != null) && (routerListener instanceof IPanelListener))
            {
                ((IPanelListener)routerListener).isDevicePanel(uri, intent);
            }
        }
    }

}
