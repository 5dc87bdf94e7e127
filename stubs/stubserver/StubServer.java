/*
 * STAND-IN (stubs/): a small HTTP server in place of the train operator's next-train service, the
 * app's ad service and its update service, which can't be had here. The app reaches it through
 * the string resource server_url (res/values/config.xml).
 *
 * GET /schedule?line=TCL&sta=HOK  next trains of both directions, worked out from the clock and
 *                                 the line table below; status 0 when the line or station is not served
 * GET /ad                         the one ad record: its link and its image (ad/ad.gif)
 * GET /ad/ad.gif, /ad/page        the ad's GIF (stubs/ad.gif) and the page its link opens
 * GET /update?version=3_7         kind 0 current, 1 forced (below lowest), 2 optional (below latest)
 * GET /download                   the page the update link opens
 *
 * Run: java stubs/stubserver/StubServer.java [port] [option...]   (port 8765 by default)
 * In-process: StubServer s = new StubServer(8765, "latest=3.8"); s.start(); ... s.stop();
 * Options: latest=3.7  lowest=1.0  lines=AEL,TCL,WRL,TKL  alert=LINE:message[|url] (may repeat)
 *          time=HH:mm (fixed clock instead of the real one)  gif=stubs/ad.gif
 *          delay=MS (network latency: each answer waits that long; the schedule screens lay out
 *          their pages only after the first frame, so under Robolectric an answer must not come sooner)
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {

	/**
	 * code, first and last departure from the origin, headway and minutes between stations, up and
	 * down platforms, then the up routes (stations in order, ';' between branches). Down trains run
	 * the routes backwards; branches take the trains in turn.
	 */
	private static final String[][] LINES = {
			{ "AEL", "05:50", "00:48", "10", "6", "1", "2", "HOK KOW TSY AIR AWE" },
			{ "TCL", "06:00", "01:00", "6", "3", "2", "1", "HOK KOW OLY NAC LAK TSY SUN TUC" },
			{ "WRL", "05:30", "01:00", "4", "3", "1", "2", "HUH ETS AUS NAC MEF TWW KSR YUL LOP TIS SIH TUM" },
			{ "TKL", "06:00", "01:00", "4", "2", "1", "2", "NOP QUB YAT TIK TKO HAH POA;NOP QUB YAT TIK TKO LHP" } };

	private static final int TRAINS = 4;

	private final int port;
	private String latest = "3.7";
	private String lowest = "1.0";
	private List<String> lines = new ArrayList<String>(Arrays.asList("AEL", "TCL", "WRL", "TKL"));
	private Map<String, String[]> alerts = new HashMap<String, String[]>();
	private String fixedTime;
	private String gif = "stubs/ad.gif";
	private long delay;
	private ExecutorService executor;
	private HttpServer server;

	public StubServer(int port, String... options) {
		this.port = port;
		for (String option : options) {
			int eq = option.indexOf('=');
			String key = eq < 0 ? option : option.substring(0, eq);
			String value = eq < 0 ? "" : option.substring(eq + 1);
			if (key.equals("latest")) {
				latest = value;
			} else if (key.equals("lowest")) {
				lowest = value;
			} else if (key.equals("lines")) {
				lines = Arrays.asList(value.split(","));
			} else if (key.equals("alert")) {
				String[] lineMsg = value.split(":", 2);
				String[] msgUrl = lineMsg[1].split("\\|", 2);
				alerts.put(lineMsg[0], new String[] { msgUrl[0], msgUrl.length > 1 ? msgUrl[1] : "" });
			} else if (key.equals("time")) {
				fixedTime = value;
			} else if (key.equals("gif")) {
				gif = value;
			} else if (key.equals("delay")) {
				delay = Long.parseLong(value);
			} else {
				throw new IllegalArgumentException("unknown option " + option);
			}
		}
	}

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange);
			}
		});
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.start();
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
			executor.shutdownNow();
			server = null;
		}
	}

	private void answer(HttpExchange exchange) throws IOException {
		try {
			Thread.sleep(delay);
		} catch (InterruptedException e) {
			return;
		}
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
		String type = "application/json; charset=utf-8";
		byte[] body;
		int code = 200;
		if (path.equals("/schedule")) {
			body = utf8(schedule(query.get("line"), query.get("sta")));
		} else if (path.equals("/ad")) {
			body = utf8("{\"status\":1,\"link\":\"" + host + "/ad/page\",\"image\":\"ad/ad.gif\"}");
		} else if (path.equals("/ad/ad.gif") && new File(gif).isFile()) {
			type = "image/gif";
			body = Files.readAllBytes(new File(gif).toPath());
		} else if (path.equals("/update")) {
			body = utf8(update(query.get("version"), host));
		} else if (path.equals("/ad/page") || path.equals("/download")) {
			type = "text/html; charset=utf-8";
			body = utf8("<html><body><h1>" + (path.equals("/download") ? "Next Train " + latest : "Advertisement")
					+ "</h1></body></html>");
		} else {
			code = 404;
			body = utf8("{\"status\":0}");
		}
		System.out.println("StubServer " + exchange.getRequestURI() + " -> " + code);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private String schedule(String line, String station) {
		Calendar now = now();
		StringBuilder json = new StringBuilder("{\"curr_time\":\"" + format(now.getTimeInMillis()) + "\"");
		String[] alert = alerts.get(line);
		if (alert != null) {
			json.append(",\"alert\":{\"msg\":\"").append(escape(alert[0])).append("\",\"url\":\"")
					.append(escape(alert[1])).append("\"}");
		}
		String[] row = null;
		for (String[] l : LINES) {
			if (l[0].equals(line) && lines.contains(line) && Arrays.asList(l[7].split("[ ;]")).contains(station)) {
				row = l;
			}
		}
		if (row == null) {
			return json.append(",\"status\":0}").toString();
		}
		json.append(",\"status\":1,\"UP\":").append(direction(row, station, true, now));
		json.append(",\"DOWN\":").append(direction(row, station, false, now));
		return json.append("}").toString();
	}

	/**
	 * The next trains calling at the station in one direction. The service day runs from 04:00 to
	 * 04:00; it has ended before the first departure and after the last train has called. No train
	 * leaves a terminus in the direction it ends.
	 */
	private String direction(String[] row, String station, boolean up, Calendar now) {
		int first = minutes(row[1]);
		int last = minutes(row[2]);
		if (last < first) {
			last += 24 * 60;
		}
		int headway = Integer.parseInt(row[3]);
		int hop = Integer.parseInt(row[4]);
		String[] routes = row[7].split(";");
		Calendar day = (Calendar) now.clone();
		if (day.get(Calendar.HOUR_OF_DAY) < 4) {
			day.add(Calendar.DATE, -1);
		}
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		long nowSec = (now.getTimeInMillis() - day.getTimeInMillis()) / 1000;
		List<long[]> trains = new ArrayList<long[]>();
		boolean served = false;
		for (int r = 0; r < routes.length; r++) {
			List<String> stops = Arrays.asList(routes[r].split(" "));
			if (!up) {
				Collections.reverse(stops);
			}
			int at = stops.indexOf(station);
			if (at < 0 || at == stops.size() - 1) {
				continue;
			}
			served = true;
			int found = 0;
			for (int dep = first + r * headway; dep <= last && found < TRAINS; dep += headway * routes.length) {
				long arrival = (dep + at * hop) * 60L;
				if (arrival >= nowSec) {
					trains.add(new long[] { arrival, r });
					found++;
				}
			}
		}
		boolean ended = served && (nowSec < first * 60L || trains.isEmpty());
		Collections.sort(trains, new Comparator<long[]>() {
			@Override
			public int compare(long[] a, long[] b) {
				return Long.compare(a[0], b[0]);
			}
		});
		StringBuilder json = new StringBuilder("{\"ended\":" + ended + ",\"trains\":[");
		for (int i = 0; !ended && i < trains.size() && i < TRAINS; i++) {
			List<String> stops = Arrays.asList(routes[(int) trains.get(i)[1]].split(" "));
			long arrival = trains.get(i)[0];
			json.append(i == 0 ? "" : ",").append("{\"seq\":\"").append(i + 1);
			json.append("\",\"dest\":\"").append(stops.get(up ? stops.size() - 1 : 0));
			json.append("\",\"plat\":\"").append(row[up ? 5 : 6]);
			json.append("\",\"time\":\"").append(format(day.getTimeInMillis() + arrival * 1000));
			json.append("\",\"ttnt\":\"").append((arrival - nowSec) / 60).append("\",\"valid\":\"Y\"}");
		}
		return json.append("]}").toString();
	}

	private String update(String version, String host) {
		int kind = 0;
		if (version == null || compare(version, lowest) < 0) {
			kind = 1;
		} else if (compare(version, latest) < 0) {
			kind = 2;
		}
		return "{\"kind\":" + kind + ",\"latest\":\"" + latest + "\",\"link\":\"" + host + "/download\"}";
	}

	private static int compare(String a, String b) {
		String[] x = a.split("[._]");
		String[] y = b.split("[._]");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private Calendar now() {
		Calendar now = Calendar.getInstance();
		if (fixedTime != null) {
			now.set(Calendar.HOUR_OF_DAY, minutes(fixedTime) / 60);
			now.set(Calendar.MINUTE, minutes(fixedTime) % 60);
			now.set(Calendar.SECOND, 0);
			now.set(Calendar.MILLISECOND, 0);
		}
		return now;
	}

	private static int minutes(String hhmm) {
		String[] parts = hhmm.split(":");
		return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
	}

	private static String format(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(millis);
	}

	private static String escape(String text) {
		return text.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	private static byte[] utf8(String text) {
		return text.getBytes(java.nio.charset.StandardCharsets.UTF_8);
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return map;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		StubServer server = new StubServer(port, args.length > 1 ? Arrays.copyOfRange(args, 1, args.length) : new String[0]);
		server.start();
		System.out.println("StubServer listening on http://127.0.0.1:" + port + "/");
	}
}
