package com.aliyun.alink.business.acache.ocache;

/**
 * Outcome of a cache step: code "success" or "failed", a message, the url it was about, the
 * result, and for updates the id/version list of the packages it was installing.
 */
public class Result<T> {
    public String code;
    public String message;
    public String url;
    public T result;
    public String zips;
}
