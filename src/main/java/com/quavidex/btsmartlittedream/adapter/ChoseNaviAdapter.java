/*
 * Shows a numbered list of candidate destinations and starts navigation to a chosen one in two
 * steps. setData replaces the rows, and onBindViewHolder draws each row and highlights the one at
 * index. A tap, or an outside call to startNavi(int), stores the chosen position in index, plays a
 * prompt and broadcasts a task-reset action. A later call to startNavi() reads index, opens the
 * map navigation screen for that row and finishes the host activity.
 */
package com.quavidex.btsmartlittedream.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.quavidex.btsmartlittedream.CSmartApplication;
import com.quavidex.btsmartlittedream.R;
import com.quavidex.btsmartlittedream.activity.ChoseNaviActivity;
import com.quavidex.btsmartlittedream.aliyun.AlinkUtils;
import com.quavidex.btsmartlittedream.bean.ChoseBean;
import com.quavidex.btsmartlittedream.utils.Constants;
import com.quavidex.btsmartlittedream.utils.ToastUI;
import com.quavidex.gaode.NaviLocationActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ChoseNaviAdapter extends RecyclerView.Adapter<ChoseNaviAdapter.ViewHolder> {

    private final static String TAG = ChoseNaviAdapter.class.getSimpleName();
    private ArrayList<ChoseBean> results = new ArrayList<>();
    private Context mContext;
    /**
     * Position of the selected row. It starts at 0, so the first row is highlighted before any
     * choice, and startNavi() reads it to pick the destination.
     */
    private int index = 0;
    /**
     * Set by the first accepted tap and never cleared in this class, so any later tap on any row
     * is ignored.
     */
    private boolean isStart = false;

    public ChoseNaviAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Copies the given rows into the adapter's own list, so later changes to the caller's list are
     * not seen. It sends no change notification, and a null list throws in addAll.
     */
    public void setData(ArrayList<ChoseBean> datas) {
        results.clear();
        results.addAll(datas);
    }

    public int getDataSize() {
        return results.size();
    }

    @Override
    public ChoseNaviAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChoseNaviAdapter.ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_chose_navi, parent, false));
    }

    @Override
    public void onBindViewHolder(final ChoseNaviAdapter.ViewHolder holder, final int position) {
        logShow("onBindViewHolder");

        ChoseBean data = results.get(position);

        // Numbers are 1-based for display, so position 0 shows "1".
        holder.tvNumber.setText((position + 1) + "");

        // Only the row at index gets the chosen background and a white number. Every other row is
        // set back to the normal look because holders are reused.
        if (index == position) {
            holder.tvNumber.setBackgroundResource(R.drawable.ic_result_chosed);
            holder.tvNumber.setTextColor(Color.parseColor("#FFFFFF"));
        } else {
            holder.tvNumber.setBackgroundResource(R.drawable.ic_result_normal);
            holder.tvNumber.setTextColor(Color.parseColor("#999999"));
        }
        holder.tvResult.setText(data.getResult());

        // A null or empty description hides the line. The text is also cleared so a reused holder
        // does not keep an earlier row's description.
        if (!TextUtils.isEmpty(data.getDescription())) {
            holder.tvDescription.setVisibility(View.VISIBLE);
            holder.tvDescription.setText(data.getDescription());
        } else {
            holder.tvDescription.setVisibility(View.GONE);
            holder.tvDescription.setText("");
        }

        holder.tvDistance.setVisibility(View.VISIBLE);
        // Distances above 1000 are shown in kilometres with one decimal: 2345 becomes 2.345f,
        // which "#.0" formats as "2.3". A distance of 1000 or less goes unchanged into the metres
        // string.
        if (data.getDistance() > 1000) {
            DecimalFormat decimalFormat = new DecimalFormat("#.0");
            String c = decimalFormat.format(data.getDistance() / 1000f);
            holder.tvDistance.setText(mContext.getString(R.string.chose_distance_km, c));
        } else {
            holder.tvDistance.setText(mContext.getString(R.string.chose_distance_m, data.getDistance()));
        }

        holder.layItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap counts only when no animation is running, no choice has been made yet and
                // TTS can play. If TTS is not ready, a wait toast is shown and isStart stays
                // false, so a later tap can still succeed.
                if (!CSmartApplication.getInstance().isAnimation()) {
                    if (!isStart) {
                        if (CSmartApplication.getInstance().isCanPlayTTS()) {
                            isStart = true;
                            startNavi(position);
                            // Redraws all rows so the highlight moves to the newly stored index.
                            notifyDataSetChanged();
                        } else {
                            ToastUI.showShort(R.string.choose_wait);
                        }
                    }
                }
            }
        });
    }

    /**
     * First step of a choice. A position below the row count becomes index, the application-wide
     * navi-or-phone click flag is set, the delay prompt is played and the reset action is
     * broadcast; the route itself starts later in startNavi(). A position at or past the end, for
     * example 4 with 3 rows, plays only the error prompt.
     */
    public void startNavi(int position) {
        if (position < results.size()) {
            CSmartApplication.getInstance().setNaviOrPhoneOnClick(true);
            index = position;
            //播放提示语
            AlinkUtils.playTTSText(mContext.getString(R.string.chose_navi_delay), false);
            mContext.sendBroadcast(new Intent(Constants.ACTION_RESET_TASK_STATUS));
        } else {
            AlinkUtils.playTTSText(mContext.getString(R.string.choose_error_number), true);
        }
    }


    /**
     * Second step. Launches the navigation screen with the latitude, longitude and result text of
     * the row at index, then finishes the context, which must be a ChoseNaviActivity or the cast
     * throws. Does nothing if index is at or past the row count, for example after setData with
     * fewer rows.
     */
    public void startNavi() {
        if (index < results.size()) {
            ChoseBean data = results.get(index);
            Intent intent = new Intent(mContext, NaviLocationActivity.class);
            intent.putExtra(Constants.INTENT_LATITUDE, data.getLatitude());
            intent.putExtra(Constants.INTENT_LONGITUDE, data.getLongitude());
            intent.putExtra(Constants.INTENT_DESTINATION, data.getResult());
            mContext   .startActivity(intent);
            ((ChoseNaviActivity)mContext).finish();
        }
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.tv_number)
        TextView tvNumber;
        @Bind(R.id.tv_result)
        TextView tvResult;
        @Bind(R.id.tv_description)
        TextView tvDescription;
        @Bind(R.id.tv_distance)
        TextView tvDistance;
        @Bind(R.id.pb_delay)
        ProgressBar pbDelay;
        @Bind(R.id.lay_item)
        LinearLayout layItem;

        /**
         * ButterKnife fills the annotated fields from the inflated row view.
         */
        ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }


    private void logShow(String msg) {
        Log.e(TAG, msg);
    }
}
