// Stands in for the web services the app calls: trackers, stops/routes, weather, station lines, directions, street view.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Answers each path the app requests from network.json and the clock. */
public class TransitServer {

    static class Dir { String name, to; List<String[]> stops; }
    static class Route { String id, feed, name, color, text, vehicle; int type, headway; List<Dir> dirs; }
    static class Weather { String zip, name, main, description, icon; double lat, lon, temp, wind; int id, humidity, pressure; }
    static class Net { String timezone, agency; Map<String, String[]> stops; List<Route> routes; List<Weather> weather; }
    static class Stop { String code, name; double lat, lon; }
    /** Vehicle k of a direction passing a stop at epoch second time. */
    static class Pass { Route r; Dir d; long k, time; }
    /** A ride from stop index i to j of a direction, with the walks either side (metres). */
    static class Trip { Route r; Dir d; int i, j; double walk1, walk2; long depart, board, alight, arrive; }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final double WALK_SPEED = 1.3, MAX_WALK = 800;

    private final Net net;
    private final ZoneId zone;
    private final Map<String, Stop> stops = new LinkedHashMap<>();
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private TransitServer(int port) throws IOException {
        InputStream in = TransitServer.class.getResourceAsStream("/standin/network.json");
        if (in == null) in = Files.newInputStream(Paths.get("stubs/standin/network.json"));
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            net = GSON.fromJson(reader, Net.class);
        }
        zone = ZoneId.of(net.timezone);
        for (Map.Entry<String, String[]> e : net.stops.entrySet()) {
            Stop s = new Stop();
            s.code = e.getKey();
            s.name = e.getValue()[0];
            s.lat = Double.parseDouble(e.getValue()[1]);
            s.lon = Double.parseDouble(e.getValue()[2]);
            stops.put(s.code, s);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    public static TransitServer start(int port) throws IOException {
        return new TransitServer(port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        TransitServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Stand-in server at " + s.baseUrl() + " (run the app with -Dapi.base.url=" + s.baseUrl() + ")");
    }

    /**
     * No path checks an API key or other credential, whereas the real services refuse requests
     * that lack one.
     */
    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = new LinkedHashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String p : raw.split("&")) {
                int eq = p.indexOf('=');
                if (eq > 0) q.put(p.substring(0, eq), URLDecoder.decode(p.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        Object[] reply;
        try {
            if (path.equals("/bustime/api/v1/getpredictions")) reply = busArrivals(q.get("stpid"));
            else if (path.equals("/api/1.0/ttarrivals.aspx")) reply = trainArrivals(q.get("stpid"));
            else if (path.equals("/api/where/stops-for-location.json")) reply = stopsForLocation(q);
            else if (path.startsWith("/api/where/routes-for-agency/")) reply = routesForAgency(idOf(path));
            else if (path.startsWith("/api/where/stops-for-route/")) reply = stopsForRoute(idOf(path));
            else if (path.equals("/data/2.5/weather")) reply = weather(q);
            else if (path.equals("/1/classes/train_station")) reply = trainStations(q.get("limit"));
            else if (path.equals("/maps/api/directions/json")) reply = directions(q);
            else if (path.equals("/maps/api/streetview")) reply = streetView(q);
            else reply = new Object[]{404, "text/plain", "Not found: " + path};
        } catch (RuntimeException e) {
            // Any runtime failure, such as a missing or malformed parameter, comes back as a
            // plain-text 400 here, not in the error body each real service sends.
            reply = new Object[]{400, "text/plain", "Bad request: " + e};
        }
        byte[] body = reply[2] instanceof byte[] ? (byte[]) reply[2] : reply[2].toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply[1] + (reply[2] instanceof byte[] ? "" : "; charset=utf-8"));
        ex.sendResponseHeaders((Integer) reply[0], body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    // ---- arrivals: vehicles leave a direction's first stop every headway minutes from midnight

    private List<Pass> nextPasses(String code, int type, long now, int perDirection) {
        long midnight = midnight(now);
        List<Pass> passes = new ArrayList<>();
        for (Route r : net.routes) {
            if (r.type != type) continue;
            for (Dir d : r.dirs) {
                for (int i = 0; i < d.stops.size(); i++) {
                    if (!d.stops.get(i)[0].equals(code)) continue;
                    long k = Math.floorDiv(now - midnight - offset(d, i) * 60, r.headway * 60L) + 1;
                    for (int n = 0; n < perDirection; n++, k++) {
                        Pass p = new Pass();
                        p.r = r; p.d = d; p.k = k;
                        p.time = time(r, d, i, k, midnight);
                        passes.add(p);
                    }
                }
            }
        }
        passes.sort(Comparator.comparingLong(p -> p.time));
        return passes;
    }

    private long midnight(long epoch) {
        return Instant.ofEpochSecond(epoch).atZone(zone).truncatedTo(ChronoUnit.DAYS).toEpochSecond();
    }

    private static int offset(Dir d, int i) {
        int m = 0;
        for (int n = 1; n <= i; n++) m += Integer.parseInt(d.stops.get(n)[1]);
        return m;
    }

    private static long time(Route r, Dir d, int i, long k, long midnight) {
        return midnight + (k * r.headway + offset(d, i)) * 60;
    }

    private String fmt(long epoch, String pattern) {
        return DateTimeFormatter.ofPattern(pattern, Locale.US).format(Instant.ofEpochSecond(epoch).atZone(zone));
    }

    /**
     * Predictions come from the fixed headway timetable, not from live vehicles, so dstp is just
     * 20 feet for each second until arrival and typ is always A.
     */
    private Object[] busArrivals(String stpid) {
        long now = Instant.now().getEpochSecond();
        List<Pass> passes = nextPasses(stpid, 3, now, 3);
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\"?>\n<bustime-response>");
        if (passes.isEmpty()) x.append("<error><msg>No data found for parameter</msg></error>");
        for (Pass p : passes) {
            x.append("<prd>");
            tags(x, "tmstmp", fmt(now, "yyyyMMdd HH:mm"), "typ", "A", "stpnm", stops.get(stpid).name, "stpid", stpid,
                    "vid", String.valueOf(1000 + Math.floorMod(p.k, 100) + 100 * net.routes.indexOf(p.r)),
                    "dstp", String.valueOf((p.time - now) * 20), "rt", p.r.id, "rtdir", p.d.name, "des", p.d.to,
                    "prdtm", fmt(p.time, "yyyyMMdd HH:mm"));
            x.append("</prd>");
        }
        return new Object[]{200, "text/xml", x.append("</bustime-response>")};
    }

    /**
     * Arrivals follow the fixed timetable, so isSch, isDly and isFlt are always 0, and isApp only
     * means the train is due within 60 seconds.
     */
    private Object[] trainArrivals(String stpid) {
        long now = Instant.now().getEpochSecond();
        String ts = fmt(now, "yyyyMMdd HH:mm:ss");
        List<Pass> passes = nextPasses(stpid, 1, now, 2);
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\"?>\n<ctatt>");
        tags(x, "tmst", ts, "errCd", passes.isEmpty() ? "107" : "0", "errNm", passes.isEmpty() ? "Invalid stpid specified: " + stpid : "");
        for (Pass p : passes) {
            x.append("<eta>");
            tags(x, "staId", stpid, "staNm", stops.get(stpid).name, "stpDe", "Service toward " + p.d.to,
                    "rn", String.valueOf(100 * (net.routes.indexOf(p.r) + 1) + Math.floorMod(p.k, 100)),
                    "rt", p.r.feed, "destNm", p.d.to, "trDr", p.d.name, "prdt", ts, "arrT", fmt(p.time, "yyyyMMdd HH:mm:ss"),
                    "isApp", p.time - now <= 60 ? "1" : "0", "isSch", "0", "isDly", "0", "isFlt", "0");
            x.append("</eta>");
        }
        return new Object[]{200, "text/xml", x.append("</ctatt>")};
    }

    private static void tags(StringBuilder x, String... kv) {
        for (int n = 0; n < kv.length; n += 2) {
            x.append('<').append(kv[n]).append('>')
                    .append(kv[n + 1].replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
                    .append("</").append(kv[n]).append('>');
        }
    }

    // ---- stop/route service (OneBusAway REST conventions)

    private static String idOf(String path) {
        String last = path.substring(path.lastIndexOf('/') + 1);
        return last.endsWith(".json") ? last.substring(0, last.length() - 5) : last;
    }

    private static boolean serves(Dir d, String code) {
        return d.stops.stream().anyMatch(s -> s[0].equals(code));
    }

    private List<Route> routesAt(String code, int type) {
        List<Route> list = new ArrayList<>();
        for (Route r : net.routes) {
            if (r.type == type && r.dirs.stream().anyMatch(d -> serves(d, code))) list.add(r);
        }
        return list;
    }

    private Map<String, Object> obaStop(Stop s, List<Route> routes) {
        List<String> ids = new ArrayList<>();
        String direction = "";
        for (Route r : routes) {
            ids.add(r.id);
            for (Dir d : r.dirs) {
                if (r.type == 3 && serves(d, s.code)) direction = d.name.substring(0, 1);
            }
        }
        return map("id", net.agency + "_" + s.code, "code", s.code, "name", s.name, "lat", s.lat, "lon", s.lon,
                "direction", direction, "locationType", 0, "routeIds", ids);
    }

    private Map<String, Object> obaRoute(Route r) {
        return map("id", r.id, "agencyId", net.agency, "shortName", r.type == 1 ? "" : r.id, "longName", r.name,
                "type", r.type, "color", r.color, "textColor", r.text);
    }

    private static Object[] oba(int code, Object data) {
        return json(code, map("code", code, "currentTime", System.currentTimeMillis(),
                "text", code == 200 ? "OK" : "resource not found", "version", 2, "data", data));
    }

    /**
     * limitExceeded and outOfRange are always false because every matching stop is returned, and
     * only stops served by a route of type 3 are listed.
     */
    private Object[] stopsForLocation(Map<String, String> q) {
        double lat = Double.parseDouble(q.get("lat")), lon = Double.parseDouble(q.get("lon"));
        double radius = q.containsKey("radius") ? Double.parseDouble(q.get("radius")) : 500;
        String query = q.get("query");
        List<Stop> found = new ArrayList<>();
        for (Stop s : stops.values()) {
            if (routesAt(s.code, 3).isEmpty() || metres(lat, lon, s.lat, s.lon) > radius) continue;
            if (query != null && !query.isEmpty() && !s.code.equalsIgnoreCase(query)
                    && !s.name.toLowerCase(Locale.US).contains(query.toLowerCase(Locale.US))) continue;
            found.add(s);
        }
        found.sort(Comparator.comparingDouble(s -> metres(lat, lon, s.lat, s.lon)));
        List<Object> list = new ArrayList<>();
        Set<Route> referenced = new LinkedHashSet<>();
        for (Stop s : found) {
            list.add(obaStop(s, routesAt(s.code, 3)));
            referenced.addAll(routesAt(s.code, 3));
        }
        return oba(200, map("limitExceeded", false, "outOfRange", false, "list", list,
                "references", map("routes", referenced.stream().map(this::obaRoute).toArray(), "stops", List.of())));
    }

    private Object[] routesForAgency(String agency) {
        if (!net.agency.equals(agency)) return oba(404, null);
        return oba(200, map("limitExceeded", false, "list", net.routes.stream().map(this::obaRoute).toArray(),
                "references", map("routes", List.of(), "stops", List.of())));
    }

    private Object[] stopsForRoute(String routeId) {
        Route route = net.routes.stream().filter(r -> r.id.equalsIgnoreCase(routeId)).findFirst().orElse(null);
        if (route == null) return oba(404, null);
        Set<String> all = new LinkedHashSet<>();
        List<Object> groups = new ArrayList<>();
        for (int g = 0; g < route.dirs.size(); g++) {
            Dir d = route.dirs.get(g);
            List<String> ids = new ArrayList<>();
            for (String[] s : d.stops) ids.add(net.agency + "_" + s[0]);
            all.addAll(ids);
            groups.add(map("id", String.valueOf(g), "name", map("name", d.to, "names", List.of(d.to), "type", "destination"),
                    "stopIds", ids));
        }
        List<Object> refStops = new ArrayList<>();
        Set<Route> refRoutes = new LinkedHashSet<>();
        refRoutes.add(route);
        for (String id : all) {
            Stop s = stops.get(id.substring(net.agency.length() + 1));
            List<Route> at = routesAt(s.code, route.type);
            refStops.add(obaStop(s, at));
            refRoutes.addAll(at);
        }
        Map<String, Object> entry = map("routeId", route.id, "stopIds", all,
                "stopGroupings", List.of(map("type", "direction", "ordered", true, "stopGroups", groups)));
        return oba(200, map("entry", entry, "references",
                map("routes", refRoutes.stream().map(this::obaRoute).toArray(), "stops", refStops)));
    }

    // ---- weather and train-station records

    private Object[] weather(Map<String, String> q) {
        // Only the part of zip before the first comma is matched, so a country code after it is
        // ignored.
        String zip = q.getOrDefault("zip", "").split(",")[0];
        Weather w = net.weather.stream().filter(e -> e.zip.equals(zip)).findFirst().orElse(null);
        if (w == null) return json(404, map("cod", "404", "message", "city not found"));
        String units = q.getOrDefault("units", "standard");
        double temp = units.equals("imperial") ? w.temp : units.equals("metric") ? (w.temp - 32) / 1.8 : (w.temp - 32) / 1.8 + 273.15;
        ZonedDateTime now = ZonedDateTime.now(zone);
        // Sunrise and sunset are always 6:00 and 20:00 local time on the current day, not worked
        // out for the place and date as the real weather service does; country is always US and id
        // is always 0.
        long sunrise = now.truncatedTo(ChronoUnit.DAYS).plusHours(6).toEpochSecond();
        long sunset = now.truncatedTo(ChronoUnit.DAYS).plusHours(20).toEpochSecond();
        boolean day = now.toEpochSecond() >= sunrise && now.toEpochSecond() < sunset;
        temp = Math.round(temp * 100) / 100.0;
        return json(200, map(
                "coord", map("lon", w.lon, "lat", w.lat),
                "weather", List.of(map("id", w.id, "main", w.main, "description", w.description, "icon", w.icon + (day ? "d" : "n"))),
                "main", map("temp", temp, "pressure", w.pressure, "humidity", w.humidity),
                "wind", map("speed", w.wind),
                "dt", now.toEpochSecond(),
                "sys", map("country", "US", "sunrise", sunrise, "sunset", sunset),
                "id", 0, "name", w.name, "cod", 200));
    }

    private Object[] trainStations(String limit) {
        List<Object> results = new ArrayList<>();
        for (Stop s : stops.values()) {
            List<Route> at = routesAt(s.code, 1);
            if (at.isEmpty() || (limit != null && results.size() >= Integer.parseInt(limit))) continue;
            List<String> lines = new ArrayList<>();
            for (Route r : at) lines.add(r.id);
            results.add(map("stop_id", s.code, "name", s.name, "line", String.join(",", lines)));
        }
        return json(200, map("results", results));
    }

    // ---- directions: walk to a stop near the origin, ride one line, walk on

    private Object[] directions(Map<String, String> q) {
        // The mode parameter is never read, so every answer is a transit trip, whereas the
        // Directions API gives driving routes by default. Each trip is a single ride on one route
        // with at most 800 m of walking at each end. There are no transfers, and at most one trip
        // is offered for each route.
        double[] o = latLng(q.get("origin")), dst = latLng(q.get("destination"));
        boolean arriveBy = q.containsKey("arrival_time");
        String t = arriveBy ? q.get("arrival_time") : q.getOrDefault("departure_time", "now");
        long when = t.equals("now") ? Instant.now().getEpochSecond() : Long.parseLong(t);
        long midnight = midnight(when);
        List<Trip> trips = new ArrayList<>();
        for (Route r : net.routes) {
            Trip best = null;
            for (Dir d : r.dirs) {
                for (int i = 0; i < d.stops.size(); i++) {
                    Stop a = stops.get(d.stops.get(i)[0]);
                    for (int j = i + 1; j < d.stops.size(); j++) {
                        Stop b = stops.get(d.stops.get(j)[0]);
                        Trip c = new Trip();
                        c.r = r; c.d = d; c.i = i; c.j = j;
                        c.walk1 = metres(o[0], o[1], a.lat, a.lon);
                        c.walk2 = metres(b.lat, b.lon, dst[0], dst[1]);
                        if (c.walk1 > MAX_WALK || c.walk2 > MAX_WALK) continue;
                        long w1 = walkSeconds(c.walk1), w2 = walkSeconds(c.walk2), h = r.headway * 60L;
                        long k = arriveBy ? Math.floorDiv(when - w2 - time(r, d, j, 0, midnight), h)
                                : Math.floorDiv(when + w1 - time(r, d, i, 0, midnight) + h - 1, h);
                        c.board = time(r, d, i, k, midnight);
                        c.alight = time(r, d, j, k, midnight);
                        c.depart = c.board - w1;
                        c.arrive = c.alight + w2;
                        if (best == null || (arriveBy ? c.depart > best.depart : c.arrive < best.arrive)) best = c;
                    }
                }
            }
            if (best != null) trips.add(best);
        }
        trips.sort(arriveBy ? Comparator.comparingLong((Trip c) -> -c.depart) : Comparator.comparingLong((Trip c) -> c.arrive));
        if (trips.isEmpty()) return json(200, map("routes", List.of(), "status", "ZERO_RESULTS"));
        if (!"true".equals(q.get("alternatives"))) trips = trips.subList(0, 1);
        List<Object> routes = new ArrayList<>();
        for (Trip c : trips) routes.add(route(c, o, dst));
        return json(200, map("routes", routes, "status", "OK"));
    }

    private Map<String, Object> route(Trip c, double[] o, double[] dst) {
        Stop a = stops.get(c.d.stops.get(c.i)[0]), b = stops.get(c.d.stops.get(c.j)[0]);
        List<double[]> ride = new ArrayList<>();
        double rideMetres = 0;
        for (int n = c.i; n <= c.j; n++) {
            Stop s = stops.get(c.d.stops.get(n)[0]);
            if (!ride.isEmpty()) rideMetres += metres(ride.get(ride.size() - 1)[0], ride.get(ride.size() - 1)[1], s.lat, s.lon);
            ride.add(new double[]{s.lat, s.lon});
        }
        boolean bus = c.r.type == 3;
        String vehicleName = bus ? "Bus" : c.r.vehicle.equals("SUBWAY") ? "Subway" : "Train";
        Map<String, Object> line = map("name", c.r.name, "color", "#" + c.r.color, "text_color", "#" + c.r.text,
                "vehicle", map("name", vehicleName, "type", c.r.vehicle));
        if (bus) line.put("short_name", c.r.id);
        Map<String, Object> transit = map("departure_stop", map("name", a.name, "location", loc(a.lat, a.lon)),
                "arrival_stop", map("name", b.name, "location", loc(b.lat, b.lon)),
                "departure_time", time(c.board), "arrival_time", time(c.alight),
                "headsign", c.d.to, "line", line, "num_stops", c.j - c.i);
        Map<String, Object> rideStep = step("TRANSIT", vehicleName + " towards " + c.d.to, rideMetres, c.alight - c.board, ride);
        rideStep.put("transit_details", transit);
        List<Object> steps = List.of(
                step("WALKING", "Walk to " + a.name, c.walk1, walkSeconds(c.walk1), List.of(o, new double[]{a.lat, a.lon})),
                rideStep,
                step("WALKING", "Walk to " + dst[0] + "," + dst[1], c.walk2, walkSeconds(c.walk2), List.of(new double[]{b.lat, b.lon}, dst)));
        List<double[]> all = new ArrayList<>();
        all.add(o);
        all.addAll(ride);
        all.add(dst);
        double[] ne = {-90, -180}, sw = {90, 180};
        for (double[] p : all) {
            for (int n = 0; n < 2; n++) { ne[n] = Math.max(ne[n], p[n]); sw[n] = Math.min(sw[n], p[n]); }
        }
        Map<String, Object> leg = map("departure_time", time(c.depart), "arrival_time", time(c.arrive),
                "distance", distance(c.walk1 + rideMetres + c.walk2), "duration", duration(c.arrive - c.depart),
                "start_location", loc(o[0], o[1]), "end_location", loc(dst[0], dst[1]), "steps", steps);
        return map("bounds", map("northeast", loc(ne[0], ne[1]), "southwest", loc(sw[0], sw[1])),
                "copyrights", "Stand-in network data", "legs", List.of(leg),
                "overview_polyline", map("points", polyline(all)), "summary", "",
                "warnings", List.of("Walking directions are in beta. Use caution - this route may be missing sidewalks or pedestrian paths."));
    }

    private Map<String, Object> step(String mode, String html, double metres, long seconds, List<double[]> points) {
        double[] from = points.get(0), to = points.get(points.size() - 1);
        return map("travel_mode", mode, "html_instructions", html, "distance", distance(metres), "duration", duration(seconds),
                "start_location", loc(from[0], from[1]), "end_location", loc(to[0], to[1]), "polyline", map("points", polyline(points)));
    }

    private Map<String, Object> time(long epoch) {
        return map("text", fmt(epoch, "h:mm a"), "time_zone", zone.getId(), "value", epoch);
    }

    private static Map<String, Object> duration(long seconds) {
        long m = Math.max(1, Math.round(seconds / 60.0));
        String text = (m >= 60 ? m / 60 + (m >= 120 ? " hours " : " hour ") : "") + (m % 60 == 0 && m >= 60 ? "" : m % 60 + (m % 60 == 1 ? " min" : " mins"));
        return map("text", text.trim(), "value", seconds);
    }

    private static Map<String, Object> distance(double metres) {
        String text = metres < 160 ? Math.round(metres * 3.28084) + " ft" : String.format(Locale.US, "%.1f mi", metres / 1609.344);
        return map("text", text, "value", Math.round(metres));
    }

    private static Map<String, Object> loc(double lat, double lng) {
        return map("lat", lat, "lng", lng);
    }

    private static long walkSeconds(double metres) {
        return Math.round(metres / WALK_SPEED);
    }

    private static Object[] json(int status, Object body) {
        return new Object[]{status, "application/json", GSON.toJson(body)};
    }

    private static double[] latLng(String s) {
        String[] p = s.split(",");
        return new double[]{Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())};
    }

    /** Google's encoded polyline format: each delta of E5 coordinates in 5-bit chunks. */
    static String polyline(List<double[]> points) {
        StringBuilder sb = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            for (long v : new long[]{lat - lastLat, lng - lastLng}) {
                v = v < 0 ? ~(v << 1) : v << 1;
                while (v >= 0x20) {
                    sb.append((char) ((0x20 | (v & 0x1f)) + 63));
                    v >>= 5;
                }
                sb.append((char) (v + 63));
            }
            lastLat = lat;
            lastLng = lng;
        }
        return sb.toString();
    }

    // ---- street view: a plain image of the size asked, its colour taken from the location

    private Object[] streetView(Map<String, String> q) {
        // Only size and location are read, so heading, pitch and fov make no difference to the
        // image.
        String[] size = q.get("size").split("x");
        int w = Math.min(2048, Math.max(1, Integer.parseInt(size[0]))), h = Math.min(2048, Math.max(1, Integer.parseInt(size[1])));
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((Math.floorMod(q.getOrDefault("location", "").hashCode(), 360)) / 360f, 0.6f, 0.8f);
        Graphics g = img.getGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, w, h);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new Object[]{200, "image/png", out.toByteArray()};
    }

    static double metres(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int n = 0; n < kv.length; n += 2) m.put((String) kv[n], kv[n + 1]);
        return m;
    }
}
