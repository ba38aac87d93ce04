/*
 * FAQ data as question/answer pairs with getters only; getData can be null, which MyKFAdapter
 * handles.
 */
package com.aldedex.model;

import java.util.List;

/**
 * 常见问题: {"data":[{"question","answer"}]}
 */
public class CommentQuestion {

	private List<Data> data;

	public List<Data> getData() {
		return data;
	}

	public static class Data {
		private String question;// 问题
		private String answer;// 解答

		public String getQuestion() {
			return question;
		}

		public String getAnswer() {
			return answer;
		}
	}
}
