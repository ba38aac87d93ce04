/*
 * Read-only bill entries (serial, amount, status, spending and top-up) held as strings; getData is
 * null until filled.
 */
package com.aldedex.model;

import java.util.List;

/**
 * 账单列表: {"data":[{"serial","amount","status","cost"(消费),"total"(充值)}]}
 */
public class OrderBean {

	private List<Data> data;

	public List<Data> getData() {
		return data;
	}

	public static class Data {
		private String serial;// 订单号
		/**
		 * Amounts are text, so parse them before summing.
		 */
		private String amount;// 金额
		private String status;// success 成功
		private String cost;// 消费
		private String total;// 充值

		public String getSerial() {
			return serial;
		}

		public String getAmount() {
			return amount;
		}

		public String getStatus() {
			return status;
		}

		public String getCost() {
			return cost;
		}

		public String getTotal() {
			return total;
		}
	}
}
