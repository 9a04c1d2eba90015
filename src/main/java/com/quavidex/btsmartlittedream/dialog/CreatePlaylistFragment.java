package com.quavidex.btsmartlittedream.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import com.quavidex.btsmartlittedream.R;
import com.quavidex.btsmartlittedream.listener.OnConfirmListener;
import com.quavidex.btsmartlittedream.utils.SqlUtil;
import com.quavidex.btsmartlittedream.utils.ToastUI;

/**
 * Asks for a playlist name and stores the new playlist; the host activity, an OnConfirmListener,
 * gets the name so it can reload its list.
 */
public class CreatePlaylistFragment extends DialogFragment implements View.OnClickListener {

    private EditText edtName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_create_playlist, container, false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        edtName = (EditText) view.findViewById(R.id.edt_name);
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
                String name = edtName.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    ToastUI.showShort(R.string.playlist_name_empty);
                    return;
                }
                if (!SqlUtil.insertPlaylist(name)) {
                    ToastUI.showShort(R.string.playlist_exists);
                    return;
                }
                dismiss();
                ((OnConfirmListener) getActivity()).OnConfirm(name);
                break;
        }
    }
}
