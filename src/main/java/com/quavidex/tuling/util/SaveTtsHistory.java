/*
 * Records one speech exchange from a Tuling JSON response. The response is parsed with Gson, then
 * the first recognized utterance, the result code and the joined reply text are taken from it.
 * These values are kept on the application singleton for later speech playback, and a timestamped
 * row is saved to the history database. The stored history count is then increased, and a
 * broadcast carries the new entry to any history list listening for it.
 */
package com.quavidex.tuling.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.quavidex.btsmartlittedream.CSmartApplication;
import com.quavidex.btsmartlittedream.bean.SpeechCtrHistoryEntity;
import com.quavidex.btsmartlittedream.utils.Constants;
import com.quavidex.btsmartlittedream.utils.SharePreferecnceUtils;
import com.quavidex.btsmartlittedream.utils.SqlUtilSpeechCtrHistory;
import com.demo.sisyphus.hellorobot.model.TulingEven;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class SaveTtsHistory {
    //语音历史记录语音合成 播放需要使用的数据
    public static void saveContent(Context context, String result) {
        Gson gson = new Gson();
        // A response without an intent object makes getIntent return null, so the next lines
        // throw; the caller must pass a complete response.
        TulingEven even = gson.fromJson(result, TulingEven.class);
        String asr_ret = "";
        String tts_ret = "";
        int code = even.getIntent().getCode();
        List<String> asrs = even.getIntent().getAsrs();
        // Only the first recognition result is kept; a missing or empty list gives an empty
        // string.
        if (asrs == null || asrs.size() == 0) {
            asr_ret = "";
        } else {
            asr_ret = asrs.get(0);
        }


        StringBuffer tts_retStringBuffer = new StringBuffer();
        List<TulingEven.ResultsBean> results = even.getResults();
        if (results != null && results.size() != 0) {
            //处理多条合成的情况
            for (int i = 0; i < results.size(); i++) {
                // Texts are joined with no separator, and empty ones are skipped: replies "Hi", ""
                // and "there" give "Hithere".
                if (!TextUtils.isEmpty(results.get(i).getValues().getText())) {
                    tts_retStringBuffer.append(results.get(i).getValues().getText());
                }
            }
        }
        tts_ret = tts_retStringBuffer.toString();
        //global var
        CSmartApplication.getInstance().setAsr_ret(asr_ret);
        CSmartApplication.getInstance().setCode(code);
        CSmartApplication.getInstance().setTts_text(tts_ret);


        // The timestamp pattern gives year-month-day with 24-hour time down to the second, in the
        // device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SpeechCtrHistoryEntity speechCtrHistoryEntity = new SpeechCtrHistoryEntity(asr_ret, sdf.format(Calendar.getInstance().getTime()), tts_ret);

        //历史记录数据库文件塞数据
        SqlUtilSpeechCtrHistory.insertHistory(context, speechCtrHistoryEntity);

        //Update local file, history count
        increaseHistoryCount();
        //发送更新历史记录广播
        Intent toSpeechHistoryList = new Intent(Constants.ACTION_SPEECHCTRHISTORY_SQLDATA_CHANGE);
        toSpeechHistoryList.putExtra(Constants.ACTION_SPEECHHISTORY_DATA, speechCtrHistoryEntity);
        context.sendBroadcast(toSpeechHistoryList);
    }

    private static void increaseHistoryCount() {
        // A read-then-write of the stored counter, so 41 becomes 42. Two calls running at the same
        // moment could both read 41.
        SharePreferecnceUtils.setSpeechCtrHistoryAllCount(SharePreferecnceUtils.getSpeechCtrHistoryAllCount() + 1);
    }
}
