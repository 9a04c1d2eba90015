/*
 * Receives the outcome of a provisioning run: a JSON result string on success, or an error
 * message.
 */
package com.aliyun.alink.business.devicecenter;

public interface ProvisionListener {
    void onSuccess(String result);
    void onError(String errorMessage);
}
