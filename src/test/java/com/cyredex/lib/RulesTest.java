/*
 * Checks the rules the screens rest on without launching an activity: airport code lookup and
 * names from a freshly built database, the METAR SAX handler fed events by hand, great-circle
 * distances, and the map's splitting of a leg into line segments.
 */
package com.cyredex.lib;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cyredex.DroidWeather.XML.MetarRouteHandler;
import com.cyredex.DroidWeather.fragment.MapFragment;
import com.cyredex.DroidWeather.model.Airport;
import com.cyredex.DroidWeather.model.Metar;
import com.cyredex.DroidWeather.view.RouteOverlay;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xml.sax.helpers.AttributesImpl;

import static org.junit.Assert.assertEquals;

/**
 * The rules that the screens rest on: airport codes and names, the METAR handler, the route's great
 * circle.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void airportCodesAndNames() {
		Context ctx = RuntimeEnvironment.getApplication();
		// Deleting first makes the lookups run against a database rebuilt from the asset.
		SQLiteDataBaseHelper.deleteDatabase(ctx, "airport.db");
		// A known three-letter code, in any letter case, gains the K prefix.
		assertEquals("KSFO", DBUtils.normalizeAirportCode(ctx, "sfo"));
		// Unknown codes, with three or four letters, give "".
		assertEquals("", DBUtils.normalizeAirportCode(ctx, "ZZZ"));
		assertEquals("KSNS", DBUtils.normalizeAirportCode(ctx, "KSNS"));
		assertEquals("", DBUtils.normalizeAirportCode(ctx, "KZZZ"));
		SQLiteDatabase db = DBUtils.getDBInstance(ctx);
		assertEquals("San Francisco In..", DBUtils.getAirportName(db, "KSFO"));
		// Names come back as stored or shortened, a trailing space included.
		assertEquals("Oakland ", DBUtils.getAirportName(db, "KOAK"));
		assertEquals("San Luis Obispo", DBUtils.getAirportName(db, "KSBP"));
		assertEquals("", DBUtils.getAirportName(db, "KZZZ"));
	}

	static void element(MetarRouteHandler handler, String name, String... text) throws Exception {
		// The local and qualified names are the same, as a non-namespace parser reports them.
		handler.startElement("", name, name, new AttributesImpl());
		for (String piece : text)
			handler.characters(piece.toCharArray(), 0, piece.length());
		handler.endElement("", name, name);
	}

	static void sky(MetarRouteHandler handler, String cover, String base) throws Exception {
		AttributesImpl atts = new AttributesImpl();
		atts.addAttribute("", "sky_cover", "sky_cover", "CDATA", cover);
		atts.addAttribute("", "cloud_base_ft_agl", "cloud_base_ft_agl", "CDATA", base);
		// Sky layers carry their data only as attributes, with no text.
		handler.startElement("", "sky_condition", "sky_condition", atts);
		handler.endElement("", "sky_condition", "sky_condition");
	}

	@Test
	public void metarHandlerKeepsEachRecordAndJoinsTextPieces() throws Exception {
		MetarRouteHandler handler = MetarRouteHandler.getInstance();
		// Starts a new document on the shared handler, so records from earlier parses are not
		// counted.
		handler.startDocument();
		handler.startElement("", "METAR", "METAR", new AttributesImpl());
		element(handler, "station_id", "KS", "FO");
		// The pieces "1" and "2.0" join to "12.0", read as 12.
		element(handler, "wind_speed_kt", "1", "2.0");
		sky(handler, "FEW", "800");
		sky(handler, "OVC", "2000");
		handler.endElement("", "METAR", "METAR");
		handler.startElement("", "METAR", "METAR", new AttributesImpl());
		element(handler, "station_id", "KOAK");
		sky(handler, "SCT", "4000");
		handler.endElement("", "METAR", "METAR");
		List<Metar> metars = handler.getMetars();
		assertEquals(2, metars.size());
		assertEquals("KSFO", metars.get(0).getStation_id());
		assertEquals(12.0, metars.get(0).getWind_speed(), 0);
		assertEquals("FEW800 OVC2000", metars.get(0).getParsedClouds());
		// The second record holds only its own layer, so each METAR starts with an empty sky list.
		assertEquals("SCT4000", metars.get(1).getParsedClouds());
	}

	@Test
	public void routeLegsFollowTheGreatCircle() {
		// One degree of latitude is 60 nm.
		assertEquals(60, GreatCircle.greatCircleDistance(0, 0, Math.toRadians(1), 0), 1e-9);
		// A quarter of the equator is 90 × 60 = 5400 nm.
		assertEquals(5400, GreatCircle.greatCircleDistance(0, 0, 0, Math.PI / 2), 1e-9);

		MapFragment map = new MapFragment();
		Airport sfo = new Airport(37.6213, -122.3790, "KSFO", "SFO");
		Airport oak = new Airport(37.7126, -122.2197, "KOAK", "OAK");
		// SFO to OAK is about 9 nm, drawn as one straight segment.
		List<RouteOverlay> shortLeg = map.getGreatCircle(sfo, oak);
		assertEquals(1, shortLeg.size());
		// The single segment ends exactly at OAK's map point.
		assertEquals(oak.getGeoPoint().getLatitudeE6(), shortLeg.get(0).getTo().getLatitudeE6());

		// Along the equator, 5400 nm gives 108 points a degree apart: 109 segments.
		Airport west = new Airport(0, 0, "", ""), east = new Airport(0, 90, "", "");
		// The counts here and in the map test agree with one point per whole 50 nm: 5400 / 50 =
		// 108, and 2240 / 50 = 44.8 gives 44.
		List<RouteOverlay> longLeg = map.getGreatCircle(west, east);
		assertEquals(109, longLeg.size());
		// The chain begins and ends exactly at the two airports.
		assertEquals(0, longLeg.get(0).getFrom().getLongitudeE6());
		assertEquals(90000000, longLeg.get(108).getTo().getLongitudeE6());
		// Each segment starts where the previous one ended.
		for (int i = 0; i < 108; i++) {
			assertEquals(longLeg.get(i).getTo().getLongitudeE6(), longLeg.get(i + 1).getFrom().getLongitudeE6());
			// The points are evenly spaced: segment i ends at (i + 1) × 90 / 109 degrees, about
			// 0.8257 for i = 0. The 1e-5 tolerance allows for truncation to microdegrees.
			assertEquals((i + 1) * 90.0 / 109, longLeg.get(i).getTo().getLongitudeE6() / 1E6, 1e-5);
		}
	}
}
