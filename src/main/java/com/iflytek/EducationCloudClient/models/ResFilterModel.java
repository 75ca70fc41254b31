/*
 * Data holder for one filter option with its code and name, whether it is selected, and where it
 * sits in its list. The fields are set through the full constructor or through the setters.
 */
package com.iflytek.EducationCloudClient.models;

/**
 * 资源筛选条件（学段、学科、版本中的一项），编码"0000"表示全部
 */
public class ResFilterModel {

	private String filterCode;
	private String filterName;
	private boolean selected; // 是否选中
	private int position; // 在列表中的位置

	/**
	 * Leaves the codes null, selected false and position 0 until the setters are called.
	 */
	public ResFilterModel() {
	}

	public ResFilterModel(String filterCode, String filterName, boolean selected, int position) {
		this.filterCode = filterCode;
		this.filterName = filterName;
		this.selected = selected;
		this.position = position;
	}

	public String getFilterCode() {
		return filterCode;
	}

	public void setFilterCode(String filterCode) {
		this.filterCode = filterCode;
	}

	public String getFilterName() {
		return filterName;
	}

	public void setFilterName(String filterName) {
		this.filterName = filterName;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
