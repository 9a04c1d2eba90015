package com.quavidex.btsmartlittedream.dialog;

import android.os.Bundle;

import com.quavidex.btsmartlittedream.R;
import com.quavidex.btsmartlittedream.listener.OnDeletePlayListConfirmListener;

/**
 * Asks whether to delete the playlist at the given position; on confirm the host activity, an
 * OnDeletePlayListConfirmListener, gets the position back.
 */
public class DeletePlaylistDialogFragment extends ConfirmDialogFragment {
    private static final String ARG_POSITION = "position";

    /**
     * The empty constructor lets the system recreate the fragment. The position then comes back
     * from the saved arguments.
     */
    public DeletePlaylistDialogFragment() {
    }

    /**
     * The position is kept in arguments rather than a field, so it survives recreation.
     */
    public DeletePlaylistDialogFragment(int position) {
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        setArguments(args);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_delete_playlist;
    }

    @Override
    protected void onSure() {
        // The host activity must implement OnDeletePlayListConfirmListener, or the cast throws.
        dismiss();
        ((OnDeletePlayListConfirmListener) getActivity()).OnDeleteConfirm(getArguments().getInt(ARG_POSITION));
    }
}
