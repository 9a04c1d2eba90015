/*
 * Runnable that passes a status and sub-status to the ticket's status listener on whichever thread
 * runs it; that listener must be non-null.
 */
package com.aliyun.alink.business.acache;

import com.aliyun.alink.business.acache.ocache.OCache;

public class StatusChangedTask implements Runnable {
    final OCache.AsyncTicket listener;
    final int status;
    final int subStatus;

    public StatusChangedTask(OCache.AsyncTicket l, int s, int ss) {
        listener = l;
        status = s;
        subStatus = ss;
    }

    @Override
    public void run() {
        listener.statusListener.onStatusChanged(status, subStatus);
    }
}
