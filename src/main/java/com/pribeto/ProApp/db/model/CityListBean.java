/*
 * Holds one city name from the city-list response, with a no-argument constructor and a setter for
 * filling it.
 */
package com.pribeto.ProApp.db.model;

/**
 * 城市列表中的一项，城市名带一个字的后缀（如"北京市"）。
 */
public class CityListBean {
	/**城市名*/
	private String cityName;

	public CityListBean() {
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
}
