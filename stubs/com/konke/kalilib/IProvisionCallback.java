// Stands in for the Konke kalilib SDK's provisioning callback (not served).
package com.konke.kalilib;

public interface IProvisionCallback {
    void success(String msg);

    void fail(String msg);
}
