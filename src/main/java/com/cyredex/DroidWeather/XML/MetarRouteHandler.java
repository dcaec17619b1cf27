/*
 * Builds a list of Metar records from a SAX parse of XML weather data. startDocument resets the
 * list and the text buffer. startElement opens a new record at each METAR element and gathers
 * sky-cover attributes into it. characters collects element text, and endElement stores that text
 * in the field named by the closing tag, adding the record to the list when METAR closes.
 * startDocument must run first, because it creates the buffer the other callbacks use.
 */
package com.cyredex.DroidWeather.XML;

import com.cyredex.DroidWeather.model.Metar;
import com.cyredex.DroidWeather.model.SkyCond;
import com.cyredex.lib.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/*
 * SAX handler that collects METAR records, with their sky conditions, from
 * the XML data.
 */
public class MetarRouteHandler extends DefaultHandler {
	/**
	 * Created on the first getInstance call and reused afterwards, so the last parsed list stays
	 * readable until the next startDocument replaces it.
	 */
	private static MetarRouteHandler routeHandler = null;

	private List<Metar> metars = new ArrayList<Metar>();
	private Metar currentMetar;
	/**
	 * Null until startDocument runs, so characters or startElement called before that would fail
	 * on it.
	 */
	private StringBuilder builder;

	public static MetarRouteHandler getInstance() {
		if (routeHandler != null)
			return routeHandler;
		else {
			routeHandler = new MetarRouteHandler();
			return routeHandler;
		}
	}

	public List<Metar> getMetars() {
		return metars;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// SAX may split one element's text into several chunks, so the text is appended here and
		// read whole in endElement.
		builder.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
		// Closing tags seen before the first METAR start tag are ignored and leave the buffer
		// uncleared.
		if (this.currentMetar != null) {

			if (name.equalsIgnoreCase("raw_text")) {
				currentMetar.setRaw(StringUtils.removeNull(builder.toString()));
			} else if (name.equalsIgnoreCase("latitude")) {
				// Double.parseDouble throws NumberFormatException on empty or non-numeric text,
				// which ends the parse; the same holds for every numeric field below.
				currentMetar
						.setLatitude(Double.parseDouble(builder.toString()));
			} else if (name.equalsIgnoreCase("longitude")) {
				currentMetar.setLongitude(Double
						.parseDouble(builder.toString()));
			} else if (name.equalsIgnoreCase("cond")) {
				currentMetar.setCond(StringUtils.removeNull(builder.toString()));
			} else if (name.equalsIgnoreCase("station_id")) {
				currentMetar
						.setStation_id(StringUtils.removeNull(builder.toString()));
			} else if (name.equalsIgnoreCase("metar_type")) {
				currentMetar.setMetar_type(builder.toString());
			} else if (name.equalsIgnoreCase("flight_category")) {
				// flight_category is stored through setCond as well, so whichever of cond and
				// flight_category closes later sets the value.
				currentMetar.setCond(builder.toString());
			} else if (name.equalsIgnoreCase("wind_dir_degrees")) {
				currentMetar.setWind_dir(Double.parseDouble(builder.toString()));
			} else if (name.equalsIgnoreCase("wind_speed_kt")) {
				currentMetar.setWind_speed(Double.parseDouble(builder
						.toString()));
			} else if (name.equalsIgnoreCase("visibility_statute_mi")) {
				currentMetar.setVisibility(Double.parseDouble(builder
						.toString()));
			} else if (name.equalsIgnoreCase("altim_in_hg")) {
				currentMetar.setAlt_hg(Double.parseDouble(builder.toString()));
			} else if (name.equalsIgnoreCase("temp_c")) {
				currentMetar.setTemp_c(Double.parseDouble(builder.toString()));
			} else if (name.equalsIgnoreCase("dewpoint_c")) {
				currentMetar.setDew_pt(Double.parseDouble(builder.toString()));
			} else if (name.equalsIgnoreCase("observation_time")) {
				currentMetar.setObservation_time(StringUtils
						.removeNull(builder.toString()));
			} else if (name.equalsIgnoreCase("wx_string")) {
				currentMetar.setWx_string(StringUtils.removeNull(builder
						.toString()));
			} else if (name.equalsIgnoreCase("METAR")) {
				this.metars.add(currentMetar);
			}
			// Cleared after every closing tag, known or not, so each element's value holds only
			// its own text; for example, "<temp_c>12.5</temp_c>" gives "12.5".
			builder.setLength(0);
		}
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		// A fresh list per document, so a list returned by getMetars before this parse is not
		// changed by it.
		this.metars = new ArrayList<Metar>();
		this.builder = new StringBuilder();
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes atts) throws SAXException {
		super.startElement(uri, localName, name, atts);
		if (name.equalsIgnoreCase("METAR")) {
			this.currentMetar = new Metar();
			builder.setLength(0); // perhaps some text outside of the record.
		}

		/*
		 * Parse attribute to get sky cover and conditions.
		 */
		int length = atts.getLength();
		// Both attributes on one element fill a single SkyCond, and elements without either
		// attribute add nothing.
		SkyCond cond = null;
		for (int i = 0; i < length; i++) {
			String attr_name = StringUtils.removeNull(atts.getQName(i));
			String attr_value = StringUtils.removeNull(atts.getValue(i));
			if (attr_name.equals("cloud_base_ft_agl")) {
				if (cond == null)
					cond = new SkyCond();
				cond.setBase(attr_value);
			} else if (attr_name.equals("sky_cover")) {
				if (cond == null)
					cond = new SkyCond();
				cond.setCondition(attr_value);
			} 
		}
		if (cond != null) {
			// A record must already be open here, so sky_cover or cloud_base_ft_agl attributes are
			// expected only on elements after a METAR start tag.
			currentMetar.getSkyCondition().add(cond);
		}
	}
}
