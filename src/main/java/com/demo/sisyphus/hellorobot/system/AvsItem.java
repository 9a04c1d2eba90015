/*
 * Abstract base for a directive-like item: a token fixed at construction, plus a namespace, a
 * dialog request id, a message id and a play behavior. The setters return this so calls can be
 * chained, and three predicates compare the play behavior against fixed strings.
 */
package com.demo.sisyphus.hellorobot.system;

import android.text.TextUtils;

public abstract class AvsItem {

    private static final String PLAY_BEHAVIOR_REPLACE_ALL = "REPLACE_ALL";
    private static final String PLAY_BEHAVIOR_ENQUEUE = "ENQUEUE";
    private static final String PLAY_BEHAVIOR_REPLACE_ENQUEUED = "REPLACE_ENQUEUED";
    /**
     * Set only by the constructor and exposed without a setter.
     */
    String token;
    String namespace;
    String dialogRequestId;
    String messageId;
    String playBehavior;

    public AvsItem(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public String getNamespace() {
        return namespace;
    }

    /**
     * Returns the base type, so a chain that starts with this setter continues as an AvsItem.
     */
    public AvsItem setNamespace(String namespace) {
        this.namespace = namespace;
        return this;
    }

    public AvsItem setDialogRequestId(String dialogRequestId) {
        this.dialogRequestId = dialogRequestId;
        return this;
    }

    public String getDialogRequestId() {
        return dialogRequestId;
    }

    public String getMessageId() {
        return messageId;
    }

    public AvsItem setMessageId(String messageId) {
        this.messageId = messageId;
        return this;
    }

    public AvsItem setPlayBehavior(String playBehavior) {
        this.playBehavior = playBehavior;
        return this;
    }

    /**
     * The constants are non-null, so an unset or null playBehavior makes all three checks return
     * false.
     */
    public boolean isPlayBehaviorReplaceAll() {
        return TextUtils.equals(playBehavior, PLAY_BEHAVIOR_REPLACE_ALL);
    }

    public boolean isPlayBehaviorEnqueue() {
        return TextUtils.equals(playBehavior, PLAY_BEHAVIOR_ENQUEUE);
    }

    public boolean isPlayBehaviorReplaceEnqueued() {
        return TextUtils.equals(playBehavior, PLAY_BEHAVIOR_REPLACE_ENQUEUED);
    }
}
