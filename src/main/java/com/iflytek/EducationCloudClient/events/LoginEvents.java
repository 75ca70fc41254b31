/*
 * Login-flow event type whose constructors pass their arguments straight to the superclass.
 */
package com.iflytek.EducationCloudClient.events;

public class LoginEvents extends BaseEvents {

	public LoginEvents(int type) {
		super(type);
	}
	
	public LoginEvents(int type, Object object) {
		super(type, object);
	}

}
