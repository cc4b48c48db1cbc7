/*
 * Describes one medication reminder: the drug's name and ids, how and how often it is taken, the
 * cycle, the dose with units, a note, and begin and end dates. Every text field starts as an empty
 * string rather than null. The two dates are filled when the object is created, from the current
 * clock, as yyyy-MM-dd strings.
 */
package com.pribeto.ProApp.db.model;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Field initializers run in declaration order before any constructor body. The date fields call
 * getBeginOrEndTime during that phase, which works because that method reads no instance fields.
 */
public class DrugRemaindBean {

	/**
	 * 药品名称
	 */
	private String drugName = "";

	/**
	 * 商品通用名id
	 */
	private String productDrugID = "";

	/**
	 * 基本药物id
	 */
	private String basicDrugID = "";

	/**
	 * 服药方式
	 */
	private String takeMethod = "";

	/**
	 * 服药频率-天
	 */
	private String takeFreqDays = "";

	/**
	 * 服药频率-次数
	 */
	private String takeFreqCount = "";

	/**
	 * 服药周期
	 */
	private String takeCycle = "";

	/**
	 * 服药周期单位
	 */
	private String takeCycleUnit = "";

	/**
	 * 单次服药剂量
	 */
	private String takeDose = "";

	/**
	 * 服药剂量单位
	 */
	private String takeDoseUnit = "";

	/**
	 * 备注
	 */
	private String takeNote = "";

	/**
	 * 开始时间
	 */
	private String beginDate = getBeginOrEndTime(System.currentTimeMillis());

	/**
	 * 结束时间
	 */
	private String endDate = getBeginOrEndTime(System.currentTimeMillis()
			+ 7 * 24 * 3600000);

	public String getDrugName() {
		return drugName;
	}

	public void setDrugName(String drugName) {
		this.drugName = drugName;
	}

	public String getProductDrugID() {
		return productDrugID;
	}

	public void setProductDrugID(String productDrugID) {
		this.productDrugID = productDrugID;
	}

	public String getBasicDrugID() {
		return basicDrugID;
	}

	public void setBasicDrugID(String basicDrugID) {
		this.basicDrugID = basicDrugID;
	}

	public String getTakeMethod() {
		return takeMethod;
	}

	public void setTakeMethod(String takeMethod) {
		this.takeMethod = takeMethod;
	}

	public String getTakeFreqDays() {
		return takeFreqDays;
	}

	public void setTakeFreqDays(String takeFreqDays) {
		this.takeFreqDays = takeFreqDays;
	}

	public String getTakeFreqCount() {
		return takeFreqCount;
	}

	public void setTakeFreqCount(String takeFreqCount) {
		this.takeFreqCount = takeFreqCount;
	}

	public String getTakeCycle() {
		return takeCycle;
	}

	public void setTakeCycle(String takeCycle) {
		this.takeCycle = takeCycle;
	}

	public String getTakeCycleUnit() {
		return takeCycleUnit;
	}

	public void setTakeCycleUnit(String takeCycleUnit) {
		this.takeCycleUnit = takeCycleUnit;
	}

	public String getTakeDose() {
		return takeDose;
	}

	public void setTakeDose(String takeDose) {
		this.takeDose = takeDose;
	}

	public String getTakeDoseUnit() {
		return takeDoseUnit;
	}

	public void setTakeDoseUnit(String takeDoseUnit) {
		this.takeDoseUnit = takeDoseUnit;
	}

	public String getTakeNote() {
		return takeNote;
	}

	public void setTakeNote(String takeNote) {
		this.takeNote = takeNote;
	}

	/**
	 * Unless it is replaced, this is the creation day formatted as yyyy-MM-dd.
	 */
	public String getBeginDate() {
		return beginDate;
	}

	public void setBeginDate(String beginDate) {
		this.beginDate = beginDate;
	}

	/**
	 * The default is seven days after creation: 7 * 24 * 3600000 = 604,800,000 ms, which still
	 * fits in an int before being added to the long clock value. For example, an object created on
	 * day D yields D+7. A setter can replace it with any string, unchecked.
	 */
	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	/**
	 * 获取开始或结束时间
	 * 
	 * @param time
	 *            时间的毫秒数
	 * @return 日期:yyyy-MM-dd
	 */
	private String getBeginOrEndTime(long time) {
		// A new formatter is made on each call, so no SimpleDateFormat, which holds mutable state,
		// is shared between threads.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		// The date is rendered in the JVM default time zone, so the day can differ from UTC near
		// midnight.
		Date curDate = new Date(time);
		return formatter.format(curDate);
	}

}
