// Stand-in for Alibaba Security Guard (not served): plain stand-in; the signing store is not available, so signing is refused.
package com.alibaba.wireless.security.open;

import java.util.Map;

public class SecurityGuardParamContext {
    public String appKey;
    public Map<String, String> paramMap;
    public int requestType;
}
