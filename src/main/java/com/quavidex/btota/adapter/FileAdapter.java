/*
 * Backs a list view with a list of files and remembers one selected row by its position. The
 * caller fills it with setData, marks a row with setSelectedPosition and reads the choice back
 * with getSelectedFile. getView draws folders with a folder icon and marks the selected file with
 * its own icon.
 */
package com.quavidex.btota.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavidex.btsmartlittedream.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 固件文件选择列表：文件夹与 .bin 文件，单选
 */
public class FileAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<File> mFiles = new ArrayList<>();
    /**
     * Index into mFiles of the selected row; -1 means nothing is selected.
     */
    private int mSelectedPosition = -1;

    public FileAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the given list itself, not a copy, and clears the selection, so a position chosen in
     * the old list is never read against the new one.
     */
    public void setData(List<File> files) {
        mFiles = files;
        mSelectedPosition = -1;
    }

    public File getSelectedFile() {
        // Handles both -1 and a position past the end, so the caller gets null rather than an
        // exception.
        if (mSelectedPosition < 0 || mSelectedPosition >= mFiles.size()) {
            return null;
        }
        return mFiles.get(mSelectedPosition);
    }

    public void setSelectedPosition(int position) {
        // Redraws the rows so the old and new selected icons both update.
        mSelectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mFiles.size();
    }

    @Override
    public File getItem(int position) {
        return mFiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_local_file, parent, false);
            holder = new ViewHolder();
            holder.imgTrack = (ImageView) convertView.findViewById(R.id.img_track);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        File file = mFiles.get(position);
        holder.tvTitle.setText(file.getName());
        // Directories keep the folder icon even at the selected position; only files show the
        // selected icon.
        if (file.isDirectory()) {
            holder.imgTrack.setImageResource(R.drawable.ic_folder_folder);
        } else if (position == mSelectedPosition) {
            holder.imgTrack.setImageResource(R.drawable.ic_folder_musicselect);
        } else {
            holder.imgTrack.setImageResource(R.drawable.ic_folder_music);
        }
        return convertView;
    }

    private static class ViewHolder {
        ImageView imgTrack;
        TextView tvTitle;
    }
}
