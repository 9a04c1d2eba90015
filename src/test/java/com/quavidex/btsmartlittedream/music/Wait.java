package com.quavidex.btsmartlittedream.music;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs the paused main looper (advancing its clock) until a condition holds or 10 s have passed. */
public final class Wait {
    private Wait() {
    }

    public static void until(BooleanSupplier done) {
        // The limit is wall-clock time. Each round moves the looper clock 100 ms, and the sleep
        // lets background threads run.
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked before the first idle, so one that already holds returns at
        // once.
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
