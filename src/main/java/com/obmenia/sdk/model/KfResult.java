/*
 * Read-only customer-service model: five strings in the nested Info, one per contact channel, each
 * exposed by a getter and none by a setter.
 */
package com.obmenia.sdk.model;

/**
 * Reply of do=kf (customer service). An empty or "0" entry means the channel is not offered.
 */
public class KfResult extends BaseData {
    private Info info;

    public Info getInfo() {
        return info;
    }

    /**
     * All five values are strings, including the phone number, so leading zeros and the "0" marker
     * survive as text.
     */
    public static class Info {
        /** QQ group link. */
        private String pyq_url;
        /** QQ number. */
        private String kfq;
        /** Phone number. */
        private String kft;
        /** Online service page. */
        private String contactURL;
        /** QQ chat link. */
        private String kfq_url;

        public String getPyq_url() {
            return pyq_url;
        }

        public String getKfq() {
            return kfq;
        }

        public String getKft() {
            return kft;
        }

        public String getContactURL() {
            return contactURL;
        }

        public String getKfq_url() {
            return kfq_url;
        }
    }
}
