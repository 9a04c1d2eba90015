/*
 * Single-method callback passing an int position to OnDeleteConfirm.
 */
package com.quavidex.btsmartlittedream.listener;

public interface OnDeletePlayListConfirmListener {

    void OnDeleteConfirm(int position);
}
