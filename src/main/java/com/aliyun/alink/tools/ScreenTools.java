/*
 * Converts dp to screen pixels by the display density; for example, 16 dp at density 2.0 gives 32
 * px.
 */
package com.aliyun.alink.tools;

import android.content.Context;

/**
 * Screen unit conversions.
 */
public class ScreenTools {
    public static float convertDp2Px(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
