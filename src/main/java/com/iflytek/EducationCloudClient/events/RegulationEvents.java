/*
 * Carries an int type code with an optional payload and catalog string, read back through getters
 * only.
 */
package com.iflytek.EducationCloudClient.events;

/**
 * 通知消息事件类
 */
public class RegulationEvents {
	private Object  object;
	private int type;
	private String catalogType;


	/**
	 * Constructors chain downward, so type is always set and any omitted argument stays null.
	 */
	public RegulationEvents(int type,Object object) {
		this(type);
		this.object = object;
	}
	public RegulationEvents(int type,Object object,String catalogType) {
		this(type,object);
		this.catalogType = catalogType;
	}
	public RegulationEvents(int type) {
		this.type = type;
	}


	
	public int getType() {
		return type;
	}


	public Object getObject() {
		return object;
	}

	public String getCatalogType() {
		return catalogType;
	}
}
