// Stand-in for React Native 0.41 (com.facebook.react): no JS engine; calls into "JS" are recorded and handed to Java listeners.
package com.facebook.react.common.futures;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/** A future set once by hand. */
public class SimpleSettableFuture<T> implements Future<T> {
    private final CountDownLatch readyLatch = new CountDownLatch(1);
    private T result;

    /**
     * Unlike React Native's class, this stub has no setException, so neither get ever throws
     * ExecutionException.
     */
    public void set(T result) {
        checkNotSet();
        this.result = result;
        readyLatch.countDown();
    }

    public boolean cancel(boolean mayInterruptIfRunning) {
        throw new UnsupportedOperationException();
    }

    public boolean isCancelled() {
        return false;
    }

    public boolean isDone() {
        return readyLatch.getCount() == 0;
    }

    public T get() throws InterruptedException, ExecutionException {
        readyLatch.await();
        return result;
    }

    public T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        if (!readyLatch.await(timeout, unit)) {
            throw new TimeoutException("Timed out waiting for result");
        }
        return result;
    }

    private void checkNotSet() {
        if (readyLatch.getCount() == 0) {
            throw new RuntimeException("Result has already been set!");
        }
    }
}
