/*
 * Fetches current METAR and TAF reports for a flight corridor from the weather.aero data server
 * and parses the XML with SAX into shared handler instances. It then fills in each report's long
 * station name from the local database. Results stay inside MetarRouteHandler and TAFRouteHandler,
 * and callers read them there after these methods return. For TAFs, each raw report is also broken
 * into change groups that are stored on the TAF. When the page cannot be read, a "No Internet
 * Connection" dialog is shown on the given Context.
 */
package com.cyredex.lib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.cyredex.DroidWeather.XML.MetarRouteHandler;
import com.cyredex.DroidWeather.XML.TAFRouteHandler;
import com.cyredex.DroidWeather.model.Metar;
import com.cyredex.DroidWeather.model.TAF;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class FacadeADDS {
	
	static String TAG = "DroidWx";
	
	/**
	 * Get the url content, or null if it can't be read.
	 */
	public static InputStream getPageContent(URL url) throws Exception{
		URLConnection connection;
	
			connection = url.openConnection();
			connection.setRequestProperty("User-Agent","Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.0)");
			
		InputStream res = null;
		// Only failures while opening the response stream are caught and turned into null; errors
		// from openConnection itself propagate to the caller.
		try {
			res = connection.getInputStream();
		} catch(Exception ex) {
			Log.e(TAG, ex.toString());
		}
		return res;	


	}	
	

	
	/**
	 * Invoke the ADDS Parser XML endpoint to get the Metar - The "corridor" type.
	 * Returns false if the content could not be fetched or read.
	 */
	public static boolean getMetarsAlongRoute(Context context, String radius, String home, String dest, String degrees) {
		
		// The corridor is packed into the flightPath parameter without URL encoding. Radius "25",
		// home "KSFO", dest "KLAX" and degrees "3" give "25;KSFO;KLAX&minDegreeDistance=3", and
		// the text after & becomes its own query parameter.
		String path = radius + ";" + home + ";" + dest + "&minDegreeDistance=" + degrees;
		
		try {
			// Create a URL object.
			URL url = new URL(
					"http://weather.aero/dataserver_current/httpparam?dataSource=metars&requestType=retrieve&format=xml&flightPath="
							+ path);

			// Get a SAXParser from the SAXPArserFactory.
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();

			// The handler comes from getInstance, so parsed metars are held there and read back
			// both below and by callers.
			MetarRouteHandler xmlMetarHandler = MetarRouteHandler.getInstance();

			InputStream res = getPageContent(url);
			// Building a dialog needs a Context that can show one.
			if(res == null) {
				new AlertDialog.Builder(context)
				.setTitle("No Internet Connection")
				.setMessage("Sorry your Internet connection seems down.")
				.setPositiveButton("Go Back", new DialogInterface.OnClickListener() {
				
					// The button needs no action; tapping it only dismisses the dialog.
					@Override
					public void onClick(DialogInterface dialog,
									int which) {
						
					}
		
				}).show();
				return false;
			}		
			// parsing directly from the InputStream parameters
			sp.parse(res, xmlMetarHandler);
			
			// One database handle serves every name lookup in the loop and is closed afterward.
			SQLiteDatabase db = DBUtils.getDBInstance(context);
			
			for (Metar metar: xmlMetarHandler.getMetars()) {
				String name = metar.getStation_id().trim();
				String long_name = DBUtils.getAirportName(db, name);
				metar.setLong_name(long_name);
			}
			 
			db.close();
			
			Log.e(TAG, "Displaying: "+ xmlMetarHandler.getMetars().size() + " metars");
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			e.printStackTrace();
			return false;
		}
		
		return true;
		
		
	}
	
	/**
	 * Unlike the METAR version, this returns nothing: fetch or parse failures are only logged, and
	 * a missing page shows the dialog.
	 */
	public static void getTAFsAlongRoute(Context context, String radius, String home, String dest, String degrees) {
		
		String path = radius + ";" + home + ";" + dest + "&minDegreeDistance=" + degrees;
		
		try {
			// Create a URL object.
			URL url = new URL(
					"http://weather.aero/dataserver_current/httpparam?dataSource=tafs&requestType=retrieve&format=xml&flightPath="
							+ path);

			// Get a SAXParser from the SAXPArserFactory.
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();

			TAFRouteHandler xmlTAFHandler = TAFRouteHandler.getInstance();
			
			InputStream res = getPageContent(url);
			if (res == null) {
				new AlertDialog.Builder(context).setTitle("No Internet Connection")
						.setMessage("Sorry your Internet connection seems down.").setPositiveButton("Go Back", null).show();
				return;
			}
			// parsing directly from the InputStream parameters
			sp.parse(res, xmlTAFHandler);
			
			SQLiteDatabase db = DBUtils.getDBInstance(context);
			
			for (TAF taf: xmlTAFHandler.getTAFs()) {
				String name = taf.getStation_id().trim();
				
				String long_name = DBUtils.getAirportName(db, name);
				taf.setLong_name(long_name);
				
				/* Split all the TEMPO..., FM..., etc */
				String raw_text = taf.getRaw_text();
				
				Pattern regex = Pattern.compile("(FM|PROB|BECMG|TEMPO)");
				Matcher m = regex.matcher(raw_text);
				int last_match = 0;

				List<String> splitted = new ArrayList<String>();
				// Each keyword match appends the text before it and then the keyword, and the tail
				// is added last. The list therefore always has odd length: the header followed by
				// keyword and body pairs.
				while (m.find()) {
					splitted.add(raw_text.substring(last_match, m.start()));
					splitted.add(m.group());
					last_match = m.end();
				}
				splitted.add(raw_text.substring(last_match));
				String[] result = splitted.toArray(new String[splitted.size()]);

				// Pairs are rejoined into groups. "A FM1500 B TEMPO 1518 C" splits into "A ",
				// "FM", "1500 B ", "TEMPO", " 1518 C" and becomes "A ", "FM1500 B ", "TEMPO 1518
				// C".
				List<String> result_lst = new ArrayList<String>();
				
				result_lst.add(result[0]);
				if (result.length > 1) {
					for (int i = 1; i < result.length - 1; i = i + 2) {
						result_lst.add(result[i] + result[i + 1]);
					}
				}
				taf.setSplits(result_lst);

			}
			db.close();
			
			Log.e(TAG, "Displaying: "+ xmlTAFHandler.getTAFs().size() + " TAFs");
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			e.printStackTrace();
			
		}

	}
}
