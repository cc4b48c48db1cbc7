/*
 * Response holder for the city list, with no setters, so deserialization fills its fields. It has
 * an int result at the top and, inside data, a string state code, an error reason and the cities.
 */
package com.pribeto.ProApp.db.model;

import java.util.List;

/**
 * getGYBCityLists的返回：result为200时data里有城市列表。
 */
public class GetCityBean {
	/**状态码*/
	private int result;
	/**数据体*/
	private CityData data;

	public int getResult() {
		return result;
	}

	public CityData getData() {
		return data;
	}

	public static class CityData {
		private String stateCode;
		private String errorReason;
		private List<CityListBean> cityList;

		public String getStateCode() {
			return stateCode;
		}

		public String getErrorReason() {
			return errorReason;
		}

		public List<CityListBean> getCityList() {
			return cityList;
		}
	}
}
