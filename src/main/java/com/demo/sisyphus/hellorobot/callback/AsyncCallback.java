/*
 * Single-method callback that receives a String result on completion.
 */
package com.demo.sisyphus.hellorobot.callback;

public interface AsyncCallback {
    void complete(String data);
}
