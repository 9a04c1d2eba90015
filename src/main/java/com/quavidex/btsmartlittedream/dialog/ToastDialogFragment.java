/*
 * Shows a dialog without a title bar containing text taken from the arguments under
 * Constants.INTENT_TOAST, then dismisses itself after 2000 ms. mContext is set when the view is
 * built and cleared in onDestroyView, so the delayed runnable skips dismissal once the view is
 * gone.
 */
package com.quavidex.btsmartlittedream.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.quavidex.btsmartlittedream.R;
import com.quavidex.btsmartlittedream.utils.Constants;

public class ToastDialogFragment extends DialogFragment {
    private ToastDialogFragment mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.dialog_toast, container, false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        mContext = this;
        TextView tvToast = (TextView) view.findViewById(R.id.tv_toast);
        Bundle arg = getArguments();
        // Arguments must be supplied, because getString is called on them without a null check.
        String toastTxt = arg.getString(Constants.INTENT_TOAST);
        tvToast.setText(toastTxt);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mContext != null) {
                    // Dismissing while allowing state loss avoids an exception if the dialog's
                    // state was saved before the 2 s delay ran out.
                    dismissAllowingStateLoss();
                }
            }
        }, 2000);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mContext = null;
    }
}
