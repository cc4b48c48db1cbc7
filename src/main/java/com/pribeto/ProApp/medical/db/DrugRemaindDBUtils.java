/*
 * Reads and writes medication-reminder data in an SQLite database that the caller opens and passes
 * in: member profiles and rest times in memberInfoTable, drug rows in drugInfoTable, per-day dose
 * schedules in takeTimeTable, and a sync stamp in accountInfoTable. The write methods take JSON
 * strings and report success as "1"/"0" or 1/0, and the read methods build JSON text from cursor
 * rows. saveDate links the tables: each drug's guideDrugID keys both its drugInfoTable row and its
 * takeTimeTable rows, and the per-date queries join them back through that ID. After saving,
 * saveDate also rebuilds local alarms through LocalAlarmManager and sets a flag in the "PHHC"
 * shared preferences.
 */
package com.pribeto.ProApp.medical.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.pribeto.ProApp.localalarm.AlarmQueries;
import com.pribeto.ProApp.localalarm.LocalAlarmManager;
import com.pribeto.ProApp.utils.JsonReplaceUtils;
import com.lidroid.xutils.util.LogUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据库工具类
 */
@SuppressLint("SimpleDateFormat")
public class DrugRemaindDBUtils {

	// 声明一个数据库实例
	private SQLiteDatabase db;
	/**
	 * Used only by saveDate, to read the "PHHC" preferences and to pass to LocalAlarmManager.
	 */
	private Context context;

	/**
	 * The fields from here down are scratch storage for saveDate. Each drug entry overwrites them,
	 * so after a call they hold the last entry parsed, and two saveDate calls on the same instance
	 * at once would overwrite each other's values.
	 */
	private String updateTime;
	private String basicDrugID;
	private String beginDate;
	private String drugName;
	private String endDate;
	private String guideDrugID;
	private String productDrugID;
	private String takeCycle;
	private String takeCycleUnit;
	private String takeDose;
	private String takeDoseUnit;
	private String takeFreqCount;
	private String takeFreqDays;
	private String takeMethod;
	private String takeNote;
	private String remark;
	private String takeDate;
	private String takeTimes;

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param db
	 */
	public DrugRemaindDBUtils(Context context, SQLiteDatabase db) {
		this.context = context;
		this.db = db;
	}

