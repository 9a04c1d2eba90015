/*
 * Read-only form of the update list, one entry per project with its version code and file.
 */
package com.quavidex.btsmartlittedream.bean;

import java.util.List;

/**
 * 升级信息 update.json：{"updates":[{"project","versionCode","file"}]}
 */
public class QuaviDexUpdateApkMessage {

    private List<UpdatesBean> updates;

    public List<UpdatesBean> getUpdates() {
        return updates;
    }

    public static class UpdatesBean {
        private String project;
        /**
         * Kept as a String, so comparing it with an installed version code means parsing it to a
         * number first.
         */
        private String versionCode;
        private String file;

        public String getProject() {
            return project;
        }

        public String getVersionCode() {
            return versionCode;
        }

        public String getFile() {
            return file;
        }
    }
}
