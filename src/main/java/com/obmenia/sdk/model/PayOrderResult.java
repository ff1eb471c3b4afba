/*
 * Order reply model. Its Info subclasses AuthenMsg, so one info object exposes both the order
 * fields and the is_sm_pop, sm_message and sm_buttons getters. The same model therefore covers a
 * created order and a refused one. DiscountBean is Serializable, so the discount alone can be put
 * in a Bundle.
 */
package com.obmenia.sdk.model;

import java.io.Serializable;

/**
 * Reply of op=get_oi: the order id, its notify URL and the discount to show. Its info also carries
 * the real-name prompt fields (AuthenMsg) for a refused order.
 */
public class PayOrderResult extends BaseData {
    private Info info;

    public Info getInfo() {
        return info;
    }

    public static class Info extends AuthenMsg {
        private String oi;
        private String ntfUrl;
        private DiscountBean discount;

        public String getOi() {
            return oi;
        }

        public String getNtfUrl() {
            return ntfUrl;
        }

        public DiscountBean getDiscount() {
            return discount;
        }
    }

    /**
     * has_discount 1 = show discount_label and after_discount_money instead of the plain price.
     */
    public static class DiscountBean implements Serializable {
        private int has_discount;
        private String discount_label;
        private String after_discount_money;

        public int getHas_discount() {
            return has_discount;
        }

        public String getDiscount_label() {
            return discount_label;
        }

        public String getAfter_discount_money() {
            return after_discount_money;
        }
    }
}
