/*
 * Dialog that asks for a playlist name and stores the new playlist. It closes and notifies the
 * host activity only after the name passes both checks; an empty name or a failed insert shows a
 * toast and leaves the dialog open so the user can edit the name.
 */
package com.quavidex.btsmartlittedream.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.quavidex.btsmartlittedream.R;
import com.quavidex.btsmartlittedream.listener.OnConfirmListener;
import com.quavidex.btsmartlittedream.utils.SqlUtil;
import com.quavidex.btsmartlittedream.utils.ToastUI;

/**
 * Asks for a playlist name and stores the new playlist; the host activity, an OnConfirmListener,
 * gets the name so it can reload its list.
 */
public class CreatePlaylistFragment extends ConfirmDialogFragment {

    private EditText edtName;

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_create_playlist;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates the layout and wires the buttons. The text field is then looked
        // up in that same view.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        edtName = (EditText) view.findViewById(R.id.edt_name);
        return view;
    }

    @Override
    protected void onSure() {
        // Trimming means a name made only of spaces is rejected as empty.
        String name = edtName.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUI.showShort(R.string.playlist_name_empty);
            return;
        }
        // A false result from insertPlaylist is reported to the user as "playlist exists".
        if (!SqlUtil.insertPlaylist(name)) {
            ToastUI.showShort(R.string.playlist_exists);
            return;
        }
        // The host activity must implement OnConfirmListener. Otherwise the cast on the next line
        // throws a ClassCastException after the dialog has already been dismissed.
        dismiss();
        ((OnConfirmListener) getActivity()).OnConfirm(name);
    }
}
