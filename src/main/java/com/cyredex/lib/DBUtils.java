/*
 * Static helpers over the bundled airport database turn airport or station codes into display
 * names, checked codes and coordinates, and insert or delete saved route and log rows. Each lookup
 * tries the AIRPORT table first and falls back to the station table when no airport row matches.
 * Methods taking a Context open the database through getDBInstance and close it before returning.
 * getAirportName and saveLog instead use a handle the caller opened and leave it open, so one
 * handle can serve many calls.
 */
package com.cyredex.lib;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyredex.DroidWeather.model.Airport;

public class DBUtils {
	
	/**
	 * The code is matched only against the ICAO column, so a three-letter IATA code goes to the
	 * station fallback; an empty string comes back when neither table has it.
	 */
	public static String getAirportName(SQLiteDatabase airport_db, String code) {
		
		Cursor mCursor = airport_db.rawQuery("select name from AIRPORT where icao = ?", new String[] { code });
		String long_name = "";
		if (mCursor.moveToNext()) {
			long_name = mCursor.getString(mCursor.getColumnIndex("name")).replace("Airport", "");
			// Names longer than 20 characters are cut to their first 16 plus "..", so a
			// 25-character name becomes 18 characters; names of 17 to 20 characters stay whole.
			int endIndex = 20;
			if(long_name.length() > endIndex)
				long_name = String.format("%16s..", long_name.substring(0, 16));			
		
			mCursor.close();
		} else {
			mCursor.close();
			mCursor = airport_db.rawQuery("select site from Station where station_id = ?", new String[] { code });
			if(mCursor.moveToNext()) {
				long_name = StringUtils.capitalizeString(mCursor.getString(mCursor.getColumnIndex("site")));
			}
			mCursor.close();
		}
		return long_name;
	}
	
	/**
	 * Save the log
	 */
	public static void saveLog(SQLiteDatabase route_db, String origin, String dest, String radius, String degrees) {
			// Runs on the caller's open handle and does not close it, unlike saveRoute.
			String[] args = { origin, dest, radius, degrees };
			route_db.execSQL("insert into log (origin, dest, radius, degrees) values (?, ?, ?, ?)", args);
	}	
	
	/**
	 * Save the route.
	 */
	public static void saveRoute(Context ctx, String origin, String dest,
			String radius, String degrees) {

		SQLiteDatabase db = DBUtils.getDBInstance(ctx);
	
		String[] args = { origin, dest, radius, degrees };
		db.execSQL("insert into route (origin, dest, radius, degrees) values (?, ?, ?, ?)", args);
		
		db.close();
	}

	public static SQLiteDatabase getDBInstance(Context ctx) {
		return SQLiteDataBaseHelper.getInstance(ctx, "airport.db").getWritableDatabase();
	}
	
	public static void deleteRoute(Context ctx, long id) {
		SQLiteDatabase db = DBUtils.getDBInstance(ctx);
		String[] args = { id + "" };
		db.execSQL("delete from route where _id = ? ", args);
		db.close();		
	}
	
	/**
	 * Three-character input is treated as IATA and mapped to its ICAO code. Input of any other
	 * length comes back as given only if a station row with that id exists. An empty string means
	 * no match, so callers must test for it.
	 */
	public static String normalizeAirportCode(Context ctx, String code) {
		String icao = code;
		if (code.length() == 3) {
			//Check if is a 3 letter IATA code and transform it to ICAO
			SQLiteDatabase db = DBUtils.getDBInstance(ctx);
			Cursor mCursor = db.rawQuery("select ICAO from AIRPORT where IATA = ?", new String[] { code.toUpperCase() });
			if (mCursor.moveToNext()) {
				icao = mCursor.getString(mCursor.getColumnIndex("ICAO"));
			} else {
				icao = "";
			}
			mCursor.close();
			db.close();
		}  else {
			SQLiteDatabase db = DBUtils.getDBInstance(ctx);
			Cursor mCursor = db.rawQuery("select count(*) cnt from station where station_id = ?", new String[] { code.toUpperCase() });
			if (mCursor.moveToNext()) {
				int cnt = mCursor.getInt(mCursor.getColumnIndex("cnt"));
				if (cnt == 0)
					icao = "";
			} 
			mCursor.close();
			db.close();
		}		
		return icao;
	}
	
	/**
	 * Retrieve the Lat & LON a Airport (ICAO or IATA) from the embedded Airport DB.
	 */
	public static Airport getPoint(Context ctx, String code) {
		SQLiteDatabase db = DBUtils.getDBInstance(ctx);
		Cursor mCursor = db
				.rawQuery(
						"select latitude, longitude, icao, iata from airport where icao = ? or iata = ?",
						new String[] { code.toUpperCase(), code.toUpperCase() });
		Airport airport = null;
		double latitude;
		double longitude;

		// Airport rows win over stations. A station-only hit gets the upper-cased code as ICAO and
		// an empty IATA. Null means neither table knew the code.
		if (mCursor.moveToNext()) {
			latitude = mCursor.getDouble(mCursor.getColumnIndex("latitude"));
			longitude = mCursor.getDouble(mCursor.getColumnIndex("longitude"));
			String icao = mCursor.getString(mCursor.getColumnIndexOrThrow("ICAO"));
			String iata = mCursor.getString(mCursor.getColumnIndexOrThrow("IATA"));
			mCursor.close();
			airport = new Airport(latitude, longitude, icao, iata);
		} else {
			mCursor.close();
			mCursor = db
					.rawQuery(
							"select latitude, longitude from station where station_id = ?",
							new String[] { code.toUpperCase() });
			if (mCursor.moveToNext()) {
				latitude = mCursor.getDouble(mCursor.getColumnIndex("latitude"));
				longitude = mCursor.getDouble(mCursor.getColumnIndex("longitude"));
				mCursor.close();
				airport = new Airport(latitude, longitude, code.toUpperCase(), "");
			}
			mCursor.close();
		}
		db.close();
		return airport;
	}	
}
