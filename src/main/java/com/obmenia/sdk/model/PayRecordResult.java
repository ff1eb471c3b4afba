/*
 * Month summary model. date and allM sit at the top level beside the envelope. Each DataBean row
 * holds prdN, date and oiM as strings, so amounts arrive as text and are not summed here.
 */
package com.obmenia.sdk.model;

import java.util.List;

/**
 * Reply of do=get_yb_list: the month shown, its total (allM) and the payments in "data".
 */
public class PayRecordResult extends BaseData {
    private String date;
    private String allM;
    private List<DataBean> data;

    public String getDate() {
        return date;
    }

    public String getAllM() {
        return allM;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String prdN;
        private String date;
        private String oiM;

        public String getPrdN() {
            return prdN;
        }

        public String getDate() {
            return date;
        }

        public String getOiM() {
            return oiM;
        }
    }
}
