package com.taobao.applink.sign;

/**
 * Checks the AppLink signature of a validator in the background and reports whether it holds.
 */
public final class SignManager {

    public interface Callback {
        void onSignChecked(boolean valid);
    }

    private final SignValidator validator;
    /**
     * Volatile because a background task writes it; reads false until that check has finished.
     */
    private volatile boolean valid;

    public SignManager(SignValidator validator) {
        this.validator = validator;
    }

    public void check() {
        new SignCheckTask(this).execute();
    }

    public boolean isValid() {
        return valid;
    }

    static void checkSign(SignManager manager) {
        manager.valid = manager.validator.verifySign();
    }
}
