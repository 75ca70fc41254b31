/*
 * Holds an event's int type code, an optional payload object and an optional catalog string,
 * exposed only through getters.
 */
package com.iflytek.EducationCloudClient.events;

/**
 * @ClassName: ResourceEvents
 */
public class ResourceEvents {

	private Object object;
	private int type;
	private String catalogType; // 当前的节点

	/**
	 * Delegates to the two-argument constructor, which delegates to the one-argument one, so
	 * omitted fields stay null.
	 */
	public ResourceEvents(int type, Object object, String catalogType) {
		this(type, object);
		this.catalogType = catalogType;
	}

	public ResourceEvents(int type, Object object) {
		this(type);
		this.object = object;
	}

	public ResourceEvents(int type) {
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
