/*
 * Runnable that reports one MTOP result to the MtopCallbackConfig held by a MTopFinishAdapter.
 */
package com.aliyun.alink.linksdk;

import com.aliyun.alink.business.mtop.IMTopRequest;
import com.aliyun.alink.business.mtop.MTopResponse;

public class MtopResultNotifier implements Runnable {
    final MTopFinishAdapter adapter;
    final boolean success;
    final IMTopRequest request;
    final MTopResponse response;

    public MtopResultNotifier(MTopFinishAdapter adapter, boolean success, IMTopRequest request, MTopResponse response) {
        this.adapter = adapter;
        this.success = success;
        this.request = request;
        this.response = response;
    }

    @Override
    public void run() {
        // The flag picks the method: true calls onSuccess, false calls onFailded, both with the
        // same request and response; adapter.config is not checked for null.
        if (success) {
            adapter.config.onSuccess(request, response);
        } else {
            adapter.config.onFailded(request, response);
        }
    }
}
