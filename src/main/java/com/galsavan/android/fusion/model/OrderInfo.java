/*
 * Holds the order result that OrderCallback fills: success, code and msg, plus order id, CP order
 * id, ukey, tm, special parameters, the two signatures and ext. Only the order fields have
 * getters; success, code and msg can be set but not read back through methods. specialPara may
 * hold a JSON object extended with fixed_pay_notify_url rather than the server's raw text.
 */
package com.galsavan.android.fusion.model;

public class OrderInfo {
    /**
     * success has package access, unlike the private fields around it, so other classes in this
     * package can read it directly.
     */
    boolean success;
    private int code;
    private String msg;
    private String orderId;
    private String cpOrderId;
    private String ukey;
    private String tm;
    private String specialPara;
    private String signPara;
    private String sign;
    private String ext;

    public String getOrderId() {
        return orderId;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getUkey() {
        return ukey;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getTm() {
        return tm;
    }

    public void setUkey(String ukey) {
        this.ukey = ukey;
    }

    public String getSpecialPara() {
        return specialPara;
    }

    public void setTm(String tm) {
        this.tm = tm;
    }

    public String getSignPara() {
        return signPara;
    }

    public void setSpecialPara(String specialPara) {
        this.specialPara = specialPara;
    }

    public String getSign() {
        return sign;
    }

    public void setSignPara(String signPara) {
        this.signPara = signPara;
    }

    public String getExt() {
        return ext;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }
}
