/*
 * Data holder for one row of the supervision statistics: a name together with establishRate and
 * activeRate doubles, all plain accessors.
 */
package com.iflytek.EducationCloudClient.models;

/**
 * 监管统计的一行：地区（或排行项名称）、空间建设率、活跃率
 */
public class RegulationModel {

	private String cityName;
	private double establishRate;
	private double activeRate;

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public double getEstablishRate() {
		return establishRate;
	}

	public void setEstablishRate(double establishRate) {
		this.establishRate = establishRate;
	}

	public double getActiveRate() {
		return activeRate;
	}

	public void setActiveRate(double activeRate) {
		this.activeRate = activeRate;
	}
}
