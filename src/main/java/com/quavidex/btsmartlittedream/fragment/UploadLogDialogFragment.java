/*
 * Shows a titleless confirm dialog with cancel and confirm buttons that passes each tap on to an
 * optional OnClickListenr. The dialog never dismisses itself, so closing it is left to the
 * listener's cancel or sure handler, and tapping outside does not close it either.
 */
package com.quavidex.btsmartlittedream.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.quavidex.btsmartlittedream.R;

public class UploadLogDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Holds this fragment only between onCreateView and onDestroyView, where it is set back to
     * null.
     */
    private UploadLogDialogFragment mContext;
    private OnClickListenr mOnClickListenr;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_uploadlog, container,
                false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = this;
        rootView.findViewById(R.id.tv_cancel).setOnClickListener(this);
        rootView.findViewById(R.id.tv_sure).setOnClickListener(this);

        getDialog().setCanceledOnTouchOutside(false);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mContext = null;
    }


    @Override
    public void onClick(View v) {
        // Each button does nothing when no listener has been set.
        switch (v.getId()) {
            case R.id.tv_cancel:
                if (mOnClickListenr != null) {
                    mOnClickListenr.cancel();
                }
                break;
            case R.id.tv_sure:
                if (mOnClickListenr != null) {
                    mOnClickListenr.sure();
                }
                break;
        }
    }

    public void setOnClickListenr(OnClickListenr onClickListenr) {
        this.mOnClickListenr = onClickListenr;
    }

    /**
     * cancel is called for tv_cancel and sure for tv_sure.
     */
    public interface OnClickListenr {
        void cancel();

        void sure();
    }
}
