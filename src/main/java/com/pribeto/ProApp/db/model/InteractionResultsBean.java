package com.pribeto.ProApp.db.model;

import java.util.List;

/** Answer of the drug-interaction query: result code and the data body with the interactions. */
public class InteractionResultsBean {

	/**状态码*/
	private int result;
	/**数据体*/
	private Data data;

	public int getResult() {
		return result;
	}

	/**
	 * null when the reply has no data body, so read getResult first.
	 */
	public Data getData() {
		return data;
	}

	public static class Data {
		/**错误原因*/
		private String errorReason;
		/**状态码*/
		private String stateCode;
		/**相互作用列表*/
		private List<ResultListBean> resultList;

		public String getErrorReason() {
			return errorReason;
		}

		/**
		 * Separate from result and held as a string.
		 */
		public String getStateCode() {
			return stateCode;
		}

		public List<ResultListBean> getResultList() {
			return resultList;
		}
	}
}
