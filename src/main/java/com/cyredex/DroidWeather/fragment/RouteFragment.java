/*
 * Drives the route form screen. It restores the last origin, destination, corridor width and
 * density from shared preferences, lists saved routes from the route table, and lets the user load
 * a saved route by tapping it or delete it with a long press. Fetching weather first normalizes
 * each airport code, then stores the route in the static RouteActivityFree.route field, requests
 * METARs and then TAFs, and switches the action bar to its second item. The two static maps turn
 * stored spinner strings back into spinner positions, so values kept in preferences or the
 * database must match their keys.
 */
package com.cyredex.DroidWeather.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.cyredex.DroidWeather.R;
import com.cyredex.DroidWeather.model.Airport;
import com.cyredex.DroidWeather.model.Route;
import com.cyredex.DroidWeatherFree.RouteActivityFree;
import com.cyredex.lib.DBUtils;
import com.cyredex.lib.FacadeADDS;
import com.cyredex.lib.SQLiteDataBaseHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class RouteFragment extends SherlockFragment {

	static String TAG = "DroidWx";

	public RouteFragment() {
		super();
	}

	/**
	 * Maps a corridor width string, as read from the spinner and stored in prefs or the route
	 * table, to its spinner position; for example "50" gives position 2. A stored value must be
	 * one of these keys, because get would return null and setSelection needs an int.
	 */
	static Map<String, Integer> radiusToPos = new HashMap<String, Integer>();
	/**
	 * Same idea for density, for example "1.0" gives position 2; keys match as exact strings, so
	 * "0.50" is found and "0.5" is not.
	 */
	static Map<String, Integer> degreesToPos = new HashMap<String, Integer>();

	static {
		radiusToPos.put("10", 0);
		radiusToPos.put("25", 1);
		radiusToPos.put("50", 2);
		radiusToPos.put("100", 3);
		radiusToPos.put("200", 4);

		degreesToPos.put("0.25", 0);
		degreesToPos.put("0.50", 1);
		degreesToPos.put("1.0", 2);
	}

	/**
	 * Columns read from the route table; the first four are bound in order to the four row views.
	 * "_id" is included because a cursor adapter needs that column to supply row ids, and the
	 * long-click handler passes that id to deleteRoute.
	 */
	String fields[] = { "origin", "dest", "radius", "degrees", "_id" };
	ListView listContent = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.main, container, false);
		final Context ctx = getActivity();
		Button getMetarsButton = (Button) v.findViewById(R.id.ButtonGetMetars);
		getMetarsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getMetars(v);
			}
		});
		Button saveRouteButton = (Button) v.findViewById(R.id.ButtonSaveRoute);
		saveRouteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveRoute(v);
			}
		});

		listContent = (ListView) v.findViewById(R.id.historyList);
		Spinner widthSpinner = (Spinner) v.findViewById(R.id.corridorWidth);
		Spinner densitySpinner = (Spinner) v.findViewById(R.id.density);
		TextView routeTitle = (TextView) v.findViewById(R.id.RouteTitle);
		// These are the preferences file and keys that saveRouteInPrefs writes; the defaults apply
		// until a route has been fetched once.
		SharedPreferences prefs = getActivity().getApplicationContext().getSharedPreferences("DroidWeather", Context.MODE_PRIVATE);
		String home = prefs.getString("lastOrigin", "KJFK");
		String dest = prefs.getString("lastDest", "KSFO");
		String radius = prefs.getString("lastRadius", "25");
		String degrees = prefs.getString("lastDegrees", "0.25");

		EditText originText = (EditText) v.findViewById(R.id.origin);
		originText.setText(home);
		EditText destinationText = (EditText) v.findViewById(R.id.destination);
		destinationText.setText(dest);
		widthSpinner.setSelection(radiusToPos.get(radius));
		densitySpinner.setSelection(degreesToPos.get(degrees));

		// Without a database the form still works, but the history list gets no adapter and no
		// click handlers.
		SQLiteDatabase db = DBUtils.getDBInstance(ctx);
		if (db == null)
			return v;
		Cursor data = db.query("route", fields, null, null, null, null, null);
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(getActivity(), R.layout.history_item, data,
				fields, new int[] { R.id.log_origin, R.id.log_dest, R.id.log_radius, R.id.log_degrees});

		// Hands the cursor's lifecycle to the activity, which deactivates and requeries it along
		// with its own lifecycle.
		getActivity().startManagingCursor(data);
		listContent.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v, int index, final long id) {
				// Asks for confirmation, then deletes the row whose _id is id and rebuilds the
				// list. Returning true consumes the long press, so the item click handler does not
				// also fire.
				Cursor selectedItemDetails = (Cursor) parent.getItemAtPosition(index);
				final String origin = selectedItemDetails.getString(selectedItemDetails.getColumnIndex("origin"));
				final String dest = selectedItemDetails.getString(selectedItemDetails.getColumnIndex("dest"));
				new AlertDialog.Builder(getActivity()).setTitle("Delete Saved Route")
						.setMessage("Are you sure you want to delete route: " + origin + "-->" + dest + " ?")
						.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								DBUtils.deleteRoute(getActivity(), id);
								refreshView();
							}
						}).setNegativeButton("No", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
				return true;
			}

		});

		listContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int index, long id) {
				// Copies the tapped saved route into the form without fetching weather.
				Cursor selectedItemDetails = (Cursor) parent.getItemAtPosition(index);
				String origin = selectedItemDetails.getString(selectedItemDetails.getColumnIndex("origin"));
				String dest = selectedItemDetails.getString(selectedItemDetails.getColumnIndex("dest"));
				String radius = selectedItemDetails.getString(selectedItemDetails.getColumnIndex("radius"));
				String degrees = selectedItemDetails.getString(selectedItemDetails.getColumnIndex("degrees"));
				setForm(origin, dest, radius, degrees);
			}
		});
		
		listContent.setAdapter(adapter);
		return v;
	}

	/**
	 * Runs a fresh query and swaps in a new adapter, so a row just saved or deleted shows up; it
	 * expects getDBInstance to return a database here.
	 */
	public void refreshView() {
		SQLiteDatabase db = DBUtils.getDBInstance(getActivity());
		Cursor data = db.query("route", fields, null, null, null, null, null);
		getActivity().startManagingCursor(data);
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(getActivity(), R.layout.history_item, data,
				fields, new int[] { R.id.log_origin, R.id.log_dest, R.id.log_radius, R.id.log_degrees });
		if (listContent != null)
			listContent.setAdapter(adapter);
	}
	
	/**
	 * Needs the fragment's view to exist, so call it only after onCreateView; radius and degrees
	 * must be keys of the two position maps.
	 */
	public void setForm(String origin, String dest, String radius, String degrees){
		Context ctx = getActivity();
		View v = this.getView();
		EditText originText = (EditText) v.findViewById(R.id.origin);
		originText.setText(origin);
		EditText destinationText = (EditText) v.findViewById(R.id.destination);
		destinationText.setText(dest);
		Spinner widthSpinner = (Spinner) v.findViewById(R.id.corridorWidth);
		widthSpinner.setSelection(radiusToPos.get(radius));
		Spinner densitySpinner = (Spinner) v.findViewById(R.id.density);
		densitySpinner.setSelection(degreesToPos.get(degrees));
	}

	/**
	 * Static so it can be called with any context; commit writes synchronously and returns false
	 * on failure, and that failure is only logged.
	 */
	public static void saveRouteInPrefs(Context ctx, String origin, String destination, String radius,
			String degrees) {

		SharedPreferences prefs = ctx.getApplicationContext().getSharedPreferences("DroidWeather", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("lastOrigin", origin);
		edit.putString("lastDest", destination);
		edit.putString("lastRadius", radius);
		edit.putString("lastDegrees", degrees);
		if (!edit.commit())
			Log.e("DroidWeather", "Failed to save prefs");
	}

	public void popupInvalidCodeDialog(Context ctx, String invalid_code) {
		new AlertDialog.Builder(ctx).setTitle("Invalid code")
				.setMessage("Code " + invalid_code + " in not a valid ICAO or IATA code in our database.")
				.setPositiveButton("Go Back", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	/**
	 * Builds a Route of the origin followed by each destination in order and publishes it through
	 * the static RouteActivityFree.route field. dest_normalized is split with the same pattern
	 * getMetars uses, and that pattern includes ';', so "KSFO;KLAX" adds two points after the
	 * origin.
	 */
	public void saveRouteInActivity(Context ctx, String home_normalized, String dest_normalized) {
		Route rte = new Route();
		rte.getPoints().clear();
		Airport origin = DBUtils.getPoint(ctx, home_normalized);
		rte.getPoints().add(origin);
		String dest_arr[] = dest_normalized.split("[\\s,;-]+");
		for (int i = 0; i < dest_arr.length; i++) {
			Airport pt = DBUtils.getPoint(ctx, dest_arr[i]);
			rte.getPoints().add(pt);
		}
		RouteActivityFree.route = rte;
	}

	public void getMetars(View button) {
		View v = this.getView();
		final Context ctx = getActivity();
		// Trial expiration check; an empty date disables it
		if ("".length() > 0) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
				Date d = sdf.parse("");
				if (d.before(Calendar.getInstance().getTime())) {
					new AlertDialog.Builder(ctx)
							.setTitle("Trial Expired")
							.setMessage(
									"Sorry. The trial period has expired. Either download a new version of trial or purchase the application.")
							.setPositiveButton("Go Back", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							}).show();
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		String home = ((EditText) v.findViewById(R.id.origin)).getText().toString().trim();
		String dest = ((EditText) v.findViewById(R.id.destination)).getText().toString().trim();
		String radius = ((Spinner) v.findViewById(R.id.corridorWidth)).getSelectedItem().toString();
		String degrees = ((Spinner) v.findViewById(R.id.density)).getSelectedItem().toString();
		// The form values are saved before validation, so the form comes back as typed even if a
		// code is rejected below.
		saveRouteInPrefs(ctx, home, dest, radius, degrees);
		// An empty normalized result means the code was not recognised; the dialog shows the text
		// as the user typed it.
		String home_normalized = DBUtils.normalizeAirportCode(ctx, home);
		if (home_normalized.length() == 0) {
			popupInvalidCodeDialog(ctx, home);
			return;
		}

		String dest_normalized = "";
		// Destinations may be separated by whitespace, commas, semicolons or hyphens, so "KSFO,
		// KLAX-KDEN" gives KSFO, KLAX and KDEN. Each is normalized in order, and the first unknown
		// one stops the request.
		String dest_arr[] = dest.split("[\\s,;-]+");
		if (dest_arr.length > 0) {
			String dest_n = DBUtils.normalizeAirportCode(ctx, dest_arr[0]);
			if (dest_n.length() == 0) {
				popupInvalidCodeDialog(ctx, dest_arr[0]);
				return;
			}
			dest_normalized += dest_n;
			for (int i = 1; i < dest_arr.length; i++) {
				dest_n = DBUtils.normalizeAirportCode(ctx, dest_arr[i]);
				if (dest_n.length() == 0) {
					popupInvalidCodeDialog(ctx, dest_arr[i]);
					return;
				}
				// Normalized codes are joined with ";", for example "KSFO;KLAX;KDEN";
				// saveRouteInActivity and FacadeADDS both receive the route in this form.
				dest_normalized += ";" + dest_n;
			}
		} else {
			new AlertDialog.Builder(ctx).setTitle("No destination").setMessage("Please enter a destination also.")
					.setPositiveButton("Go Back", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
			return;
		}

		saveRouteInActivity(ctx, home_normalized, dest_normalized);

		// TAFs are requested only when the METAR request reports success.
		if (FacadeADDS.getMetarsAlongRoute(ctx, radius, home_normalized, dest_normalized, degrees)) {
			FacadeADDS.getTAFsAlongRoute(ctx, radius, home_normalized, dest_normalized, degrees);
		}
		// Moves to the second navigation item once the requests have been made; the host activity
		// must be a SherlockFragmentActivity for this cast to work.
		ActionBar actionbar = ((SherlockFragmentActivity) getActivity()).getSupportActionBar();
		actionbar.setSelectedNavigationItem(1);
	}
	
	/**
	 * Saves the form exactly as typed, without normalizing or checking the codes, then reloads the
	 * history list if it exists.
	 */
	public void saveRoute(View button) {
		View v = this.getView();
		final Context ctx = getActivity();
		
		EditText origin = (EditText) v.findViewById(R.id.origin);
		String home = origin.getText().toString().trim();
		EditText destination = (EditText) v.findViewById(R.id.destination);
		String dest = destination.getText().toString().trim();
		Spinner widthSpinner = (Spinner) v.findViewById(R.id.corridorWidth);
		String radius = widthSpinner.getSelectedItem().toString();
		Spinner densitySpinner = (Spinner) v.findViewById(R.id.density);
		String degrees = densitySpinner.getSelectedItem().toString();
		DBUtils.saveRoute(ctx, home, dest, radius, degrees);
		if(listContent != null)
			refreshView();		
	}
	
	/**
	 * Takes a View so it matches a click handler's signature; it deletes the database named
	 * airport.db through SQLiteDataBaseHelper.
	 */
	public void deleteDatabases(View button){
		SQLiteDataBaseHelper.deleteDatabase(getActivity(), "airport.db");
	}

}
