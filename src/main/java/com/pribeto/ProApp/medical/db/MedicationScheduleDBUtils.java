/*
 * Reads and writes a local SQLite medication schedule and returns the results as JSON strings.
 * Each takeTimeTable row holds one drug (guideDrugID) for one member on one takeDate. In that row,
 * takeTimes lists time points separated by '|' or ',', and takeState is a comma-separated list
 * whose positions line up with those time points; GetTimeNo maps a time to its position for
 * dayTime and setDrugState. drugInfoTable supplies names and remarks, keyed by guideDrugID or
 * productDrugID. saveDrugInfo rewrites either one day, or a run of days built by
 * getDatesBetweenTwoDate that replaces the old rows, and then schedules local alarms from
 * SharedPreferences values.
 */
package com.pribeto.ProApp.medical.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.pribeto.ProApp.localalarm.AlarmQueries;
import com.pribeto.ProApp.localalarm.LocalAlarmManager;
import com.pribeto.ProApp.user.act.SettingAct;
import com.lidroid.xutils.util.LogUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no connection of its own: every query runs on the database passed to the constructor, and
 * opening and closing it is left to the caller.
 */
public class MedicationScheduleDBUtils {
	private SQLiteDatabase db;
	private Context context;

	/**
	 * context is only used in saveDrugInfo, to read and write the "PHHC" SharedPreferences and to
	 * create alarms.
	 */
	public MedicationScheduleDBUtils(Context context, SQLiteDatabase db) {
		this.context = context;
		this.db = db;
	}

