/*
 * Callback whose single method receives an AsyncCallback instance.
 */
package com.demo.sisyphus.hellorobot.callback;

public interface MainAsyncCallback {
    void onAsyncCallback(AsyncCallback asyncCallback);
}
