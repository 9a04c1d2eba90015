package com.alibaba.wsf.client.android.task;

import java.util.concurrent.ExecutionException;

/**
 * Handle on a running asynchronous request.
 */
public interface IControler {
    /**
     * Waits until the request has finished.
     */
    void sync() throws InterruptedException, ExecutionException;

    /**
     * Stops this request; tasks with a related tag are reached through cancelRelative.
     */
    void cancel();

    /**
     * Cancels the request and every running one the IRelationshipJudge relates to it.
     */
    void cancelRelative();
}
