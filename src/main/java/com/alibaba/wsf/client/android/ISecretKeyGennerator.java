/*
 * Produces a key string through gennerate; configs may return null instead.
 */
package com.alibaba.wsf.client.android;

public interface ISecretKeyGennerator {
    String gennerate();
}
