/*
 * Looks up dose units in the database passed in by the caller. It converts between a unit's ID and
 * its name in drugDoseUnitTable. It also builds one product's unit list from drugDoseFormatTable
 * as a JSON array string. GetDrugUnit calls GetUniteID to attach an ID to each unit name, and
 * falls back to the full unit table when the product has no rows.
 */
package com.pribeto.ProApp.medical.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryDrugDBUtils {

	private Context context;

	private SQLiteDatabase db;

	/**
	 * @param context
	 *            Context
	 */
	public QueryDrugDBUtils(Context context, SQLiteDatabase db) {
		this.context = context;
		this.db = db;

	}

	/**
	 * Returns the doseUnit name for the given ID. If several rows match, the last one read wins;
	 * an empty string comes back when none match.
	 */
	public String GetUnite(String UnitID) {

		String doseStr = "";

		String doseUnitSql = "SELECT * FROM" + " drugDoseUnitTable "
				+ "WHERE doseUnitID = ? ";

		Cursor doseUnitCursor = db.rawQuery(doseUnitSql, new String[] { String.valueOf(UnitID) });
		if (doseUnitCursor != null) {
			while (doseUnitCursor.moveToNext()) {

				doseStr = doseUnitCursor.getString(doseUnitCursor
						.getColumnIndex("doseUnit"));

			}
			doseUnitCursor.close();
			return doseStr;
		} else {

			return "[]";

		}
	}
	/**
	 * Reverse of GetUnite: returns the doseUnitID whose name equals doseUnit, the last match if
	 * several. With no match it returns an empty string, which GetDrugUnit then stores as the ID.
	 */
	public String GetUniteID(String doseUnit) {

		String doseUnitID = "";

		String doseUnitSql = "SELECT * FROM" + " drugDoseUnitTable "
				+ "WHERE doseUnit = ? ";

		Cursor doseUnitCursor = db.rawQuery(doseUnitSql, new String[] { String.valueOf(doseUnit) });
		while (doseUnitCursor.moveToNext()) {
				doseUnitID = doseUnitCursor.getString(doseUnitCursor
						.getColumnIndex("doseUnitID"));
		}
		doseUnitCursor.close();
		return doseUnitID;
	}

	public String GetDrugUnit(String ProductID) throws JSONException {
		JSONArray drugUnit = new JSONArray();
		String doseUnitSql = "select * from drugDoseFormatTable where productDrugID=? ";
		Cursor doseUnitCursor = db.rawQuery(doseUnitSql, new String[] { String.valueOf(ProductID) });
		while (doseUnitCursor.moveToNext()) {
			JSONObject doseUnitCursorOBJ = new JSONObject();
			// The format row holds only the unit name, so each row costs one extra query to find
			// its ID.
			doseUnitCursorOBJ.put("doseUnitID",GetUniteID(doseUnitCursor.getString(doseUnitCursor.getColumnIndex("doseUnit"))));
			
			doseUnitCursorOBJ.put("doseUnit", doseUnitCursor.getString(doseUnitCursor
							.getColumnIndex("doseUnit")));
			
			drugUnit.put(doseUnitCursorOBJ);
		}
		// A product with no format rows gets every unit, highest doseOrder first, so the array is
		// empty only when both tables are.
		if (drugUnit.length() == 0) {
			//没有单位时,默认为所有单位ID名字
			String alldoseUnitSql = "select * from drugDoseUnitTable order by doseOrder desc ";
			Cursor alldoseUnitCursor = db.rawQuery(alldoseUnitSql, null);
			while (alldoseUnitCursor.moveToNext()) {
				JSONObject alldoseUnitCursorOBJ = new JSONObject();
				alldoseUnitCursorOBJ.put("doseUnitID", alldoseUnitCursor.getString(alldoseUnitCursor
										.getColumnIndex("doseUnitID")));
				alldoseUnitCursorOBJ.put("doseUnit",alldoseUnitCursor.getString(alldoseUnitCursor.getColumnIndex("doseUnit")));
				drugUnit.put(alldoseUnitCursorOBJ);
			}
			alldoseUnitCursor.close();
		}
		doseUnitCursor.close();
		return drugUnit.toString();
	}

}
