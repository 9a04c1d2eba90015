/*
 * Shows short or long toasts from a string resource or plain text, using CSmartApplication's
 * instance as the Context, so callers need no Context of their own.
 */
package com.quavidex.btsmartlittedream.utils;

import android.widget.Toast;

import com.quavidex.btsmartlittedream.CSmartApplication;

public class ToastUI {

    public static void showShort(int resId) {
        Toast.makeText(CSmartApplication.getInstance(), resId, Toast.LENGTH_SHORT).show();
    }

    public static void showShort(String msg) {
        Toast.makeText(CSmartApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(int resId) {
        Toast.makeText(CSmartApplication.getInstance(), resId, Toast.LENGTH_LONG).show();
    }
}
