/*
 * Data holder for a Tuling robot reply. intent carries the recognised intent's code, its operate
 * state, the recognised speech strings (asrs) and parameters such as a setting level and a song
 * name, author and singer. results is a list whose values hold text, TTS URLs, a voice and an
 * action emotion. Every instance member is a plain getter or setter. The static MODE is shared by
 * all instances, and no code in this class sets it.
 */
package com.demo.sisyphus.hellorobot.model;

import java.util.List;

/**
 * Reply of the Tuling robot: the recognised intent and the results to speak or play.
 */
public class TulingEven {

    /**
     * Play mode taken from the operate state of the last music reply (3001, 3002, 3003).
     */
    public static int MODE;

    /**
     * Null until set, so a reply without an intent leaves it null.
     */
    private IntentBean intent;
    /**
     * Null until set; nothing here guards against an empty list before indexing.
     */
    private List<ResultsBean> results;

    public IntentBean getIntent() {
        return intent;
    }

    public void setIntent(IntentBean intent) {
        this.intent = intent;
    }

    public List<ResultsBean> getResults() {
        return results;
    }

    public void setResults(List<ResultsBean> results) {
        this.results = results;
    }

    public static class IntentBean {
        private int code;
        private int operateState;
        private List<String> asrs;
        private ParametersBean parameters;

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public int getOperateState() {
            return operateState;
        }

        public void setOperateState(int operateState) {
            this.operateState = operateState;
        }

        public List<String> getAsrs() {
            return asrs;
        }

        public void setAsrs(List<String> asrs) {
            this.asrs = asrs;
        }

        public ParametersBean getParameters() {
            return parameters;
        }

        public void setParameters(ParametersBean parameters) {
            this.parameters = parameters;
        }

        /**
         * Numbers that were never set stay 0 and strings stay null, so a missing setting level
         * cannot be told apart from level 0.
         */
        public static class ParametersBean {
            private int setting_level;
            private String name;
            private String author;
            private String singer;

            public int getSetting_level() {
                return setting_level;
            }

            public void setSetting_level(int setting_level) {
                this.setting_level = setting_level;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getAuthor() {
                return author;
            }

            public void setAuthor(String author) {
                this.author = author;
            }

            public String getSinger() {
                return singer;
            }

            public void setSinger(String singer) {
                this.singer = singer;
            }
        }
    }

    /**
     * One result of the reply; its values hold what is to be spoken, shown or played.
     */
    public static class ResultsBean {
        private ValuesBean values;

        public ValuesBean getValues() {
            return values;
        }

        public void setValues(ValuesBean values) {
            this.values = values;
        }

        public static class ValuesBean {
            private String text;
            /**
             * A list, so a single result can carry several audio URLs.
             */
            private List<String> ttsUrl;
            private String voice;
            private ActionBean action;

            public String getText() {
                return text;
            }

            public void setText(String text) {
                this.text = text;
            }

            public List<String> getTtsUrl() {
                return ttsUrl;
            }

            public void setTtsUrl(List<String> ttsUrl) {
                this.ttsUrl = ttsUrl;
            }

            public String getVoice() {
                return voice;
            }

            public void setVoice(String voice) {
                this.voice = voice;
            }

            public ActionBean getAction() {
                return action;
            }

            public void setAction(ActionBean action) {
                this.action = action;
            }

            /**
             * Action attached to a result; it keeps only an emotion string.
             */
            public static class ActionBean {
                private String emotion;

                public String getEmotion() {
                    return emotion;
                }

                public void setEmotion(String emotion) {
                    this.emotion = emotion;
                }
            }
        }
    }
}
