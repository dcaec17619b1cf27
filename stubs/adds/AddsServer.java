/*
 * Stand-in for the aviation weather data server that FacadeADDS asks, which cannot be reached
 * here. It answers the same "dataserver_current/httpparam" requests (dataSource=metars or tafs,
 * flightPath=R;W1;W2;..., minDegreeDistance=D) in the same XML, from the reports in weather.txt:
 * the stations within R statute miles of a leg of the path, in route order, none closer than D
 * degrees to one already given. A METAR is dated at its minute of the current or last hour.
 *
 * Run: java stubs/adds/AddsServer.java [port [data file]]  (default 8089, stubs/adds/weather.txt)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AddsServer {

	static final double EARTH_RADIUS_SM = 3958.8;

	/** station id to its METAR fields: latitude longitude minute temp dew wind_dir wind_kt vis altim wx sky... */
	static final Map<String, String[]> metars = new LinkedHashMap<>();
	static final Map<String, String> tafs = new HashMap<>();

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		for (String line : Files.readAllLines(Path.of(args.length > 1 ? args[1] : "stubs/adds/weather.txt"))) {
			String[] words = line.trim().split("\\s+");
			if (words[0].equals("METAR"))
				metars.put(words[1], Arrays.copyOfRange(words, 2, words.length));
			else if (words[0].equals("TAF"))
				tafs.put(words[1], line.trim());
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", AddsServer::answer);
		server.start();
		System.out.println("Weather data server stand-in on port " + port);
	}

	static void answer(HttpExchange exchange) throws java.io.IOException {
		Map<String, String> params = new HashMap<>();
		for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
			String[] kv = pair.split("=", 2);
			params.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		boolean wantTafs = "tafs".equalsIgnoreCase(params.get("dataSource"));
		StringBuilder records = new StringBuilder();
		// Only dataSource, flightPath and minDegreeDistance are read, and each station gives at
		// most one report; the real server also takes hoursBeforeNow and returns every report from
		// those hours.
		List<String> found = select(params.get("flightPath").toUpperCase().split(";"),
				Double.parseDouble(params.getOrDefault("minDegreeDistance", "0")), wantTafs);
		for (String id : found)
			records.append(wantTafs ? taf(id) : metar(id));
		// The response holds only the data element; the real server's response also carries
		// elements such as request_index, errors, warnings and time_taken_ms ahead of it.
		byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<response><data num_results=\"" + found.size()
				+ "\">\n" + records + "</data></response>\n").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** The stations with a report near the path, in route order, thinned to minDegrees apart. */
	static List<String> select(String[] path, double minDegrees, boolean wantTafs) {
		double radius = Double.parseDouble(path[0]);
		List<double[]> points = new ArrayList<>();
		for (int i = 1; i < path.length; i++)
			if (metars.containsKey(path[i].trim()))
				points.add(position(path[i].trim()));
		Map<String, Double> order = new HashMap<>();
		for (String id : metars.keySet()) {
			if (wantTafs && !tafs.containsKey(id))
				continue;
			double[] p = position(id);
			for (int leg = 0; leg < points.size(); leg++) {
				double[] a = points.get(leg), b = points.get(Math.min(leg + 1, points.size() - 1));
				double[] near = nearLeg(a, b, p);
				if (near[0] * EARTH_RADIUS_SM <= radius) {
					order.put(id, leg + near[1]);
					break;
				}
			}
		}
		List<String> found = new ArrayList<>(order.keySet());
		found.sort(Comparator.comparing(order::get));
		List<String> kept = new ArrayList<>();
		for (String id : found) {
			boolean apart = true;
			double[] p = position(id);
			for (String other : kept) {
				double[] q = position(other);
				apart &= Math.hypot(p[0] - q[0], p[1] - q[1]) >= minDegrees;
			}
			if (apart)
				kept.add(id);
		}
		return kept;
	}

	static double[] position(String id) {
		String[] m = metars.get(id);
		return new double[] { Double.parseDouble(m[0]), Double.parseDouble(m[1]) };
	}

	/** Angular distance in radians of p from the great-circle leg a-b, and how far along it p lies (0 to 1). */
	static double[] nearLeg(double[] a, double[] b, double[] p) {
		double dab = distance(a, b), dap = distance(a, p);
		if (dab == 0)
			return new double[] { dap, 0 };
		double angle = bearing(a, p) - bearing(a, b);
		double cross = Math.asin(Math.sin(dap) * Math.sin(angle));
		double along = Math.acos(Math.cos(dap) / Math.cos(cross));
		if (Math.cos(angle) < 0)
			return new double[] { dap, 0 };
		if (along > dab)
			return new double[] { distance(b, p), 1 };
		return new double[] { Math.abs(cross), along / dab };
	}

	static double distance(double[] a, double[] b) {
		double lat1 = Math.toRadians(a[0]), lat2 = Math.toRadians(b[0]);
		double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(Math.toRadians(b[1] - a[1]) / 2), 2);
		return 2 * Math.asin(Math.sqrt(h));
	}

	static double bearing(double[] a, double[] b) {
		double lat1 = Math.toRadians(a[0]), lat2 = Math.toRadians(b[0]), dlon = Math.toRadians(b[1] - a[1]);
		return Math.atan2(Math.sin(dlon) * Math.cos(lat2),
				Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dlon));
	}

	static String metar(String id) {
		String[] m = metars.get(id);
		ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);
		ZonedDateTime time = now.truncatedTo(ChronoUnit.HOURS).plusMinutes(Integer.parseInt(m[2]));
		if (time.isAfter(now))
			time = time.minusHours(1);
		int temp = Integer.parseInt(m[3]), dew = Integer.parseInt(m[4]), ceiling = Integer.MAX_VALUE;
		double visibility = Double.parseDouble(m[7]);
		StringBuilder sky = new StringBuilder(), skyText = new StringBuilder();
		for (int i = 10; i < m.length; i++) {
			String cover = m[i].replaceAll("\\d", ""), base = m[i].replaceAll("\\D", "");
			skyText.append(' ').append(m[i]);
			if (base.isEmpty()) {
				sky.append("<sky_condition sky_cover=\"" + cover + "\"/>");
				continue;
			}
			int feet = Integer.parseInt(base) * 100;
			sky.append("<sky_condition sky_cover=\"" + cover + "\" cloud_base_ft_agl=\"" + feet + "\"/>");
			if (cover.equals("BKN") || cover.equals("OVC") || cover.equals("VV"))
				ceiling = Math.min(ceiling, feet);
		}
		String category = ceiling < 500 || visibility < 1 ? "LIFR"
				: ceiling < 1000 || visibility < 3 ? "IFR" : ceiling <= 3000 || visibility <= 5 ? "MVFR" : "VFR";
		String wx = m[9].equals("-") ? "" : m[9];
		String raw = id + " " + time.format(DateTimeFormatter.ofPattern("ddHHmm'Z' "))
				+ String.format("%03d%02dKT %sSM ", Integer.parseInt(m[5]), Integer.parseInt(m[6]), m[7])
				+ (wx.isEmpty() ? "" : wx + " ") + skyText.toString().trim()
				+ String.format(" %s/%s A%.0f", celsius(temp), celsius(dew), Double.parseDouble(m[8]) * 100);
		// The real server's METAR records also carry elements such as elevation_m, which this
		// record leaves out.
		return "<METAR><raw_text>" + raw + "</raw_text><station_id>" + id + "</station_id><observation_time>"
				+ time.format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'")) + "</observation_time><latitude>"
				+ m[0] + "</latitude><longitude>" + m[1] + "</longitude><temp_c>" + temp + "</temp_c><dewpoint_c>" + dew
				+ "</dewpoint_c><wind_dir_degrees>" + m[5] + "</wind_dir_degrees><wind_speed_kt>" + m[6]
				+ "</wind_speed_kt><visibility_statute_mi>" + m[7] + "</visibility_statute_mi><altim_in_hg>" + m[8]
				+ "</altim_in_hg>" + (wx.isEmpty() ? "" : "<wx_string>" + wx + "</wx_string>") + sky
				+ "<flight_category>" + category + "</flight_category><metar_type>METAR</metar_type></METAR>\n";
	}

	static String celsius(int t) {
		return String.format("%s%02d", t < 0 ? "M" : "", Math.abs(t));
	}

	static String taf(String id) {
		String[] m = metars.get(id);
		// Only raw text, station and position; the real server's TAF records also carry issue and
		// validity times and a forecast element for each group.
		return "<TAF><raw_text>" + tafs.get(id) + "</raw_text><station_id>" + id + "</station_id><latitude>" + m[0]
				+ "</latitude><longitude>" + m[1] + "</longitude></TAF>\n";
	}
}
