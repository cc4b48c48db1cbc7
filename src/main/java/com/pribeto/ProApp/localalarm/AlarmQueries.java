/*
 * Turns the medication schedule stored in SQLite into alarm entries. createPillTime drives the
 * flow: getMemberList gives a user's members, GetCurrentDay gives one member's dates from today
 * on, and for each date the takeTimes cells are split and deduplicated by array_unique. Each time
 * is then matched back to the rows whose takeTimes contain it, collecting their guideDrugID
 * values. getNickName and getProductName turn IDs into display text, and getBetweenTime gives the
 * milliseconds from now until a timestamp.
 */
package com.pribeto.ProApp.localalarm;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.pribeto.ProApp.db.dao.DBOpenHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmQueries extends Activity {

    private DBOpenHelper dbHelper;
    private SQLiteDatabase db;

    /**
     * The caller owns db. It must stay open for every query below, and nothing in this class
     * closes it.
     */
    public AlarmQueries(SQLiteDatabase db) {
        this.db = db;
    }

    //查询服药人员列表
    public List<String> getMemberList(String userID) {
        List<String> MemList = new ArrayList<>();
        String sql = "select memberID from memberInfoTable where userID=?";
        Log.e("alarmdebug", sql);
        Cursor mCursor = db.rawQuery(sql, new String[]{String.valueOf(userID)});
        // With no matching rows the returned list is empty, and createPillTime then produces an
        // empty array.
        while (mCursor.moveToNext()) {
            MemList.add(mCursor.getString(mCursor.getColumnIndex("memberID")));
        }
        for (String s : MemList) {
            Log.e("alarmdebug", s);
        }
        mCursor.close();
        return MemList;
    }

    //查询今天及以后的服药日期
    public List<String> GetCurrentDay(List<String> memberIDs) {

        List<String> TakeDates = new ArrayList<>();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        // takeDate is compared as text, so the >= test orders dates correctly only when stored
        // values use the same zero-padded yyyy-MM-dd form.
        String GetToday = df.format(new Date());

        String placeholders = "";
        // args has one slot per member ID plus a last slot for today, in placeholder order. For
        // two IDs the clause becomes in(?,?) and args is {id1, id2, today}.
        String[] args = new String[memberIDs.size() + 1];
        int n = 0;
        for (String s : memberIDs) {
            placeholders = placeholders + "?,";
            args[n++] = String.valueOf(s);
        }
        args[n] = GetToday;
        // Drops the trailing comma. memberIDs must be non-empty: with none, placeholders is empty
        // and substring(0, -1) throws.
        placeholders = placeholders.substring(0, placeholders.length() - 1);

        String sql = "select  distinct(takeDate) from takeTimeTable where memberID in(" + placeholders + ") and takeDate>=?";
        Cursor mCursor = db.rawQuery(sql, args);

        // GetTakePillDate is only a comma-joined copy used for logging; TakeDates holds the
        // result.
        if (mCursor.getCount() > 0) {
            String GetTakePillDate = "";
            while (mCursor.moveToNext()) {
                GetTakePillDate += mCursor.getString(mCursor.getColumnIndex("takeDate")) + ",";
                TakeDates.add(mCursor.getString(mCursor.getColumnIndex("takeDate")));
            }
            GetTakePillDate = GetTakePillDate.substring(0, GetTakePillDate.length() - 1);
            Log.e("alarmdebug", GetTakePillDate);
        }
        mCursor.close();

        for (String s : TakeDates) {
            Log.e("alarmdebug", s);
        }

        return TakeDates;


    }

    /**
     * Returns one object per member, date and distinct time, shaped as {alarmPerson, alarmDate,
     * alarmTime, pillInfo:[{guideDrugID}, ...]}. GetCurrentDay gets a one-element list so that
     * dates are looked up per member.
     */
    public JSONArray createPillTime(String userID) {
        JSONArray root = new JSONArray();

        List<String> memBerList = getMemberList(userID);
        Log.e("alarmdebug", "" + memBerList.size());

        for (String MemID : memBerList) {
            List<String> CurrentMem = new ArrayList<>();
            CurrentMem.add(MemID);
            Log.e("alarmdebug", MemID);
            List<String> takePillDate = GetCurrentDay(CurrentMem);

            for (String PillDate : takePillDate) {

                String sql = "select * from takeTimeTable where memberID=? and takeDate=?";

                Cursor mCursor = db.rawQuery(sql, new String[]{String.valueOf(MemID), String.valueOf(PillDate)});

                List<String> GetTimeArray = new ArrayList<>();
                while (mCursor.moveToNext()) {

                    // One takeTimes cell may hold several times separated by '|' or ','. For
                    // example "08:00|12:00,18:00" yields three entries, and repeats across rows
                    // are removed below.
                    String[] takeTimeLists = mCursor.getString(mCursor.getColumnIndex("takeTimes")).replace("|", ",").split(",");
                    for (String pertime : takeTimeLists) {
                        GetTimeArray.add(pertime);
                    }
                }

                mCursor.close();

                // array_unique keeps first-seen order, so a date's alarm objects follow the order
                // in which times first appear in its rows.
                for (String PerTime : array_unique(GetTimeArray)) {

			   		 	sql = "select * from takeTimeTable where memberID=? and takeDate=? and takeTimes like ? ";
			   		 	
			   		 	// The %time% pattern selects every row for this member and date whose
			   		 	// takeTimes contains the time as a substring, so all drugs due at that
			   		 	// time are gathered into one pillInfo array.
			   		 	Cursor drugCursor = db.rawQuery(sql, new String[]{String.valueOf(MemID), String.valueOf(PillDate), "%" + PerTime + "%"});
			   		 
			   		 	JSONObject takeTimeObjec=new JSONObject();
			   		 	// Each put has its own try, so a failure on one key still lets the other
			   		 	// keys and the object itself be added.
			   		 	try {
							takeTimeObjec.put("alarmPerson",MemID);
						} catch (JSONException e2) {
							e2.printStackTrace();
						}
			   		 	
			   		 	try {
							takeTimeObjec.put("alarmDate",PillDate);
						} catch (JSONException e2) {
							e2.printStackTrace();
						}
			   		 	
			   		 	try {
							takeTimeObjec.put("alarmTime",PerTime);
						} catch (JSONException e2) {
							e2.printStackTrace();
						}
			   		 	
			   		 	JSONArray DrugsList=new JSONArray();
			   		 	
			   		 	while(drugCursor.moveToNext()){
                            try {
                                JSONObject OnePillInfo = new JSONObject();
                                OnePillInfo.put("guideDrugID",drugCursor.getString(drugCursor.getColumnIndex("guideDrugID")));
                                DrugsList.put(OnePillInfo);
                            } catch (JSONException e2) {
                                e2.printStackTrace();
                            }

                        }
			   		 	
			   		 	drugCursor.close();
			   		 	
			   		 	try {
							takeTimeObjec.put("pillInfo",DrugsList);
						} catch (JSONException e2) {
							e2.printStackTrace();
						}
			   		 	
			   		 	root.put(takeTimeObjec);

                }


            }

        }
        Log.e("alarmdebug", root.toString());
        Log.e("alarmdebug", "" + root.length());
        return root;
    }


    /**
     * When several rows match, the last one read wins. When none match, the empty string is
     * returned; getProductName below follows the same rule.
     */
    public String getNickName(String MemID) {
        String NickName = "";
        String sql = "select * from  memberInfoTable where  memberID=? ";
        Cursor mCursor = db.rawQuery(sql, new String[]{String.valueOf(MemID)});
        while (mCursor.moveToNext()) {
            NickName = mCursor.getString(mCursor.getColumnIndex("nickName"));
        }
        mCursor.close();
        return NickName;

    }

    public String getProductName(String guideDrugID) {
        String productName = "";
        String sql = "select drugName from  drugInfoTable where  guideDrugID=? ";
        Cursor mCursor = db.rawQuery(sql, new String[]{String.valueOf(guideDrugID)});
        while (mCursor.moveToNext()) {
            productName = mCursor.getString(mCursor.getColumnIndex("drugName"));
        }
        mCursor.close();
        return productName;

    }

    /**
     * 去除重复项，保持原有顺序
     */
    public List<String> array_unique(List<String> items) {
        // Keeps the first occurrence of each value in input order, so [a,b,a,c] becomes [a,b,c].
        // contains scans the whole list, so the cost grows with the square of the input size.
        List<String> list = new LinkedList<String>();
        for (int i = 0; i < items.size(); i++) {
            if (!list.contains(items.get(i)))
                list.add(items.get(i));
        }
        return list;

    }

    /**
     * start must match yyyy-MM-dd HH:mm:ss:SSS, which is why LocalAlarmManager appends ":00:000"
     * to a date and an HH:mm time. The result is positive for a future moment and negative for a
     * past one. A parse failure is caught here and 0 is returned, so the declared ParseException
     * is never thrown.
     */
    public long getBetweenTime(String start) throws ParseException {
        SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
        long between = 0;
        try {

            Date begin = new Date();

            Date end = dfs.parse(start);


            between = (end.getTime() - begin.getTime());// 得到两者的毫秒数

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return between;
    }


}
