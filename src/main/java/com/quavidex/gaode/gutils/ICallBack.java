/*
 * Callback interface with a single integer completion code.
 */
package com.quavidex.gaode.gutils;

public interface ICallBack {

    void onCompleted(int code);
}
