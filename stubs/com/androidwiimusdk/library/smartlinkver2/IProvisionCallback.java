// Stands in for the Wiimu smartlink SDK's callback (not served).
package com.androidwiimusdk.library.smartlinkver2;

public interface IProvisionCallback {
    void success(String msg);

    void fail(String msg);
}
