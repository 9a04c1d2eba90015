/*
 * Applies config JSON strings through PackageConfigHelper.applyConfig, one after another, and
 * checks two effects. A "routers" table reaches TargetManager only when its update time is newer
 * than the one stored in shared preferences. A "packages" list lands in the offline cache, which
 * the test reads through AOfflinePackage snapshots. Each step depends on what the earlier configs
 * stored. The cache is started at the top of the test and quit in tearDown.
 */
package com.aliyun.alink.utils;

import android.app.Application;
import android.content.Context;

import com.aliyun.alink.business.acache.AOfflinePackage;
import com.aliyun.alink.business.acache.OfflinePackageTest;
import com.aliyun.alink.business.acache.ocache.OCacheEntry;
import com.aliyun.alink.page.pageroutor.TargetManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** How PackageConfigHelper (started with the app) applies a config: route tables by update time, packages to the offline cache. */
@RunWith(RobolectricTestRunner.class)
public class PackageConfigHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        // Runs after every test so that the offline cache started inside it does not carry into
        // the next test.
        OfflinePackageTest.quitCache();
    }

    @Test
    public void routersApplyOnlyWhenNewerAndPackagesReachTheOfflineCache() throws Exception {
        OfflinePackageTest.startedCache(app);

        // The prefix carries an {h5Env} placeholder, and the assertion below expects it to be
        // filled with "release".
        PackageConfigHelper.applyConfig("{\"routers\":{\"updatetime\":100,\"prefix\":{\"h5\":\"https://h5.example/{h5Env}/\"},"
                + "\"items\":{\"page-a\":{\"uri\":\"a.html\",\"type\":\"H5\",\"prefix\":\"h5\",\"pt\":-1}}}}");
        assertEquals("https://h5.example/release/", TargetManager.getPrefix("h5"));
        assertEquals("a.html", TargetManager.getTarget("page-a").uri);
        // The accepted time, 100, is the value that later tables are compared against.
        assertEquals(100, app.getSharedPreferences("arouter_config_time", Context.MODE_PRIVATE).getLong("arouter_updatetime", 0));

        // 50 is older than the stored 100, so this table is dropped and page-b stays unknown.
        PackageConfigHelper.applyConfig("{\"routers\":{\"updatetime\":50,\"items\":{\"page-b\":{\"uri\":\"b.html\",\"type\":\"H5\"}}}}");
        assertNull(TargetManager.getTarget("page-b"));
        // a table without update time is an error that skips the packages as well
        PackageConfigHelper.applyConfig("{\"routers\":{\"items\":{\"page-c\":{\"uri\":\"c.html\",\"type\":\"H5\"}}},\"packages\":" + packages("early") + "}");
        assertNull(TargetManager.getTarget("page-c"));

        PackageConfigHelper.applyConfig("{\"packages\":" + packages("dev") + "}");
        // The packages reach the cache off the test thread. This loop polls the snapshot up to 250
        // times at 20 ms, roughly 5 seconds, before reading it.
        for (int i = 0; i < 250 && new AOfflinePackage().snapshot().isEmpty(); i++) {
            Thread.sleep(20);
        }
        List<OCacheEntry> entries = new AOfflinePackage().snapshot();
        // A single "dev" entry also shows that the "early" packages from the rejected config never
        // arrived.
        assertEquals(1, entries.size());
        assertEquals("dev", entries.get(0).name);
        assertTrue(PackageConfigHelper.getOfflinePackageConfig(app).contains("\"dev\""));
    }

    /**
     * Builds a one-item package list named after the argument. Its top-level md5 is "m-" plus the
     * name, so the "early" and "dev" lists differ.
     */
    private static String packages(String name) {
        return "{\"md5\":\"m-" + name + "\",\"items\":[{\"id\":1,\"name\":\"" + name + "\",\"version\":\"1.0.0\",\"zip\":\"assets/none.zip\","
                + "\"md5\":\"0\",\"urlPrefix\":\"http://127.0.0.1:9/" + name + "/\"}]}";
    }
}
