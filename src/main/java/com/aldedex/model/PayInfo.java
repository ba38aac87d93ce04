/*
 * Mutable payment request fields, all strings defaulting to "". The first three are public and
 * also have getters and setters; the rest are private and set through setters.
 */
package com.aldedex.model;

/**
 * 支付信息
 */
public class PayInfo {

	/**
	 * Public fields can be assigned directly, bypassing the setters; the getters read the same
	 * fields.
	 */
	public String purchase_serial = "";// 游戏订单号
	public String amount = "";// 金额
	/**
	 * The payment method is plain text, and nothing here restricts it to the listed values.
	 */
	public String payment = "";// 支付方式: google walletpay paypal payssion rmpay
	private String app_subject = "";// 商品名
	private String app_description = "";// 商品描述
	private String order_id = "";
	private String user_id = "";
	private String app_ext2 = "";// 商品ID
	private String timestamp = "";
	/**
	 * Stored as given; nothing in this class computes it.
	 */
	private String sign = "";

	public String getPurchase_serial() {
		return purchase_serial;
	}

	public void setPurchase_serial(String purchase_serial) {
		this.purchase_serial = purchase_serial;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getPayment() {
		return payment;
	}

	public void setPayment(String payment) {
		this.payment = payment;
	}

	public void setApp_subject(String app_subject) {
		this.app_subject = app_subject;
	}

	public void setApp_description(String app_description) {
		this.app_description = app_description;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getApp_ext2() {
		return app_ext2;
	}

	public void setApp_ext2(String app_ext2) {
		this.app_ext2 = app_ext2;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}
}
