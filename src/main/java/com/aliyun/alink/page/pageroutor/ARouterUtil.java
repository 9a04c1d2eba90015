/*
 * Decides how a URL string should be routed in the app and builds the objects that carry it there.
 * The fixed page tables in this class are matched by host and path to tell built-in native pages,
 * device panels and H5 device pages apart. Wrapper URLs that name a redirect target in a navUrl
 * query parameter can be rewritten to that target. Remote router config in JSON is bound into
 * TargetManager, and jointUrl later uses those prefixes to assemble a ModelBean's final uri.
 * Intent lookup asks the sub-routers held by ArouterConfig.config, trying the one keyed
 * "BaseRouter" first.
 */
package com.aliyun.alink.page.pageroutor;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.business.acache.ocache.utils.VersionTool;
import com.aliyun.alink.business.alink.ALinkConfigure;
import com.aliyun.alink.business.configmanager.SimpleConfigManager;
import com.aliyun.alink.page.pageroutor.bean.BaseRouterBean;
import com.aliyun.alink.page.pageroutor.bean.LayoutItem;
import com.aliyun.alink.page.pageroutor.bean.ModelBean;
import com.aliyun.alink.page.pageroutor.bean.RouterBean;
import com.aliyun.alink.page.pageroutor.bean.RouterResult;
import com.aliyun.alink.page.pageroutor.bean.SingleRouter;
import com.aliyun.alink.page.pageroutor.listener.ISingleRouterListener;
import com.aliyun.alink.page.pageroutor.plugin.IPanelPlugin;
import com.aliyun.alink.page.pageroutor.plugin.PanelPluginManager;
import com.aliyun.alink.page.pageroutor.url.URL;
import com.aliyun.alink.utils.ALog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every member is static, and mSingleRequest is the only field that is not final; the rest of the
 * routing state lives in TargetManager, ArouterConfig and PanelPluginManager.
 */
public class ARouterUtil {
    public static final String TAG = "ARouterUtil";
    /**
     * REACT_START includes "://" and is used for exact react-target checks, while SCHEME_REACT
     * lacks it, so supportUrl accepts any string that merely begins with "react".
     */
    public static final String REACT_START = "react://";
    public static final String SCHEME_REACT = "react";

    /**
     * These values are written into ModelBean.type, and jointUrl compares them case-insensitively
     * against RouterBean.type, so "h5" in remote config selects the H5 branch too.
     */
    public static final String ALINK_TYPE = "ALINK";
    public static final String H5_TYPE = "H5";
    public static final String RN_TYPE = "RN";

    /**
     * supportUrl compares these names against the second-to-last host label of a web URL, or as a
     * plain string prefix when the input is not a web URL.
     */
    public static final String[] SUPPORT_URL = {
        "taobao",
        "tmall",
        "suning",
        "alitrip",
        "yunos",
        "alijk",
        "xiami",
        "aliyun",
        "alipay",
        "tb",
    };

    /**
     * Returns true when the URL matches a built-in native page directly, or when it is a wrapper
     * whose navUrl passes the version gate and points at a native page or a react target. A null
     * or whitespace-only input returns false without any parsing.
     */
    public static boolean isNativePageUrl(String paramUrl) {
        ALog.d(TAG, "isNativePageUrl(): " + paramUrl);

        boolean isNativePageUrl = false;
        if (paramUrl != null && paramUrl.trim().length() > 0) {
            isNativePageUrl = isInternalNativePageUrl(paramUrl);
            if (!isNativePageUrl) {
                // The second check is needed because a wrapper URL's own host and path are usually
                // not in the table; only the navUrl it carries is.
                String sUrl = convertCbUrl(paramUrl);
                if (!TextUtils.isEmpty(sUrl)) {
                    isNativePageUrl = true;
                }
            }
        }

        ALog.d(TAG, "isNativePageUrl(): " + isNativePageUrl);
        return isNativePageUrl;
    }

    /**
     * The host comparison is case-insensitive and requires a dot boundary, so "x." plus the domain
     * matches, while the domain text appended to another label without a dot does not. An
     * unparsable URL or one with no host returns false.
     */
    public static boolean isALinkH5Url(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        URL theUrl = null;
        try {
            // A parse failure is logged and swallowed; theUrl stays null and the method returns
            // false.
            theUrl = URL.get(url);
        } catch (Exception e) {
            ALog.e(TAG, "isAlinkH5Url()", e);
        }

        String host = theUrl != null ? theUrl.getHost() : null;
        if (TextUtils.isEmpty(host)) {
            return false;
        }

        String lowerHost = host.toLowerCase();
        return lowerHost.equals("aliyun.com") || lowerHost.endsWith(".aliyun.com");
    }

