/*
 * A plain holder passed to YSDK balance-query and recharge code. Every field has a getter and a
 * setter, and no setter checks its value. The tokens, pf values and open key come from the YSDK
 * login, and the two URLs name the query and pay servers. ratio, fixedPay and coinIconName
 * describe the game coin, and payParams carries the order. toString prints every field except
 * accesstoken, paytoken, pfkey and openKey.
 */
package com.obmenia.third;

import com.obmenia.PayParams;

/**
 * Everything a YSDK balance query or recharge needs: the YSDK login tokens, the zone, the pay
 * server URLs, the coin settings and the order.
 */
public class YsdkPayBean {
	private String accesstoken;
	private String paytoken;
	private String pf;
	private String pfkey;
	private String openID;
	private String openKey;
	/** "1" = WeChat, "0" = QQ. */
	private String accountType;
	private String zoneid;
	private String queryUrl;
	private String payUrl;
	private String coinIconName;
	/** Game coins per yuan. */
	private int ratio;
	private boolean fixedPay;
	/**
	 * May be null, and toString then prints orderID=null.
	 */
	private PayParams payParams;

	public String getAccesstoken() {
		return accesstoken;
	}

	public void setAccesstoken(String accesstoken) {
		this.accesstoken = accesstoken;
	}

	public String getPaytoken() {
		return paytoken;
	}

	public void setPaytoken(String paytoken) {
		this.paytoken = paytoken;
	}

	public String getPf() {
		return pf;
	}

	public void setPf(String pf) {
		this.pf = pf;
	}

	public String getPfkey() {
		return pfkey;
	}

	public void setPfkey(String pfkey) {
		this.pfkey = pfkey;
	}

	public String getOpenID() {
		return openID;
	}

	public void setOpenID(String openID) {
		this.openID = openID;
	}

	public String getOpenKey() {
		return openKey;
	}

	public void setOpenKey(String openKey) {
		this.openKey = openKey;
	}

	public String getAccountType() {
		return accountType;
	}

	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}

	public String getZoneid() {
		return zoneid;
	}

	public void setZoneid(String zoneid) {
		this.zoneid = zoneid;
	}

	public String getQueryUrl() {
		return queryUrl;
	}

	public void setQueryUrl(String queryUrl) {
		this.queryUrl = queryUrl;
	}

	public String getPayUrl() {
		return payUrl;
	}

	public void setPayUrl(String payUrl) {
		this.payUrl = payUrl;
	}

	public String getCoinIconName() {
		return coinIconName;
	}

	public void setCoinIconName(String coinIconName) {
		this.coinIconName = coinIconName;
	}

	public int getRatio() {
		return ratio;
	}

	public void setRatio(int ratio) {
		this.ratio = ratio;
	}

	public boolean isFixedPay() {
		return fixedPay;
	}

	public void setFixedPay(boolean fixedPay) {
		this.fixedPay = fixedPay;
	}

	public PayParams getPayParams() {
		return payParams;
	}

	public void setPayParams(PayParams payParams) {
		this.payParams = payParams;
	}

	/** Logged before a pay; the tokens are left out. */
	@Override
	public String toString() {
		// Built by plain concatenation, so null fields print as "null".
		return "YsdkPayBean{openID=" + openID + ", accountType=" + accountType + ", pf=" + pf
				+ ", zoneid=" + zoneid + ", ratio=" + ratio + ", fixedPay=" + fixedPay
				+ ", queryUrl=" + queryUrl + ", payUrl=" + payUrl + ", coinIconName=" + coinIconName
				+ ", orderID=" + (payParams == null ? null : payParams.getOrderID()) + "}";
	}
}
