/*
 * Read-only model with no setters. The two credential strings live in the nested Info that getInfo
 * returns.
 */
package com.obmenia.sdk.model;

/**
 * Reply of the quick-register request: a generated account name and password.
 */
public class FastRegResult extends BaseData {
    private Info info;

    public Info getInfo() {
        return info;
    }

    public static class Info {
        private String uname;
        private String pwd;

        public String getUname() {
            return uname;
        }

        public String getPwd() {
            return pwd;
        }
    }
}