	/**
	 * Returns "1" when getupTime is set. Otherwise it returns {"result": {...profile...}} for the
	 * member, or "{}" if no profile row is found, as when memberID matches no row.
	 */
	public String judgeResttime(String memberID) {
		String sql = "select getupTime, breakfastTime, lunchTime,sleepTime from memberInfoTable where memberID=?";

		// The same memberID feeds both queries. When several rows share it, only the first row's
		// getupTime is checked.
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(memberID) });
		// On an empty result this moves the cursor past the end, which the isAfterLast test below
		// catches before any getString call.
		cursor.moveToNext();
		if (cursor.isAfterLast() || cursor.getString(0) == null || cursor.getString(0).equals("")) {
			cursor.close();
			JSONObject resultObject = new JSONObject();
			JSONObject object = new JSONObject();
			String sql1 = "select nickName, sex, photo,birthDay,mobileNumber from memberInfoTable where memberID=?";
			Cursor cursor1 = db.rawQuery(sql1, new String[] { String.valueOf(memberID) });
			// Each row overwrites the same object, so with duplicate memberID rows the last row's
			// values are returned.
			while (cursor1.moveToNext()) {
				try {
					object.put("nickName", cursor1.getString(0));
					object.put("sex", cursor1.getString(1));
					object.put("photo", cursor1.getString(2));
					object.put("birthDay", cursor1.getString(3));
					object.put("mobileNumber", cursor1.getString(4));
					resultObject.put("result", object);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			cursor1.close();
			return resultObject.toString();
		}
		cursor.close();
		return "1";
	}

	/**
	 * 向药品信息表里添加药品信息
	 * 
	 * @param jsonObject
	 * @return
	 */
	public String saveDate(String userID, String memberID, String jsonObject) {
		String s;
		Log.e("DrugRemaindDBUtils", "insertSql----" + jsonObject);
		try {
			// The raw string goes through JsonReplaceUtils.commonReplaceMethod before parsing. Any
			// missing key or malformed value from here on throws, and the method returns "0".
			JSONObject BaseObject = new JSONObject(
					JsonReplaceUtils.commonReplaceMethod(jsonObject));
			updateTime = BaseObject.getString("updateTime");
			// With an empty drugList the loop never runs: no table changes, no alarms, and the
			// result is still "1".
			JSONArray druglist = new JSONArray(BaseObject.getString("drugList"));
			for (int i = 0; i < druglist.length(); i++) {
				JSONObject jsonObj = druglist.getJSONObject(i);
				basicDrugID = jsonObj.getString("basicDrugID");
				beginDate = jsonObj.getString("beginDate");
				drugName = jsonObj.getString("drugName");
				endDate = jsonObj.getString("endDate");
				guideDrugID = jsonObj.getString("guideDrugID");
				productDrugID = jsonObj.getString("productDrugID");
				takeCycle = jsonObj.getString("takeCycle");
				takeCycleUnit = jsonObj.getString("takeCycleUnit");
				takeDose = jsonObj.getString("takeDose");
				takeDoseUnit = jsonObj.getString("takeDoseUnit");
				takeFreqCount = jsonObj.getString("takeFreqCount");
				takeFreqDays = jsonObj.getString("takeFreqDays");
				takeMethod = jsonObj.getString("takeMethod");
				takeNote = jsonObj.getString("takeNote");
				remark = jsonObj.getString("remark");
				String insertSql = "insert into drugInfoTable(userID,memberID,productDrugID,basicDrugID,guideDrugID,drugName,remark) values(?,?,?,?,?,?,?)";

				// When takeTimeList is not empty, the first pass of the inner loop deletes and
				// reinserts this row. The net result is one drugInfoTable row per guideDrugID.
				// With an empty takeTimeList, this insert is the only one and it stays.
				db.execSQL(insertSql, new Object[] { String.valueOf(userID),
						String.valueOf(memberID), productDrugID, basicDrugID,
						guideDrugID, drugName, remark });
				JSONArray takeTimeList = new JSONArray(
						jsonObj.getString("takeTimeList"));
				for (int j = 0; j < takeTimeList.length(); j++) {
					JSONObject takeTimeObject = takeTimeList.getJSONObject(j); 
					takeDate = takeTimeObject.getString("takeDate");
					// "|" and "," both separate times. For example, "08:00|12:00,18:00" becomes
					// "08:00,12:00,18:00" with three elements, so takeState becomes "0,0,0": one
					// flag per time.
					takeTimes = takeTimeObject.getString("takeTimes").replace(
							"|", ",");
					String[] takeTimesArray = takeTimes.split(",");
					String takeState = "0";
					if (takeTimesArray != null) {
						for (int k = 1; k < takeTimesArray.length; k++) {
							takeState = takeState + ",0";
						}
					}

					String insertNewSql;
					// 先删除本地已经存在的同一guideDrugID的药品信息，再重新插入
					String drugInfoSql="delete from drugInfoTable  where guideDrugID= ?";
					db.execSQL(drugInfoSql, new Object[] { guideDrugID });
					
					insertNewSql = "insert into drugInfoTable(userID,memberID,productDrugID,basicDrugID,guideDrugID,drugName,remark) values(?,?,?,?,?,?,?)";

					db.execSQL(insertNewSql, new Object[] {
							String.valueOf(userID), String.valueOf(memberID),
							productDrugID, basicDrugID, guideDrugID, drugName,
							remark });

					// 将该药品从takeDate起的用药提醒计划替换为新的计划
					String sql="delete from takeTimeTable  where guideDrugID= ? and takeDate>=?";
					
					// Only rows from takeDate onward are replaced, so earlier history is kept.
					// takeDate is compared as a string. If a later entry in takeTimeList carries
					// an earlier takeDate, it also removes the rows just inserted for entries on
					// or after that date.
					db.execSQL(sql, new Object[] { guideDrugID, takeDate });
					
					
					insertNewSql = "insert into takeTimeTable("
							+ "userID,memberID,"
							+ "guideDrugID,productDrugID,basicDrugID,"
							+ "takeDate,takeTimes,"
							+ "takeMethod,takeFrequency,"
							+ "takeCycle,takeDose,"
							+ "takeDoseUnit,takeState,"
							+ "takeNote"
							+ ") values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

					// The column order here must match the fourteen placeholders. takeFreqCount is
					// stored in the takeFrequency column.
					db.execSQL(insertNewSql, new Object[] {
							String.valueOf(userID), String.valueOf(memberID),
							guideDrugID, productDrugID, basicDrugID, takeDate,
							takeTimes, takeMethod, takeFreqCount, takeCycle,
							takeDose, takeDoseUnit, takeState, takeNote });
				}
				// With no WHERE clause this stamps every accountInfoTable row, and it runs once
				// per drug entry.
				String accountInsetSql = "update accountInfoTable set updateTime = ?";
				db.execSQL(accountInsetSql, new Object[] { updateTime });

				// The stored drugStoreName, when present, is the label passed to the alarm
				// builder. Otherwise a fixed default label is used.
				String cropName = context.getSharedPreferences("PHHC",
						Context.MODE_PRIVATE)
						.getString("drugStoreName", "");

				AlarmQueries queries = new AlarmQueries(db);

				// Alarms are rebuilt from the database, through AlarmQueries, after each drug's
				// rows are written. With a null or empty userID, no alarm is built and the
				// preference flag is left unchanged.
				if (userID != null && !userID.equals("")) {
					if (cropName != null && !cropName.equals("")) {
						LocalAlarmManager.createAlarmClock(userID, cropName,
								queries, context);
						LogUtils.e("有邀请码的本地提醒创建成功了");
					} else {
						LocalAlarmManager.createAlarmClock(userID, "购药宝",
								queries, context);
						LogUtils.e("没有邀请码的本地提醒创建成功了");
					}
					// commit() writes the flag synchronously before the loop continues.
					context.getSharedPreferences("PHHC", Context.MODE_PRIVATE)
							.edit().putBoolean("isButtonChecked", true)
							.commit();

				}

			}
			// No transaction is opened here, so if a later entry fails, rows written for earlier
			// entries remain even though "0" is returned.
			s = "1";
			return s;
		} catch (Exception e) {
			e.printStackTrace();
			s = "0";
		}
		return s;
	}

	/**
	 * 向数据库更新用药人的休息时间
	 * 
	 * @return
	 */
	public int addRestTime(String jsonRestTime) {
		int i;
		try {
			// All six keys are read before any SQL runs, so a missing key returns 0 with nothing
			// written. The memberID comes from the JSON, not from a parameter.
			JSONObject jb = new JSONObject(jsonRestTime);
			String sql = "update memberInfoTable  set getupTime= ?,breakfastTime=?,lunchTime = ?,dinnerTime=?,sleepTime=?"
					+ " where memberID = ?";
			Object[] restTimeArgs = new Object[] { jb.getString("getup"),
					jb.getString("breakfast"), jb.getString("lunch"),
					jb.getString("dinner"), jb.getString("sleep"),
					jb.getString("memberID") };

			String accountInsetSql = "update accountInfoTable set updateTime = ?";
			Object[] accountArgs = new Object[] { jb.getString("updateTime") };

			// The account stamp is written before the member row. Only JSONException is caught, so
			// an SQL failure propagates to the caller.
			db.execSQL(accountInsetSql, accountArgs);
			db.execSQL(sql, restTimeArgs);
			i = 1;
		} catch (JSONException e) {
			e.printStackTrace();
			i = 0;
		}
		return i;
	}

	/**
	 * 添加用药人
	 * 
	 * @return
	 */
	public int addDrugPeople(String jsonDrugPeople, String ueserId) {
		int i;
		try {
			// The JSON keys getup, breakfast, lunch, dinner, sleep, nick, photo, memberID, sex and
			// updateTime must all be present, or the method returns 0 before writing.
			JSONObject jb = new JSONObject(jsonDrugPeople);
			String sql = "insert into memberInfoTable "
					+ "(getupTime,breakfastTime,lunchTime,dinnerTime,sleepTime,nickName,photo,memberID,userID,isFamily,sex)"
					+ " values(?,?,?,?,?,?,?,?,?,'0',?)";
			Object[] memberArgs = new Object[] { jb.getString("getup"),
					jb.getString("breakfast"), jb.getString("lunch"),
					jb.getString("dinner"), jb.getString("sleep"),
					jb.getString("nick"), jb.getString("photo"),
					jb.getString("memberID"), String.valueOf(ueserId),
					jb.getString("sex") };

			String sql1 = "update accountInfoTable set updateTime = ?";
			Object[] accountArgs = new Object[] { jb.getString("updateTime") };
			LogUtils.e("用药提醒模块添加用药人sql是：" + sql);
			// Any exception from either statement yields 0. If the account update fails, the
			// member row inserted just before it stays.
			db.execSQL(sql, memberArgs);
			db.execSQL(sql1, accountArgs);
			i = 1;
		} catch (Exception e) {
			e.printStackTrace();
			i = 0;
		}
		return i;
	}

	/**
	 * Returns a JSON array of {memberID, nick, photo}, one per memberInfoTable row with this
	 * userID, or "[]" when there are none.
	 */
	public String GetmemberBaseInfo(String userID) throws JSONException {
		String sql = "select memberID, nickName, photo from memberInfoTable where userID=?";

		Cursor mCursor = db.rawQuery(sql, new String[] { String.valueOf(userID) });

		if (mCursor.getCount() > 0) {
			JSONArray root = new JSONArray();
			while (mCursor.moveToNext()) {
				JSONObject member = new JSONObject();
				member.put(
						"memberID",
						mCursor.getString(mCursor.getColumnIndex("memberID")));
				member.put(
						"nick",
						mCursor.getString(mCursor.getColumnIndex("nickName")));
				member.put(
						"photo",
						mCursor.getString(mCursor.getColumnIndex("photo")));
				root.put(member);

			}
			mCursor.close();

			return root.toString();
		} else {
			mCursor.close();
			return "[]";
		}

	}

	/**
	 * 获取用药人基本信息
	 * 
	 * @param memberID
	 * @return
	 */
	public String getMemberInfo(String memberID) {
		String sql = "select nickName, photo from memberInfoTable  where memberID = ?";
		Cursor mCursor = db.rawQuery(sql, new String[] { String.valueOf(memberID) });
		JSONObject userInfo = new JSONObject();
		// Only the first matching row is used. An unknown memberID gives {"nick":"","photo":""},
		// not an error.
		if (mCursor.moveToNext()) {
			try {
				userInfo.put("nick", mCursor.getString(mCursor
						.getColumnIndex("nickName")));
				userInfo.put("photo", mCursor.getString(mCursor
						.getColumnIndex("photo")));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mCursor.close();
			return userInfo.toString();
		} else {
			try {
				userInfo.put("nick", "");
				userInfo.put("photo", "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mCursor.close();
			return userInfo.toString();
		}
	}

	/**
	 * 查看用药人今天及以后是否有用药提醒记录
	 * 
	 * @param memberID
	 * @return
	 */
	public String getServingMedici(String memberID) {
		String s;
		@SuppressLint("SimpleDateFormat")
		SimpleDateFormat dateFormat24 = new SimpleDateFormat("yyyy-MM-dd");
		// Today's date is formatted in yyyy-MM-dd so the string comparison below orders dates
		// correctly. This holds only if takeDate values are stored in the same zero-padded form.
		String format = dateFormat24.format(Calendar.getInstance().getTime());

		// 取今天及以后的用药计划
		String sql = "select count(*) as num from takeTimeTable where memberID =? and takeDate>=?";

		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(memberID), format });
		// count(*) always yields exactly one row, so this loop runs once and returns "1" for any
		// positive count.
		while (cursor.moveToNext()) {
			int num = cursor.getInt(0);
			if (num > 0) {
				cursor.close();
				s = "1";
				return s;
			}
		}
		cursor.close();
		s = "0";
		return s;
	}

	/**
	 * 查询传入的药品中处于在服状态的药品
	 * 
	 * @param memberID
	 * @param productDrugIDstr
	 * @return
	 */
	public String getOnTakeDrug(String memberID, String productDrugIDstr) {
		String returnStr = null;
		// productDrugIDstr must not be null. It is a comma-separated ID list.
		String[] productDrugIDArray = productDrugIDstr.split(",");
		List<String> idList = new ArrayList<String>();
		// Only rows whose whole takeState value is exactly '1' match.
		String sql = "select productDrugID from takeTimeTable "
				+ "where takeState = '1' and memberID = ?";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(memberID) });
		while (cursor.moveToNext()) {
			// An ID is added once for each matching row and each matching position in the input.
			// For example, input "A,B" with two matching A rows gives "A,A".
			for (int i = 0; i < productDrugIDArray.length; i++) {
				if (cursor.getString(0) != null
						&& cursor.getString(0).equals(productDrugIDArray[i])) {
					idList.add(productDrugIDArray[i]);
				}
			}
		}
		cursor.close();

		// Joins the IDs with commas. When nothing matches, returnStr stays null, so the caller
		// gets null rather than an empty string.
		for (int i = 0; i < idList.size(); i++) {
			if (i == idList.size() - 1) {
				returnStr = (returnStr == null ? "" : returnStr) + idList.get(i);
			} else {
				returnStr = (returnStr == null ? "" : returnStr) + idList.get(i) + ",";
			}
		}
		LogUtils.e("查询在服药品返回给网页的json串：" + returnStr);
		return returnStr;
	}

	/**
	 * 根据日期和用药人ID获取用药时间清单和药品清单
	 * 
	 * @param memberID
	 * @param date
	 * @return
	 */
	public String GetmemberDrugInfoByDateAndMemID(String memberID, String date) {

		// 查询某个用户的某一天的所有用药信息，包括时间清单和药品清单
		JSONObject root = new JSONObject();
		try {

			String sql = "SELECT takeTimes FROM takeTimeTable WHERE memberID =? "
					+ "AND takeDate = ? ";
			Cursor timesCursor = db.rawQuery(sql, new String[] {
					String.valueOf(memberID), String.valueOf(date) });
			StringBuilder times = new StringBuilder();// 所有用药时间
			JSONArray drugNameArray = new JSONArray();

			if (timesCursor.getCount() > 0) {
				// Each row's takeTimes may already be a list. Appending "|" after every row lets
				// one split separate both rows and the times within a row.
				while (timesCursor.moveToNext()) {// 注意“|”和“,”转换过程
					String time0 = timesCursor.getString(timesCursor
							.getColumnIndex("takeTimes"));
					times.append(time0);
					times.append("|");
				}

				String takeTimes = times.toString();// 用药时间
				// 将时间去重
				String[] timesStrArray = takeTimes.replace("|", ",")
						.split(",");
				List<String> list = new LinkedList<String>();
				// Removes duplicates while keeping first-seen order. The empty-string filter that
				// follows drops blanks produced by adjacent separators.
				for (int i = 0; i < timesStrArray.length; i++) {
					if (!list.contains(timesStrArray[i])) {
						list.add(timesStrArray[i]);
					}
				}
				timesStrArray = list.toArray(new String[list.size()]);
				List<String> newTimelist = new ArrayList<String>();
				for (int i = 0; i < timesStrArray.length; i++) {
					String time = timesStrArray[i];
					if (time.length() != 0) {
						newTimelist.add(time);
					}
				}
				timesCursor.close();

				String[] newTimesArray = newTimelist.toArray(new String[newTimelist
						.size()]);
				// Sorts as plain strings, so times come out in clock order only when written at
				// equal width, such as "08:00" before "12:00".
				Arrays.sort(newTimesArray);

				List<String> list2 = Arrays.asList(newTimesArray);

				JSONArray JsonTimeArray = new JSONArray(list2);
				root.put("timearr", JsonTimeArray);

				// 每个用药时间对应的guideDrugID
				JSONArray guideDrugIDArray = new JSONArray();
				// guideDrugIDArray is built index for index with timearr, so drugarr[i] lists the
				// drugs for timearr[i].
				for (int i = 0; i < newTimesArray.length; i++) {
					String time = newTimesArray[i];
					// LIKE with surrounding % matches the time as a substring of the stored list,
					// not as an exact list element.
					String drugSql = "SELECT guideDrugID FROM takeTimeTable WHERE takeTimes LIKE ?"
							+ " AND takeDate=?"
							+ " AND  memberID = ? ";
					Cursor guideCursor = db.rawQuery(drugSql, new String[] {
							"%" + time + "%", String.valueOf(date),
							String.valueOf(memberID) });
					JSONArray timeGuideArray = new JSONArray();
					while (guideCursor.moveToNext()) {
						String guideDrugID = guideCursor.getString(guideCursor
								.getColumnIndex("guideDrugID"));
						timeGuideArray.put(guideDrugID);
					}
					guideDrugIDArray.put(timeGuideArray);
					guideCursor.close();
				}

				// 每个用药时间对应的药品id和名字
				JSONArray drugNameArray1 = new JSONArray();
				for (int i = 0; i < guideDrugIDArray.length(); i++) {
					JSONArray timeGuideIDArray = guideDrugIDArray
							.getJSONArray(i);
					JSONArray timeDrugArray = new JSONArray();
					for (int k = 0; k < timeGuideIDArray.length(); k++) {

						String guideDrugID = timeGuideIDArray.getString(k);
						String drugSql = "SELECT drugName,basicDrugID FROM drugInfoTable WHERE guideDrugID = ?  ";
						Cursor drugCursor = db.rawQuery(drugSql, new String[] { guideDrugID });
						// Each guideDrugID can yield several drug objects if drugInfoTable holds
						// several rows for it. The id field carries basicDrugID, not guideDrugID.
						while (drugCursor.moveToNext()) {
							JSONObject drug = new JSONObject();
							String drugName = drugCursor.getString(drugCursor
									.getColumnIndex("drugName"));
							String drugID = drugCursor.getString(drugCursor
									.getColumnIndex("basicDrugID"));
							drug.put("id", drugID);
							drug.put("name", drugName);
							timeDrugArray.put(drug);
						}
						drugCursor.close();
					}
					drugNameArray1.put(timeDrugArray);
				}
				root.put("drugarr", drugNameArray1);
			} else {
				timesCursor.close();
				// With no rows for that date, both keys are set to the same empty array.
				root.put("timearr", drugNameArray);
				root.put("drugarr", drugNameArray);
			}
		} catch (Exception e) {
			// On an exception, whatever keys were already set are still returned.
			e.printStackTrace();
		}
		return root.toString();

	}

	/**
	 * 获取用药人在某一天某个时间点的用药信息
	 * 
	 * @param memberID
	 * @param date
	 * @param time
	 * @return
	 * @throws JSONException
	 */
	public String getMemBerInfoGuide(String memberID, String date, String time)
			throws JSONException {
		JSONArray root = new JSONArray();

		// 通过时间找到用药信息
		String guideSql = "SELECT guideDrugID,takeFrequency,takeDose,takeDoseUnit FROM takeTimeTable WHERE takeTimes LIKE ?"
				+ " AND takeDate=?"
				+ " AND  memberID = ? ";
		Cursor guideCursor = db.rawQuery(guideSql, new String[] {
				"%" + time + "%", String.valueOf(date),
				String.valueOf(memberID) });
		JSONArray drugTakeArray = new JSONArray();
		while (guideCursor.moveToNext()) {
			JSONObject drugMessage = new JSONObject();
			drugMessage.put(
					"guideDrugID",
					guideCursor.getString(guideCursor
							.getColumnIndex("guideDrugID")));

			drugMessage.put(
					"takeFrequency",
					guideCursor.getString(guideCursor
							.getColumnIndex("takeFrequency")));
			// A null dose from the database would make trimZero throw NullPointerException.
			drugMessage.put("takeDose", trimZero(guideCursor
					.getString(guideCursor.getColumnIndex("takeDose"))));
			drugMessage.put(
					"takeDoseUnit",
					guideCursor.getString(guideCursor
							.getColumnIndex("takeDoseUnit")));
			drugTakeArray.put(drugMessage);
		}
		guideCursor.close();

		// 根据所查询到的所有的用药信息中的guideDrugID，查询出所有药品的药品名字和备注
		JSONArray drugNameArray = new JSONArray();
		// Collects every drugInfoTable row for each scheduled guideDrugID. A null remark leaves no
		// "note" key, so the later getString("note") throws JSONException out of the method.
		for (int k = 0; k < drugTakeArray.length(); k++) {
			JSONObject drugMessage = drugTakeArray.getJSONObject(k);
			String guideDrugID = drugMessage.getString("guideDrugID");
			String drugSql = "SELECT drugName,remark FROM drugInfoTable WHERE guideDrugID = ? ";
			Cursor drugCursor = db.rawQuery(drugSql, new String[] { guideDrugID });
			while (drugCursor.moveToNext()) {
				JSONObject drugName = new JSONObject();
				drugName.put("drugName", drugCursor.getString(drugCursor
						.getColumnIndex("drugName")));

				drugName.put("note", drugCursor.getString(drugCursor
						.getColumnIndex("remark")));
				drugName.put("guideDrugID", guideDrugID);
				drugNameArray.put(drugName);
			}

			drugCursor.close();

		}

		// 最后,整合用药信息
		for (int i = 0; i < drugTakeArray.length(); i++) {
			JSONObject drugTakeMessage = drugTakeArray.getJSONObject(i);
			String guideDrugID = drugTakeMessage.getString("guideDrugID");
			String takeFrequency = drugTakeMessage.getString("takeFrequency");
			String takeDose = drugTakeMessage.getString("takeDose");
			takeDose = trimZero(takeDose);
			String takeDoseUnit = drugTakeMessage.getString("takeDoseUnit");
			StringBuffer usage_buffer = new StringBuffer();
			// Builds text such as 每天3次 每次2.5 from frequency "3" and stored dose "2.50". The unit
			// goes into the separate "Unit" field.
			usage_buffer.append("每天");
			usage_buffer.append(takeFrequency).append("次");
			usage_buffer.append(" ");
			usage_buffer.append("每次");
			usage_buffer.append(takeDose);
			for (int j = 0; j < drugNameArray.length(); j++) {
				JSONObject drugMessage = drugNameArray.getJSONObject(j);
				String guideDrugID1 = drugMessage.getString("guideDrugID");
				if (guideDrugID.equals(guideDrugID1)) {
					String drugName = drugMessage.getString("drugName");

					String note = drugMessage.getString("note");

					JSONObject rootObject = new JSONObject();

					rootObject.put("drugName", drugName);

					rootObject.put("usage", usage_buffer);

					rootObject.put("Unit", takeDoseUnit);
					if (note.length() != 0) {

						// The last character is dropped before splitting, so the remark is
						// expected to end with a separator. For example, "a|b|" gives notes "a"
						// and "b". Any "@" already in a note also splits it.
						String temp = note.substring(0, note.length() - 1);
						String[] noteStrArray = temp.replace("|", "@").split(
								"@");
						JSONArray noteLists = new JSONArray();
						for (int t = 0; t < noteStrArray.length; t++) {
							JSONObject NoteArraysObjs = new JSONObject();
							NoteArraysObjs.put("note", noteStrArray[t]);
							noteLists.put(NoteArraysObjs);
						}
						Log.d("DrugNoteDebug", noteLists.toString());

						rootObject.put("notelist", noteLists);
					} else {
						rootObject.put("notelist", "");
					}
					root.put(rootObject);
					break;
				}

			}
		}

		return root.toString();
	}

	/**
	 * Strips trailing fractional zeros: "2.50" becomes "2.5", and "2.00" becomes "2." and then
	 * "2". Integers such as "100" are unchanged because the trailing-zero removal only runs when a
	 * dot follows the first character, and ".5" is left as is. A null argument throws
	 * NullPointerException.
	 */
	public String trimZero(String inputContent) {
		// 去除一个数的没有用处的0
		String outPutContent = inputContent;
		if (outPutContent.indexOf(".") > 0) {
			// The pattern is anchored at the end, so only the final run of zeros is removed.
			// "10.50" keeps its inner zero and becomes "10.5".
			outPutContent = outPutContent.replaceAll("0+?$", "");// 去掉多余的0
			outPutContent = outPutContent.replaceAll("[.]$", "");// 如最后一位是.则去掉
		}
		return outPutContent;
	}
}
