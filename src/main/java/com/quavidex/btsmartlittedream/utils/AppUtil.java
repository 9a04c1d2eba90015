/*
 * Static helpers built on the CSmartApplication singleton and a given Activity: dp-to-pixel
 * conversion, translucent status bar setup, call-state and network checks, the app version name,
 * and opening a URL in an external viewer.
 */
package com.quavidex.btsmartlittedream.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.quavidex.btsmartlittedream.CSmartApplication;

public class AppUtil {

    /**
     * Rounds to the nearest pixel. For example, 3dp at density 1.5 gives 4.5 + 0.5 = 5.0, so the
     * result is 5.
     */
    public static int Dp2Px(float dp) {
        float scale = CSmartApplication.getInstance().getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * 沉浸式状态栏，返回状态栏高度作为内容顶部留白
     */
    public static int createStatusView(Activity activity) {
        // Translucent status bars need KitKat or later. Older devices get no change and a padding
        // of 0.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return 0;
        }
        // With this flag, content draws under the status bar, so callers use the returned height
        // as top padding.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Looks up the system "status_bar_height" dimension by name. A result of 0 means it was
        // not found, and the method then returns 0.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? activity.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * 是否通话中
     */
    public static boolean isInCall() {
        TelephonyManager telephonyManager = (TelephonyManager) CSmartApplication.getInstance()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Both ringing and off-hook count as in a call.
        return telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE;
    }

    public static DisplayMetrics getScreeMessage(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    public static String getVersion() {
        CSmartApplication app = CSmartApplication.getInstance();
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Returns an empty string when the package cannot be found.
            return "";
        }
    }

    public static boolean isNetworkConnected() {
        return CSmartApplication.getInstance().isNetworkConnected();
    }

    public static void openUrlWithBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK is needed because context may be a non-Activity context, such as the
        // application itself.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
