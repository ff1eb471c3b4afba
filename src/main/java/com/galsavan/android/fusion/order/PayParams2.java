package com.galsavan.android.fusion.order;

public class PayParams2 {

    private String productId;
    private String productName;
    private String price;
    private String notifyUrl;
    private String extra;
    private String payType;
    private String channel;

    public PayParams2(String productId, String productName, String price, String notifyUrl, String extra) {
        this.productId = productId;
        this.productName = productName;
        this.price = price;
        this.notifyUrl = notifyUrl;
        this.extra = extra;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }
}
