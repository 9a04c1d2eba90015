/*
 * Converts dp to pixels: 10 dp at density 2.0 is 20 px.
 */
package com.aliyun.alink.sdk.rn.external;

import android.content.Context;

public class DensityUtil {
    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
