package com.aliyun.alink.business.mtop;

/**
 * Holds the listener that MTopCallListener reports MTOP results to.
 */
public class MTopBusiness {
    public IListener listener;

    public interface IListener {
        void onSuccess(IMTopRequest request, MTopResponse response);

        void onFailed(IMTopRequest request, MTopResponse response);

        boolean needUISafety();
    }
}
