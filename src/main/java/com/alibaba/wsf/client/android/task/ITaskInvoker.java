package com.alibaba.wsf.client.android.task;

/**
 * Does the work of a Task: runs the request and returns its result as resultClass.
 */
public interface ITaskInvoker {
    /**
     * Raw Class, so the result type is not checked at compile time.
     */
    Object invoke(Object request, Class resultClass);
}