    /**
     * Reports whether the URL's host and path match an entry of URL_NATIVIE_DEVICE_PAGE; the
     * input's scheme and query string play no part.
     */
    public static boolean isAlinkNativeDeviceUrl(String paramUrl) {
        if (TextUtils.isEmpty(paramUrl)) {
            return false;
        }

        URL theUrl = null;
        try {
            theUrl = URL.get(paramUrl);
        } catch (Exception e) {
            ALog.e(TAG, "isAlinkH5DeviceUrl()", e);
        }
        if (theUrl == null) {
            return false;
        }

        String patternStr = "((http)|(https)|(alink))://" + theUrl.getHost() + theUrl.getPath() + ".*";
        ALog.i(TAG, "patternStr:" + patternStr);
        Pattern p = Pattern.compile(patternStr);

        boolean isContains = false;
        // The first entry that matches wins; an empty table would give false.
        for (int n = 0; n < URL_NATIVIE_DEVICE_PAGE.length; n++) {
            isContains = p.matcher(URL_NATIVIE_DEVICE_PAGE[n]).matches();
            if (isContains) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches only the generic H5 device router: one of the two hosts, case-insensitive, with a
     * path equal to "/common/router" ignoring case. The query string is ignored, so any parameters
     * are accepted.
     */
    public static boolean isALinkH5DeviceUrl(String paramUrl) {
        if (TextUtils.isEmpty(paramUrl)) {
            return false;
        }

        URL theUrl = null;
        try {
            theUrl = URL.get(paramUrl);
        } catch (Exception e) {
            ALog.e(TAG, "isAlinkH5DeviceUrl()", e);
        }
        if (theUrl == null) {
            return false;
        }

        String host = theUrl.getHost();
        String path = theUrl.getPath();

        // A URL with no path, such as one ending at the host, is rejected here before any
        // comparison.
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(path)) {
            return false;
        }

        boolean ret = false;
        if ((host.equalsIgnoreCase("api.alink.aliyun.com") || host.equalsIgnoreCase("open.aliplus.com"))
                && path.equalsIgnoreCase("/common/router")) {
            ret = true;
        } else {
            ret = false;
        }

        return ret;
    }

    /**
     * Uses the same host-plus-path pattern as isAlinkNativeDeviceUrl, but checks it against the
     * larger URL_ALL_NATIVE_PAGE table. That table also contains PAGE_URL_DEVICE_H5, so generic
     * device router URLs count as internal too.
     */
    public static boolean isInternalNativePageUrl(String paramUrl) {
        ALog.d(TAG, "isInternalNativePageUrl(): " + paramUrl);
        if (TextUtils.isEmpty(paramUrl)) {
            ALog.d(TAG, "isInternalNativePageUrl(): " + false);
            return false;
        }

        boolean ret = false;
        // The outer try makes any failure while building or matching the pattern yield false
        // instead of an exception.
        try {
            URL theUrl = null;
            try {
                theUrl = URL.get(paramUrl);
            } catch (Exception e) {
                ALog.e(TAG, "isAlinkH5DeviceUrl()", e);
            }
            if (theUrl == null) {
                return false;
            }

            Iterator<URL.UrlParameter> paramIterator = theUrl.iterator();

            String patternStr = "((http)|(https)|(alink))://" + theUrl.getHost() + theUrl.getPath() + ".*";
            Pattern p = Pattern.compile(patternStr);

            boolean isContains = false;
            // isContains is reset on each pass, and the loop breaks at the first match, so ret is
            // true only when some entry matched.
            for (int n = 0; n < URL_ALL_NATIVE_PAGE.length; n++) {
                isContains = false;
                Matcher m = p.matcher(URL_ALL_NATIVE_PAGE[n]);
                isContains = m.matches();

                if (isContains) {
                    ret = true;
                    break;
                }
            }
        } catch (Exception e) {
            ALog.e(TAG, "isInternalNativePageUrl()", e);
        }

        ALog.d(TAG, "isInternalNativePageUrl(): " + ret);
        return ret;
    }

    public static String convertCbUrl(String paramUrl) {
        String sUrl = null;
        try {
            // getNavigateUrlArgs returns null unless both navUrl and androidVer are present and
            // the version gate passes. A null navUrl fails both tests below, so the method returns
            // null.
            String navUrl = getNavigateUrlArgs(paramUrl);
            if (isInternalNativePageUrl(navUrl) || (navUrl != null && navUrl.startsWith(REACT_START))) {
                URL requestUrl = URL.get(paramUrl);
                URL targetUrl = URL.get(navUrl);
                if (requestUrl == null || targetUrl == null) {
                    return null;
                }

                requestUrl.setProtocol(targetUrl.getProtocol().name());
                requestUrl.setHost(targetUrl.getHost());
                requestUrl.setPath(targetUrl.getPath());
                // The routing parameters are stripped so that the rewritten URL does not carry the
                // redirect instruction again.
                requestUrl.removeParameter(URL_ARGS_NAVIGATE_URL);
                requestUrl.removeParameter(URL_ARGS_APK_VERSION_IOS);
                requestUrl.removeParameter(URL_ARGS_APK_VERSION_ANDROID);
                sUrl = requestUrl.toString();
                ALog.i(TAG, "prepareIntentArguments ret is=" + sUrl);
            }
        } catch (Exception e) {
            ALog.e(TAG, "convertCbUrl()", e);
        }
        return sUrl;
    }

    /**
     * Works like the single-argument convertCbUrl, and also sets modelBean.type to "" whenever a
     * redirect target is accepted. The type is cleared before the URLs are parsed, so it stays ""
     * even if parsing then returns null. A null modelBean makes the assignment throw, which the
     * catch turns into a null result.
     */
    public static String convertCbUrl(String paramUrl, ModelBean modelBean) {
        String sUrl = null;
        try {
            String navUrl = getNavigateUrlArgs(paramUrl);
            if (isInternalNativePageUrl(navUrl)) {
                modelBean.type = "";
                URL requestUrl = URL.get(paramUrl);
                URL targetUrl = URL.get(navUrl);
                if (requestUrl == null || targetUrl == null) {
                    return null;
                }

                requestUrl.setProtocol(targetUrl.getProtocol().name());
                requestUrl.setHost(targetUrl.getHost());
                requestUrl.setPath(targetUrl.getPath());
                requestUrl.removeParameter(URL_ARGS_NAVIGATE_URL);
                requestUrl.removeParameter(URL_ARGS_APK_VERSION_IOS);
                requestUrl.removeParameter(URL_ARGS_APK_VERSION_ANDROID);
                sUrl = requestUrl.toString();
                ALog.i(TAG, "prepareIntentArguments ret is=" + sUrl);
            } else if (navUrl != null && navUrl.startsWith(REACT_START)) {
                modelBean.type = "";
                URL requestUrl = URL.get(paramUrl);
                URL targetUrl = URL.get(navUrl);
                if (requestUrl == null || targetUrl == null) {
                    return null;
                }

                requestUrl.setProtocol(targetUrl.getProtocol().name());
                requestUrl.setHost(targetUrl.getHost());
                requestUrl.setPath(targetUrl.getPath());
                requestUrl.removeParameter(URL_ARGS_NAVIGATE_URL);
                requestUrl.removeParameter(URL_ARGS_APK_VERSION_IOS);
                requestUrl.removeParameter(URL_ARGS_APK_VERSION_ANDROID);
                sUrl = requestUrl.toString();
                ALog.i(TAG, "prepareIntentArguments ret is=" + sUrl);
            }
        } catch (Exception e) {
            ALog.e(TAG, "convertCbUrl()", e);
        }
        return sUrl;
    }


    /**
     * Extracts the redirect target from the navUrl query parameter and returns null if the URL
     * cannot be parsed or the parameter is missing.
     */
    private static String getNavigateUrlArgs(String paramUrl) {
        if (paramUrl == null || paramUrl.length() <= 0) {
            return null;
        }
        URL url = null;
        try {
            url = URL.get(paramUrl);
        } catch (Exception e) {
            ALog.e(TAG, "isAlinkH5DeviceUrl()", e);
        }
        if (url == null) {
            return null;
        }

        String ret = null;
        try {
            String navUrl = url.getParameter(URL_ARGS_NAVIGATE_URL, null);
            String androidVer = url.getParameter(URL_ARGS_APK_VERSION_ANDROID, null);
            // navUrl is honoured only when androidVer is also present and VersionTool.compare
            // returns true for ALinkConfigure.appVersion against it; otherwise ret stays null.
            if (!TextUtils.isEmpty(navUrl) && !TextUtils.isEmpty(androidVer)) {
                boolean bcompare = VersionTool.compare(ALinkConfigure.appVersion, androidVer);
                if (bcompare) {
                    ret = navUrl;
                }
            }
        } catch (Exception e) {
            ALog.e(TAG, "getNavigateUrlArgs()", e);
        }

        return ret;
    }

    /**
     * Scans LAYOUT_ALL_DEVICE_PAGE in order and returns the page URL of the first item with an
     * equal layout whose layoutVersion is null or equal to the given one. An empty layout, or no
     * match, returns PAGE_URL_DEVICE_H5.
     */
    public static String getDevicePageUrlByLayout(String layout, String layoutVersion) {
        // falls back to the generic device H5 page
        String pageUrl = PAGE_URL_DEVICE_H5;
        if (!TextUtils.isEmpty(layout)) {
            for (LayoutItem item : LAYOUT_ALL_DEVICE_PAGE) {
                if (item.layout.equals(layout)) {
                    // A null layoutVersion on an item acts as a wildcard. A non-null item version
                    // never matches a null argument, because equals(null) is false.
                    if (item.layoutVersion == null || item.layoutVersion.equals(layoutVersion)) {
                        pageUrl = item.pageUrl;
                        break;
                    }
                }
            }
        }
        ALog.d(TAG, "ARouter getDevicePageUrlByLayout(" + layout + ", " + layoutVersion + "): " + pageUrl);
        return pageUrl;
    }

    /**
     * Uses the same first-match rule as getDevicePageUrlByLayout, but searches
     * LAYOUT_ALL_NORMAL_PAGE and returns null when nothing matches. "ota" appears in both tables,
     * so it resolves to PAGE_URL_OTA either way.
     */
    public static String getNormalPageUrlPByLayout(String layout, String layoutVersion) {
        String pageUrl = null;
        if (!TextUtils.isEmpty(layout)) {
            for (LayoutItem item : LAYOUT_ALL_NORMAL_PAGE) {
                if (item.layout.equals(layout)) {
                    if (item.layoutVersion == null || item.layoutVersion.equals(layoutVersion)) {
                        pageUrl = item.pageUrl;
                        break;
                    }
                }
            }
        }
        ALog.d(TAG, "ARouter getNormalPageUrlPByLayout(" + layout + ", " + layoutVersion + "): " + pageUrl);
        return pageUrl;
    }

    /**
     * These are the query parameter names that drive redirects. convertCbUrl and getParamsFromUrl
     * remove all three, although only navUrl and androidVer are read here.
     */
    public static final String URL_ARGS_NAVIGATE_URL = "navUrl";
    public static final String URL_ARGS_APK_VERSION_IOS = "iosVer";
    public static final String URL_ARGS_APK_VERSION_ANDROID = "androidVer";

    /**
     * Each entry's host and path, not its query, decide a match, because the input is turned into
     * a pattern that ends in ".*". The PAGE_URL_* references below are compile-time constant
     * strings, so they are inlined and are not null even though they are declared later. Making
     * one of them a computed value would put null into this array during class initialisation.
     */
    public static final String[] URL_ALL_NATIVE_PAGE = {
            "https://h5.m.taobao.com/app/alinkcenter/app.html",
            "https://open.alink.aliyun.com/openapi/alink.php",
            "alink://local/home3/fun.html",
            "alink://local/home3/msg.html",
            "alink://local/home3/market.html",
            "alink://local/home3/settings.html",
            "alink://local/home3/deviceManager.html",
            "https://alinkapp/speech.html",

            "https://h5.m.taobao.com/app/alinkcenter/alinkadddevice/app.html",
            "https://act.yun.taobao.com/market/yunos/alink_nav_ota.php",
            "alink://alinkadddevice/remarks.html",
            "alink://alinkadddevice/addspecial.html",
            "https://act.yun.taobao.com/market/yunos/alink_ble_search_device.php",

            "alink://cookbook/homelist.html",
            "alink://cookbook/detail",
            "https://act.yun.taobao.com/market/yunos/alinkapp_chooseweatherlocation.php",

            "https://act.yun.taobao.com/guide/device_normal.php",
            "https://act.yun.taobao.com/guide/home_list.php",
            "https://act.yun.taobao.com/guide/tag.php",
            "https://act.yun.taobao.com/guide/map.php",
            "https://act.yun.taobao.com/guide/room_size.php",
            "https://act.yun.taobao.com/guide/set_room.php",
            "https://act.yun.taobao.com/guide/select_addr_list.php",
            "https://api.alink.aliyun.com/router/mydevice",
            "https://act.yun.taobao.com/guide/full_screenmap.php",
            "https://act.yun.taobao.com/guide/home_info_map.php",
            "alink://cookbook/MyCookbook.html",
            "https://aliplus.yunos.com/approuter/mydevice",

            "alink://web/external/lotteryweb.html",
            "https://api.alink.aliyun.com/common/router",
            "https://act.yun.taobao.com/market/yunos/alinkapp_ipc.php",
            "https://act.yun.taobao.com/market/yunos/alinkapp_router3.php",

            "alink://soundbox/opensoundboxpage.html", //Douglas主页
            "https://gaic.alicdn.com/tms/soundbox/thomas.html", //Thomas主页

            "https://soundbox/douglasv2.html", //Douglas v2主页
            "https://soundbox/douglasv2/play.html", //播放音乐
            "https://soundbox/douglas/ringtone.html", //自定义提示音

            "alink://router/childrenplan.html",
            "https://act.yun.taobao.com/market/yunos/alinkapp_router_setting.php",
            "https://act.yun.taobao.com/market/yunos/alinkapp_router_wifiswitch.php",
            "https://act.yun.taobao.com/market/yunos/alinkapp_router_combine.php",

            "https://aliplus.yunos.com/router/family",
            "alink://router/health/index", // 健康首页
            "alink://router/health/servicepanel?service=2", // 智能跑步机新面板
            "alink://router/family/edit",

            "alink://local/home3/scene/template/detail",
            "alink://local/home3/scene/detailinfo",
            "alink://local/home3/scene",
            "alink://local/home3/scene/officalservicedetailinfo",

            ARouterUtil.PAGE_URL_LOGIN,
            ARouterUtil.RAGE_URL_CCHELPER_DIALOG,
            ARouterUtil.PAGE_URL_SECURITY_HOME,
            ARouterUtil.PAGE_URL_SCAN,
            ARouterUtil.PAGE_URL_TIMING_LIST,
            ARouterUtil.PAGE_URL_WEB_EXTERNAL,
            ARouterUtil.PAGE_URL_WISEHOME_HOME,
            ARouterUtil.PAGE_URL_GATEWAY_HOME,
    };

    /**
     * These are the pages that count as device panels for localIsPanel, in addition to the generic
     * H5 router. Every entry also appears in URL_ALL_NATIVE_PAGE, so these URLs take the ALINK
     * branch of getNativeModelBean with pt 0.
     */
    public static final String[] URL_NATIVIE_DEVICE_PAGE = {
            "https://act.yun.taobao.com/market/yunos/alinkapp_router3.php",
            "https://act.yun.taobao.com/market/yunos/alink_nav_ota.php",
            "alink://soundbox/opensoundboxpage.html",
            "https://gaic.alicdn.com/tms/soundbox/thomas.html",
            "https://act.yun.taobao.com/market/yunos/alinkapp_ipc.php",
            "alink://router/childrenplan.html",
            "https://act.yun.taobao.com/market/yunos/alinkapp_router_setting.php",
            "https://act.yun.taobao.com/market/yunos/alinkapp_router_wifiswitch.php",
            "https://act.yun.taobao.com/market/yunos/alinkapp_router_combine.php",
    };

    /**
     * These are the layout keys compared with equals in the two layout lookups, so they are
     * case-sensitive.
     */
    private static final String NORMAL_PAGE_LAYOUT_OTA = "ota";
    private static final String DEVICE_PAGE_LAYOUT_SOUNDBOX_DOUGLAS = "soundbox_douglas";
    private static final String DEVICE_PAGE_LAYOUT_SOUNDBOX_THOMAS = "soundbox_thomas";
    private static final String DEVICE_PAGE_LAYOUT_IPC_ALI = "AliLiveStreamingIPC";
    private static final String DEVICE_PAGE_LAYOUT_ROUTER3 = "router_3.0";
    private static final String DEVICE_PAGE_LAYOUT_ROUTER_CHILD = "router_children";
    private static final String DEVICE_PAGE_LAYOUT_ROUTER_COMBINE = "router_combine";
    private static final String DEVICE_PAGE_LAYOUT_GATEWAY = "gateway_security";

    /**
     * These items have a null layoutVersion, so they match any requested version.
     */
    public static final LayoutItem[] LAYOUT_ALL_NORMAL_PAGE = {
            new LayoutItem(NORMAL_PAGE_LAYOUT_OTA, null, ARouterUtil.PAGE_URL_OTA),
    };

    /**
     * This array is searched in order by getDevicePageUrlByLayout. Each layout appears once, so
     * the order matters only if duplicates are added.
     */
    public static final LayoutItem[] LAYOUT_ALL_DEVICE_PAGE = {
            new LayoutItem(DEVICE_PAGE_LAYOUT_SOUNDBOX_DOUGLAS, null, ARouterUtil.PAGE_URL_DEVICE_SANDBOX_DOUGLAS),
            new LayoutItem(DEVICE_PAGE_LAYOUT_SOUNDBOX_THOMAS, null, ARouterUtil.PAGE_URL_DEVICE_SANDBOX_THOMAS),
            new LayoutItem(DEVICE_PAGE_LAYOUT_IPC_ALI, null, ARouterUtil.PAGE_URL_DEVICE_ALI_IPC),
            new LayoutItem(DEVICE_PAGE_LAYOUT_ROUTER3, null, ARouterUtil.PAGE_URL_DEVICE_ROUTER3),
            new LayoutItem(DEVICE_PAGE_LAYOUT_ROUTER_CHILD, null, ARouterUtil.PAGE_URL_DEVICE_ROUTER_CHILD),
            new LayoutItem(DEVICE_PAGE_LAYOUT_ROUTER_COMBINE, null, ARouterUtil.PAGE_URL_DEVICE_ROUTER_COMBINE),
            new LayoutItem(NORMAL_PAGE_LAYOUT_OTA, null, ARouterUtil.PAGE_URL_OTA),
            new LayoutItem(DEVICE_PAGE_LAYOUT_GATEWAY, null, ARouterUtil.PAGE_URL_GATEWAY_HOME),
    };

    public static final String PAGE_URL_LOGIN = "alink://router/login";
    public static final String RAGE_URL_CCHELPER_DIALOG = "alink://com.aliyun.alink.page.cchelper/dialog";
    public static final String PAGE_URL_SECURITY_HOME = "alink://router/security/index"; // 智能安全首页
    public static final String PAGE_URL_SCAN = "alink://local/scan.html";
    public static final String PAGE_URL_TIMING_LIST = "alink://local/timing.html";
    public static final String PAGE_URL_WEB_EXTERNAL = "alink://web/external.html";
    public static final String PAGE_URL_WISEHOME_HOME = "alink://local/wisehome/home.html";
    public static final String PAGE_URL_GATEWAY_HOME = "alink://asecurity/gateway.html";
    public static final String PAGE_URL_OTA = "https://act.yun.taobao.com/market/yunos/alink_nav_ota.php";

    public static final String PAGE_URL_SPEECH = "https://alinkapp/speech.html";
    public static final String PAGE_URL_HOME3_SETTINGS = "alink://local/home3/settings.html";
    public static final String PAGE_URL_HOME3_MSG = "alink://local/home3/msg.html";
    public static final String PAGE_URL_HOME3_MARKET = "alink://local/home3/market.html";
    public static final String PAGE_URL_HOME3_FUN = "alink://local/home3/fun.html";

    public static final String PAGE_URL_HOME3_DEVICE = "https://h5.m.taobao.com/app/alinkcenter/app.html";
    public static final String PAGE_URL_HOME3_DEVICEMANAGERS = "alink://local/home3/deviceManager.html";
    public static final String PAGE_URL_HOME3_DEVICE_TEST = "https://open.alink.aliyun.com/openapi/alink.php";
    public static final String PAGE_URL_ADDDEVICE = "https://h5.m.taobao.com/app/alinkcenter/alinkadddevice/app.html";
    public static final String PAGE_URL_REMARK = "alink://alinkadddevice/remarks.html";
    public static final String PAGE_URL_ADD_SPECIAL_DEVICE = "alink://alinkadddevice/addspecial.html";
    public static final String PAGE_URL_BLE_SEARCH = "https://act.yun.taobao.com/market/yunos/alink_ble_search_device.php";

    public static final String PAGE_URL_COOKBOOKHOME = "alink://cookbook/homelist.html";
    public static final String PAGE_URL_COOKBOOKDETAIL = "alink://cookbook/detail";
    public static final String PAGE_URL_COOKBOOKMINE = "alink://cookbook/MyCookbook.html";

    public static final String PAGE_URL_WEATHER_CHOOSE_DEFAULT_LOCATION = "https://act.yun.taobao.com/market/yunos/alinkapp_chooseweatherlocation.php";

    public static final String PAGE_URL_GUIDE_DEVICE_NORMAL = "https://act.yun.taobao.com/guide/device_normal.php";
    public static final String PAGE_URL_GUIDE_DEVICE_NORMAL2 = "https://api.alink.aliyun.com/router/mydevice";
    public static final String RAGE_URL_GUIDE_DEVICE_NORMAL3 = "https://aliplus.yunos.com/approuter/mydevice";
    public static final String PAGE_URL_GUIDE_HOME_LIST = "https://act.yun.taobao.com/guide/home_list.php";
    public static final String PAGE_URL_GUIDE_TAG = "https://act.yun.taobao.com/guide/tag.php";
    public static final String PAGE_URL_GUIDE_SET_ROOM = "https://act.yun.taobao.com/guide/set_room.php";
    public static final String PAGE_URL_GUIDE_ROOM_SIZE = "https://act.yun.taobao.com/guide/room_size.php";
    public static final String PAGE_URL_GUIDE_MAP = "https://act.yun.taobao.com/guide/map.php";
    public static final String PAGE_URL_GUIDE_HOME_INFO_MAP = "https://act.yun.taobao.com/guide/home_info_map.php";
    public static final String PAGE_URL_GUIDE_FULL_SCREENMAP = "https://act.yun.taobao.com/guide/full_screenmap.php";
    public static final String PAGE_URL_GUIDE_SELECT_ADDR_LIST = "https://act.yun.taobao.com/guide/select_addr_list.php";

    public static final String PAGE_URL_WEB_EXTERNAL_LOTTERY = "alink://web/external/lotteryweb.html";
    /**
     * This URL is both the fallback page of getDevicePageUrlByLayout and the exact host and path
     * that isALinkH5DeviceUrl accepts.
     */
    public static final String PAGE_URL_DEVICE_H5 = "https://api.alink.aliyun.com/common/router";
    public static final String PAGE_URL_DEVICE_ALI_IPC = "https://act.yun.taobao.com/market/yunos/alinkapp_ipc.php";
    public static final String PAGE_URL_DEVICE_ROUTER3 = "https://act.yun.taobao.com/market/yunos/alinkapp_router3.php";

    public static final String PAGE_URL_DEVICE_SANDBOX_DOUGLAS = "alink://soundbox/opensoundboxpage.html";
    public static final String PAGE_URL_DEVICE_SANDBOX_THOMAS = "https://gaic.alicdn.com/tms/soundbox/thomas.html";

    public static final String PAGE_URL_DEVICE_SOUND_BOX_DOUGLAS_V2 = "https://soundbox/douglasv2.html";
    public static final String PAGE_URL_DEVICE_SOUND_BOX_DOUGLAS_V2_PLAY = "https://soundbox/douglasv2/play.html";
    public static final String PAGE_URL_DEVICE_SOUND_BOX_DOUGLAS_RINGTONE = "https://soundbox/douglas/ringtone.html";

    public static final String PAGE_URL_DEVICE_ROUTER_CHILD = "alink://router/childrenplan.html"; // 上网时间控制
    public static final String PAGE_URL_DEVICE_ROUTER_SETTING = "https://act.yun.taobao.com/market/yunos/alinkapp_router_setting.php";
    public static final String PAGE_URL_DEVICE_ROUTER_WIFISWITCH = "https://act.yun.taobao.com/market/yunos/alinkapp_router_wifiswitch.php";
    public static final String PAGE_URL_DEVICE_ROUTER_COMBINE = "https://act.yun.taobao.com/market/yunos/alinkapp_router_combine.php";
    public static final String RAGE_URL_FAMILY_LIST = "https://aliplus.yunos.com/router/family"; // 亲人列表
    public static final String PAGE_URL_HEALTH_ROOT = "alink://router/health/index"; // 健康首页
    public static final String PAGE_URL_HEALTH_RUN = "alink://router/health/servicepanel?service=2"; // 智能跑步机新面板
    public static final String PAGE_URL_FAMILY_EDIT = "alink://router/family/edit"; // 编辑亲人信息

    public static final String PAGE_URL_SCENE_TEMPLATE_INTRODUCTION = "alink://local/home3/scene/template/detail";
    public static final String PAGE_URL_SCENE_DETAIL = "alink://local/home3/scene/detailinfo";
    public static final String PAGE_URL_SCENE_HOME = "alink://local/home3/scene";
    public static final String PAGE_URL_SCENE_OFFICALSERVICE_DETAIL = "alink://local/home3/scene/officalservicedetailinfo";


    // 维持相对稳定的变量 勿轻易修改
    public static final String ACTION_NAVIGATION = "com.aliyun.alink.action.navigation";
    /**
     * GROUP is the config group read by getRouterConfig through SimpleConfigManager.
     */
    public static final String ACTION_NAVIGATION_WEB = "com.aliyun.alink.action.navigation.web";
    public static final String GROUP = "alinkPackages";


    public static final String AROUTER_CONFIG_UPDATETIME = "arouter_updatetime";
    public static final String SP_AROUTER_CONFIG_UPDATETIME = "arouter_config_time";
    public static final String AROUTER_SCENE_CODE = "alink://p.aliplus.com/PRScene";
    public static final String AROUTER_CODE_PREFIX = "alink://p.aliplus.com/";

    /**
     * This is a constant expression built from AROUTER_CODE_PREFIX, so it is also inlined at
     * compile time.
     */
    public static final String AROUTER_DEVICE_ACCOUNT_CODE = AROUTER_CODE_PREFIX + "rn-device-account";

    /**
     * Asks every registered sub-router in the map's iteration order and returns true as soon as
     * one accepts the URL. Null entries count as rejections, and an empty or missing map gives
     * false.
     */
    public static boolean isValidURL(String url) {
        Map<String, ISubRouter> subRouterMap = ArouterConfig.config.getSubRouter();
        if (subRouterMap == null || subRouterMap.isEmpty()) {
            return false;
        }
        for (Map.Entry<String, ISubRouter> item : subRouterMap.entrySet()) {
            ISubRouter sub = item.getValue();
            boolean isValid = false;
            if (sub != null) {
                isValid = sub.isValidURL(url);
            }

            if (isValid) {
                return isValid;
            }
        }
        return false;
    }

    /**
     * In this class pt 0 marks a panel and -1 a normal page, as getNativeModelBean and jointUrl
     * set it. A null bean is not a panel.
     */
    public static boolean isDevicePanel(ModelBean modelBean) {
        if (modelBean != null && modelBean.pt == 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns true only if some activity resolves the intent under MATCH_DEFAULT_ONLY, which
     * counts only activities that accept CATEGORY_DEFAULT. A null context or intent gives false.
     */
    public static boolean isIntentAvailable(Context paramContext,
                                            Intent paramIntent) {
        boolean ret = false;
        if (paramContext == null || paramIntent == null) {
            ret = false;
            return ret;
        }
        // The application context is used for the PackageManager query, so an activity context
        // passed in is not held by this call.
        Context sContext = paramContext.getApplicationContext();
        List<ResolveInfo> list = sContext.getPackageManager()
                .queryIntentActivities(paramIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (list.size() > 0) {
            ret = true;
        } else {
            ret = false;
        }
        return ret;
    }

    /**
     * Decides whether a string is a link the router accepts. A "react" or "alink" prefix is
     * accepted at once, with no parsing. A web URL is accepted when its host's second-to-last
     * label is listed in SUPPORT_URL. Any other string is accepted when it begins with a listed
     * name.
     */
    public final static boolean supportUrl(String paramString) {
        boolean isBlnStartWith = false;

        if (TextUtils.isEmpty(paramString)) {
            return false;
        }

        if (paramString.startsWith(SCHEME_REACT) || paramString.startsWith("alink")) {
            isBlnStartWith = true;
            return isBlnStartWith;
        }

        boolean isAliUrl = false;
        // Patterns.WEB_URL decides the path; a web URL that URL.get cannot parse leaves the result
        // false.
        if (Patterns.WEB_URL.matcher(paramString).matches()) {
            URL tempUrl = null;
            try {
                tempUrl = com.aliyun.alink.page.pageroutor.url.URL.get(paramString);
            } catch (Exception e) {

            }

            if (tempUrl != null) {
                for (int i = 0; i < SUPPORT_URL.length; i++) {
                    if (isSupportHost(tempUrl.getHost(), SUPPORT_URL[i])) {
                        isAliUrl = true;
                        break;
                    }
                }

                if (isAliUrl) {
                    isBlnStartWith = true;
                } else {
                    isBlnStartWith = false;
                }
            }
        } else {
            for (int i = 0; i < SUPPORT_URL.length; i++) {
                if (paramString.startsWith(SUPPORT_URL[i])) {
                    isBlnStartWith = true;
                    break;
                }
            }
        }

        return isBlnStartWith;
    }

    /**
     * Only the label before the last dot is compared: "h5.m.NAME.com" checks "NAME", while
     * "NAME.example.com" checks "example" and fails. A host with no dot has a single label and is
     * rejected.
     */
    private static boolean isSupportHost(String host, String name) {
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        String[] labels = host.toLowerCase().split("\\.");
        return labels.length >= 2 && labels[labels.length - 2].equals(name);
    }

    /**
     * Delegates to the PanelPluginManager singleton, keyed by the panel type string.
     */
    public final static void registerPanelPlugin(String type, IPanelPlugin plugin) {
      PanelPluginManager.getInstance().registerPlugin(type, plugin);
    }

    public final static void unRegisterPanelPlugin(String type) {
      PanelPluginManager.getInstance().unRegisterPlugin(type);
    }

    /**
     * Sets mSingleRequest before fetching, so a cancelRequest made earlier does not suppress this
     * new request. The config fetch itself is carried out by SingleRouteConfigHelper.
     */
    public static void requestUrl(String url, ISingleRouterListener listener) {
        ARouterUtil.mSingleRequest = true;
        SingleRouteConfigHelper sHelper = new SingleRouteConfigHelper(url, listener);
        sHelper.getConfig();
    }

    /**
     * Only clears the flag; an in-flight fetch is not stopped here.
     */
    public static void cancelRequest() {
        ARouterUtil.mSingleRequest = false;
    }

    public static boolean mSingleRequest = true; //如果用户取消了请求，就不再进行传递

    /**
     * Loads the "routers" part of the remote config group and binds it through updateTargetMap. An
     * empty config is only logged here, and updateTargetMap then returns immediately.
     */
    public static void updateTarget(Context context) {
        String config = getRouterConfig(context);
        if (TextUtils.isEmpty(config)) {
            ALog.i(TAG, "ARouter updateTarget 全量配置 is=" + null);
        }
        ALog.i(TAG, "ARouter updateTarget 全量配置 is=" + config);
        updateTargetMap(config);
    }

    /**
     * Returns the "routers" object re-serialised as JSON text, or "" when the group is missing,
     * has no such key, or fails to parse. A top-level null from parseObject throws, and the catch
     * also turns that into "".
     */
    private static String getRouterConfig(Context context){
        String config = SimpleConfigManager.getInstance(context).getConfig(GROUP);
        if (TextUtils.isEmpty(config)) {
            return "";
        }
        try {
            JSONObject object = JSON.parseObject(config).getJSONObject("routers");
            if (object != null) {
                return JSON.toJSONString(object);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Reads "arouter/arouterconfig.json" from the APK assets and returns "" if it cannot be opened
     * or read.
     */
    public static String getFromAssets(Context context) {
        try {
            InputStreamReader inputReader = new InputStreamReader(context.getResources().getAssets().open("arouter/arouterconfig.json"));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            String Result = "";
            // The lines are joined without separators; this is harmless for JSON whitespace but
            // removes line breaks that sit inside string values.
            while ((line = bufReader.readLine()) != null)
                Result += line;
            return Result;
        } catch (Exception e) {
            ALog.e(TAG, "asset arouterconfig not found" + e.getMessage());
        }
        return "";
    }

    /**
     * Synchronised on the class, like updateTarget(String, String), so these bindings do not
     * interleave. Prefixes are bound before items. Any exception, such as a null prefix value
     * throwing on toString, stops the rest of the work, and bindings made before it stay in place.
     */
    public synchronized static void updateTargetMap(String config) {
        if (TextUtils.isEmpty(config)) {
            return;
        }
        try {
            BaseRouterBean baseBean = JSONObject.parseObject(config, BaseRouterBean.class);
            if (baseBean == null) {
                return;
            }

            if (baseBean.prefix != null) {
                for (Map.Entry<String, Object> pre : baseBean.prefix.entrySet()) {
                    if (!TextUtils.isEmpty(pre.getKey()) && !TextUtils.isEmpty(pre.getValue().toString())) {
                        String value = pre.getValue().toString();
                        // "{h5Env}" in a prefix is replaced with ArouterConfig.config.boneEnv
                        // before binding; for example "{h5Env}/pages" with boneEnv "pre" becomes
                        // "pre/pages". Entries with an empty key or an empty value are skipped.
                        TargetManager.bindPrefix(pre.getKey(), value.replace("{h5Env}", ArouterConfig.config.boneEnv));
                    }
                }
            }

            if (baseBean.items != null) {
                for (Map.Entry<String, Object> itemSet : baseBean.items.entrySet()) {
                    // Each item value is turned into text and parsed again, so it must itself be a
                    // JSON object describing a RouterBean.
                    RouterBean item = JSONObject.parseObject(itemSet.getValue().toString(), RouterBean.class);
                    TargetManager.bindTarget(itemSet.getKey(), item);
                }
            }
        } catch (Exception e) {
            ALog.i(TAG, "updateTargetMap Exception" + e.getMessage());
        }
    }

    /**
     * Binds the prefixes and item of one router, from a single-target JSON response, under the
     * given target key. An empty target or empty json leaves TargetManager untouched.
     */
    public synchronized static void updateTarget(String target, String json) {

        if (TextUtils.isEmpty(target) || TextUtils.isEmpty(json)) {
            return;
        }

        try {
            SingleRouter router = JSONObject.parseObject(json, SingleRouter.class);

            if (router == null) {
                return;
            }

            if (router.prefix != null) {
                for (Map.Entry<String, Object> pre : router.prefix.entrySet()) {
                    if (!TextUtils.isEmpty(pre.getKey()) && !TextUtils.isEmpty(pre.getValue().toString())) {
                        String value = pre.getValue().toString();
                        TargetManager.bindPrefix(pre.getKey(), value.replace("{h5Env}", ArouterConfig.config.boneEnv));
                    }
                }
            }

            // router.item is passed on even when it is null, so what happens then depends on
            // TargetManager.bindTarget.
            TargetManager.bindTarget(target, router.item);

        } catch (Exception e) {
            ALog.i(TAG, "updateTarget e" + e.getMessage());
        }
    }

    public static ModelBean getNativeModelBean(String target) {
        ModelBean modelBean = new ModelBean();
        modelBean.uri = target;
        if (isInternalNativePageUrl(target)) {
            modelBean.uri = target;
            modelBean.type = ALINK_TYPE;
            if (localIsPanel(target)) {
                modelBean.pt = 0;
            } else {
                modelBean.pt = -1;
            }
        } else {
            // For a wrapper, uri stays the original target rather than the rewritten URL; cbUrl is
            // used only to test whether a redirect applies.
            String cbUrl = convertCbUrl(target, modelBean);

            if (cbUrl != null && cbUrl.trim().length() > 0) {
                modelBean.uri = target;
                modelBean.pt = -1;
            } else if (target.startsWith(REACT_START)) {
                modelBean.uri = target;
                modelBean.type = RN_TYPE;
                modelBean.pt = -1;
            } else {
                // Uri.parse(...).getScheme() gives null for a scheme-less string, and neither
                // equalsIgnoreCase test matches null.
                String pt = Uri.parse(target).getScheme();
                if ("http".equalsIgnoreCase(pt) || "https".equalsIgnoreCase(pt)) {
                    modelBean.uri = target;
                    modelBean.type = ARouterUtil.H5_TYPE;
                    modelBean.pt = -1;
                }
            }
        }
        return modelBean;
    }

    /**
     * A page is a panel when it is the generic H5 device router or one of the
     * URL_NATIVIE_DEVICE_PAGE entries.
     */
    private static boolean localIsPanel(String target) {
        return ARouterUtil.isALinkH5DeviceUrl(target) || ARouterUtil.isAlinkNativeDeviceUrl(target);
    }

    /**
     * The context is ignored; the call delegates to ARouter.generateIntent.
     */
    @Deprecated
    public static Intent generateIntent(Context context, String url) {
        return ARouter.generateIntent(url);
    }

    /**
     * The bundle's extras are added on top of whatever extras the matched intent already holds, so
     * a shared key takes the bundle's value.
     */
    public static Intent generateIntent(Bundle bundle, String url) {
        Intent ret = generateIntent(url);
        if (ret != null && bundle != null) {
            ret.putExtras(bundle);
        }
        return ret;
    }

    /**
     * Returns null both when no router produced a result and when the result carries no intent.
     */
    public static Intent generateIntent(String url) {
        RouterResult result = getMatchResult(url);
        if (result != null) {
            return result.intent;
        }
        return null;
    }

    /**
     * Tries the "BaseRouter" sub-router first and then every sub-router in the map's iteration
     * order, which may ask BaseRouter again. The first result with a non-null intent wins.
     */
    public static RouterResult getMatchResult(String url) {
        ISubRouter baseRouter = ArouterConfig.config.getSubRouter("BaseRouter");
        RouterResult result = null;
        if (baseRouter != null) {
            result = baseRouter.generateIntent(url);
            if (result != null && result.intent != null) {
                return result;
            }
        }
        Map<String, ISubRouter> subRouterMap = ArouterConfig.config.getSubRouter();
        // Even when BaseRouter returned a result without an intent, a missing or empty map gives
        // null here, not that result.
        if (subRouterMap == null || subRouterMap.isEmpty()) {
            return null;
        }
        for (Map.Entry<String, ISubRouter> item : subRouterMap.entrySet()) {
            ISubRouter sub = item.getValue();
            if (sub != null) {
                result = sub.generateIntent(url);
            }
            if (result != null && result.intent != null) {
                return result;
            }
        }
        // When no sub-router produced an intent, this returns the last non-null result, which may
        // carry a null intent, or null. A null sub-router leaves the previous result in place.
        return result;
    }

    /**
     * Copies every named query parameter of the URL into the intent's extras as string values.
     * Parameters with no name are skipped, and an unparsable URL or a null intent leaves the
     * intent unchanged.
     */
    public static void prepareIntentArguments(Intent intent, String url) {
        if (intent == null || TextUtils.isEmpty(url)) {
            return;
        }
        ALog.i(TAG, "ARouter prepareIntentArguments uri is=" + url);
        try {
            URL theUrl = null;
            try {
                theUrl = URL.get(url);
            } catch (Exception e) {
                ALog.e(TAG, "isAlinkH5DeviceUrl()", e);
            }
            if (theUrl == null) {
                return;
            }
            Iterator<URL.UrlParameter> paramIterator = theUrl.iterator();

            while (paramIterator.hasNext()) {
                URL.UrlParameter param = paramIterator.next();
                if (param == null) {
                    continue;
                }
                String name = param.getName();
                if (TextUtils.isEmpty(name)) {
                    continue;
                }
                // If a name appears more than once, each putExtra replaces the earlier value, so
                // the last one read wins.
                intent.putExtra(name, param.getValue());
                ALog.i(TAG, "ARouter prepareIntentArguments name is=" + name);
                ALog.i(TAG, "ARouter prepareIntentArguments getValue is=" + param.getValue());
            }
        } catch (Exception e) {
            ALog.e(TAG, "ARouter prepareIntentArguments()", e);
        }
    }

    public static final String getModelFromUrl(String url) {
        URL uri = URL.get(url);
        String model = null;
        if (uri == null) {
            return null;
        }


        if (isALinkH5DeviceUrl(url)) {
            model = uri.getParameter("model", null);
            // The router mapping applies only when homeJsLayoutID is absent and version is
            // non-empty. model "X_NETWORKING_ROUTER" with version "APP2.0.1" becomes
            // "NETWORKING_ROUTER_APP2.0", and with any version lacking "APP2.0" it becomes
            // "NETWORKING_ROUTER".
            if (!TextUtils.isEmpty(model) && model.contains("NETWORKING_ROUTER") && !uri.hasParameter("homeJsLayoutID")) {
                String tempForRouter = uri.getParameter("version", null);
                if (!TextUtils.isEmpty(tempForRouter)) {
                    if (tempForRouter.contains("APP2.0")) {
                        model = "NETWORKING_ROUTER_APP2.0";
                    } else {
                        model = "NETWORKING_ROUTER";
                    }
                }
            }
        }

        if (TextUtils.isEmpty(model)) {
            // replaceFirst takes a regex, but "/" is literal here, so only the first slash is
            // removed: "/a/b" becomes "a/b".
            model = uri.getPath().replaceFirst("/", "");
        }

        return model;
    }

    /**
     * Returns the query part, including its leading "?", after the three routing parameters are
     * removed, or "" when the URL does not parse or no query is left.
     */
    public static String getParamsFromUrl(String url) {
        URL uri = URL.get(url);
        if (uri == null) {
            return "";
        }
        uri.removeParameter(URL_ARGS_NAVIGATE_URL);
        uri.removeParameter(URL_ARGS_APK_VERSION_IOS);
        uri.removeParameter(URL_ARGS_APK_VERSION_ANDROID);
        String h5Url = uri.toString();
        // The query is found by the first "?" in the re-serialised URL, so everything after it is
        // returned as is.
        int index = h5Url.indexOf("?");
        if (index != -1) {
            return h5Url.substring(index);
        }
        return "";
    }

    /**
     * The bundle is attached through ARouter.putExtras before navigation, and the boolean comes
     * from ARouter.navigate.
     */
    public static boolean navigate(Context context, String targetUri, Bundle bundle) {
        return ARouter.putExtras(bundle).navigate(context, targetUri);
    }


    /**
     * Builds modelBean.uri from a remote router entry: the resolved prefix plus the entry's uri,
     * then the caller's parameter, an akpt marker for panels, and the navcfg fields. The code
     * treats parameter as a query string that starts with "?", and modelBean must not be null. The
     * return is false only when the type is not RN, H5 or ALINK and the entry's uri is empty.
     */
    public static boolean jointUrl(RouterBean remoteBean, ModelBean modelBean, String parameter) {
        boolean ret = false;
        String url = "";
        if (remoteBean == null) {
            return false;
        }

        if (RN_TYPE.equalsIgnoreCase(remoteBean.type)) {
            url = getPrefixStr(remoteBean.prefix) + remoteBean.uri;
            modelBean.type = RN_TYPE;
            ret = true;
        } else if (H5_TYPE.equalsIgnoreCase(remoteBean.type)) {
            if (!TextUtils.isEmpty(remoteBean.uri)) {
                // For an H5 panel whose uri is "panelA/index.html", cdnpath=panelA is added to the
                // parameter. A slash at index 0, or no slash at all, adds nothing.
                int spIndex = remoteBean.uri.indexOf("/");
                if (spIndex > 0 && remoteBean.pt == 0) {
                    String path = remoteBean.uri.substring(0, spIndex);
                    if (!TextUtils.isEmpty(parameter) && parameter.contains("?")) {
                        parameter += "&cdnpath=" + path;
                    } else {
                        parameter += "?cdnpath=" + path;
                    }
                }
            }

            url = getPrefixStr(remoteBean.prefix) + remoteBean.uri;
            modelBean.type = H5_TYPE;
            ret = true;
        } else if (ALINK_TYPE.equalsIgnoreCase(remoteBean.type)) {
            url = getPrefixStr(remoteBean.prefix) + remoteBean.uri;
            modelBean.type = ALINK_TYPE;
            ret = true;
        }

        // When the base URL already has a query, every "?" in parameter becomes "&". With prefix
        // "P/", uri "panelA/index.html?v=1" and parameter "?uuid=1", the result is
        // "P/panelA/index.html?v=1&uuid=1".
        if (!TextUtils.isEmpty(url) && url.contains("?") && !TextUtils.isEmpty(parameter)) {
            parameter = parameter.replace("?", "&");
            url = url + parameter;
        } else {
            url = url + parameter;
        }

        // Panels get akpt=0, so the example above ends with "&akpt=0". When the URL has no query
        // yet, "?akpt=0" is used instead.
        if (remoteBean.pt == 0) {
            if (!TextUtils.isEmpty(url) && url.contains("?")) {
                url += "&akpt=" + remoteBean.pt;
            } else {
                url += "?akpt=" + remoteBean.pt;
            }
        }

        // The assembled URL is parsed again so that navcfg's type and title are added as proper
        // query parameters rather than appended as text.
        if (remoteBean.navcfg != null) {
            URL theUrlTt = new URL(url);
            if (!TextUtils.isEmpty(remoteBean.navcfg.type)) {
                theUrlTt.addParameter("type", remoteBean.navcfg.type);
            }

            if (!TextUtils.isEmpty(remoteBean.navcfg.title)) {
                theUrlTt.addParameter("title", remoteBean.navcfg.title);
            }
            url = theUrlTt.toString();
        }
        modelBean.uri = url;
        modelBean.pt = remoteBean.pt;
        // modelBean.uri and pt are written for every type, but the type is set only for the three
        // known types.
        if (!TextUtils.isEmpty(remoteBean.uri)) {
            ret = true;
        }
        return ret;
    }

    /**
     * Resolves a prefix key through TargetManager, which holds the prefixes bound by
     * updateTargetMap or updateTarget. An empty key yields "", so the uri is then used alone.
     */
    public static String getPrefixStr(String prefix) {
        if (TextUtils.isEmpty(prefix)) {
            return "";
        }
        return TargetManager.getPrefix(prefix);
    }
}
