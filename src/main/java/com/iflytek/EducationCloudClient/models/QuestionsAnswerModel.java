/*
 * Data holder for one answer to a question: author, date, content, avatar URL, comment count, and
 * flags for what the current user may do with the answer.
 */
package com.iflytek.EducationCloudClient.models;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 问题的一条解答
 */
public class QuestionsAnswerModel {
	private String answerId;
	private String author;
	/**
	 * This is stored already formatted, so getCtime returns text, while setCtime takes seconds.
	 */
	private String ctime;// 回答日期 yyyy-MM-dd
	private boolean canAdopt;// 可采纳
	private boolean support;// 可赞同
	private boolean canDelete;// 可删除
	private String content;
	private String headerUrl;
	/**
	 * The comment count is kept as a String, not a number.
	 */
	private String commentCount;

	public String getAnswerId() {
		return answerId;
	}

	public void setAnswerId(String answerId) {
		this.answerId = answerId;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getCtime() {
		return ctime;
	}

	/**
	 * @param ctime 秒
	 */
	public void setCtime(long ctime) {
		this.ctime = new SimpleDateFormat("yyyy-MM-dd").format(new Date(ctime * 1000));
	}

	public boolean isCanAdopt() {
		return canAdopt;
	}

	public void setCanAdopt(boolean canAdopt) {
		this.canAdopt = canAdopt;
	}

	public boolean isSupport() {
		return support;
	}

	public void setSupport(boolean support) {
		this.support = support;
	}

	public boolean isCanDelete() {
		return canDelete;
	}

	public void setCanDelete(boolean canDelete) {
		this.canDelete = canDelete;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getHeaderUrl() {
		return headerUrl;
	}

	public void setHeaderUrl(String headerUrl) {
		this.headerUrl = headerUrl;
	}

	public String getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}
}
