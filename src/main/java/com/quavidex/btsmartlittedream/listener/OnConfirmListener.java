/*
 * Single-method callback carrying one untyped Object argument to OnConfirm.
 */
package com.quavidex.btsmartlittedream.listener;

public interface OnConfirmListener {

    void OnConfirm(Object obj);
}
