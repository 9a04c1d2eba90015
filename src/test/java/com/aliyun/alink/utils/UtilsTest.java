/*
 * Calls several Alink utilities directly under Robolectric and checks what they produce.
 * AlinkToast is checked against ShadowToast. DiskUtils sizes are checked against block statistics
 * registered with ShadowStatFs and a storage state set through ShadowEnvironment. AHtml's afont
 * tag is checked against the spans of the returned Spanned, with a typeface first registered in
 * ATypefaceManager.
 */
package com.aliyun.alink.utils;

import android.app.Application;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.widget.Toast;

import com.aliyun.alink.auikit.toast.AlinkToast;
import com.aliyun.alink.utils.afont.AHtml;
import com.aliyun.alink.utils.afont.ATypefaceManager;
import com.aliyun.alink.utils.afont.ATypefaceSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Alink utilities, as the SDK parts call them. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void toastReplacesTheLastOneAndSwallowsAMissingResource() {
        AlinkToast toast = new AlinkToast();
        toast.toast(app, "first");
        // Keeps the first toast so that, after the second one, the test can see it was cancelled.
        Toast first = ShadowToast.getLatestToast();
        toast.toast(app, "second");
        assertTrue(shadowOf(first).isCancelled());
        assertEquals("second", ShadowToast.getTextOfLatestToast());
        // The test expects this id to name no resource. The shown count stays at 2, so nothing new
        // was displayed and no exception escaped.
        toast.toast(app, 0x7f7fffff);
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void diskSizesComeFromStatFsAndUnmountedStorageIsZero() {
        // 1000 blocks of 4096 bytes: 4000 KB, 3 MB (each unit truncates)
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 400, 300);
        assertEquals(4000, DiskUtils.getDataStorageSizeInKB());
        assertEquals(3, DiskUtils.getDataStorageSizeInMB());
        // 300 available blocks × 4096 bytes = 1,228,800 bytes = 1200 KB. The 400 free blocks are
        // not what this call reports.
        assertEquals(1200, DiskUtils.getDataStorageAvailableSizeInKB());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // Once external storage is unmounted, the expected size is 0.
        assertEquals(0, DiskUtils.getExternalStorageSize());
    }

    @Test
    public void afontTagsGetTheInstalledTypefaceColorAndDpSize() {
        Typeface iconFont = Typeface.createFromAsset(app.getAssets(), "fonts/alink_iconfont_20170630.ttf");
        ATypefaceManager.install("alink_iconfont_20170630", iconFont);
        // A second install under the same name, with a leading space and different case, is
        // refused. So the name is expected to be matched after trimming and ignoring case, and the
        // first typeface stays registered.
        assertFalse(ATypefaceManager.install(" ALINK_iconfont_20170630", Typeface.DEFAULT));
        // The mixed-case name resolves for the same reason and makes the icon font the default.
        assertTrue(ATypefaceManager.setDefaultTypeface("Alink_Iconfont_20170630"));
        assertEquals(iconFont, ATypefaceManager.getDefaultTypeface());

        Spanned text = AHtml.fromHtml(app, "a<afont face=\"alink_iconfont_20170630\" size=\"14\" color=\"red\">3,845</afont>"
                + "<afont face=\"serif\" color=\"#ffffff\">b</afont>");
        assertEquals("a3,845b", text.toString());
        // In "a3,845b", "a" is index 0, the icon text spans 1 to 6 and "b" spans 6 to 7. These
        // ranges keep the two tags' spans apart.
        ATypefaceSpan icon = text.getSpans(0, 6, ATypefaceSpan.class)[0];
        assertEquals(1, text.getSpanStart(icon));
        assertEquals(Color.RED, text.getSpans(1, 6, ForegroundColorSpan.class)[0].getForegroundColor());
        float density = app.getResources().getDisplayMetrics().density;
        // The size attribute is in dp. At density 1.5, for instance, 14 becomes 21 pixels; at 1.0
        // it stays 14. The cast truncates any fraction.
        assertEquals((int) (14 * density), text.getSpans(1, 6, AbsoluteSizeSpan.class)[0].getSize());
        // a face not installed is a plain family; white is left uncoloured
        TypefaceSpan serif = text.getSpans(6, 7, TypefaceSpan.class)[0];
        assertFalse(serif instanceof ATypefaceSpan);
        assertEquals(0, text.getSpans(6, 7, ForegroundColorSpan.class).length);
        // Empty markup still yields a Spanned object, not null.
        assertNotNull(AHtml.fromHtml(app, ""));
    }

    @Test
    public void afontWithAnUnknownColorKeepsItsTextAndSize() {
        Spanned text = AHtml.fromHtml(RuntimeEnvironment.getApplication(), "<afont size=\"14\" color=\"reddish\">x</afont>");
        assertEquals("x", text.toString());
        // An unrecognised colour name adds no colour span, but the size span is still applied to
        // the text.
        assertEquals(0, text.getSpans(0, 1, ForegroundColorSpan.class).length);
        assertEquals(1, text.getSpans(0, 1, AbsoluteSizeSpan.class).length);
    }
}
