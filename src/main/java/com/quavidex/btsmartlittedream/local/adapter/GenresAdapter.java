/*
 * Shows a list of genre names, one text row for each string. Callers load the names with setData
 * and register a listener. A tap on a row then hands its position back through that listener, and
 * the caller maps the position back to a name. Nothing changes on screen until the caller
 * refreshes the adapter.
 */
package com.quavidex.btsmartlittedream.local.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.quavidex.btsmartlittedream.R;
import com.quavidex.btsmartlittedream.utils.DoubleClick;

import java.util.ArrayList;

public class GenresAdapter extends RecyclerView.Adapter<GenresAdapter.ViewHolder> {

    private ArrayList<String> geners = new ArrayList<>();
    private Context mContext;
    private OnItemClickListener listener;

    public GenresAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Replaces the names with a copy of list. It does not notify the adapter, so the caller must
     * refresh the view.
     */
    public void setData(ArrayList<String> list) {
        geners.clear();
        geners.addAll(list);
    }

    public interface OnItemClickListener {
        void onItemClick(int index);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new ViewHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.item_genres, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        holder.tvTitle.setText(geners.get(position));

        // Each bind attaches a listener that captures this position. listener must be set before
        // any tap, since it is called without a null check.
        holder.layItem.setOnClickListener(new DoubleClick.onNoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                listener.onItemClick(position);
            }
        });
    }


    @Override
    public int getItemCount() {
        return geners.size();
    }

    /**
     * Rows 0 to 2 report type 0 and later rows report type 1, so RecyclerView keeps their holders
     * in separate recycle pools. onCreateViewHolder inflates the same layout for both types.
     */
    @Override
    public int getItemViewType(int position) {
        if (position < 3) {
            return 0;
        } else {
            return 1;
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.tv_title)
        TextView tvTitle;
        @Bind(R.id.lay_item)
        RelativeLayout layItem;

        ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
