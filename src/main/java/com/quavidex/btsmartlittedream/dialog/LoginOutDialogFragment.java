package com.quavidex.btsmartlittedream.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.quavidex.btsmartlittedream.R;

/**
 * Asks whether to log out; on confirm the host activity, a LoginOutListener, does the logout.
 */
public class LoginOutDialogFragment extends DialogFragment implements View.OnClickListener {

    public interface LoginOutListener {
        void onLoginOutComplete();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_login_out, container, false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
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
                dismiss();
                ((LoginOutListener) getActivity()).onLoginOutComplete();
                break;
        }
    }
}
