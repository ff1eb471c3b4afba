/*
 * Read-only notice list. Each DataBean holds title, date and content strings, and the content is
 * the part the newest-notice page renders as HTML.
 */
package com.obmenia.sdk.model;

import java.util.List;

/**
 * Reply of do=get_gg: the notices in "data", newest first.
 */
public class NoticeBean extends BaseData {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String title;
        private String content;
        private String date;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getDate() {
            return date;
        }
    }
}
