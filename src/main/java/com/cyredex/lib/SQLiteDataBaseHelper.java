/*
 * Opens the app's SQLite databases with one helper per name, kept in a static map. A new database
 * is filled by running the statements of an asset file, one at a time. Deleting removes and closes
 * the cached helper before the file goes, so the next lookup makes a new helper whose onCreate
 * runs again.
 */
package com.cyredex.lib;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * One shared helper per database name. A new database gets its schema and the embedded airport
 * and station data from the asset "airport.sql".
 */
public class SQLiteDataBaseHelper extends SQLiteOpenHelper {

	private static Map<String, SQLiteDataBaseHelper> instances = new HashMap<String, SQLiteDataBaseHelper>();

	private Context context;

	private SQLiteDataBaseHelper(Context context, String name) {
		// Version 1 with the default cursor factory; onCreate runs only when the database file
		// does not exist yet.
		super(context, name, null, 1);
		this.context = context;
	}

	public static synchronized SQLiteDataBaseHelper getInstance(Context ctx, String name) {
		SQLiteDataBaseHelper helper = instances.get(name);
		if (helper == null) {
			// Stores the application context, so the static map does not keep the caller's
			// activity alive.
			helper = new SQLiteDataBaseHelper(ctx.getApplicationContext(), name);
			instances.put(name, helper);
		}
		return helper;
	}

	/**
	 * Deletes the database file; the next getInstance builds it again.
	 */
	public static synchronized void deleteDatabase(Context ctx, String name) {
		SQLiteDataBaseHelper helper = instances.remove(name);
		if (helper != null)
			helper.close();
		ctx.deleteDatabase(name);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			InputStream in = context.getAssets().open("airport.sql");
			// Splits at a semicolon followed by optional whitespace and a newline, so each
			// statement must end its line with ";".
			Scanner statements = new Scanner(in, "UTF-8").useDelimiter(";\\s*\n");
			while (statements.hasNext())
				db.execSQL(statements.next());
			in.close();
		} catch (java.io.IOException e) {
			// Wrapped unchecked because onCreate cannot throw IOException; the database open then
			// fails.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only version 1 exists.
	}
}
