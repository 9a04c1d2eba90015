/*
 * Rewrites two fixed alink URLs to the local timing page and writes the string keys that page
 * reads into the caller's Bundle. interceptUrl returns null, which lets other interceptors try the
 * URL, when the URL or Bundle is missing, when the Bundle has no non-empty extraParams string, or
 * when the URL matches neither case. Each show* helper writes a payload, a mode key and an option
 * key; only the two list helpers are called here.
 */
package com.aliyun.alink.page.pageroutor.interceptor;

import android.os.Bundle;
import android.text.TextUtils;

public class TimingUrlInterceptor implements IUrlInterceptor {

    public final static String NAME = "TimingURLInterceptor";

    @Override
    public UrlInterceptorResult interceptUrl(String url, Bundle bundle) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        if (null == bundle) {
            return null;
        }
        // The extraParams string is passed on unparsed as the payload for the target page. Without
        // it, neither URL is handled.
        String deviceInfo = bundle.getString("extraParams", null);
        if (TextUtils.isEmpty(deviceInfo)) {
            return null;
        }
        if (url.equals("alink://p.aliplus.com/appoint_time")) {
            UrlInterceptorResult result = new UrlInterceptorResult();
            result.url = "alink://local/timing.html";
            // This writes into the caller's Bundle itself, so the returned bundle is that same
            // object with the added keys.
            showCaseList(deviceInfo, bundle);
            result.bundle = bundle;
            return result;
        } else if (url.equals("alink://p.aliplus.com/appoint_delay")) {
            UrlInterceptorResult result = new UrlInterceptorResult();
            result.url = "alink://local/timing.html";
            showDelayList(deviceInfo, bundle);
            result.bundle = bundle;
            return result;
        }

        return null;
    }

    public void showCaseList(String deviceInfo, Bundle outState) {
        outState.putString("KEY_DEVICE_INFO", deviceInfo);
        outState.putString("KEY_MODE", "KEY_MODE_TIMING");
        outState.putString("KEY_OPTION", "KEY_OPTION_LIST");
    }

    public void showDelayList(String deviceInfo, Bundle outState) {
        outState.putString("KEY_DEVICE_INFO", deviceInfo);
        outState.putString("KEY_MODE", "KEY_MODE_DELAYT");
        outState.putString("KEY_OPTION", "KEY_OPTION_LIST");
    }

    public void showAddCase(String deviceInfo, Bundle outState) {
        outState.putString("KEY_DEVICE_INFO", deviceInfo);
        outState.putString("KEY_MODE", "KEY_MODE_TIMING");
        outState.putString("KEY_OPTION", "KEY_OPTION_ADD");
    }

    public void showAddDelayCase(String deviceInfo, Bundle outState) {
        outState.putString("KEY_DEVICE_INFO", deviceInfo);
        outState.putString("KEY_MODE", "KEY_MODE_DELAYT");
        outState.putString("KEY_OPTION", "KEY_OPTION_ADD");
    }


    /**
     * Unlike the list and add helpers, the two edit helpers store the payload under
     * KEY_ARG_ID_JSON instead of KEY_DEVICE_INFO.
     */
    public void showEditCase(String deviceInfo, Bundle outState) {
        outState.putString("KEY_ARG_ID_JSON", deviceInfo);
        outState.putString("KEY_MODE", "KEY_MODE_TIMING");
        outState.putString("KEY_OPTION", "KEY_OPTION_EDIT");
    }

    public void showEditDelayCase(String deviceInfo, Bundle outState) {
        outState.putString("KEY_ARG_ID_JSON", deviceInfo);
        outState.putString("KEY_MODE", "KEY_MODE_DELAYT");
        outState.putString("KEY_OPTION", "KEY_OPTION_EDIT");
    }

}
