/*
 * Carries one app update notice as plain getters and setters. Content and url start as empty
 * strings and isforce as 0, so a notice left unset reads as an optional update with no text or
 * link.
 */
package com.aldedex.model;

/**
 * 版本更新信息
 */
public class UpdateData {

	private String content = "";// 更新说明
	private String url = "";// 下载地址
	private int isforce = 0;// 0不是强制更新 ，1是强制更新

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getIsforce() {
		return isforce;
	}

	public void setIsforce(int isforce) {
		this.isforce = isforce;
	}
}
