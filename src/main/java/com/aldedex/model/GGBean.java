/*
 * Read-only announcement entries holding the title, page URL and creation time, all as strings;
 * getData is null until the list is filled.
 */
package com.aldedex.model;

import java.util.List;

/**
 * 公告列表: {"data":[{"title","url","created_at"}]}
 */
public class GGBean {

	private List<Data> data;

	public List<Data> getData() {
		return data;
	}

	public static class Data {
		private String title;
		private String url;// 公告页面
		private String created_at;// yyyy-MM-dd HH:mm:ss

		public String getTitle() {
			return title;
		}

		public String getUrl() {
			return url;
		}

		public String getCreated_at() {
			return created_at;
		}
	}
}
