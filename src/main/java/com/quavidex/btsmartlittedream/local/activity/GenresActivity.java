/*
 * Lists the genre names from TrackManager and opens GenresTrackActivity for the tapped genre,
 * passing its name as the "type" extra. initUI creates the adapter and click handler first, and
 * initData then fills the adapter once; this screen does not reload the list later. An empty
 * result hides the list and shows the empty message.
 */
package com.quavidex.btsmartlittedream.local.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.quavidex.btsmartlittedream.R;
import com.quavidex.btsmartlittedream.activity.BaseActivity;
import com.quavidex.btsmartlittedream.local.adapter.GenresAdapter;
import com.quavidex.btsmartlittedream.music.TrackManager;

import java.util.ArrayList;

public class GenresActivity extends BaseActivity {
    private static final String TAG = GenresActivity.class.getSimpleName();
    @Bind(R.id.tv_title)
    TextView tvTitle;
    @Bind(R.id.tv_empty)
    TextView mTv_empty;
    @Bind(R.id.img_left)
    ImageView imgLeft;
    @Bind(R.id.rv_list)
    RecyclerView rvGeners;
    private GenresAdapter mAdapter;
    /**
     * Replaced by the list TrackManager returns in initData; the click handler reads it by
     * position, so its order must match the adapter's rows.
     */
    private ArrayList<String> genres = new ArrayList<>();

    @Override
    protected boolean showPlayer() {
        return true;
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_local_music;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUI();
        initData();
    }

    private void initData() {
        genres = TrackManager.getInstance().getGenres();
        // With zero genres the adapter gets no data, and only the empty message is shown.
        if (genres.size() > 0) {
            mAdapter.setData(genres);
            mAdapter.notifyDataSetChanged();
            mTv_empty.setVisibility(View.GONE);
        } else {
            rvGeners.setVisibility(View.GONE);
            mTv_empty.setVisibility(View.VISIBLE);
        }
    }

    private void initUI() {
        imgLeft.setImageResource(R.drawable.icon_back);
        tvTitle.setText(R.string.local_genres);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        rvGeners.setHasFixedSize(true);
        rvGeners.setLayoutManager(mLayoutManager);
        mAdapter = new GenresAdapter(this);
        rvGeners.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new GenresAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(GenresActivity.this, GenresTrackActivity.class);
                // Each row position maps to the same index in genres, because the adapter received
                // this same list in initData.
                intent.putExtra("type", genres.get(position));
                startActivity(intent);
            }
        });
    }

    private void logShow(String log) {
        Log.e(TAG, log);
    }

    @OnClick(R.id.lay_left)
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.lay_left:
                // The back area simply closes the screen; there is no inner navigation to unwind
                // here.
                finish();
                break;
        }
    }
}
