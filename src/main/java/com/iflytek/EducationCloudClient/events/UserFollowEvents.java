/*
 * Event type for user follows whose constructors only forward type and payload to the superclass.
 */
package com.iflytek.EducationCloudClient.events;

/**
 * 用户关注事件
 * 
 */
public class UserFollowEvents extends BaseEvents {

	public UserFollowEvents(int type) {
		super(type);
	}

	public UserFollowEvents(int type, Object object) {
		super(type, object);
	}

}
