/*
 * Holds one voice-control response: recognised text, status codes, NLP results, and service data
 * whose command list carries playback controls with an optional URL. The field names reproduce the
 * keys of the sample response in the comments exactly, snake_case and the capitalised PlayControl
 * included, so renaming a field breaks that correspondence. The nested static classes mirror the
 * nesting of the sample: service_data holds commandList entries, each wrapping one PlayControl,
 * and nlp_ret holds a list of result objects.
 */
package com.quavidex.btsmartlittedream.entity;

import java.util.List;

/**
 * 说明: 语音控制信息内容
 */
public class ControllerEntity {

    /**
     * service_data : {"executeResult":true,"serviceDataMap":{},"commandList":[{"PlayControl":{"value":0}}],"ttsUrl":[]}
     * status_code : 10700
     * biz_code : 0
     * finish : true
     * asr_ret : 播放歌曲刘德华的忘情水
     * context : base-copilot-all
     * is_resume : 0
     * uuid : 00000000-0000-0000-0000-000000000000
     * ctrl_dev : 00000000-0000-0000-0000-000000000000
     * nlp_ret : [{"domain":"music","tts_id":0,"task_status":"complete","params":{},"tts_text":"","intent":"playmusic"}]
     */

    private ServiceDataBean service_data;
    /**
     * Kept as a String even though the sample shows a number, so callers compare it as text.
     * biz_code and is_resume are treated the same way.
     */
    private String status_code;
    private String biz_code;
    /**
     * The sample shows a boolean here, but the field is a String, so it holds text such as "true".
     */
    private String finish;
    private String asr_ret;
    private String context;
    private String is_resume;
    private String uuid;
    private String ctrl_dev;
    /**
     * One entry per NLP result. In the sample each entry carries a domain, an intent and TTS
     * details.
     */
    private List<NlpRetBean> nlp_ret;

    public ServiceDataBean getService_data() {
        return service_data;
    }

    public void setService_data(ServiceDataBean service_data) {
        this.service_data = service_data;
    }

    public String getStatus_code() {
        return status_code;
    }

    public void setStatus_code(String status_code) {
        this.status_code = status_code;
    }

    public String getBiz_code() {
        return biz_code;
    }

    public void setBiz_code(String biz_code) {
        this.biz_code = biz_code;
    }

    public String getFinish() {
        return finish;
    }

    public void setFinish(String finish) {
        this.finish = finish;
    }

    public String getAsr_ret() {
        return asr_ret;
    }

    public void setAsr_ret(String asr_ret) {
        this.asr_ret = asr_ret;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public String getIs_resume() {
        return is_resume;
    }

    public void setIs_resume(String is_resume) {
        this.is_resume = is_resume;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getCtrl_dev() {
        return ctrl_dev;
    }

    public void setCtrl_dev(String ctrl_dev) {
        this.ctrl_dev = ctrl_dev;
    }

    public List<NlpRetBean> getNlp_ret() {
        return nlp_ret;
    }

    public void setNlp_ret(List<NlpRetBean> nlp_ret) {
        this.nlp_ret = nlp_ret;
    }

    /**
     * Contents of the service_data object: whether execution succeeded, the commands to run and
     * any TTS URLs.
     */
    public static class ServiceDataBean {
        /**
         * executeResult : true
         * serviceDataMap : {}
         * commandList : [{"PlayControl":{"value":0}}]
         * ttsUrl : []
         */

        private boolean executeResult;
        /**
         * ServiceDataMapBean declares no fields, so none of the map's contents are kept on this
         * object.
         */
        private ServiceDataMapBean serviceDataMap;
        private List<CommandListBean> commandList;
        /**
         * Declared with a wildcard element type, so code reading it must cast each element itself.
         */
        private List<?> ttsUrl;

        /**
         * A primitive boolean, so it reads false whenever the value was never set.
         */
        public boolean isExecuteResult() {
            return executeResult;
        }

        public void setExecuteResult(boolean executeResult) {
            this.executeResult = executeResult;
        }

        public ServiceDataMapBean getServiceDataMap() {
            return serviceDataMap;
        }

        public void setServiceDataMap(ServiceDataMapBean serviceDataMap) {
            this.serviceDataMap = serviceDataMap;
        }

        public List<CommandListBean> getCommandList() {
            return commandList;
        }

        public void setCommandList(List<CommandListBean> commandList) {
            this.commandList = commandList;
        }

        public List<?> getTtsUrl() {
            return ttsUrl;
        }

        public void setTtsUrl(List<?> ttsUrl) {
            this.ttsUrl = ttsUrl;
        }

        public static class ServiceDataMapBean {
        }

        /**
         * Each command entry wraps a single PlayControl object. The field keeps the capital P of
         * the sample key.
         */
        public static class CommandListBean {
            /**
             * PlayControl : {"value":0, "url":"xxxxx"}
             */

            private PlayControlBean PlayControl;

            public PlayControlBean getPlayControl() {
                return PlayControl;
            }

            public void setPlayControl(PlayControlBean PlayControl) {
                this.PlayControl = PlayControl;
            }

            /**
             * value is a primitive int and defaults to 0 when unset. url is a String and stays
             * null when no URL was supplied.
             */
            public static class PlayControlBean {
                /**
                 * value : 0
                 */

                private int value;
                private String url;

                public int getValue() {
                    return value;
                }

                public void setValue(int value) {
                    this.value = value;
                }

                public String getUrl() {
                    return url;
                }

                public void setUrl(String url) {
                    this.url = url;
                }
            }
        }
    }

    /**
     * One NLP result. domain and intent classify the request, and tts_text holds any reply text,
     * which is empty in the sample.
     */
    public static class NlpRetBean {
        /**
         * domain : music
         * tts_id : 0
         * task_status : complete
         * params : {}
         * tts_text :
         * intent : playmusic
         */

        private String domain;
        private int tts_id;
        private String task_status;
        /**
         * ParamsBean declares no fields, so the params object is kept only as an empty
         * placeholder.
         */
        private ParamsBean params;
        private String tts_text;
        private String intent;

        public String getTts_text() {
            return tts_text;
        }

        public void setTts_text(String tts_text) {
            this.tts_text = tts_text;
        }

        public String getTask_status() {
            return task_status;
        }

        public void setTask_status(String task_status) {
            this.task_status = task_status;
        }

        public String getDomain() {
            return domain;
        }

        public void setDomain(String domain) {
            this.domain = domain;
        }

        public int getTts_id() {
            return tts_id;
        }

        public void setTts_id(int tts_id) {
            this.tts_id = tts_id;
        }

        public ParamsBean getParams() {
            return params;
        }

        public void setParams(ParamsBean params) {
            this.params = params;
        }

        public String getIntent() {
            return intent;
        }

        public void setIntent(String intent) {
            this.intent = intent;
        }

        public static class ParamsBean {
        }
    }
}
