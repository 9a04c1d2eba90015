package com.aliyun.alink.linksdk;

import com.aliyun.alink.business.mtop.IMTopRequest;

/**
 * Context object given with an MTOP call and handed back to MTopFinishAdapter.
 */
public class MtopRequestContext {
    public IMTopRequest request;
    /**
     * The caller's own context, returned alongside the request.
     */
    public Object reqContext;
}
