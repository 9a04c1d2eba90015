/*
 * Shows a numbered list of call candidates and places a call to a chosen row in two steps.
 * onBindViewHolder draws each row, highlights the row at index and shows its phone number when it
 * has one. A tap, or an outside call to startCall(int), stores the position in index, plays a
 * prompt naming that row and broadcasts a task-reset action. A later call to CallNumber() finishes
 * the host activity and dials the row at index.
 */
package com.quavidex.btsmartlittedream.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.quavidex.btsmartlittedream.CSmartApplication;
import com.quavidex.btsmartlittedream.R;
import com.quavidex.btsmartlittedream.activity.ChosePhoneActivity;
import com.quavidex.btsmartlittedream.aliyun.AlinkUtils;
import com.quavidex.btsmartlittedream.bean.ChoseBean;
import com.quavidex.btsmartlittedream.utils.Constants;
import com.quavidex.btsmartlittedream.utils.ToastUI;

import java.util.ArrayList;

public class ChosePhoneAdapter extends RecyclerView.Adapter<ChosePhoneAdapter.ViewHolder> {

    private final static String TAG = ChosePhoneAdapter.class.getSimpleName();
    private ArrayList<ChoseBean> results = new ArrayList<>();
    private Context mContext;
    /**
     * Selected row position. It is 0 by default, so the first row starts highlighted, and
     * CallNumber() dials from it.
     */
    private int index = 0;
    /**
     * Becomes true on the first accepted tap. Nothing in this class sets it back, so further taps
     * are ignored.
     */
    private boolean isStart = false;

    public ChosePhoneAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Replaces the rows with a copy of the given list. It sends no change notification, and a null
     * list throws.
     */
    public void setData(ArrayList<ChoseBean> datas) {
        results.clear();
        results.addAll(datas);
    }

    @Override
    public ChosePhoneAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChosePhoneAdapter.ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_chose_phone, parent, false));
    }

    @Override
    public void onBindViewHolder(final ChosePhoneAdapter.ViewHolder holder, final int position) {
        logShow("onBindViewHolder");

        ChoseBean data = results.get(position);

        holder.tvNumber.setText((position + 1) + "");

        if (index == position) {
            holder.tvNumber.setBackgroundResource(R.drawable.ic_result_chosed);
            holder.tvNumber.setTextColor(Color.parseColor("#FFFFFF"));
        } else {
            holder.tvNumber.setBackgroundResource(R.drawable.ic_result_normal);
            holder.tvNumber.setTextColor(Color.parseColor("#999999"));
        }
        holder.tvResult.setText(data.getResult());

        // The second line holds the phone number. A row without one hides the line and clears its
        // text, so a reused holder shows nothing left over from an earlier row.
        if (!TextUtils.isEmpty(data.getPhone())){
            holder.tvDescription.setVisibility(View.VISIBLE);
            holder.tvDescription.setText(data.getPhone());
        }else {
            holder.tvDescription.setVisibility(View.GONE);
            holder.tvDescription.setText("");
        }

        holder.layItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A tap is taken only when no animation is running, no choice has been made yet
                // and TTS can play. Otherwise a wait toast is shown and the tap can be tried
                // again.
                if (!CSmartApplication.getInstance().isAnimation()) {
                    if (!isStart) {
                        if (CSmartApplication.getInstance().isCanPlayTTS()) {
                            isStart = true;
                            startCall(position);
                            notifyDataSetChanged();
                        }else {
                            ToastUI.showShort(R.string.choose_wait);
                        }
                    }
                }
            }
        });
    }

    /**
     * A position below the row count is stored, the navi-or-phone click flag is set, the prompt is
     * filled with that row's result text and played, and the reset action is broadcast.
     * Out-of-range positions, for example 5 with 3 rows, only play the error prompt.
     */
    public void startCall(int position) {
        if (position < results.size()) {
            index = position;
            CSmartApplication.getInstance().setNaviOrPhoneOnClick(true);
            //播放提示语
            AlinkUtils.playTTSText(mContext.getString(R.string.chose_phone_delay, results.get(position).getResult()), false);
            mContext.sendBroadcast(new Intent(Constants.ACTION_RESET_TASK_STATUS));
        } else {
            AlinkUtils.playTTSText(mContext.getString(R.string.choose_error_number), true);
        }
    }

    /**
     * Dials the phone field of the row at index and falls back to the result text when the phone
     * is empty: a row with phone "" and result "5550100" dials "tel:5550100". The context must be
     * a ChosePhoneActivity for the cast. ACTION_CALL places the call directly, which on Android
     * needs the CALL_PHONE permission.
     */
    public void CallNumber() {
        if (index < results.size()) {
            ChoseBean data = results.get(index);
            String phone = (TextUtils.isEmpty(data.getPhone())) ? data.getResult() : data.getPhone();
            ((ChosePhoneActivity) mContext).finish();
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + phone));
            mContext.startActivity(intent);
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
        @Bind(R.id.lay_item)
        LinearLayout layItem;

        ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }


    private void logShow(String msg) {
        Log.e(TAG, msg);
    }
}
