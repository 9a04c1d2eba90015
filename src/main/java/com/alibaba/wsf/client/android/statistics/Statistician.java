package com.alibaba.wsf.client.android.statistics;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Tracks byte totals and the time of the last read and last write.
 */
public class Statistician {
    /**
     * Both timestamps start at construction time, so an idle check measures from creation until
     * the first read or write.
     */
    private long lastReadTime=System.currentTimeMillis();
    private long lastWriteTime=System.currentTimeMillis();
    

    private final AtomicLong totalRead = new AtomicLong(0);
    private final AtomicLong totalWrite = new AtomicLong(0);
    
    /**
     * The totals are atomic, but the timestamps are plain fields and may be seen late by other
     * threads.
     */
    public void doWrite(int i){
        lastWriteTime=System.currentTimeMillis();
        totalWrite.addAndGet(i);
    }
    public void doRead(int i){
        lastReadTime=System.currentTimeMillis();
        totalRead.addAndGet(i);
    }
    
    

    /**
     * Description : Method is used to get the field lastReadTime
     * 
     * @return lastReadTime
     */
    public long getLastReadTime() {
        return lastReadTime;
    }

    /**
     * Description : Method is used to get the field lastWriteTime
     * 
     * @return lastWriteTime
     */
    public long getLastWriteTime() {
        return lastWriteTime;
    }

    /**
     * Description : Method is used to get the field totalRead
     * 
     * @return totalRead
     */
    public AtomicLong getTotalRead() {
        return totalRead;
    }

    /**
     * Description : Method is used to get the field totalWrite
     * 
     * @return totalWrite
     */
    public AtomicLong getTotalWrite() {
        return totalWrite;
    }

}
