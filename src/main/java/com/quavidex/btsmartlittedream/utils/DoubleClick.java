/*
 * Click listener base that passes a click through to onNoDoubleClick only when more than
 * MIN_CLICK_DELAY_TIME milliseconds have passed since the last accepted click.
 */
package com.quavidex.btsmartlittedream.utils;

import android.view.View;

/**
 * 防止重复点击
 */
public class DoubleClick {

    private static final int MIN_CLICK_DELAY_TIME = 1000;

    public static abstract class onNoDoubleClickListener implements View.OnClickListener {

        /**
         * Kept per listener instance, so separate listeners throttle independently.
         */
        private long lastClickTime = 0;

        @Override
        public void onClick(View v) {
            long currentTime = System.currentTimeMillis();
            // The comparison is strict: a click exactly 1000 ms after the last accepted one is
            // ignored. A rejected click does not reset the timer.
            if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
                lastClickTime = currentTime;
                onNoDoubleClick(v);
            }
        }

        protected abstract void onNoDoubleClick(View v);
    }
}
