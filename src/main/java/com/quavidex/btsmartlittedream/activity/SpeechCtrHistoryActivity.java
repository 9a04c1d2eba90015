/*
 * Reads the saved voice history from the database once at start, then keeps the list current from
 * broadcasts. The list is shared with SpeechCtrHistoryAdapter, so updateList only has to notify
 * the adapter and toggle the empty label.
 */
package com.quavidex.btsmartlittedream.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quavidex.btsmartlittedream.R;
import com.quavidex.btsmartlittedream.adapter.SpeechCtrHistoryAdapter;
import com.quavidex.btsmartlittedream.bean.SpeechCtrHistoryEntity;
import com.quavidex.btsmartlittedream.db.DatabaseHelper;
import com.quavidex.btsmartlittedream.utils.Constants;

import java.util.ArrayList;

/**
 * Lists the saved voice requests and replies (table speechctrhistory), newest first; entries
 * saved while the screen is open are added at the top.
 */
public class SpeechCtrHistoryActivity extends BaseSettingActivity implements View.OnClickListener {

    /**
     * Shared with the adapter; rows change only when this list changes and updateList notifies the
     * adapter.
     */
    private final ArrayList<SpeechCtrHistoryEntity> mHistoryList = new ArrayList<>();
    private SpeechCtrHistoryAdapter mAdapter;
    private TextView tvEmpty;
    private HistoryReceiver mReceiver;

    @Override
    protected int getContentView() {
        return R.layout.activity_speech_ctr_history;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.speech_ctr_history);
        findViewById(R.id.lay_left).setOnClickListener(this);
        tvEmpty = (TextView) findViewById(R.id.tv_empty);
        ListView lvHistory = (ListView) findViewById(R.id.lv_history);
        mAdapter = new SpeechCtrHistoryAdapter(this, mHistoryList);
        lvHistory.setAdapter(mAdapter);
        loadHistory();
        mReceiver = new HistoryReceiver();
        // Registered after the first load and unregistered in onDestroy.
        registerReceiver(mReceiver, new IntentFilter(Constants.ACTION_SPEECHCTRHISTORY_SQLDATA_CHANGE));
    }

    private void loadHistory() {
        SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
        // Descending id gives newest first; the columns are read by position: 0 is request, 1 is
        // time, 2 is response.
        Cursor c = db.rawQuery("select request, time, response from speechctrhistory order by id desc", null);
        // Rows are appended to whatever the list already holds, so this runs only once, from
        // onCreate.
        while (c.moveToNext()) {
            mHistoryList.add(new SpeechCtrHistoryEntity(c.getString(0), c.getString(1), c.getString(2)));
        }
        // Closed once all rows are read; an empty table leaves the list empty, which shows
        // tv_empty.
        c.close();
        updateList();
    }

    private void updateList() {
        mAdapter.notifyDataSetChanged();
        // The empty label shows only while the list has no entries.
        tvEmpty.setVisibility(mHistoryList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.lay_left) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }

    private class HistoryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            SpeechCtrHistoryEntity entity = (SpeechCtrHistoryEntity) intent.getSerializableExtra(Constants.ACTION_SPEECHHISTORY_DATA);
            if (entity != null) {
                // Inserting at index 0 keeps the newest-first order of the loaded rows; a
                // broadcast without the entity extra changes nothing.
                mHistoryList.add(0, entity);
                updateList();
            }
        }
    }
}
