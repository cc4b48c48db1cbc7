/*
 * Mutable holder of a member's wake-up, breakfast, lunch, dinner and sleep times; it is
 * Serializable, so it can be put in an Intent or Bundle.
 */
package com.pribeto.ProApp.db.model;

import java.io.Serializable;

/**
 * 作息时间: the five rest times of a member as "HH:MM", or "" when not set yet.
 */
public class RestTimeBean implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Every time starts as "", so a getter returns null only after a setter was given null.
	 */
	private String wakeUpTime = "";
	private String breakfastTime = "";
	private String lunchTime = "";
	private String dinnerTime = "";
	private String sleepTime = "";

	public String getWakeUpTime() {
		return wakeUpTime;
	}
	/**
	 * Setters store the value without checking its format.
	 */
	public void setWakeUpTime(String wakeUpTime) {
		this.wakeUpTime = wakeUpTime;
	}
	public String getBreakfastTime() {
		return breakfastTime;
	}
	public void setBreakfastTime(String breakfastTime) {
		this.breakfastTime = breakfastTime;
	}
	public String getLunchTime() {
		return lunchTime;
	}
	public void setLunchTime(String lunchTime) {
		this.lunchTime = lunchTime;
	}
	public String getDinnerTime() {
		return dinnerTime;
	}
	public void setDinnerTime(String dinnerTime) {
		this.dinnerTime = dinnerTime;
	}
	public String getSleepTime() {
		return sleepTime;
	}
	public void setSleepTime(String sleepTime) {
		this.sleepTime = sleepTime;
	}
}
