package com.alibaba.wsf.client.android.task;

/**
 * Decides from two controle tags whether tasks are related: a positive result means related.
 */
public interface IRelationshipJudge {
    /**
     * Zero or less means unrelated; AbstractAliServiceClient's judge returns only 1 or 0.
     */
    int judge(String targetTag, String tag);
}
