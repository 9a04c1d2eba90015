// Stands in for the HF smartlink SDK's provisioning callback (not served).
package com.hf.smartlink;

public interface IProvisionCallback {
    void success(String msg);

    void fail(String msg);
}
