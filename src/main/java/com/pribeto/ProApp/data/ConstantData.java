/*
 * Shared constants: two int flags, three section names that BaseFra.newInstance matches, and
 * button codes.
 */
package com.pribeto.ProApp.data;

import java.util.Map;

public class ConstantData {

	public final static int ME = 1;

	public final static int NOTME = 0;
	// 药店简介
	public final static String PHARMACY_PROFILE = "药店简介";
	// 门店信息
	public final static String STORE_INFORMATION = "门店信息";
	// 健康资讯
	public final static String HEALTH_INFORMATION = "健康资讯";
	// 药店简介按钮
	public final static int BTN_PHARMACY_PROFILE = 1;
	// 门店信息按钮
	public final static int BTN_STORE_INFORMATION = 2;
	// 健康资讯按钮
	public final static int BTN_HEALTH_INFORMATION = 4;
	/**
	 * Static and null until assigned, so every user in the process shares it.
	 */
	public static Map<String, Long> map = null;

}
