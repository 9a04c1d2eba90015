/*
 * Turns internal alink page URLs into navigation Intents. isValidURL accepts only non-empty URLs
 * that ARouterUtil treats as internal native pages. generateIntent(String) first sorts the URL
 * into a ModelBean, which holds a type (ALINK, RN, H5 or none) and a pt flag. It then builds the
 * Intent from that bean's uri and type. The two-argument generateIntent rewrites the URL per type
 * and picks the navigation or web action, while matchUrl and matchInnerTarget look the URL up in
 * TargetManager's inner target map by host and path.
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

import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

public class NativeRouter implements ISubRouter {

    public static final String NAME = "NativeRouter";

    @Override
    public boolean isValidURL(String fromUrl) {
        // The do/while(false) lets each failed check break out to the shared false return.
        do {
            if (TextUtils.isEmpty(fromUrl)) {
                break;
            }

            if (ARouterUtil.isInternalNativePageUrl(fromUrl)) {
                return true;
            }

        } while (false);

        return false;
    }

    /**
     * The result carries both the classified bean and the Intent; the Intent is null when the bean
     * got no type, because the two-argument overload rejects an empty type.
     */
    @Override
    public RouterResult generateIntent(String url) {
        RouterResult ret = new RouterResult();
        ModelBean modelBean = parseModelBean(url);
        ret.modelBean = modelBean;

        Intent intent = generateIntent(modelBean.uri, modelBean.type);
        ret.intent = intent;

        return ret;
    }

    /**
     * Returns null for an empty url or type. ALINK is handled before the callback conversion, so
     * an ALINK URL never reaches convertCbUrl; every other type tries convertCbUrl first and only
     * falls through to the RN/H5 rewriting when that conversion gives a blank result.
     */
    public Intent generateIntent(String url, String type) {
        do {
            if (TextUtils.isEmpty(url)) {
                break;
            }

            if (TextUtils.isEmpty(type)) {
                break;
            }

            ALog.d(NAME, "ARouter navigate() end: " + url);

            Intent intent = null;
            Uri uri = null;

            if ("ALINK".equalsIgnoreCase(type)) {
                if (!(url.startsWith("alink://")
                        || url.startsWith("http://")
                        || url.startsWith("https://"))) {
                    url = "alink://" + url;
                }
                uri = Uri.parse(url);
                intent = new Intent(Intent.ACTION_VIEW, uri);
                // The action is replaced after construction; the intent keeps the parsed Uri as
                // its data.
                intent.setAction("com.aliyun.alink.action.navigation");

                ARouterUtil.prepareIntentArguments(intent, url);

                return intent;
            }

            String targetUrl = ARouterUtil.convertCbUrl(url);
            if (targetUrl != null && targetUrl.trim().length() > 0) {
                uri = Uri.parse(targetUrl);
                intent = new Intent("com.aliyun.alink.action.navigation", uri);
                // Arguments are taken from the original url, not from the converted target.
                ARouterUtil.prepareIntentArguments(intent, url);

                return intent;
            }

            if ("RN".equalsIgnoreCase(type)) {
                if (url.startsWith("http")) {
                    url = url.replaceFirst("http", "react");
                }

                if (!(url.startsWith("react://")
                        || url.startsWith("reacts://"))) {
                    url = "react://" + url;
                }

                if (ArouterConfig.config != null) {
                    if (url.startsWith("reacts")) {
                        url = url.replaceFirst("reacts", "reacts_" + ArouterConfig.config.boneAppKey);
                    } else if (url.startsWith("react")) {
                        url = url.replaceFirst("react", "react_" + ArouterConfig.config.boneAppKey);
                    }
                }

                //add js to bundle url
                int pos = url.indexOf("?");
                // .js goes before the query, so a.com/b?c=1 becomes a.com/b.js?c=1; a URL
                // containing .js anywhere, even inside its query, is left unchanged.
                if (pos == -1) {    //pos == -1 means no param
                    if (!url.contains(".js")) {
                        url = url + ".js";
                    }
                } else {
                    if (!url.contains(".js")) {
                        url = url.substring(0, pos) + ".js" + url.substring(pos);
                    }
                }

                uri = Uri.parse(url);
                intent = new Intent("com.aliyun.alink.action.navigation", uri);
                ARouterUtil.prepareIntentArguments(intent, url);

                return intent;
            } else if ("H5".equalsIgnoreCase(type)) {
                uri = Uri.parse(url);
                intent = new Intent("com.aliyun.alink.action.navigation.web", uri);
                ARouterUtil.prepareIntentArguments(intent, url);

                return intent;
            } else {
                generateIntentInner(url);
            }

        } while (false);

        return null;
    }

    public Intent generateIntentInner(String url) {
        do {
            if (url == null || url.trim().length() <= 0) {
                break;
            }

            Intent intent = null;
            Uri uri = null;
            String scheme = null;

            if (ARouterUtil.isInternalNativePageUrl(url)) {
                uri = Uri.parse(url);
                intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setAction("com.aliyun.alink.action.navigation");

                ARouterUtil.prepareIntentArguments(intent, url);
                return intent;
            }

            String targetUrl = ARouterUtil.convertCbUrl(url);
            if (targetUrl != null && targetUrl.trim().length() > 0) {
                uri = Uri.parse(targetUrl);
                intent = new Intent("com.aliyun.alink.action.navigation", uri);
                ARouterUtil.prepareIntentArguments(intent, url);

                return intent;
            }

            if (url.startsWith("react://")) {
                intent = new Intent("com.aliyun.alink.action.navigation", Uri.parse(url));
                ARouterUtil.prepareIntentArguments(intent, url);
            }

            uri = Uri.parse(url);
            scheme = uri.getScheme();

            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                intent = new Intent("com.aliyun.alink.action.navigation.web", uri);
            }

            return intent;

        } while (false);

        return null;
    }

    /**
     * Looks up an inner target for the URL; on a match, passes it with modelBean and the URL's
     * query parameters to ARouterUtil.jointUrl and returns that result.
     */
    public boolean matchUrl(String url, ModelBean modelBean) {
        boolean ret = false;

        ARouterUtil.getModelFromUrl(url);
        RouterBean rb = matchInnerTarget(url);
        String params = ARouterUtil.getParamsFromUrl(url);

        // Without a matching inner target the result stays false.
        ret = (rb == null) ? ret : ARouterUtil.jointUrl(rb, modelBean, params);

        return ret;
    }

    private RouterBean matchInnerTarget(String url) {
        Map<String, RouterBean> tm = TargetManager.getInnerTargetMap();
        Iterator<Map.Entry<String, RouterBean>> it = tm.entrySet().iterator();

        String key = null;

        RouterBean rb = null;
        Map.Entry<String, RouterBean> entry = null;
        while (it.hasNext()) {
            entry = it.next();
            key = entry.getKey();

            try {
                String regex = null;
                URL modelUrl = null;

                try {
                    modelUrl = URL.get(url);
                } catch (Exception e) {
                    ALog.e(NAME, "isAlinkH5DeviceUrl()", e);
                }

                // A URL that URL.get cannot parse ends the whole search, not just this entry.
                if (modelUrl == null) {
                    return null;
                }

                regex = "((http)|(https)|(alink))://" + modelUrl.getHost() + modelUrl.getPath() + ".*";
                if (Pattern.compile(regex).matcher(key).matches()) {
                    rb = entry.getValue();

                    if (rb == null) {
                        return null;
                    }
                    return new RouterBean(url, rb.type, rb.prefix, rb.pt);
                }
            } catch (Exception e) {
                ALog.e(NAME, "getInnerTarget()", e);
            }
        }

        return null;
    }

    private static ModelBean parseModelBean(String url) {
        ModelBean mb = new ModelBean();
        mb.uri = url;

        String targetUrl = null;

        do {
            if (ARouterUtil.isInternalNativePageUrl(url)) {

                mb.uri = url;
                mb.type = "ALINK";

                if (isDeviceUrl(url)) {
                    mb.pt = 0;
                } else {
                    mb.pt = -1;
                }

                break;
            }

            // This overload receives mb, so for callback URLs the type is whatever ARouterUtil
            // leaves in it; only pt is set here.
            targetUrl = ARouterUtil.convertCbUrl(url, mb);
            if (targetUrl != null && targetUrl.trim().length() > 0) {
                mb.uri = url;
                mb.pt = -1;

                break;
            }

            if (url.startsWith("react://")) {
                mb.uri = url;
                mb.type = "RN";
                mb.pt = -1;

                break;
            }

            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                mb.uri = url;
                mb.type = "H5";
                mb.pt = -1;

                break;
            }

        } while (false);

        return mb;
    }

    /**
     * True when either ARouterUtil device-URL check, H5 or native, accepts the URL.
     */
    private static boolean isDeviceUrl(String modelId) {
        return ARouterUtil.isALinkH5DeviceUrl(modelId) || ARouterUtil.isAlinkNativeDeviceUrl(modelId);
    }
}
