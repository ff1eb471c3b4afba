/*
 * Holds the version-check reply, whose info part carries the newest version code and name, the
 * download URL, the update text and the force flag.
 */
package com.obmenia.sdk.versionupdates.bean;

import com.obmenia.sdk.model.BaseData;

/**
 * Reply of the version check: the newest version of the game and where to download it.
 * force 1 = the update cannot be skipped.
 */
public class VersionResult extends BaseData {
    private Info info;

    public Info getInfo() {
        return info;
    }

    /**
     * The checker prompts only when version_code exceeds the installed code and url is not empty;
     * content replaces the default prompt text.
     */
    public static class Info {
        private int version_code;
        private String version_name;
        private String url;
        private String content;
        private int force;

        public int getVersion_code() {
            return version_code;
        }

        public String getVersion_name() {
            return version_name;
        }

        public String getUrl() {
            return url;
        }

        public String getContent() {
            return content;
        }

        public int getForce() {
            return force;
        }
    }
}
