package com.demo.sisyphus.hellorobot.alarm.alerts;

import com.demo.sisyphus.hellorobot.data.Namespace;
import com.demo.sisyphus.hellorobot.system.AvsItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * An alert to set: when it rings (ISO 8601 scheduledTime), its kind (ALARM, TIMER, REMINDER) and
 * the assets played in order, loopCount times with a pause between loops.
 */
public class AvsSetAlertItem extends AvsItem {

    private String type;
    private String scheduledTime;
    private List<String> assetPlayOrder;
    private int loopCount;
    private long loopPauseInMilliSeconds;

    public AvsSetAlertItem(String token, String type, String scheduledTime) {
        super(token);
        this.type = type;
        this.scheduledTime = scheduledTime;
        setNamespace(Namespace.DIALOGREQUESTID_ALERTS);
    }

    public String getType() {
        return type;
    }

    public String getScheduledTime() {
        return scheduledTime;
    }

    /**
     * Parses yyyy-MM-ddTHH:mm:ss followed by a numeric offset such as +0800, giving epoch
     * milliseconds. A new format is built per call because SimpleDateFormat is not thread-safe.
     * Text that does not match throws ParseException.
     */
    public long getScheduledTimeMillis() throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        return format.parse(scheduledTime).getTime();
    }

    public List<String> getAssetPlayOrder() {
        return assetPlayOrder;
    }

    public int getLoopCount() {
        return loopCount;
    }

    public long getLoopPauseInMilliSeconds() {
        return loopPauseInMilliSeconds;
    }

    /**
     * Id of the alert's notification and pending intent, taken from its token.
     */
    public int getUniqueID() {
        // Equal tokens always give equal ids. A null token throws.
        return getToken().hashCode();
    }
}
