package com.aliyun.alink.business.mtop;

/**
 * A request of the MTOP business layer (a bean that MTopBusiness sends).
 */
public interface IMTopRequest {
    /**
     * MTopBusiness never sends a field named requestContext as a param.
     */
    String getRequestContext();

    void setRequestContext(String context);
}
