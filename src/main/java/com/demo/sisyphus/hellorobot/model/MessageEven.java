/*
 * Data holder for a Tuling music message: a type code plus a nested bean with a media id,
 * argument, operate code, play URL and tip text. Each field has a plain getter and setter that do
 * no checks.
 */
package com.demo.sisyphus.hellorobot.model;

/**
 * Music message of the Tuling service (type 1): what to play and how.
 */
public class MessageEven {

    private int type;
    private MessageBean message;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public MessageBean getMessage() {
        return message;
    }

    public void setMessage(MessageBean message) {
        this.message = message;
    }

    /**
     * Payload of the message; fields that were never set stay 0 or null.
     */
    public static class MessageBean {
        private int mediaId;
        private String arg;
        /**
         * operate is a bare int code, and this class defines no values for it.
         */
        private int operate;
        private String url;
        private String tip;

        public int getMediaId() {
            return mediaId;
        }

        public void setMediaId(int mediaId) {
            this.mediaId = mediaId;
        }

        public String getArg() {
            return arg;
        }

        public void setArg(String arg) {
            this.arg = arg;
        }

        public int getOperate() {
            return operate;
        }

        public void setOperate(int operate) {
            this.operate = operate;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getTip() {
            return tip;
        }

        public void setTip(String tip) {
            this.tip = tip;
        }
    }
}
