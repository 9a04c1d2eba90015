package com.quavidex.btsmartlittedream;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavidex.btsmartlittedream.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.util.List;

import standin.AccountServer;
import standin.BannerServer;
import standin.MtopServer;
import standin.SpeechGatewayServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way a user does: the launcher Activity from the manifest's launcher intent, with
 * the real Application, and prints the visible text of each screen it reaches. Not a test of a job:
 * run it with the README's start command; with -Dagree=true it taps "agree" on the agreement screen.
 * The stand-ins the started app reaches run meanwhile: accounts, the MTOP/Alink cloud (which knows the
 * app's product and a few channels), the banner server (one banner) and the speech gateway.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Every server is up before the app starts, so its first requests find them; finally stops
        // them even if a screen throws.
        AccountServer server = new AccountServer().start(6699);
        MtopServer cloud = new MtopServer().start();
        // Registers the product under the key and secret that MainActivity uses.
        cloud.addProduct(MainActivity.ALINK_PRODUCT_KEY, MainActivity.ALINK_PRODUCT_SECRET);
        // Eight channels, with ids 101 to 108.
        for (int i = 1; i <= 8; i++) cloud.addItem(String.valueOf(100 + i), "7", "Channel " + i, "http://127.0.0.1/c" + i + ".mp3");
        BannerServer banners = new BannerServer().start();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 320×120 PNG, so the banner image can be decoded.
        Bitmap.createBitmap(320, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        banners.addBanner("14", "banner.png", png.toByteArray());
        SpeechGatewayServer speech = new SpeechGatewayServer();
        com.quavidex.btsmartlittedream.activity.StartupTest.hostBleService();
        try {
            // The launcher is resolved from the manifest instead of being named, limited to this
            // package; the first match is taken.
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
            launch.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
            Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            // At most 5 screens; the loop ends early when a screen starts nothing.
            for (int hop = 0; hop < 5; hop++) {
                // Runs pending main-thread work, such as redirects, before the screen is printed.
                ShadowLooper.idleMainLooper();
                System.out.println("== " + activity.getClass().getSimpleName());
                print(activity.getWindow().getDecorView());
                // Agreement is tapped only on the first screen, only with -Dagree=true, and only
                // if that screen has the button.
                if (hop == 0 && Boolean.getBoolean("agree") && activity.findViewById(R.id.tv_agree) != null) {
                    // the user also allows the storage permissions the agreement asks for
                    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                            android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    activity.findViewById(R.id.tv_agree).performClick();
                    ShadowLooper.idleMainLooper();
                }
                // Each next screen is built fresh from the intent the current one started.
                Intent next = shadowOf(activity).getNextStartedActivity();
                if (next == null) break;
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            }
        } finally {
            server.stop();
            cloud.stop();
            banners.stop();
            speech.stop();
        }
    }

    /**
     * Skips an invisible view together with its whole subtree, and prints non-empty TextView text
     * depth-first in child order.
     */
    static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
