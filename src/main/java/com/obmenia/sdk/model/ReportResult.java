/*
 * The accepted flag is an int in the nested Info, separate from the envelope's ret.
 */
package com.obmenia.sdk.model;

/**
 * Reply of the activation and role reports: success 1 = accepted.
 */
public class ReportResult extends BaseData {
    private Info info;

    public Info getInfo() {
        return info;
    }

    public static class Info {
        private int success;

        public int getSuccess() {
            return success;
        }
    }
}
