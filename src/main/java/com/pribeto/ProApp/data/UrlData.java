/*
 * Server address constants. URL_HOST is a bare host and port, and most of the other entries are
 * relative paths starting with "/". LOCAIONURL and CHECK are instead full URLs that already start
 * with the same host.
 */
package com.pribeto.ProApp.data;

public interface UrlData {
  public final static String URL_HOST = "http://api.example:8111";
  public final static String QUIT = "/guarder/api/user/loginOut";
  public final static String LOGIN = "/guarder/api/user/login";
  public final static String GETFOCUSPHARMACYLIST = "/guarder/api/pharmacy/getFocusPharmacyList";
  public final static String GETCHECKCODE = "/guarder/api/user/getCheckCode";
  public final static String DRUGEACHOTHERIMPACTQUERY ="/guarder/api/drug/drugEachOtherImpactQuery";
  public final static String TWOCODESCAN ="/guarder/api/drug/guideScan";
  public final static String SYNCHGET = "/guarder/api/user/synchGet";
  public final static String GETGYBCITYLISTS = "/guarder/api/pharmacy/getGYBCityLists";
  /** 扫一扫主界面图片路径 */
  public final static String MAINIMAGE = "/guarder/Image/service_img.png";
  /** 定位链接地址 */
  public final static String LOCAIONURL = "http://api.example:8111/guarder/html";
  /** 检查更新 */
  public final static String CHECK = "http://api.example:8111/guarder/txt/AppVersion.txt";
}
