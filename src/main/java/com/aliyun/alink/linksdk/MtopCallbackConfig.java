package com.aliyun.alink.linksdk;

import com.aliyun.alink.business.mtop.IMTopRequest;
import com.aliyun.alink.business.mtop.MTopResponse;

/**
 * Receiver of the results of one MTOP call (see MTopFinishAdapter).
 */
public interface MtopCallbackConfig {
    boolean needUISafety();

    void onSuccess(IMTopRequest request, MTopResponse response);

    void onFailded(IMTopRequest request, MTopResponse response);

    /**
     * Where the results are delivered: true for the main thread, false for a worker thread.
     */
    default boolean getExecutor() {
        // Defaults to needUISafety(). Override it only to pick the delivery thread apart from that
        // flag.
        return needUISafety();
    }
}
