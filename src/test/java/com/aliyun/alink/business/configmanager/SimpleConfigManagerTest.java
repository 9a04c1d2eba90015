/*
 * Tests SimpleConfigManager under Robolectric. Each test registers a key whose request pops the
 * next answer from a shared queue, and whose listener records the values it receives on the main
 * looper. Fetches are then driven by registration, onBackToFront and getConfigAsync. Setting the
 * static instance to null acts as a new process: persisted values must survive it, but registered
 * listeners do not. tearDown clears the cache and the instance so that no value reaches the next
 * test.
 */
package com.aliyun.alink.business.configmanager;

import android.content.Context;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import static com.aliyun.alink.AlinkNetTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Remote configuration fetched on its own thread, kept on disk, handed to its listener. */
@RunWith(RobolectricTestRunner.class)
public class SimpleConfigManagerTest {
    private Context context;
    /** What the remote end answers, one value per fetch. */
    private final BlockingQueue<String> remote = new LinkedBlockingQueue<>();
    /**
     * Filled by the listener and read by the polling test code, so it uses a copy-on-write list.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        SimpleConfigManager.instance = null; // a fresh start of the app's process
    }

    @After
    public void tearDown() {
        // Going through getInstance here removes the persisted values even if the test left the
        // instance null.
        SimpleConfigManager.getInstance(context).clearCache();
        SimpleConfigManager.instance = null;
    }

    /**
     * Each call supplies a new request and listener. The listener asserts it runs on the main
     * looper before recording, so a callback on another thread throws first and the awaited count
     * is never reached.
     */
    private void register(String key, int mode) {
        SimpleConfigManager.getInstance(context).registerConfig(key, mode, new SimpleConfigManager.IConfigRequest() {
            public String doRequest() {
                return remote.poll();
            }
        }, new SimpleConfigManager.IOnConfigChangedListener() {
            public boolean needUIThread() {
                return true;
            }

            public void onConfigChanged(String value) {
                assertEquals(Looper.getMainLooper(), Looper.myLooper());
                heard.add(value);
            }
        });
    }

    @Test
    public void fetchesOnRegisterKeepsOnDiskAndRefetchesBackToFront() throws Exception {
        remote.add("{\"v\":1}");
        register("routers", SimpleConfigManager.MODE_BACK_TO_FRONT);
        // Registration itself fetches: the queued value is taken and delivered without any other
        // call.
        await(() -> heard.size() == 1);
        assertEquals("{\"v\":1}", SimpleConfigManager.getInstance(context).getConfig("routers"));

        // the next start of the app reads the value from disk before any fetch
        SimpleConfigManager.instance = null;
        assertEquals("{\"v\":1}", SimpleConfigManager.getInstance(context).getConfig("routers"));

        // The new instance has no listener, so the key is registered again before the second value
        // is queued. Any fetch made on registration therefore finds an empty queue and, as the
        // second test shows, changes nothing; v2 can only come from the onBackToFront refetch.
        register("routers", SimpleConfigManager.MODE_BACK_TO_FRONT);
        remote.add("{\"v\":2}");
        SimpleConfigManager.getInstance(context).onBackToFront();
        await(() -> heard.size() == 2);
        assertEquals("{\"v\":2}", heard.get(1));
        assertEquals("{\"v\":2}", SimpleConfigManager.getInstance(context).getConfig("routers"));
    }

    @Test
    public void emptyOrUnchangedFetchesKeepTheValueQuietly() throws Exception {
        remote.add("a");
        register("manual", SimpleConfigManager.MODE_MANUAL);
        await(() -> heard.size() == 1);
        // a manual config is not refetched when the app comes back to front
        remote.add("b");
        SimpleConfigManager.getInstance(context).onBackToFront();
        // A fixed pause rather than await, because nothing is expected to happen; "b" still at the
        // head of the queue proves no fetch ran.
        Thread.sleep(200);
        assertEquals("b", remote.peek());
        remote.clear();
        // an empty answer (failed fetch) and the same answer again change nothing
        SimpleConfigManager.getInstance(context).getConfigAsync("manual");
        remote.add("a");
        SimpleConfigManager.getInstance(context).getConfigAsync("manual");
        // The queue empties once the second fetch takes "a". The pause and the main-looper idle
        // then let any posted UI-thread callback run before heard is counted, so a silent change
        // would still be caught.
        await(remote::isEmpty);
        Thread.sleep(200);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(1, heard.size());
        assertEquals("a", SimpleConfigManager.getInstance(context).getConfig("manual"));

        SimpleConfigManager.getInstance(context).clearCache();
        // After clearCache the getter returns an empty string, while heard still holds what was
        // delivered earlier.
        assertEquals("", SimpleConfigManager.getInstance(context).getConfig("manual"));
        assertTrue(heard.contains("a"));
    }
}
