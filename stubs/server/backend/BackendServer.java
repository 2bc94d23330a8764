/*
 * Stand-in for the app's backend servers (they can't be reached from here). A small working
 * replacement on 127.0.0.1 and a free port, answering every endpoint the app calls from its own
 * data file, backend-data.json: a plain sign-in, cities and neighborhoods, coverage zones, address
 * normalizing, geocoding and reverse geocoding, and the SQL endpoint's distance filter. It is
 * started in-process by the tests and the start example, which point "services.url" at it.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendServer {

    private static final Pattern NEIGHBORHOODS = Pattern.compile("/api/city/([^/]+)/code/neighborhoods");
    private static final Pattern NEIGHBORHOOD = Pattern.compile("/api/city/([^/]+)/code/neighborhood/([^/]+)/code");
    private static final Pattern COVERAGE = Pattern.compile("/api/geo/([^/]+)/lng/([^/]+)/lat/cobertura");
    private static final Pattern ZONES = Pattern.compile("/api/zones/geo/([^/]+)/lng/([^/]+)/lat");
    private static final Pattern SQL_POINT = Pattern.compile("POINT\\(([-0-9.]+) ([-0-9.]+)\\).*<= *([0-9.]+)", Pattern.CASE_INSENSITIVE);

    private final JSONObject data;
    private final HttpServer server;

    public BackendServer() throws IOException, JSONException {
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend-data.json")) {
            data = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The base URL to put in the "services.url" system property. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object answer;
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> body = parseBody(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            Matcher m;
            if (path.equals("/api/auth/login")) {
                answer = login(body.get("user_id"), body.get("password"));
            } else if (path.equals("/api/cities")) {
                answer = cities();
            } else if ((m = NEIGHBORHOODS.matcher(path)).matches()) {
                answer = neighborhoods(m.group(1));
            } else if ((m = NEIGHBORHOOD.matcher(path)).matches()) {
                answer = neighborhoodOutline(m.group(1), m.group(2));
            } else if ((m = COVERAGE.matcher(path)).matches()) {
                answer = coverage(Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2)));
            } else if ((m = ZONES.matcher(path)).matches()) {
                answer = zones(Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2)));
            } else if (path.equals("/api/geo/asistido")) {
                answer = normalize(body.get("address"), body.get("city"));
            } else if (path.equals("/api/geocoder/")) {
                answer = geocode(body.get("address"), body.get("city"));
            } else if (path.equals("/api/geoinverso")) {
                answer = reverseGeocode(Double.parseDouble(body.get("latitude")), Double.parseDouble(body.get("longitude")));
            } else if (path.equals("/api/v2/sql")) {
                answer = sql(exchange.getRequestURI().getQuery());
            } else {
                answer = null;
            }
            if (answer == null) {
                status = 404;
                answer = new JSONObject().put("message", "No encontrado");
            } else if (answer instanceof Integer) {
                status = (Integer) answer;
                answer = new JSONObject().put("message", "No autorizado");
            }
        } catch (RuntimeException | JSONException e) {
            status = 400;
            answer = "{\"message\":\"Solicitud invalida\"}";
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object login(String user, String password) throws JSONException {
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject known = users.getJSONObject(i);
            if (known.getString("user").equals(user) && known.getString("password").equals(password)) {
                JSONObject authorization = new JSONObject().put("access_token", UUID.randomUUID().toString());
                return responseData(new JSONObject().put("authorization", authorization));
            }
        }
        return 401;
    }

    private JSONObject cities() throws JSONException {
        JSONArray results = new JSONArray();
        JSONArray cities = data.getJSONArray("cities");
        for (int i = 0; i < cities.length(); i++) {
            JSONObject city = cities.getJSONObject(i);
            results.put(new JSONObject().put("ciudad", city.getString("ciudad")).put("codigo", city.getString("codigo")));
        }
        return responseData(new JSONObject().put("results", results));
    }

    private JSONObject neighborhoods(String cityCode) throws JSONException {
        JSONObject city = find(data.getJSONArray("cities"), "codigo", cityCode);
        if (city == null) {
            return null;
        }
        JSONArray results = new JSONArray();
        JSONArray neighborhoods = city.getJSONArray("neighborhoods");
        for (int i = 0; i < neighborhoods.length(); i++) {
            JSONObject neighborhood = neighborhoods.getJSONObject(i);
            results.put(new JSONObject().put("nombre", neighborhood.getString("nombre")).put("codigo", neighborhood.getString("codigo")));
        }
        return responseData(new JSONObject().put("results", results));
    }

    private JSONObject neighborhoodOutline(String cityCode, String neighborhoodCode) throws JSONException {
        JSONObject city = find(data.getJSONArray("cities"), "codigo", cityCode);
        JSONObject neighborhood = city == null ? null : find(city.getJSONArray("neighborhoods"), "codigo", neighborhoodCode);
        if (neighborhood == null) {
            return null;
        }
        JSONObject result = new JSONObject().put("estado", neighborhood.getString("estado"))
                .put("geo", neighborhood.getString("geo")).put("responsabl", neighborhood.getString("responsabl"));
        return responseData(new JSONObject().put("results", new JSONArray().put(result)));
    }

    /** The zone that contains the point, as codigo, capacity (1 below 100), venta, estrato, technology, planes, pci and cupos. */
    private JSONObject coverage(double lng, double lat) throws JSONException {
        JSONArray geo = new JSONArray();
        JSONArray zones = data.getJSONArray("zones");
        for (int i = 0; i < zones.length(); i++) {
            JSONObject zone = zones.getJSONObject(i);
            if (distance(lng, lat, zone.getJSONArray("ring")) == 0) {
                geo.put(zone.getString("codigo")).put(hasCapacity(zone)).put(zone.getString("venta"))
                        .put(zone.getString("estrato")).put(zone.getString("technology")).put(zone.getString("planes"))
                        .put(zone.getString("pci")).put(zone.getString("cupos_disp"));
                break;
            }
        }
        return responseData(new JSONObject().put("geo", geo));
    }

    private JSONObject zones(double lng, double lat) throws JSONException {
        JSONArray results = new JSONArray();
        JSONArray zones = data.getJSONArray("zones");
        for (int i = 0; i < zones.length(); i++) {
            JSONObject zone = zones.getJSONObject(i);
            if (distance(lng, lat, zone.getJSONArray("ring")) == 0) {
                results.put(new JSONObject().put("zone_code", zone.getString("codigo"))
                        .put("available_plans", zone.getString("planes")).put("pci", zone.getString("pci"))
                        .put("sale_capacity", hasCapacity(zone)).put("space_available", zone.getString("cupos_disp"))
                        .put("technology", zone.getString("technology")));
            }
        }
        return new JSONObject().put("responseData", results);
    }

    /** Writes the address the way the geocoder reads it and names the city as the data does; an unknown city is not found. */
    private JSONObject normalize(String address, String city) throws JSONException {
        JSONObject known = findCity(city);
        if (known == null || address == null) {
            return null;
        }
        String normalized = address.toUpperCase(Locale.ROOT).replace('#', ' ').replace('-', ' ').trim().replaceAll("\\s+", " ");
        String[][] streetTypes = {{"AV CALLE ", "AC "}, {"CALLE ", "CL "}, {"CARRERA ", "CR "}, {"AVENIDA ", "AV "},
                {"CIRCULAR ", "CQ "}, {"TRANSVERSAL ", "TV "}, {"DIAGONAL ", "DG "}, {"MANZANA ", "MZ "}};
        for (String[] streetType : streetTypes) {
            if (normalized.startsWith(streetType[0])) {
                normalized = streetType[1] + normalized.substring(streetType[0].length());
                break;
            }
        }
        return responseData(new JSONObject().put("city", known.getString("ciudad")).put("geo", new JSONArray().put(normalized)));
    }

    /** The address of the table whose letters and digits begin the given ones, in that city; cx and cy are empty when none does. */
    private JSONObject geocode(String address, String city) throws JSONException {
        String key = compact(address);
        JSONObject found = null;
        JSONArray addresses = data.getJSONArray("addresses");
        for (int i = 0; i < addresses.length() && found == null; i++) {
            JSONObject entry = addresses.getJSONObject(i);
            if (entry.getString("city").equalsIgnoreCase(city == null ? "" : city.trim())
                    && !key.isEmpty() && key.startsWith(compact(entry.getString("address")))) {
                found = entry;
            }
        }
        JSONObject point = new JSONObject().put("cx", found == null ? "" : String.valueOf(found.getDouble("lng")))
                .put("cy", found == null ? "" : String.valueOf(found.getDouble("lat")));
        return new JSONObject().put("success", found != null)
                .put("message", found == null ? "Direccion no encontrada" : "Direccion encontrada").put("data", point);
    }

    /** The address of the table nearest to the point. */
    private JSONObject reverseGeocode(double lat, double lng) throws JSONException {
        JSONObject nearest = null;
        double best = Double.MAX_VALUE;
        JSONArray addresses = data.getJSONArray("addresses");
        for (int i = 0; i < addresses.length(); i++) {
            JSONObject entry = addresses.getJSONObject(i);
            double d = Math.hypot(entry.getDouble("lat") - lat, entry.getDouble("lng") - lng);
            if (d < best) {
                best = d;
                nearest = entry;
            }
        }
        JSONObject city = findCity(nearest.getString("city"));
        JSONObject result = new JSONObject().put("address1", nearest.getString("address")).put("city1", city.getString("ciudad"))
                .put("comune1", nearest.getString("neighborhood")).put("department1", city.getString("department"));
        return new JSONObject().put("data", result);
    }

    /** Rows of the zones within the query's radius: st_Distance(POINT(lng lat), zone) * 111180 <= radius, 0 inside. */
    private JSONObject sql(String query) throws JSONException {
        // Only the point and the radius are read from the query text. Its other clauses and
        // columns are ignored, where a real SQL endpoint runs the whole statement. A query without
        // that pattern gets 404.
        Matcher m = SQL_POINT.matcher(query);
        if (!m.find()) {
            return null;
        }
        double lng = Double.parseDouble(m.group(1));
        double lat = Double.parseDouble(m.group(2));
        double radius = Double.parseDouble(m.group(3));
        JSONArray rows = new JSONArray();
        JSONArray zones = data.getJSONArray("zones");
        for (int i = 0; i < zones.length(); i++) {
            JSONObject zone = zones.getJSONObject(i);
            JSONArray ring = zone.getJSONArray("ring");
            if (distance(lng, lat, ring) * 111180 <= radius) {
                double cx = 0, cy = 0;
                for (int j = 0; j < ring.length() - 1; j++) {
                    cx += ring.getJSONArray(j).getDouble(0);
                    cy += ring.getJSONArray(j).getDouble(1);
                }
                rows.put(new JSONObject().put("cartodb_id", zone.getInt("cartodb_id")).put("codigo", zone.getString("codigo"))
                        .put("capacidad", zone.getInt("capacidad")).put("velocidad", zone.getString("velocidad"))
                        .put("pci", zone.getString("pci")).put("cupos_disp", zone.getString("cupos_disp"))
                        .put("st_asgeojson", "{\"type\":\"MultiPolygon\",\"coordinates\":[[" + ring.toString() + "]]}")
                        .put("st_astext", "POINT(" + cx / (ring.length() - 1) + " " + cy / (ring.length() - 1) + ")"));
            }
        }
        return new JSONObject().put("rows", rows);
    }

    /** Planar distance in degrees from the point to the ring: 0 inside it, else to its nearest edge. */
    static double distance(double x, double y, JSONArray ring) throws JSONException {
        boolean inside = false;
        double nearest = Double.MAX_VALUE;
        for (int i = 0, j = ring.length() - 1; i < ring.length(); j = i++) {
            double xi = ring.getJSONArray(i).getDouble(0), yi = ring.getJSONArray(i).getDouble(1);
            double xj = ring.getJSONArray(j).getDouble(0), yj = ring.getJSONArray(j).getDouble(1);
            if ((yi > y) != (yj > y) && x < (xj - xi) * (y - yi) / (yj - yi) + xi) {
                inside = !inside;
            }
            double dx = xj - xi, dy = yj - yi;
            double t = dx == 0 && dy == 0 ? 0 : Math.max(0, Math.min(1, ((x - xi) * dx + (y - yi) * dy) / (dx * dx + dy * dy)));
            nearest = Math.min(nearest, Math.hypot(x - (xi + t * dx), y - (yi + t * dy)));
        }
        return inside ? 0 : nearest;
    }

    private static String hasCapacity(JSONObject zone) throws JSONException {
        return zone.getInt("capacidad") < 100 ? "1" : "0";
    }

    private static String compact(String address) {
        return address == null ? "" : address.toUpperCase(Locale.ROOT).replaceAll("[^A-Z0-9]", "");
    }

    private JSONObject findCity(String name) throws JSONException {
        JSONArray cities = data.getJSONArray("cities");
        for (int i = 0; i < cities.length(); i++) {
            if (name != null && cities.getJSONObject(i).getString("ciudad").equalsIgnoreCase(name.trim())) {
                return cities.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject find(JSONArray items, String key, String value) throws JSONException {
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getString(key).equals(value)) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject responseData(JSONObject content) throws JSONException {
        return new JSONObject().put("responseData", content);
    }

    /** A JSON object's fields, or a form's fields, as strings. */
    private static Map<String, String> parseBody(String body) throws JSONException {
        Map<String, String> fields = new HashMap<>();
        if (body.trim().startsWith("{")) {
            JSONObject json = new JSONObject(body);
            for (java.util.Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                fields.put(key, json.getString(key));
            }
        } else if (!body.isEmpty()) {
            for (String pair : body.split("&")) {
                String[] parts = pair.split("=", 2);
                fields.put(decode(parts[0]), parts.length > 1 ? decode(parts[1]) : "");
            }
        }
        return fields;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
