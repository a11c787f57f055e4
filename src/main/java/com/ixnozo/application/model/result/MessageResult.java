/*
 * Gson holder for the message list. messages is null when the JSON lacks that key, and each
 * Message is read-only, with a missing createTime reading as 0.
 */
package com.ixnozo.application.model.result;

import java.util.List;

/**
 * Answer of findMessage: {"messages": [...]}.
 */
public class MessageResult {

	private List<Message> messages;

	public List<Message> getMessages() {
		return messages;
	}

	/**
	 * One message; createTime in milliseconds.
	 */
	public static class Message {

		private String title;
		private String content;
		private long createTime;

		public String getTitle() {
			return title;
		}

		public String getContent() {
			return content;
		}

		public long getCreateTime() {
			return createTime;
		}
	}
}
