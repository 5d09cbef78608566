/*
 * Stand-in for the map maker's walking-route web service: GET /v3/direction/walking over HTTPS on
 * 127.0.0.1:443 (the hosts file sends the service's host here). The route is an L-shaped walk from
 * origin to destination: north or south to the destination's latitude, then east or west to it,
 * dropping a leg of no length. Each leg is one step with a point about every 25 m, its real length
 * and a duration at 1.2 m/s; the turn between the legs is the first step's action and the last step
 * arrives. A key that is not 32 hex digits gets status 0 with INVALID_USER_KEY, a missing or
 * malformed origin or destination INVALID_PARAMS. Replies are gzip-packed when the client accepts
 * it. The certificate (for the service's host and 127.0.0.1) is in stubs/walkroute.p12.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class WalkRouteService {
	static final String KEYSTORE = "stubs/walkroute.p12";
	static final String PASSWORD = "walkroute";
	private static HttpsServer server;

	public static synchronized void start() {
		if (server != null) {
			return;
		}
		try {
			final KeyStore keys = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(KEYSTORE)) {
				keys.load(in, PASSWORD.toCharArray());
			}
			final KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keyManagers.init(keys, PASSWORD.toCharArray());
			final SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(keyManagers.getKeyManagers(), null, null);
			server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			server.setHttpsConfigurator(new HttpsConfigurator(ssl));
			server.createContext("/v3/direction/walking", WalkRouteService::handle);
			server.start();
		}
		catch (IOException | java.security.GeneralSecurityException ex) {
			throw new IllegalStateException("walking-route service did not start", ex);
		}
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	private static void handle(final HttpExchange exchange) throws IOException {
		final Map<String, String> query = new HashMap<String, String>();
		final String raw = exchange.getRequestURI().getRawQuery();
		for (final String pair : raw == null ? new String[0] : raw.split("&")) {
			final int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		final String key = query.get("key");
		final double[] origin = toPoint(query.get("origin"));
		final double[] destination = toPoint(query.get("destination"));
		final String reply;
		if (key == null || !key.matches("[0-9a-fA-F]{32}")) {
			reply = "{\"status\":\"0\",\"info\":\"INVALID_USER_KEY\"}";
		}
		else if (origin == null || destination == null) {
			reply = "{\"status\":\"0\",\"info\":\"INVALID_PARAMS\"}";
		}
		else {
			reply = route(origin, destination);
		}
		byte[] body = reply.getBytes(StandardCharsets.UTF_8);
		final String accept = exchange.getRequestHeaders().getFirst("Accept-Encoding");
		if (accept != null && accept.contains("gzip")) {
			final ByteArrayOutputStream packed = new ByteArrayOutputStream();
			try (OutputStream gzip = new GZIPOutputStream(packed)) {
				gzip.write(body);
			}
			body = packed.toByteArray();
			exchange.getResponseHeaders().set("Content-Encoding", "gzip");
		}
		exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/**
	 * "lon,lat" to {lon, lat}; null unless both are numbers in range.
	 */
	private static double[] toPoint(final String text) {
		final String[] parts = text == null ? new String[0] : text.split(",");
		try {
			if (parts.length == 2) {
				final double lon = Double.parseDouble(parts[0]);
				final double lat = Double.parseDouble(parts[1]);
				if (Math.abs(lon) <= 180 && Math.abs(lat) <= 90) {
					return new double[] {lon, lat};
				}
			}
		}
		catch (NumberFormatException ex) {
			// not a number: a bad parameter
		}
		return null;
	}

	private static String route(final double[] origin, final double[] destination) {
		final double[] corner = {origin[0], destination[1]};
		final List<double[][]> legs = new ArrayList<double[][]>();
		for (final double[][] leg : new double[][][] {{origin, corner}, {corner, destination}}) {
			if (metres(leg[0], leg[1]) >= 1) {
				legs.add(leg);
			}
		}
		if (legs.isEmpty()) {
			legs.add(new double[][] {origin, destination});
		}
		final StringBuilder steps = new StringBuilder();
		int distance = 0;
		int duration = 0;
		for (int k = 0; k < legs.size(); ++k) {
			final double[] from = legs.get(k)[0];
			final double[] to = legs.get(k)[1];
			final double length = metres(from, to);
			final int stepDistance = (int) Math.round(length);
			final int stepDuration = (int) Math.round(length / 1.2);
			final String orientation = from[0] == to[0] ? (to[1] >= from[1] ? "北" : "南") : (to[0] > from[0] ? "东" : "西");
			String action = "";
			if (k < legs.size() - 1) {
				final double[] next = legs.get(k + 1)[1];
				// the sign of the cross product of the two legs (x east, y north): negative turns clockwise
				final double cross = (to[0] - from[0]) * (next[1] - to[1]) - (to[1] - from[1]) * (next[0] - to[0]);
				action = cross < 0 ? "右转" : "左转";
			}
			final boolean last = k == legs.size() - 1;
			final StringBuilder polyline = new StringBuilder();
			final int pieces = Math.max(1, (int) Math.ceil(length / 25));
			for (int p = 0; p <= pieces; ++p) {
				polyline.append(p == 0 ? "" : ";").append(String.format(Locale.US, "%.6f,%.6f", from[0] + (to[0] - from[0]) * p / pieces, from[1] + (to[1] - from[1]) * p / pieces));
			}
			steps.append(k == 0 ? "" : ",").append("{\"instruction\":\"向").append(orientation).append("步行").append(stepDistance).append("米").append(last ? "到达目的地" : action)
					.append("\",\"orientation\":\"").append(orientation).append("\",\"road\":[],\"distance\":\"").append(stepDistance)
					.append("\",\"duration\":\"").append(stepDuration).append("\",\"polyline\":\"").append(polyline)
					.append("\",\"action\":").append(last ? "[]" : "\"" + action + "\"")
					.append(",\"assistant_action\":").append(last ? "\"到达目的地\"" : "[]").append('}');
			distance += stepDistance;
			duration += stepDuration;
		}
		return "{\"status\":\"1\",\"info\":\"OK\",\"route\":{\"paths\":[{\"distance\":\"" + distance + "\",\"duration\":\"" + duration
				+ "\",\"steps\":[" + steps + "]}]}}";
	}

	/**
	 * Great-circle distance in metres between {lon, lat} points.
	 */
	private static double metres(final double[] a, final double[] b) {
		final double sinLat = Math.sin(Math.toRadians(b[1] - a[1]) / 2);
		final double sinLon = Math.sin(Math.toRadians(b[0] - a[0]) / 2);
		final double h = sinLat * sinLat + Math.cos(Math.toRadians(a[1])) * Math.cos(Math.toRadians(b[1])) * sinLon * sinLon;
		return 2 * 6371000.0 * Math.asin(Math.min(1, Math.sqrt(h)));
	}
}
