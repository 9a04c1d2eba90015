/*
 * Lists the device's audio files from MediaStore in a RecyclerView. onCreateView binds views with
 * ButterKnife, registers a receiver that redraws the list on ACTION_UPDATE_GUI, and loads music at
 * once or after asking for WRITE_EXTERNAL_STORAGE with request code 103 on API 23 and up. A
 * granted result for code 103 triggers the load; onDestroyView unbinds the views and unregisters
 * the receiver registered in onCreateView.
 */
package com.quavidex.btsmartlittedream.fragment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.quavidex.btsmartlittedream.R;
import com.quavidex.btsmartlittedream.activity.MainActivity;
import com.quavidex.btsmartlittedream.adapter.MusicAdapter;
import com.quavidex.btsmartlittedream.bean.MusicInfo;
import com.quavidex.btsmartlittedream.utils.Constants;

import java.util.ArrayList;

public class LocalFragment extends Fragment {

    private static final String TAG = "LocalFragment";

    @Bind(R.id.lv_music)
    RecyclerView lvMusic;

    private MusicAdapter mAdapter;
    /**
     * The same list object is cleared and refilled by getMusic and passed to the adapter, which
     * receives that reference.
     */
    private ArrayList<MusicInfo> musicList = new ArrayList<>();
    private MainActivity mActivity;
    private CSmartReceiver mReceiver;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a MainActivity, or this cast throws ClassCastException.
        mActivity = (MainActivity) context;
        if (mActivity == null) {
            mActivity = (MainActivity) getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_local, container, false);
        logShow("onCreateView");
        ButterKnife.bind(this, view);
        // Registered once per view creation, matched by the unregister call in onDestroyView.
        regReceiver();
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        lvMusic.setHasFixedSize(true);
        lvMusic.setLayoutManager(manager);
        mAdapter = new MusicAdapter(getActivity());
        lvMusic.setAdapter(mAdapter);
        // Only API 23 and up need a runtime grant; older versions grant at install time, so music
        // loads directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasWritePermission = getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasWritePermission != PackageManager.PERMISSION_GRANTED) {
                // Code 103 is the value onRequestPermissionsResult checks for; the list stays
                // empty until a grant arrives.
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 103);
            } else {
                getMusic();
            }
        } else {
            getMusic();
        }

        return view;
    }

    /**
     * Queries audio sorted by title using locale collation and replaces the contents of
     * musicList with the results.
     */
    private void getMusic() {
        musicList.clear();
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Audio.Media.TITLE + " COLLATE LOCALIZED ASC");
        // A null or empty cursor leaves musicList empty, but the adapter is still given the list
        // and redrawn.
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));  // 音乐id
                long albumId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));//专辑id
                String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));// 音乐标题
                // Duration in milliseconds, read as an int and widened to long.
                long duration = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));// 时长
                String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)); // 艺术家
                String album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)); // 专辑
                String url = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA)); // 文件路径
                // Skips paths ending in .mp4 or .wma and paths with no dot: "/sdcard/a.mp3" is
                // kept, "/sdcard/song" is skipped. The suffix test is case-sensitive, so "A.MP4"
                // is kept.
                if (url.endsWith(".mp4")) {
                    continue;
                }
                if (!url.contains(".")){
                    continue;
                }
                if (url.endsWith(".wma")) {
                    continue;
                }

                MusicInfo info = new MusicInfo(id, albumId, title, url, duration, album, artist, null, null);
                musicList.add(info);
            }
        }
        // Closed after the loop, whether or not any rows were read.
        if (cursor != null) {
            cursor.close();
        }

        logShow("size：" + musicList.size());
        mAdapter.setData(musicList);
        mAdapter.notifyDataSetChanged();
    }



    private void regReceiver() {
        mReceiver =new CSmartReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.ACTION_UPDATE_GUI);
        getActivity().registerReceiver(mReceiver,filter);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // One permission was requested, so only index 0 of each array is read.
        if (requestCode == 103) {
            if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getMusic();
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                logShow("shouldShowRequestPermissionRationale");
            }

        }
    }

    private void logShow(String info) {
        Log.e(TAG, info);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls lvMusic, and unregistering undoes the registerReceiver call in
        // regReceiver.
        ButterKnife.unbind(this);
        getActivity().unregisterReceiver(mReceiver);
    }


    /**
     * Inner receiver that redraws the current adapter rows when the update-GUI action arrives.
     */
    class CSmartReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
          String action =intent.getAction();
            logShow("action: "+action.toString());
            if (action.equals(Constants.ACTION_UPDATE_GUI)) {
                mAdapter.notifyDataSetChanged();
            }

        }
    }
}
