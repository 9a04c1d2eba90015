package com.alibaba.wsf.client.android;

import com.alibaba.wsf.client.android.task.ICallBack;
import com.alibaba.wsf.client.android.task.IControler;

/**
 * In AbstractAliServiceClient, asyncRequest runs syncRequest on the task executor, so both share
 * one path.
 */
public interface IAliServiceClient {
    /**
     * Sends the request and waits for the result, decoded as resultClass.
     */
    <R> R syncRequest(IRequest request, Class<R> resultClass);

    /**
     * Sends the request on a worker thread and reports to callBack. Returns null when the request
     * is not controleable.
     */
    <R> IControler asyncRequest(IRequest request, ICallBack<R> callBack);
}
