/*
 * Post lifecycle callback: start, success with typed data and message type, failure, complete.
 */
package com.demo.sisyphus.hellorobot.callback;

import com.demo.sisyphus.hellorobot.manager.TulingManager;

public interface AsyncPostCallback<D, E> {
    void start();
    void success(D data, TulingManager.PostTypeMessage type);
    void failure(E error);
    void complete();
}
