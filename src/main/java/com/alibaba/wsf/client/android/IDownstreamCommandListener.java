package com.alibaba.wsf.client.android;

/**
 * Handles commands the server pushes. The command is unmarshalled as getDownstreamCommandType,
 * and the returned object is marshalled back to the server as the reply.
 */
public interface IDownstreamCommandListener {
    /**
     * Replies null to every command; asking for Object.class lets any command be unmarshalled.
     */
    IDownstreamCommandListener LAZY_LISTENER = new IDownstreamCommandListener() {
        @Override
        public Object onCommand(Object command) {
            return null;
        }

        @Override
        public Class<?> getDownstreamCommandType() {
            return Object.class;
        }
    };

    Object onCommand(Object command);

    Class<?> getDownstreamCommandType();
}
