package com.quavidex.btsmartlittedream.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.quavidex.btsmartlittedream.R;
import com.quavidex.btsmartlittedream.listener.OnDeletePlayListConfirmListener;

/**
 * Asks whether to delete the playlist at the given position; on confirm the host activity, an
 * OnDeletePlayListConfirmListener, gets the position back.
 */
public class DeletePlaylistDialogFragment extends DialogFragment implements View.OnClickListener {
    private static final String ARG_POSITION = "position";

    public DeletePlaylistDialogFragment() {
    }

    public DeletePlaylistDialogFragment(int position) {
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_delete_playlist, container, false);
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
                ((OnDeletePlayListConfirmListener) getActivity()).OnDeleteConfirm(getArguments().getInt(ARG_POSITION));
                break;
        }
    }
}
