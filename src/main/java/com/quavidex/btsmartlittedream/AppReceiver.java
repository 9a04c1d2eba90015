/*
 * Relays package-added and package-removed broadcasts as a Constants.ACTION_UPDATE_INFO broadcast;
 * any other action is only logged.
 */
package com.quavidex.btsmartlittedream;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.quavidex.btsmartlittedream.utils.Constants;

public class AppReceiver extends BroadcastReceiver {
    private static final String TAG = AppReceiver.class.getSimpleName();
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        logShow("action: " + action);
        if (action.equals(Intent.ACTION_PACKAGE_ADDED) || action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
            // The relayed intent carries no extras, so receivers learn only that some package
            // changed, not which one.
            Intent updateIntent = new Intent(Constants.ACTION_UPDATE_INFO);
            context.sendBroadcast(updateIntent);
        }
    }
    private void logShow(String msg) {
        Log.e(TAG, msg);
    }
}
