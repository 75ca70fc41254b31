/*
 * Multimedia event type whose two constructors only forward type and payload to the superclass.
 */
package com.iflytek.EducationCloudClient.events;

public class MultimediaEvents extends BaseEvents {

	public MultimediaEvents(int type) {
		super(type);
	}
	
	public MultimediaEvents(int type, Object object) {
		super(type, object);
	}

}
