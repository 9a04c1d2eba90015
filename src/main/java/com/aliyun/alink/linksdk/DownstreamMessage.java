package com.aliyun.alink.linksdk;

import java.util.List;

/**
 * A downstream (push) message: its method, the raw JSON and the device uuids it concerns.
 */
public class DownstreamMessage {
    public String method;
    public String raw;
    public List<String> uuids;
}
