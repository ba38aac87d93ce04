/*
 * Read-only gift pack list whose values, counts and end time included, are all kept as strings.
 */
package com.aldedex.model;

import java.util.List;

/**
 * 礼包列表: {"data":[{"id","title","titlepic","totalnum","renum","howuse","cardtext","endtime","is_draw"}]}
 */
public class GiftBean {

	/**
	 * Null until filled.
	 */
	private List<Data> data;

	public List<Data> getData() {
		return data;
	}

	public static class Data {
		private String id;
		private String title;
		private String titlepic;// 图标
		/**
		 * The counts are text and need parsing before any arithmetic.
		 */
		private String totalnum;// 总数
		private String renum;// 剩余
		private String howuse;// 使用方法
		private String cardtext;// 礼包内容
		private String endtime;// 截止时间
		private String is_draw;// 1已领取 0未领取

		public String getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}

		public String getTitlepic() {
			return titlepic;
		}

		public String getTotalnum() {
			return totalnum;
		}

		public String getRenum() {
			return renum;
		}

		public String getHowuse() {
			return howuse;
		}

		public String getCardtext() {
			return cardtext;
		}

		public String getEndtime() {
			return endtime;
		}

		public String getIs_draw() {
			return is_draw;
		}
	}
}
