/*
 * Shows a titleless update prompt that displays the installed version and does not close when the
 * user taps outside it. "Later" just closes the dialog; "upgrade" closes it and then calls the
 * Listener so the caller can go on with the update.
 */
package com.quavidex.btsmartlittedream.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.quavidex.btsmartlittedream.R;
import com.quavidex.btsmartlittedream.utils.AppUtil;

public class NewVersionFragment extends DialogFragment {
    /**
     * Must be set before the upgrade button is tapped, since its handler calls onComplete without
     * a null check.
     */
    Listener mListener;

    public void setListener(Listener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_new_version, container, false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);
        TextView tvCurrentVersion = (TextView) rootView.findViewById(R.id.tv_current_version);
        tvCurrentVersion.setText(getString(R.string.current_version, AppUtil.getVersion()));
        // Replaces the window's default background with the app's prompt drawable.
        getDialog().getWindow().setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.bg_dialogfragmentprompt));
        // dismissAllowingStateLoss lets the dialog close even after the host's state has been
        // saved.
        rootView.findViewById(R.id.tv_later).setOnClickListener(view -> dismissAllowingStateLoss());
        rootView.findViewById(R.id.tv_upgrade).setOnClickListener(view -> {
            dismissAllowingStateLoss();
            mListener.onComplete();
        });

        return rootView;
    }

    public interface Listener {
        void onComplete();
    }
}
