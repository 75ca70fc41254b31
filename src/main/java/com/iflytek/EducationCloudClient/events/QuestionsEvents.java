/*
 * Event classes for questions, carrying the base's type and payload. QuestionsFragment posts and
 * receives them, and the nested QuestionsDetailEvents subclass gives question details a class of
 * their own.
 */
package com.iflytek.EducationCloudClient.events;

/**
 * 问答事件
 */
public class QuestionsEvents extends BaseEvents {

	public QuestionsEvents(int type) {
		super(type);
	}

	public QuestionsEvents(int type, Object object) {
		super(type, object);
	}

	/**
	 * 问题详情事件
	 */
	public static class QuestionsDetailEvents extends QuestionsEvents {

		public QuestionsDetailEvents(int type) {
			super(type);
		}

		public QuestionsDetailEvents(int type, Object object) {
			super(type, object);
		}
	}
}
