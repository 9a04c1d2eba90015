/*
 * Shows Android toasts so that only the latest one stays on screen: the String overload cancels
 * the toast kept in lastToast before showing and remembering the new one. The other overloads
 * default the duration to LENGTH_SHORT or resolve a string resource first.
 */
package com.aliyun.alink.auikit.toast;

import android.content.Context;
import android.widget.Toast;

@Deprecated
public class AlinkToast {

    private Toast lastToast;

    public void toast(Context context, int resId) {
        toast(context, resId, Toast.LENGTH_SHORT);
    }

    public void toast(Context context, String message) {
        toast(context, message, Toast.LENGTH_SHORT);
    }

    public void toast(Context context, int resId, int duration) {
        // Any exception from resolving resId or from showing the toast is caught here, so a bad id
        // shows nothing.
        try {
            toast(context, context.getString(resId), duration);
        } catch (Exception e) {
            // ignore exception
            return;
        }
    }

    public void toast(Context context, String message, int duration) {
        if (lastToast != null) {
            lastToast.cancel();
        }

        Toast toast = Toast.makeText(context, message, duration);
        toast.show();

        lastToast = toast;
    }

}
