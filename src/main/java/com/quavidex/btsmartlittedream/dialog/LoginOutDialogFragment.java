package com.quavidex.btsmartlittedream.dialog;

import com.quavidex.btsmartlittedream.R;

/**
 * Asks whether to log out; on confirm the host activity, a LoginOutListener, does the logout.
 */
public class LoginOutDialogFragment extends ConfirmDialogFragment {

    public interface LoginOutListener {
        void onLoginOutComplete();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_login_out;
    }

    /**
     * The host activity must implement LoginOutListener, or the cast throws.
     */
    @Override
    protected void onSure() {
        dismiss();
        ((LoginOutListener) getActivity()).onLoginOutComplete();
    }
}
