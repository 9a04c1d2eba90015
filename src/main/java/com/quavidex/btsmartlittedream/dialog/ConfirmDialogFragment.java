/*
 * Base class for two-button confirmation dialogs. Subclasses supply the layout and the confirm
 * action. Cancel always dismisses the dialog, but confirm only calls onSure, so each subclass
 * decides when to dismiss; this lets a subclass keep the dialog open after a failed check.
 */
package com.quavidex.btsmartlittedream.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.quavidex.btsmartlittedream.R;

/**
 * Untitled dialog whose layout has a cancel (tv_cancel) and a confirm (tv_sure) button: cancel
 * closes it, confirm calls onSure.
 */
public abstract class ConfirmDialogFragment extends DialogFragment implements View.OnClickListener {

    protected abstract int getLayoutId();

    protected abstract void onSure();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        // Removes the title bar. This must happen before the dialog's content is shown, which is
        // why it runs here rather than later.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Any layout from getLayoutId must contain both tv_cancel and tv_sure. If either is
        // missing, findViewById returns null and this line throws.
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        view.findViewById(R.id.tv_sure).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_sure:
                onSure();
                break;
        }
    }
}
