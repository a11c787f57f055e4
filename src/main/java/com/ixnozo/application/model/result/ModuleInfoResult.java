package com.ixnozo.application.model.result;

import java.util.List;

/**
 * Answer of findModule: the module's comments and rank.
 */
public class ModuleInfoResult {

	private List<Comment> comments;
	private int rank;

	public List<Comment> getComments() {
		return comments;
	}

	public int getRank() {
		return rank;
	}

	/**
	 * One comment on a module.
	 */
	public static class Comment {

		private String user;
		private String content;

		public String getUser() {
			return user;
		}

		public String getContent() {
			return content;
		}
	}
}
