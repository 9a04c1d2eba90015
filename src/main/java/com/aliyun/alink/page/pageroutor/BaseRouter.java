/*
 * Default sub-router for ALINK, React Native, H5 and native callback pages. isValidURL decides
 * whether a URL belongs to this router. generateIntent looks up the URL's model in TargetManager,
 * fills a ModelBean from the matched target, and turns its uri and type into an intent carrying a
 * navigation action. Any target config travels along as the extraConfig extra.
 */
package com.aliyun.alink.page.pageroutor;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.aliyun.alink.page.pageroutor.bean.ModelBean;
import com.aliyun.alink.page.pageroutor.bean.RouterBean;
import com.aliyun.alink.page.pageroutor.bean.RouterResult;
import com.aliyun.alink.page.pageroutor.url.URL;
import com.aliyun.alink.utils.ALog;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * 默认的H5和RN子路由
 */
public class BaseRouter implements ISubRouter
{

    public static final String NAME = "BaseRouter";


    @Override
    public boolean isValidURL(String url)
    {
        if (TextUtils.isEmpty(url))
        {
            return false;
        }
        // react://
        if (url.startsWith("react://"))
        {
            return true;
        }
        else if (url.startsWith("http") || url.startsWith("https"))
        {
            return true;
        }
        else
        {
            if (!url.contains("://"))
            {
                url = URL.Protocol.http + "://" + url;
            }
            URI uri;
            try
            {
                uri = new URI(url);
                // A URL that fails to parse, or parses without a host, throws
                // IllegalArgumentException instead of returning false.
                if (uri.getHost() == null)
                {
                    throw new IllegalArgumentException("The class can only represent URLs.");
                }
            }
            catch (URISyntaxException e)
            {
                throw new IllegalArgumentException(e);
            }
            if (uri.getHost().equals("p.aliplus.com"))
            {
                return true;
            }
            if (ARouterUtil.isInternalNativePageUrl(url))
            {
                return true;
            }
        }
        return false;
    }


    @Override
    public RouterResult generateIntent(String url)
    {
        RouterResult result = new RouterResult();
        ModelBean modelBean = new ModelBean();
        // The returned RouterResult is never null; when matching fails, both its modelBean and
        // intent stay null.
        if (matchUrl(url, modelBean))
        {
            result.modelBean = modelBean;
            result.intent = generateIntent(modelBean.uri, modelBean.type);
            if (!TextUtils.isEmpty(modelBean.config))
            {
                if (result.intent != null)
                    result.intent.putExtra("extraConfig", modelBean.config);
            }
        }
        return result;
    }


    /**
     * 根据url和type获取intent
     *
     * @param url  url
     * @param type 页面类型（ALINK/RN/H5）
     */
    public static Intent generateIntent(String url, String type)
    {
        Intent result = null;
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(type))
        {
            return result;
        }
        ALog.d(NAME, "ARouter navigate() end: " + url);
        if ("ALINK".equalsIgnoreCase(type)) {
            if (!url.startsWith("alink://") && !url.startsWith("http://") && !url.startsWith("https://"))
            {
                url = "alink://" + url;
            }
            result = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            result.setAction("com.aliyun.alink.action.navigation");
            ARouterUtil.prepareIntentArguments(result, url);
            return result;
        }
        // 处理Native CB路由
        String cbUrl = ARouterUtil.convertCbUrl(url);
        // This conversion runs for every non-ALINK type before the RN and H5 checks, so a
        // convertible URL wins regardless of type, though the arguments still come from the
        // original url.
        if (cbUrl != null && cbUrl.trim().length() > 0) {
            result = new Intent("com.aliyun.alink.action.navigation", Uri.parse(cbUrl));
            ARouterUtil.prepareIntentArguments(result, url);
            return result;
        }

        // 处理RN路由
        if ("RN".equalsIgnoreCase(type))
        {
            url = url.startsWith("http") ? url.replaceFirst("http", "react") : url;
            url = !(url.startsWith("react://") || url.startsWith("reacts://")) ? "react://" + url : url;
            if (ArouterConfig.config != null)
            {
                // reacts must be tested first because every reacts URL also starts with react.
                if (url.startsWith("reacts"))
                {
                    url = url.replaceFirst("reacts", "reacts_" + ArouterConfig.config.boneAppKey);
                }
                else if (url.startsWith("react"))
                {
                    url = url.replaceFirst("react", "react_" + ArouterConfig.config.boneAppKey);
                }
            }
            int paramsBegin = url.indexOf("?");
            if (paramsBegin == -1)
            {
                // .js is appended only when the URL contains .js nowhere, its query included.
                url = url.contains(".js") ? url : url + ".js";
            }
            else
            {
                url = url.contains(".js") ? url : url.substring(0, paramsBegin) + ".js" + url.substring(paramsBegin);
            }
            result = new Intent("com.aliyun.alink.action.navigation", Uri.parse(url));
            ARouterUtil.prepareIntentArguments(result, url);
            return result;
        }
        else if ("H5".equalsIgnoreCase(type))
        {
            // H5 pages keep the URL unchanged and use the web navigation action instead.
            Uri uri = Uri.parse(url);
            result = new Intent("com.aliyun.alink.action.navigation.web", uri);
            ARouterUtil.prepareIntentArguments(result, url);
            return result;
        }
        // Any other type yields null, which ArouterCore's execute turns into a failed navigation.
        return result;
    }


    /**
     * 匹配url
     */
    public boolean matchUrl(String url, ModelBean modelBean)
    {
        // Returns false when the URL has no model. Otherwise the result depends on jointUrl
        // filling modelBean from the target and the URL parameters, while the target's config is
        // copied whenever a target exists, even if jointUrl fails.
        String model = ARouterUtil.getModelFromUrl(url);
        if (TextUtils.isEmpty(model))
        {
            return false;
        }
        RouterBean targetBean = TargetManager.getTarget(model);
        //匹配到的param参数
        String params = ARouterUtil.getParamsFromUrl(url);
        boolean result = (targetBean != null) && ARouterUtil.jointUrl(targetBean, modelBean, params);
        if (targetBean != null && targetBean.config != null)
        {
            modelBean.config = targetBean.config.toString();
        }
        return result;
    }
}
