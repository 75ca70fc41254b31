/*
 * Holds an int type that subscribers switch on and an optional payload; the payload stays null
 * when the one-argument constructor is used.
 */
package com.iflytek.EducationCloudClient.events;

/**
 * 事件基类
 */
public class BaseEvents {
	private int type;
	private Object object;

	public BaseEvents(int type) {
		this.type = type;
	}

	public BaseEvents(int type, Object object) {
		this(type);
		this.object = object;
	}

	public int getType() {
		return type;
	}

	public Object getObject() {
		return object;
	}
}
