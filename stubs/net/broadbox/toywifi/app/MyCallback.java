// Stands in for the broadbox toywifi SDK's callback (not served).
package net.broadbox.toywifi.app;

public interface MyCallback {
    void onSuccess(String msg);

    void onFail(String msg);
}
