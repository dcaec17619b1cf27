/*
 * Builds TAF objects from SAX events. startDocument makes a fresh list and text buffer, and
 * startElement opens a record at each TAF tag. characters collects text, and endElement puts that
 * text into the open record or, at the TAF end tag, appends the record to the list. The one shared
 * instance means getTAFs returns whatever the latest parse produced. startDocument must run before
 * any text arrives, because it creates the buffer.
 */
package com.cyredex.DroidWeather.XML;

import com.cyredex.DroidWeather.model.TAF;
import com.cyredex.lib.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/*
 * SAX handler that collects the TAF records from the XML data.
 */
public class TAFRouteHandler extends DefaultHandler {
	/**
	 * One shared handler is used for every parse; startDocument replaces the list.
	 */
	private static TAFRouteHandler routeHandler = null;

	/**
	 * startDocument replaces this list rather than clearing it, so a list a caller obtained
	 * earlier keeps the older records.
	 */
	private List<TAF> tafs = new ArrayList<TAF>();
	private TAF currentTAF;
	private StringBuilder builder;

	public static TAFRouteHandler getInstance() {
		if (routeHandler == null)
			routeHandler = new TAFRouteHandler();
		return routeHandler;
	}

	public List<TAF> getTAFs() {
		return tafs;
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		// Appends rather than sets, because a parser may deliver one element's text in several
		// pieces.
		builder.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		super.endElement(uri, localName, name);
		// Text outside a TAF is not cleared here; the next TAF start clears it.
		if (this.currentTAF != null) {
			if (name.equalsIgnoreCase("raw_text")) {
				currentTAF.setRaw_text(StringUtils.removeNull(builder.toString()));
			} else if (name.equalsIgnoreCase("station_id")) {
				currentTAF.setStation_id(StringUtils.removeNull(builder.toString()));
			} else if (name.equalsIgnoreCase("TAF")) {
				this.tafs.add(currentTAF);
				currentTAF = null;
			}
			// The buffer is cleared after every end tag inside a TAF, so each value holds only its
			// own element's text; text of elements not matched above is dropped.
			builder.setLength(0);
		}
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		this.tafs = new ArrayList<TAF>();
		this.builder = new StringBuilder();
	}

	@Override
	public void startElement(String uri, String localName, String name, Attributes atts) throws SAXException {
		super.startElement(uri, localName, name, atts);
		if (name.equalsIgnoreCase("TAF")) {
			this.currentTAF = new TAF();
			// Discards any text collected between records.
			builder.setLength(0);
		}
	}
}