	/**
	 * Builds one JSON object per member row of the user, renaming nickName to "nick" and appending
	 * ".png" to the stored photo value, so photo "m1" gives "m1.png".
	 */
	public String GetmemberBaseInfo(String userID) throws JSONException {
		String sql = "select memberID, nickName, photo from memberInfoTable where userID=?";
		Cursor mCursor = db.rawQuery(sql,
				new String[] { String.valueOf(userID) });

		// Returns "[]" when there are no rows.
		if (mCursor.getCount() > 0) {
			JSONArray root = new JSONArray();
			while (mCursor.moveToNext()) {
				JSONObject member = new JSONObject();
				member.put("memberID", mCursor.getString(mCursor
						.getColumnIndex("memberID")));
				member.put("nick",
						mCursor.getString(mCursor.getColumnIndex("nickName")));
				member.put("photo", mCursor.getString(mCursor
						.getColumnIndex("photo")) + ".png");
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
	 * Builds {"timearr": [...], "drugarr": [...]} for one member and day, where drugarr[i] lists
	 * the {id, name} drugs due at timearr[i]. It runs one LIKE query per time and one
	 * drugInfoTable query per matched guideDrugID, so the query count grows with times × drugs.
	 */
	public String GetmemberDrugInfoByDateAndMemID(String memberID, String date)
			throws JSONException {
		// 获取第一个表数据
		String sql = "SELECT takeTimes FROM takeTimeTable WHERE memberID =?"
				+ " AND takeDate = ? ";
		Cursor timesCursor = this.db.rawQuery(sql, new String[] {
				String.valueOf(memberID), String.valueOf(date) });

		JSONObject root = new JSONObject();
		StringBuilder times = new StringBuilder();
		JSONArray drugNameArray = null;
		if (timesCursor.getCount() > 0) {
			String time0;
			while (timesCursor.moveToNext()) {
				time0 = timesCursor.getString(timesCursor.getColumnIndex("takeTimes"));
				times.append(time0);
				// String.split drops trailing empty strings, so the final '|' adds nothing. An
				// empty takeTimes in a middle row still yields an empty entry, which the filter
				// below removes.
				times.append("|");
			}
			String takeTimes = times.toString();
			// Both separators are treated alike. Rows "08:00|12:00" and "12:00,18:00" give 08:00,
			// 12:00, 12:00, 18:00 before deduplication.
			String[] timesStrArray = takeTimes.replace("|", ",").split(",");

			// 开始排序
			// 用来存放去重之后时间点数组
			List<String> list = new LinkedList<String>();
			// Deduplication by list.contains keeps the first occurrence of each time.
			for (int i = 0; i < timesStrArray.length; i++) {
				if (!list.contains(timesStrArray[i])) {
					list.add(timesStrArray[i]);
				}
			}
			timesStrArray = list.toArray(new String[list.size()]);

			// 用来存放去空字符之后的数组
			List<String> newTimelist = new ArrayList<String>();
			for (int i = 0; i < timesStrArray.length; i++) {
				String time = timesStrArray[i];
				if (time.length() != 0) {
					newTimelist.add(time);
				}
			}
			timesCursor.close();
			// 去重之后升序排列的时间点数组
			String[] newTimesArray = newTimelist.toArray(new String[newTimelist.size()]);
			// The sort compares strings, which matches clock order only for fixed-width times such
			// as "07:00"; "7:00" would sort after "12:00".
			Arrays.sort(newTimesArray);
			JSONArray JsonTimeArray = new JSONArray(newTimesArray);
			root.put("timearr", JsonTimeArray);

			// 按时间点取得对应的guideDrugID
			JSONArray guideDrugIDArray = new JSONArray();
			for (int i = 0; i < newTimesArray.length; i++) {
				String time = newTimesArray[i];
				// 获取每个时间点对应的guidID
				String drugSql = "SELECT guideDrugID FROM takeTimeTable WHERE takeTimes LIKE ?"
						+ " AND takeDate=?"
						+ " AND  memberID = ? ";
				// LIKE '%time%' matches every row whose takeTimes contains the time as a
				// substring, so one guideDrugID can appear under several time points.
				Cursor guideCursor = this.db.rawQuery(drugSql, new String[] {
						"%" + time + "%", String.valueOf(date),
						String.valueOf(memberID) });
				JSONArray timeGuideArray = new JSONArray();
				while (guideCursor.moveToNext()) {
					String guideDrugID = guideCursor.getString(guideCursor
							.getColumnIndex("guideDrugID"));
					timeGuideArray.put(guideDrugID);
				}
				// One inner array is added per time, even an empty one, so guideDrugIDArray stays
				// index-aligned with timearr.
				guideDrugIDArray.put(timeGuideArray);
				guideCursor.close();
			}

			// 该guidID获取name并且放到成数组
			JSONArray drugNameArray1 = new JSONArray();
			for (int i = 0; i < guideDrugIDArray.length(); i++) {
				JSONArray timeGuideIDArray = guideDrugIDArray.getJSONArray(i);
				JSONArray timeDrugArray = new JSONArray();
				for (int k = 0; k < timeGuideIDArray.length(); k++) {
					String guideDrugID = timeGuideIDArray.getString(k);
					String drugSql = "SELECT drugName,basicDrugID FROM drugInfoTable WHERE guideDrugID = ? ";
					Cursor drugCursor = this.db.rawQuery(drugSql,
							new String[] { String.valueOf(guideDrugID) });
					JSONObject drug;
					while (drugCursor.moveToNext()) {
						drug = new JSONObject();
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
				// The same alignment holds here: drugarr[i] belongs to timearr[i]. A guideDrugID
				// with no drugInfoTable row just contributes no entry.
				drugNameArray1.put(timeDrugArray);
			}
			root.put("drugarr", drugNameArray1);
		} else {
			timesCursor.close();
			// In org.json, put with a null value removes the key, so a day with no rows returns
			// "{}".
			root.put("timearr", drugNameArray);
			root.put("drugarr", drugNameArray);
		}
		return root.toString();
	}

	/**
	 * 获取单个成员在对应时间点的药品信息
	 * 
	 * @param memberID
	 * @param date
	 * @param time
	 * @return
	 * @throws JSONException
	 */
	public String getMemBerInfoGuide(String memberID, String date, String time)
			throws JSONException {
		// Builds one object per drug due at this time, holding drugName, usage text, Unit and
		// notelist. It works in three passes: take rows matched by LIKE on takeTimes, then names
		// and remarks per guideDrugID, then a join of the two on guideDrugID.
		JSONArray root = new JSONArray();
		String guideSql = "SELECT guideDrugID,takeFrequency,takeDose,takeDoseUnit FROM takeTimeTable WHERE takeTimes LIKE ?"
				+ " AND takeDate=?"
				+ " AND  memberID = ? ";
		Cursor guideCursor = this.db.rawQuery(guideSql, new String[] {
				"%" + time + "%", String.valueOf(date),
				String.valueOf(memberID) });
		JSONArray drugTakeArray = new JSONArray();
		while (guideCursor.moveToNext()) {
			JSONObject drugMessage = new JSONObject();
			drugMessage
					.put("guideDrugID", guideCursor.getString(guideCursor
							.getColumnIndex("guideDrugID")));
			drugMessage.put("takeFrequency",
					guideCursor.getString(guideCursor
							.getColumnIndex("takeFrequency")));
			drugMessage.put("takeDose",
					trimZero(guideCursor.getString(guideCursor
							.getColumnIndex("takeDose"))));
			drugMessage.put("takeDoseUnit",
					guideCursor.getString(guideCursor
							.getColumnIndex("takeDoseUnit")));
			drugTakeArray.put(drugMessage);
		}
		guideCursor.close();

		JSONArray drugNameArray = new JSONArray();
		// A guideDrugID with several drugInfoTable rows adds several name entries, but the join
		// below uses only the first match.
		for (int k = 0; k < drugTakeArray.length(); k++) {
			JSONObject drugMessage = drugTakeArray.getJSONObject(k);
			String guideDrugID = drugMessage.getString("guideDrugID");
			String drugSql = "SELECT drugName,remark FROM drugInfoTable WHERE guideDrugID = ? ";
			Cursor drugCursor = this.db.rawQuery(drugSql,
					new String[] { String.valueOf(guideDrugID) });
			JSONObject drugName;
			while (drugCursor.moveToNext()) {
				drugName = new JSONObject();
				drugName
						.put("drugName", drugCursor.getString(drugCursor
								.getColumnIndex("drugName")));
				drugName
						.put("note", drugCursor.getString(drugCursor
								.getColumnIndex("remark")));
				drugName.put("guideDrugID", guideDrugID);
				drugNameArray.put(drugName);
			}
			drugCursor.close();
		}

		for (int i = 0; i < drugTakeArray.length(); i++) {
			// 每一个药的信息
			JSONObject drugTakeMessage = drugTakeArray.getJSONObject(i);
			String guideDrugID = drugTakeMessage.getString("guideDrugID");
			String takeFrequency = drugTakeMessage.getString("takeFrequency");
			String takeDose = trimZero(drugTakeMessage.getString("takeDose"));
			String takeDoseUnit = drugTakeMessage.getString("takeDoseUnit");
			// With takeFrequency "3" and takeDose "1.50", usage becomes "每天3次 每次1.5". Calling
			// trimZero a second time leaves an already trimmed dose unchanged.
			String usageTime = takeFrequency + "次";
			String usageDose = "每次" + takeDose;
			StringBuffer usage = new StringBuffer();
			usage.append("每天").append(usageTime).append(" ").append(usageDose);
			
			for (int j = 0; j < drugNameArray.length(); j++) {
				JSONObject drugMessage = drugNameArray.getJSONObject(j);
				String guideDrugID1 = drugMessage.getString("guideDrugID");
				// The break stops at the first matching name, so each take row yields at most one
				// object. A take row with no drug name yields none.
				if (guideDrugID.equals(guideDrugID1)) {
					String drugName = drugMessage.getString("drugName");
					String note = drugMessage.getString("note");
					// 每个药下 定义一个根
					JSONObject rootObject = new JSONObject();
					rootObject.put("drugName", drugName);
					rootObject.put("usage", usage);
					rootObject.put("Unit", takeDoseUnit);

					// The last character of remark is dropped before splitting, so remarks are
					// expected to end with a separator; "a|b|" yields the notes "a" and "b".
					String noteStr = note.length() == 0 ? "" : note.substring(0, note.length() - 1);
					// Splitting "" gives one empty note, so an empty remark still produces a
					// notelist of one entry. Trailing empty pieces are dropped by split.
					String noteStrArray[] = noteStr.replace("|", "@").split(
							"@");
					JSONArray noteLists = new JSONArray();
					for (int t = 0; t < noteStrArray.length; t++) {
						JSONObject NoteArraysObjs = new JSONObject();
						NoteArraysObjs.put("note", noteStrArray[t]);
						noteLists.put(NoteArraysObjs);
					}
					Log.d("notedebug", noteLists.toString());
					rootObject.put("notelist", noteLists);
					root.put(rootObject);
					break;
				}
			}
		}
		return root.toString();
	}

	/**
	 * 获取某成员某天的服药信息
	 * 
	 * @throws JSONException
	 */
	public String GetMemPillInfoByDate(String memberID, String takeDate)
			throws JSONException {
		// Lists each drug row of the member's day with its raw takeTimes and takeState strings, a
		// name looked up by productDrugID, and a usage text.
		String sql = "select * from takeTimeTable where memberID = ? "
				+ "AND takeDate = ?";
		Cursor cursor = this.db.rawQuery(sql, new String[] {
				String.valueOf(memberID), String.valueOf(takeDate) });
		JSONArray root = new JSONArray();
		while (cursor.moveToNext()) {
			JSONObject drug = new JSONObject();
			drug.put("guideDrugID", cursor.getString(cursor
					.getColumnIndex("guideDrugID")));
			drug.put("productDrugID", cursor.getString(cursor
					.getColumnIndex("productDrugID")));
			drug.put("takeTimes", cursor.getString(cursor
					.getColumnIndex("takeTimes")));
			drug.put("takeState", cursor.getString(cursor
					.getColumnIndex("takeState")));

			// This runs one extra query per row; with no matching drug the name is "".
			String drugName = getDrugName(cursor.getString(cursor
					.getColumnIndex("productDrugID")));
			drug.put("drugName", drugName);

			String dose = trimZero(cursor.getString(cursor
					.getColumnIndex("takeDose")));
			String doseUnit = cursor.getString(cursor
					.getColumnIndex("takeDoseUnit"));

			String timeArrStr = cursor.getString(cursor
					.getColumnIndex("takeTimes"));
			timeArrStr = timeArrStr.replace("|", ",");
			// The usage count comes from the split time points, not from the takeFrequency column:
			// "08:00|12:00|18:00" gives 3, so usage is "每天3次  每次" plus the trimmed dose.
			String timeArr[] = timeArrStr.split(",");

			String usage = "每天" + timeArr.length + "次" + "  " + "每次" + dose;

			drug.put("usage", usage);
			drug.put("Unit", doseUnit);
			root.put(drug);
		}
		cursor.close();

		return root.toString();
	}

	/**
	 * 获取该成员有服药记录的日期
	 */
	public String GetMemCurrentMonth(String memberID) throws JSONException {
		// GROUP BY takeDate returns one row per distinct date. No month or range filter is
		// applied, so every date the member has rows for is returned as a JSON array.
		String sql = "select * from takeTimeTable where  memberID = ? group by takeDate ";
		Cursor cursor = this.db.rawQuery(sql,
				new String[] { String.valueOf(memberID) });
		if (cursor.getCount() > 0) {
			String s = "";
			String root[];
			while (cursor.moveToNext()) {
				s += cursor.getString(cursor.getColumnIndex("takeDate")) + ",";
			}
			// The count check above guarantees s is non-empty here, so cutting the trailing comma
			// cannot fail.
			root = s.substring(0, s.length() - 1).split(",");
			cursor.close();
			List<String> rootList = Arrays.asList(root);
			JSONArray arrys = new JSONArray(rootList);
			return arrys.toString();
		}
		cursor.close();
		return "[]";
	}
	
	/**
	 * 根据当天的日期获取服药提醒
	 */
	public String GetMemPillInfoByCurrentDate(String memberID, String takeDate)
			throws JSONException {
		// 根据当前日期得到所有的时间点：04:00,07:00,12:00,19:00
		String drugTime = getTime(memberID, takeDate);
		// getTime returns "" for a day with no rows, which gives "[]". Otherwise the result is
		// [{"timePoint": t, "drugInfo": [...]}], one entry per distinct time in string order, each
		// filled by dayTime.
		if (drugTime != null && drugTime.length() > 0) {
			String tmArr[] = drugTime.split(",");
			// 用来存放去重之后时间点数组
			List<String> list = new LinkedList<String>();
			for (int i = 0; i < tmArr.length; i++) {
				if (!list.contains(tmArr[i])) {
					list.add(tmArr[i]);
				}
			}
			tmArr = list.toArray(new String[list.size()]);
			// 去重之后升序排列的时间点数组
			Arrays.sort(tmArr);
			// 组成json数组字符串
			JSONArray timeDrugArr = new JSONArray();
			for (int j = 0; j < tmArr.length; j++) {
				String t = tmArr[j];
				JSONArray str = dayTime(memberID, takeDate, t);
				JSONObject ob = new JSONObject();
				ob.put("timePoint", t);
				ob.put("drugInfo", str);
				// put(j, ob) fills indexes in order, so here it acts like appending.
				timeDrugArr.put(j, ob);
			}
			drugTime = timeDrugArr.toString();
			return drugTime;
		}
		return "[]";
	}

	/**
	 * 根据日期和人ID来获取时间点
	 */
	public String getTime(String memberID, String takeDate) throws JSONException {
		// Joins the takeTimes of every row of the day with '|' and then turns every '|' into ','.
		// Rows "08:00|12:00" and "12:00" give "08:00,12:00,12:00"; duplicates are left for the
		// caller, and no rows give "".
		String sql = "select * from takeTimeTable where memberID = ? AND takeDate = ?";
		Cursor cursor = this.db.rawQuery(sql, new String[] {
				String.valueOf(memberID), String.valueOf(takeDate) });
		String s = "";
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				s += cursor.getString(cursor.getColumnIndex("takeTimes")) + "|";
			}
			s = s.substring(0, s.length() - 1);
			s = s.replace("|", ",");
			cursor.close();
			return s;
		}
		cursor.close();
		return s;
	}

	/**
	 * 得到某一时间点的药品信息
	 * 
	 * @param takeDate
	 * @return
	 */
	public JSONArray dayTime(String memberID, String takeDate, String time)
			throws JSONException {
		// Each matched row reports the takeState at this time's position in its own takeTimes.
		// With takeTimes "08:00|12:00|18:00", takeState "0,1,0" and time "12:00", the position is
		// 1 and the state is "1".
		String sql = "select * from takeTimeTable where memberID = ? "
				+ "AND takeDate = ? and  takeTimes like ?";
		Cursor cursor = this.db.rawQuery(sql, new String[] {
				String.valueOf(memberID), String.valueOf(takeDate),
				"%" + time + "%" });
		JSONArray drugInfo = new JSONArray();
		while (cursor.moveToNext()) {
			JSONObject drug = new JSONObject();
			drug.put("guideDrugID", cursor.getString(cursor
					.getColumnIndex("guideDrugID")));
			drug.put("productDrugID", cursor.getString(cursor
					.getColumnIndex("productDrugID")));

			String GetTimesGroup = cursor.getString(cursor
					.getColumnIndex("takeTimes"));
			// GetTimeNo returns 0 when the time is not an exact entry of takeTimes, so the first
			// state is reported in that case.
			int GetTimeGroupNo = GetTimeNo(GetTimesGroup, time);
			String GetTakeStateGroup = cursor.getString(cursor
					.getColumnIndex("takeState"));
			String TakeStateGroup[] = GetTakeStateGroup.split(",");
			drug.put("takeState", TakeStateGroup[GetTimeGroupNo]);

			drugInfo.put(drug);
		}
		cursor.close();
		return drugInfo;
	}

	/***
	 * 根据商品ID得到药品名称
	 * 
	 * @param productDrugID
	 * @return
	 */
	public String getDrugName(String productDrugID) {
		// When several drugInfoTable rows share the productDrugID, the last one read wins; none
		// gives "".
		String sql = "select * from drugInfoTable where productDrugID = ?";
		Cursor cursor = this.db.rawQuery(sql,
				new String[] { String.valueOf(productDrugID) });
		String drugName = "";
		while (cursor.moveToNext()) {
			drugName = cursor.getString(cursor.getColumnIndex("drugName"));
		}
		cursor.close();
		return drugName;
	}

	/**
	 * 获取某一条药品信息
	 * 
	 * @throws JSONException
	 */
	public String GetOneDrugInfo(String guideDrugID, String takeDate)
			throws JSONException {
		// Combines the row for one guideDrugID and day with the drug's overall date span. begin
		// and end are the first and last takeDate across all of its rows in ascending order, and
		// dose is trimmed by trimZero.
		String sql = "select * from takeTimeTable where guideDrugID = ? "
				+ "AND takeDate = ?";
		Cursor cursor = this.db.rawQuery(sql, new String[] {
				String.valueOf(guideDrugID), String.valueOf(takeDate) });
		// 根据guideDrugID获取该条药的开始结束日期
		String sql1 = "select takeDate from takeTimeTable where guideDrugID = ? order by takeDate asc";
		Cursor cursor1 = this.db.rawQuery(sql1,
				new String[] { String.valueOf(guideDrugID) });
		String dataInfos = "";
		while (cursor1.moveToNext()) {
			dataInfos += cursor1.getString(cursor1.getColumnIndex("takeDate"))
					+ "@";
		}
		// Dates are joined with '@' and split back after cutting the final '@'. Ascending text
		// order equals date order for yyyy-MM-dd strings, the format saveDrugInfo writes.
		String[] DrugDate = dataInfos.substring(0, dataInfos.length() - 1)
				.split("@");
		String endDate = DrugDate[DrugDate.length - 1];
		String beginDate = DrugDate[0];
		cursor1.close();
		JSONObject drug = new JSONObject();
		// Each matching row overwrites the same keys, so the last row wins. With no row for
		// takeDate the object stays "{}", and saveDrugInfo's getString("userID") then throws
		// JSONException.
		while (cursor.moveToNext()) {
			drug.put("dose", trimZero(cursor.getString(cursor
					.getColumnIndex("takeDose"))));
			drug.put("doseUnitID", cursor.getString(cursor
					.getColumnIndex("takeDoseUnit")));
			drug.put("begin", beginDate);
			drug.put("end", endDate);
			drug.put("interval", cursor.getString(cursor
					.getColumnIndex("takeCycle")));// 用药周期这里慎用String 不可用 int
			drug.put("remark", cursor.getString(cursor
					.getColumnIndex("takeNote")));
			drug.put("time", cursor.getString(cursor
					.getColumnIndex("takeTimes")));
			drug.put("productDrugID", cursor.getString(cursor
					.getColumnIndex("productDrugID")));
			drug.put("basicDrugID", cursor.getString(cursor
					.getColumnIndex("basicDrugID")));
			drug.put("userID", cursor.getString(cursor
					.getColumnIndex("userID")));
			drug.put("memberID", cursor.getString(cursor
					.getColumnIndex("memberID")));
			drug.put("takeState", cursor.getString(cursor
					.getColumnIndex("takeState")));
		}
		cursor.close();
		return drug.toString();
	}

	/**
	 * Returns the last entry of the ascending takeDate list, which is the drug's latest date and
	 * the same value GetOneDrugInfo reports as "end".
	 */
	public String GetBeginDate(String guideDrugID) {
		// 获取结束日期
		String sql1 = "select takeDate from takeTimeTable where guideDrugID = ? order by takeDate asc";
		Cursor cursor1 = this.db.rawQuery(sql1,
				new String[] { String.valueOf(guideDrugID) });
		String dataInfos = "";
		while (cursor1.moveToNext()) {
			dataInfos += cursor1.getString(cursor1.getColumnIndex("takeDate"))
					+ "@";
		}
		String[] DrugDate = dataInfos.substring(0, dataInfos.length() - 1)
				.split("@");
		String beginDate = DrugDate[DrugDate.length - 1];
		cursor1.close();
		return beginDate;
	}

	/**
	 * 修改某一条药品的吃药状态
	 */
	public String setDrugState(String guideDrugID, String date, String time,
			String state) {
		// Rewrites one slot of the comma-separated takeState: takeTimes "08:00|12:00", takeState
		// "0,0", time "12:00" and state "1" give "0,1". If several rows share the guideDrugID and
		// date, the last one read supplies the lists, and the update writes the result to all of
		// them.
		String sql1 = "select * from takeTimeTable where guideDrugID = ? and takeDate=? ";
		Cursor cursor1 = this.db.rawQuery(sql1, new String[] {
				String.valueOf(guideDrugID), String.valueOf(date) });
		String GetTimeGroup = "";
		String GetTakeStateGroup = "";
		while (cursor1.moveToNext()) {
			GetTimeGroup = cursor1.getString(cursor1
					.getColumnIndex("takeTimes"));
			GetTakeStateGroup = cursor1.getString(cursor1
					.getColumnIndex("takeState"));
		}
		cursor1.close();
		// A time that is not an exact entry of takeTimes maps to slot 0.
		int GetTimeNo = GetTimeNo(GetTimeGroup, time);
		String TakeStateGroup[] = GetTakeStateGroup.split(",");
		TakeStateGroup[GetTimeNo] = state;
		String OutPutStatus = "";
		for (String s : TakeStateGroup) {
			OutPutStatus += s + ",";
		}
		OutPutStatus = OutPutStatus.substring(0, OutPutStatus.length() - 1);
		Log.e("tags", OutPutStatus);
		String sql = "update takeTimeTable set takeState =? where guideDrugID= ?  and takeDate=?";
		Log.e("tags", sql);
		this.db.execSQL(sql, new Object[] { OutPutStatus,
				String.valueOf(guideDrugID), String.valueOf(date) });
		// The method returns "0" whenever it completes; database errors surface as exceptions from
		// execSQL instead.
		return "0";
	}

	/**
	 * 删除已经添加的药品信息
	 */
	public String delateDrugInfo(String guideDrugID, String date) {
		// Removes the given day and every later day of the drug. The >= compares takeDate as text,
		// which follows date order for yyyy-MM-dd strings; saveDrugInfo calls this before
		// reinserting a run.
		String sql = "delete from takeTimeTable  where guideDrugID= ? and takeDate>=?";
		this.db.execSQL(sql, new Object[] { String.valueOf(guideDrugID),
				String.valueOf(date) });
		return "0";
	}

	/**
	 * 删除某一天吃药的记录
	 * 
	 * @param guideDrugID
	 * @param date
	 * @return
	 */
	public String delateDayDrugInfo(String guideDrugID, String date) {
		// Removes only the exact takeDate; other days of the same guideDrugID stay.
		String sql = "delete from takeTimeTable  where guideDrugID= ? and takeDate=?";
		this.db.execSQL(sql, new Object[] { String.valueOf(guideDrugID),
				String.valueOf(date) });
		return "0";
	}

	/**
	 * Scratch state for saveDrugInfo's run edit. It is filled from the stored row and date range,
	 * then read by the insert loop.
	 */
	private Date date;
	private List<Date> listDate;
	private String[] splitTimes;
	private String drugInfoStr;
	private JSONObject jsonDruginfo;
	private String userID;
	private String basicDrugID;
	private String productDrugID;
	private String memberID;
	private String takeState;

	/**
	 * 保存修改药品信息
	 * 
	 * @param type
	 *            0单次修改 其他修改连续的
	 * @return "0"; "1" when the row or the dates of a continuous edit cannot be read, and nothing
	 *         is changed
	 */
	@SuppressLint("SimpleDateFormat")
	public String saveDrugInfo(String guideDrugID, String doseUnit,
			String begin, String end, String drugShowDate, String interval,
			String remark, String time, String takeState, String type,
			String dose) {
		// Time points may be separated by '|' or ','. Their count becomes takeFrequency in the run
		// branch, so "08:00|12:00" gives 2.
		String replaceTime = time.replace("|", ",");
		this.splitTimes = replaceTime.split(",");
		// This branch updates only the row for drugShowDate. takeTimes is stored exactly as
		// passed, takeFrequency keeps its old value, and end is not used.
		if (type.equals("0")) {// 单次修改
			String sql = "update takeTimeTable  set takeTimes= ?,"
					+ "takeState=?,takeCycle=?,"
					+ "takeNote = ?,takeDose=?,takeDoseUnit=? "
					+ "where guideDrugID= ? and "
					+ "takeDate=?";
			this.db.execSQL(sql, new Object[] { time,
					String.valueOf(takeState), String.valueOf(interval),
					String.valueOf(remark), trimZero(dose),
					String.valueOf(doseUnit), String.valueOf(guideDrugID),
					String.valueOf(drugShowDate) });
			// 创建本地闹钟
			// 从sp中获取药店名和用户ID
			String cropName = context.getSharedPreferences("PHHC",
					Context.MODE_PRIVATE).getString("drugStoreName", "");
			String spuserID = context.getSharedPreferences("PHHC",
					Context.MODE_PRIVATE).getString("userID", "");
			// Alarms are created only when a userID is stored in the "PHHC" preferences. The
			// stored drugStoreName is passed along, or a fixed default label when none is stored.
			// Afterwards the reminder switch is turned on by incrementing SettingAct.isOpenRemaind
			// and committing isButtonChecked = true.
			AlarmQueries queries = new AlarmQueries(db);
			if (null != spuserID && !spuserID.equals("")) {
				if (null!=cropName&&!cropName.equals("")) {
					LocalAlarmManager.createAlarmClock(spuserID, cropName,
							queries, context);
					LogUtils.e("有邀请码的本地提醒创建成功了");
				} else {
					LocalAlarmManager.createAlarmClock(spuserID, "健康小助手", queries,
							context);
					LogUtils.e("没有邀请码的本地提醒创建成功了");
				}
				// 打开开关
				SettingAct.isOpenRemaind++;
				context.getSharedPreferences("PHHC", Context.MODE_PRIVATE)
						.edit().putBoolean("isButtonChecked", true).commit();
			}
		} else {// 修改连续的
			try {
				// The stored row must be read before the delete below, because its userID,
				// memberID, productDrugID and basicDrugID are copied into every new row.
				drugInfoStr = GetOneDrugInfo(guideDrugID, drugShowDate);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Date dBegin = sdf.parse(drugShowDate);
				Date dEnd = sdf.parse(end);
				// The run starts at drugShowDate, not at begin, and includes end.
				listDate = getDatesBetweenTwoDate(dBegin, dEnd);
				Log.e("getDatesBetweenTwoDate",
						"getDatesBetweenTwoDate------" + listDate.toString());
				jsonDruginfo = new JSONObject(drugInfoStr);
				userID = jsonDruginfo.getString("userID");
				memberID = jsonDruginfo.getString("memberID");
				productDrugID = jsonDruginfo.getString("productDrugID");
				basicDrugID = jsonDruginfo.getString("basicDrugID");

			} catch (JSONException e) {
				e.printStackTrace();
				return "1";
			} catch (ParseException e) {
				e.printStackTrace();
				return "1";
			}
			//先删除
			delateDrugInfo(guideDrugID,drugShowDate);
			for (int i = 0; i < listDate.size(); i++) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				try {
					this.date = sdf.parse(listDate.get(i).toString());
				} catch (ParseException e) {
					e.printStackTrace();
				}
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				String GetDate = String.valueOf(formatter.format(listDate
						.get(i)));
				// takeMethod is stored as ''. dose is stored as passed, while the single-day
				// update trims it with trimZero.
				String insertSql1 = "insert into takeTimeTable(userID,memberID,productDrugID,basicDrugID,guideDrugID,takeDate,takeTimes,takeMethod,takeFrequency,takeCycle,takeDose,takeDoseUnit,takeState,takeNote) "
						+ "values(?,?,?,?,?,?,?,'',?,?,?,?,?,?)";
				this.db.execSQL(insertSql1, new Object[] {
						String.valueOf(userID), String.valueOf(memberID),
						String.valueOf(productDrugID),
						String.valueOf(basicDrugID),
						String.valueOf(guideDrugID), GetDate, time,
						String.valueOf(splitTimes.length),
						String.valueOf(interval), String.valueOf(dose),
						String.valueOf(doseUnit), String.valueOf(takeState),
						String.valueOf(remark) });
				// 创建本地闹钟
				// 从sp中获取药店名和用户ID
				String cropName = context.getSharedPreferences("PHHC",
						Context.MODE_PRIVATE).getString("drugStoreName", "");
				String spuserID = context.getSharedPreferences("PHHC",
						Context.MODE_PRIVATE).getString("userID", "");
				// This alarm block runs once per inserted day, so createAlarmClock and the
				// isOpenRemaind increment repeat for each date of the run.
				AlarmQueries queries = new AlarmQueries(db);
				if (null != spuserID && !spuserID.equals("")) {
					if (null!=cropName&&!cropName.equals("")) {
						LocalAlarmManager.createAlarmClock(spuserID, cropName,
								queries, context);
						LogUtils.e("有邀请码的本地提醒创建成功了");
					} else {
						LocalAlarmManager.createAlarmClock(spuserID, "健康小助手", queries,
								context);
						LogUtils.e("没有邀请码的本地提醒创建成功了");
					}
					// 打开开关
					SettingAct.isOpenRemaind++;
					context.getSharedPreferences("PHHC", Context.MODE_PRIVATE)
							.edit().putBoolean("isButtonChecked", true)
							.commit();
				}
			}
		}
		return "0";
	}

	/**
	 * 获取两个日期之间的所用日期
	 * 
	 * @param beginDate
	 *            开始日期
	 * @param endDate
	 *            结束日期
	 * @return
	 */
	public List<Date> getDatesBetweenTwoDate(Date beginDate, Date endDate) {
		// Returns begin, then each day after begin that is strictly before end, then end unless it
		// equals begin. Four consecutive midnights d1..d4 give d1, d2, d3, d4, and equal dates
		// give [begin]. If end is before begin, the loop stops at once and the list is [begin,
		// end].
		List<Date> lDate = new ArrayList<Date>();
		lDate.add(beginDate);// 把开始时间加入集合
		Calendar cal = Calendar.getInstance();
		/**
		 * 使用给定的 Date 设置此 Calendar 的时间
		 */
		cal.setTime(beginDate);
		boolean bContinue = true;
		while (bContinue) {
			/**
			 * 根据日历规则，为给定的日历字段添加或减去指定的时间量
			 */
			cal.add(Calendar.DAY_OF_MONTH, 1);
			// 测试此日期是否在指定日期之后
			if (endDate.after(cal.getTime())) {
				lDate.add(cal.getTime());
			} else {
				break;
			}
		}
		// Without this check, a run whose begin equals end would list the same day twice.
		if (!endDate.equals(beginDate)) {
			lDate.add(endDate);// 把结束时间加入集合
		}
		return lDate;
	}

	/**
	 * 处理数量的double数据
	 * 
	 * @param inputContent
	 * @return
	 */
	public String trimZero(String inputContent) {
		// Strips trailing zeros and then a dangling point, only when a '.' appears after the first
		// character. "1.50" becomes "1.5", "2.00" becomes "2", "100.0" becomes "100", and "100"
		// and ".5" stay unchanged. The zero pattern is anchored at the end, so zeros before the
		// point survive.
		String outPutContent = inputContent;
		if (outPutContent.indexOf(".") > 0) {
			// 去掉多余的0
			outPutContent = outPutContent.replaceAll("0+?$", "");
			// 如最后一位是.则去掉
			outPutContent = outPutContent.replaceAll("[.]$", "");
		}
		return outPutContent;
	}

	/**
	 * Returns the position of CurrentTime among the '|'- or ','-separated entries, using exact
	 * string comparison. It takes the last match if the time appears twice and 0 if it is absent;
	 * "08:00|12:00,18:00" with "18:00" gives 2.
	 */
	public int GetTimeNo(String MyTimesGroup, String CurrentTime) {
		MyTimesGroup = MyTimesGroup.replace("|", ",");
		String OutTimes[] = MyTimesGroup.split(",");
		int TimesNo = 0;
		for (int i = 0; i < OutTimes.length; i++) {
			if (CurrentTime.equals(OutTimes[i])) {
				TimesNo = i;
			}
		}
		return TimesNo;
	}

}
