package com.iflytek.EducationCloudClient.models;

import java.io.Serializable;

/**
 * 选择的图片，type为"from_camera"或"from_album"
 */
public class SelectPhotoModel implements Serializable {

	private static final long serialVersionUID = 1L;
	private String path;
	private String type;
	private boolean select;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
