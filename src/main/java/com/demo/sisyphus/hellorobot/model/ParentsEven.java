/*
 * Holds a Tuling IoT reply as a single payload bean. Its fields carry either an audio resource
 * (id, name, url, tip) or an MQTT client id and topic. Every member is a plain getter or setter
 * with no checks.
 */
package com.demo.sisyphus.hellorobot.model;

/**
 * Reply of the Tuling IoT service; the payload holds an audio resource or the MQTT client id and
 * topic.
 */
public class ParentsEven {

    private PayloadBean payload;

    public PayloadBean getPayload() {
        return payload;
    }

    public void setPayload(PayloadBean payload) {
        this.payload = payload;
    }

    /**
     * Fields that were never set stay 0 or null. Nothing here marks which of the two kinds a
     * payload is, so readers have to inspect the fields themselves.
     */
    public static class PayloadBean {
        private int id;
        private String name;
        private String url;
        private String tip;
        private String clientId;
        private String topic;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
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

        public String getClientId() {
            return clientId;
        }

        public void setClientId(String clientId) {
            this.clientId = clientId;
        }

        public String getTopic() {
            return topic;
        }

        public void setTopic(String topic) {
            this.topic = topic;
        }
    }
}
