/*
 * Shape of a news list read from JSON. The fields have no setters, so they suit a reflective
 * parser such as the Gson call in New.parse, and data stays null when the key is absent.
 */
package com.aldedex.model;

import java.util.List;

/**
 * 资讯列表: {"data":[{"id","title","contenturl"}]}
 */
public class ZXBean {

	private List<Data> data;

	public List<Data> getData() {
		return data;
	}

	public static class Data {
		private String id;
		private String title;
		private String contenturl;// 资讯页面

		public String getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}

		public String getContenturl() {
			return contenturl;
		}
	}
}
