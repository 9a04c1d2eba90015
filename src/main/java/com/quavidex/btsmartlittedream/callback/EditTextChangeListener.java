/*
 * Reduces TextWatcher to one callback: the before and during hooks do nothing, and
 * afterTextChanged calls textChanged with no arguments.
 */
package com.quavidex.btsmartlittedream.callback;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 输入框内容变化后回调 textChanged()
 */
public abstract class EditTextChangeListener implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        textChanged();
    }

    /**
     * Receives no text or positions, so an implementation must read the field's current content
     * itself.
     */
    public abstract void textChanged();
}
