/*
 * Drives the app through its screens from launch: saving and reusing routes, fetching reports,
 * reading the METAR and TAF lists and the map, and resetting the database. Each test starts from a
 * rebuilt airport database and an empty static route. A local HttpServer, reached because the
 * JVM's HTTP proxy properties point at it, records every query. It answers with fixed TAF XML or
 * with METAR XML made at request time, and setting down makes chosen requests fail. Small helpers
 * wrap the repeated steps: starting the activity, running the main looper, finding the current
 * tab's view and reading texts and dialog titles.
 */
package com.cyredex.DroidWeatherFree;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyredex.DroidWeather.R;
import com.cyredex.DroidWeather.XML.MetarRouteHandler;
import com.cyredex.DroidWeather.fragment.RouteFragment;
import com.cyredex.DroidWeather.model.Route;
import com.cyredex.DroidWeather.view.MetarOverlay;
import com.cyredex.lib.DBUtils;
import com.cyredex.lib.SQLiteDataBaseHelper;
import com.google.android.maps.Overlay;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What a user does, from the app's start: RouteActivityFree as the launcher builds it. The weather data
 * server is played by an HttpServer reached through the JVM's proxy settings.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteActivityFreeTest {

	/**
	 * Robolectric's application, used for database and preference calls.
	 */
	Context ctx = RuntimeEnvironment.getApplication();
	HttpServer server;
	/**
	 * Queries in arrival order, so tests check both their count and their sequence.
	 */
	List<String> queries = new ArrayList<String>();
	/** Requests whose query holds this text are answered 503. */
	String down = "-";

	@Before
	public void setUp() throws Exception {
		// Removes the database file and its cached helper, so each test sees the asset's data and
		// no saved routes or logs.
		SQLiteDataBaseHelper.deleteDatabase(ctx, "airport.db");
		// The route is static on the activity and would otherwise carry over between tests.
		RouteActivityFree.route = new Route();
		// Port 0 lets the system pick a free port, read back below for the proxy setting.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String query = exchange.getRequestURI().getQuery();
			queries.add(query);
			// A request for TAFs gets the fixed TAF XML; every other request, the METAR one
			// included, gets METARs timed from now.
			byte[] body = (query.contains("dataSource=tafs") ? TAFS : metars()).getBytes("UTF-8");
			// With down left at "-", none of the queries these tests make contains it, so all are
			// answered 200; a 503 still carries the body.
			exchange.sendResponseHeaders(query.contains(down) ? 503 : 200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		// Plain HTTP connections go through the proxy, so the app's requests land here whatever
		// host they name.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
	}

	@After
	public void tearDown() {
		server.stop(0);
		// Cleared so later tests in the same JVM do not send requests to a stopped server.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/**
	 * The second report begins with an FM group, which the TAF list shows as a leading empty line.
	 */
	static final String TAFS = "<response><data num_results=\"2\">"
			+ "<TAF><raw_text>TAF KSFO 161130Z 1612/1718 28014KT P6SM TEMPO 1612/1615 BKN012 FM161800 29018KT SKC</raw_text><station_id>KSFO</station_id></TAF>"
			+ "<TAF><raw_text>FM161200 25010KT 6SM PROB30 1620/1622 3SM BR</raw_text><station_id>KLAX</station_id></TAF></data></response>";

	/** Three METARs, the first observed 30 minutes ago, the last with no flight category. */
	static String metars() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		// Formatted in UTC with the pattern Metar.getAge parses, so the first row reads 30 min; it
		// is made per request, so the age holds however long the test runs.
		String time = format.format(new Date(System.currentTimeMillis() - 30 * 60000));
		return "<response><data num_results=\"2\"><METAR><station_id>KSFO</station_id><observation_time>" + time
				+ "</observation_time><latitude>37.62</latitude><longitude>-122.38</longitude><wind_dir_degrees>270</wind_dir_degrees>"
				+ "<wind_speed_kt>12</wind_speed_kt><visibility_statute_mi>10.0</visibility_statute_mi><altim_in_hg>30.021</altim_in_hg>"
				+ "<wx_string>-RA</wx_string><sky_condition sky_cover=\"FEW\" cloud_base_ft_agl=\"800\"/>"
				+ "<sky_condition sky_cover=\"BKN\" cloud_base_ft_agl=\"2000\"/><flight_category>MVFR</flight_category></METAR>"
				+ "<METAR><station_id>KPRB</station_id><latitude>35.67</latitude><longitude>-120.63</longitude>"
				+ "<wind_dir_degrees>0</wind_dir_degrees><wind_speed_kt>0</wind_speed_kt><visibility_statute_mi>0.5</visibility_statute_mi>"
				+ "<altim_in_hg>30.0</altim_in_hg><flight_category>LIFR</flight_category></METAR>"
				+ "<METAR><station_id>KSBP</station_id><latitude>35.24</latitude><longitude>-120.64</longitude></METAR></data></response>";
	}

	RouteActivityFree start() {
		// setup() takes the activity through create, start and resume, and idling then lets the
		// first tab's fragment attach.
		RouteActivityFree activity = Robolectric.buildActivity(RouteActivityFree.class).setup().get();
		idle();
		return activity;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static View screen(RouteActivityFree activity) {
		// The selected tab's fragment view, which changes whenever another tab is selected.
		return activity.getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
	}

	static RouteFragment form(RouteActivityFree activity) {
		// The cast holds only while the Route tab is shown, since other tabs put other fragments
		// here.
		return (RouteFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static void fill(View v, String origin, String dest) {
		((EditText) v.findViewById(R.id.origin)).setText(origin);
		((EditText) v.findViewById(R.id.destination)).setText(dest);
	}

	static String dialogTitle() {
		// Reads the most recently shown dialog, so each check follows the click that opened it.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	@Test
	public void startShowsTabsLastValuesAndSavedRoutes() {
		// Saved before launch, so the history list has to load it from the database when the form
		// opens.
		DBUtils.saveRoute(ctx, "KBOS", "KORD", "50", "0.50");
		RouteActivityFree activity = start();
		assertEquals(4, activity.getSupportActionBar().getTabCount());
		assertEquals("Map", activity.getSupportActionBar().getTabAt(3).getText());
		View v = screen(activity);
		// With no earlier fetch, the form shows these origin, destination, corridor and density
		// values.
		assertEquals("KJFK", text(v, R.id.origin));
		assertEquals("KSFO", text(v, R.id.destination));
		assertEquals("25", ((Spinner) v.findViewById(R.id.corridorWidth)).getSelectedItem());
		assertEquals("0.25", ((Spinner) v.findViewById(R.id.density)).getSelectedItem());
		assertEquals(1, ((ListView) v.findViewById(R.id.historyList)).getCount());
	}

	@Test
	public void savedRouteIsListedReusedAndDeleted() {
		RouteActivityFree activity = start();
		View v = screen(activity);
		ListView list = (ListView) v.findViewById(R.id.historyList);
		// The destination holds two codes separated by a space, and saving keeps them as typed.
		fill(v, "KSFO", "LAX SAN");
		((Spinner) v.findViewById(R.id.corridorWidth)).setSelection(3);
		((Spinner) v.findViewById(R.id.density)).setSelection(2);
		v.findViewById(R.id.ButtonSaveRoute).performClick();
		assertEquals(1, list.getCount());

		fill(v, "KJFK", "KBOS");
		((Spinner) v.findViewById(R.id.corridorWidth)).setSelection(0);
		// Clicking the saved row restores all four values over the edits just made; selections 3
		// and 2 had picked 100 and 1.0.
		list.performItemClick(null, 0, list.getItemIdAtPosition(0));
		assertEquals("KSFO", text(v, R.id.origin));
		assertEquals("LAX SAN", text(v, R.id.destination));
		assertEquals("100", ((Spinner) v.findViewById(R.id.corridorWidth)).getSelectedItem());
		assertEquals("1.0", ((Spinner) v.findViewById(R.id.density)).getSelectedItem());

		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, list.getItemIdAtPosition(0));
		assertEquals("Delete Saved Route", dialogTitle());
		// Cancelling keeps the route; idling runs any work the dialog posts before the list is
		// counted.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(1, list.getCount());
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, list.getItemIdAtPosition(0));
		// Confirming deletes the route and empties the list.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, list.getCount());
	}

	@Test
	public void getMetarsFetchesAlongTheRouteAndShowsTheLists() {
		RouteActivityFree activity = start();
		fill(screen(activity), "KSFO", "lax, SAN");
		screen(activity).findViewById(R.id.ButtonGetMetars).performClick();
		idle();
		// One METAR request and then one TAF request.
		assertEquals(2, queries.size());
		assertTrue(queries.get(0).startsWith("dataSource=metars&"));
		// The codes are normalized and joined. Three-letter entries gain the K prefix, and commas
		// and spaces both separate codes. The corridor width leads the path, and the density ends
		// the query.
		assertTrue(queries.get(0).endsWith("flightPath=25;KSFO;KLAX;KSAN&minDegreeDistance=0.25"));
		assertTrue(queries.get(1).startsWith("dataSource=tafs&"));
		assertEquals(3, RouteActivityFree.route.getPoints().size());
		// The preference keeps the destination as typed, not normalized.
		assertEquals("lax, SAN", ctx.getSharedPreferences("DroidWeather", 0).getString("lastDest", ""));

		// METAR tab
		assertEquals(1, activity.getSupportActionBar().getSelectedNavigationIndex());
		ListView metars = (ListView) screen(activity).findViewById(android.R.id.list);
		// Rows are built straight from the adapter, so no layout pass is needed.
		View row = metars.getAdapter().getView(0, null, metars);
		assertEquals("KSFO", text(row, R.id.metar1_code));
		// The name comes from the airport database, with long names shortened and ended with "..".
		assertEquals("San Francisco In..", text(row, R.id.metar1_long_name));
		assertEquals("MVFR", text(row, R.id.metar1_cond));
		assertEquals(Color.rgb(123, 104, 238), ((TextView) row.findViewById(R.id.metar1_cond)).getCurrentTextColor());
		// Observed 30 minutes before the request; see metars().
		assertEquals("30 min", text(row, R.id.metar1_age));
		// Direction and speed are shown as direction@speed with kt.
		assertEquals("270@12kt", text(row, R.id.metar1_wind));
		assertEquals("10 SM", text(row, R.id.metar1_visibility));
		assertEquals("30.02Hg", text(row, R.id.metar1_hg));
		assertEquals("FEW800 BKN2000", text(row, R.id.metar1_cloud).trim());
		assertEquals("-RA", text(row, R.id.metar1_wx_string));
		row = metars.getAdapter().getView(1, null, metars);
		assertEquals("Paso Robles", text(row, R.id.metar1_long_name));
		// KPRB reports 0 degrees at 0 kt, shown as Calm.
		assertEquals("Calm", text(row, R.id.metar1_wind));
		// The LIFR category colours the station code red.
		assertEquals(Color.RED, ((TextView) row.findViewById(R.id.metar1_code)).getCurrentTextColor());
		assertEquals("", text(row, R.id.metar1_wx_string));
		// a recycled row loses the colour of the category it showed before
		row = metars.getAdapter().getView(2, row, metars);
		// The name's colour serves as the plain colour that the code and category must return to
		// after KPRB's red.
		int plain = ((TextView) row.findViewById(R.id.metar1_long_name)).getCurrentTextColor();
		assertEquals(plain, ((TextView) row.findViewById(R.id.metar1_code)).getCurrentTextColor());
		assertEquals(plain, ((TextView) row.findViewById(R.id.metar1_cond)).getCurrentTextColor());

		// TAF tab: a line a group; the second report starts with one
		activity.getSupportActionBar().setSelectedNavigationItem(2);
		idle();
		ListView tafs = (ListView) screen(activity).findViewById(android.R.id.list);
		row = tafs.getAdapter().getView(0, null, tafs);
		assertEquals("San Francisco In..", text(row, R.id.taf_long_name));
		// Each group (FM, PROB, BECMG or TEMPO) starts a new line, and every line ends with a
		// newline.
		assertEquals("TAF KSFO 161130Z 1612/1718 28014KT P6SM\nTEMPO 1612/1615 BKN012\nFM161800 29018KT SKC\n",
				text(row, R.id.taf_raw));
		row = tafs.getAdapter().getView(1, null, tafs);
		assertEquals("KLAX", text(row, R.id.taf_code));
		// A report that starts with a group gets an empty first line.
		assertEquals("\nFM161200 25010KT 6SM\nPROB30 1620/1622 3SM BR\n", text(row, R.id.taf_raw));
	}

	@Test
	public void getMetarsErrorPaths() {
		RouteActivityFree activity = start();
		View v = screen(activity);
		// KZZZ is not in the airport database.
		fill(v, "KSFO", "KZZZ");
		v.findViewById(R.id.ButtonGetMetars).performClick();
		assertEquals("Invalid code", dialogTitle());
		// A destination of only separators leaves no code.
		fill(v, "KSFO", ",");
		v.findViewById(R.id.ButtonGetMetars).performClick();
		assertEquals("No destination", dialogTitle());
		// Neither input error reaches the server.
		assertTrue(queries.isEmpty());

		// Every request now fails; the fetch stops after the METAR request, so no TAF query is
		// made.
		down = "dataSource=";
		fill(v, "KSFO", "LAX");
		v.findViewById(R.id.ButtonGetMetars).performClick();
		assertEquals("No Internet Connection", dialogTitle());
		assertEquals(1, queries.size());

		// Kept to show that the next failure opens a dialog of its own.
		AlertDialog metarsDown = ShadowAlertDialog.getLatestAlertDialog();
		// METARs now succeed and only the TAF request fails, which makes queries 2 and 3.
		down = "dataSource=tafs";
		v.findViewById(R.id.ButtonGetMetars).performClick();
		assertEquals(3, queries.size());
		assertNotSame(metarsDown, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("No Internet Connection", dialogTitle());
	}

	@Test
	public void mapShowsTheRouteLegsAndMetarsCentred() {
		RouteActivityFree activity = start();
		RouteFragment form = form(activity);
		activity.getSupportActionBar().setSelectedNavigationItem(3);
		idle();
		// Before any route is stored, the map holds a single overlay.
		assertEquals(1, RouteActivityFree.mMapView.getOverlays().size());

		// Empties the shared METAR list, so the METAR overlay has no stations to draw.
		MetarRouteHandler.getInstance().getMetars().clear();
		// Stores the route directly, with no request; the ';' between the two destinations makes
		// two legs.
		form.saveRouteInActivity(activity, "KJFK", "KSFO;KOAK");
		// Selects the Route tab and then the Map tab, so a new map fragment is built from the
		// stored route.
		for (int i = 0; i < 2; i++) {
			activity.getSupportActionBar().setSelectedNavigationItem(i * 3);
			idle();
		}
		List<Overlay> overlays = RouteActivityFree.mMapView.getOverlays();
		// KJFK-KSFO: 2240 nm gives 44 points, 45 segments; KSFO-KOAK: one line
		assertEquals(45 + 1 + 1, overlays.size());
		// The METAR overlay comes after all the leg segments, at the last index.
		assertTrue(overlays.get(46) instanceof MetarOverlay);
		assertEquals(6, RouteActivityFree.mMapView.getZoomLevel());
		// The map is centred on the route's box middle, truncated to microdegrees.
		assertEquals((int) (RouteActivityFree.route.getCenter().getLatitude() * 1E6),
				RouteActivityFree.mMapView.getMapCenter().getLatitudeE6());
		// KOAK lies inside the box of KJFK and KSFO, so only those two set the centre.
		assertEquals((40.6398 + 37.6213) / 2, RouteActivityFree.route.getCenter().getLatitude(), 1e-9);
		assertEquals((-73.7789 - 122.3790) / 2, RouteActivityFree.route.getCenter().getLongitude(), 1e-9);
	}

	@Test
	public void resetDatabaseRebuildsIt() {
		RouteActivityFree activity = start();
		DBUtils.saveRoute(ctx, "KSFO", "KLAX", "25", "0.25");
		form(activity).deleteDatabases(null);
		// The file is gone right after the reset.
		assertFalse(ctx.getDatabasePath("airport.db").exists());
		// The next database call rebuilds the file from the asset.
		assertEquals("KLAX", DBUtils.normalizeAirportCode(ctx, "LAX"));
		assertTrue(ctx.getDatabasePath("airport.db").exists());
		Cursor routes = DBUtils.getDBInstance(ctx).rawQuery("select * from route", null);
		// The route saved before the reset was lost with the old file.
		assertEquals(0, routes.getCount());
	}

	@Test
	public void saveLogWritesARow() {
		SQLiteDatabase db = DBUtils.getDBInstance(ctx);
		DBUtils.saveLog(db, "KSFO", "KLAX", "25", "0.25");
		Cursor log = db.rawQuery("select origin, dest, radius, degrees from log", null);
		assertTrue(log.moveToNext());
		// Column 1 is dest in this query's column list.
		assertEquals("KLAX", log.getString(1));
		// Exactly one row, so the log in a fresh database starts empty.
		assertEquals(1, log.getCount());
	}
}
