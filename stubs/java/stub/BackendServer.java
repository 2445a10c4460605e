// A small stand-in for the app's backend, for tests and local runs. It serves the endpoints the
// app calls, on 127.0.0.1, from the seed data in stubs/seed.json and from what the app posts,
// which it keeps in memory until it stops.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BackendServer {

    private final HttpServer server;
    // The organization, with its code, key, log settings, timestamp configuration and round time.
    private final JSONObject org;
    private final JSONArray employees;
    // The project catalogue, exactly the all-detail reply.
    private final JSONObject catalogue;
    // Catalogue id -> {_id, name, nameEnglish, nameFrench, nameSpanish}, for joining saved rows.
    private final Map<String, JSONObject> names = new HashMap<>();
    // "employeeId|date" -> the saved timetable.
    private final Map<String, JSONObject> timetables = new LinkedHashMap<>();
    // "employeeId|date" -> punches as {start, end} in minutes of the day; end is -1 while open.
    private final Map<String, List<int[]>> punches = new HashMap<>();
    private int nextId = 1;

    private BackendServer(int port) throws Exception {
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/seed.json")), StandardCharsets.UTF_8));
        org = seed.getJSONObject("organization");
        employees = seed.getJSONArray("employees");
        catalogue = seed.getJSONObject("catalogue");
        JSONArray projects = catalogue.getJSONArray("projects");
        for (int i = 0; i < projects.length(); i++) {
            index(projects.getJSONObject(i));
            JSONArray rows = projects.getJSONObject(i).getJSONArray("details");
            for (int j = 0; j < rows.length(); j++)
                for (String k : new String[]{"activity", "task", "subTask"})
                    if (rows.getJSONObject(j).has(k)) index(rows.getJSONObject(j).getJSONObject(k));
        }
        for (String k : new String[]{"field", "subField"}) {
            JSONArray rows = catalogue.getJSONArray(k + "Associations");
            for (int j = 0; j < rows.length(); j++) index(rows.getJSONObject(j).getJSONObject(k));
        }
        // No executor is set, so requests are handled one at a time and the maps need no locks.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free port. */
    public static BackendServer start(int port) throws Exception {
        BackendServer s = new BackendServer(port);
        s.server.start();
        return s;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0).url());
    }

    private void handle(HttpExchange ex) {
        JSONObject reply;
        try {
            String query = ex.getRequestURI().getRawQuery();
            Map<String, String> q = new HashMap<>();
            for (String p : query == null ? new String[0] : query.split("&"))
                q.put(p.split("=", 2)[0], URLDecoder.decode(p.contains("=") ? p.split("=", 2)[1] : "", "UTF-8"));
            JSONObject body = ex.getRequestMethod().equals("POST") ? new JSONObject(text(ex.getRequestBody().readAllBytes())) : null;
            reply = route(ex.getRequestMethod(), ex.getRequestURI().getPath(), q, body);
        } catch (Exception e) {
            reply = error(500, String.valueOf(e));
        }
        try (OutputStream out = ex.getResponseBody()) {
            byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            // The status line is "HTTP/1.1 200 OK" on success, which all-detail's caller requires.
            ex.sendResponseHeaders(reply.has("code") && reply.has("message") ? reply.optInt("code") : 200, bytes.length);
            out.write(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private JSONObject route(String method, String path, Map<String, String> q, JSONObject b) throws Exception {
        switch (method + " " + path) {
            case "POST /api/mobile/login":
                JSONObject e = find("email", b.optString("email").toLowerCase());
                if (e == null) return error(404, "User not found!");
                if (!e.getString("password").equals(b.optString("password"))) return error(401, "Incorrect password!");
                return profile(e);
            case "POST /api/mobile/organization-login":
                if (!org.getString("code").equalsIgnoreCase(b.optString("code"))) return error(404, "Organization not found!");
                if (!org.getString("key").equals(b.optString("key"))) return error(401, "Incorrect key!");
                return new JSONObject().put("_id", org.getString("_id")).put("type", "organization")
                        .put("name", org.getString("name")).put("code", org.getString("code"));
            case "POST /api/mobile/nip-login":
                e = find("nip", b.optString("nip"));
                if (e == null || !e.getString("organizationId").equals(b.optString("organizationId"))) return error(404, "Employee not found!");
                return profile(e);
            case "POST /api/punch-clock":
                return punch(b);
            case "GET /api/organization-round-time":
                if (!isOrg(q.get("organizationId")) || !org.has("roundTime")) return error(404, "Round time not found!");
                return org.getJSONObject("roundTime");
            case "POST /api/timetable":
                return save(b);
            case "GET /api/mobile/timetable/employee/current-date":
                return timeTable(q.get("id"), q.get("date"));
            case "GET /api/all-detail":
                return isOrg(q.get("organizationId")) ? catalogue : error(404, "Organization not found!");
            case "POST /api/employee/reset-password":
                e = find("resetToken", b.optString("token"));
                if (e == null) return error(404, "Invalid token!");
                e.put("password", b.getString("password"));
                return new JSONObject().put("success", true);
        }
        // The remaining calls end in an id.
        String id = path.substring(path.lastIndexOf('/') + 1);
        switch (method + " " + path.substring(0, path.length() - id.length())) {
            case "GET /api/mobile/timetable/employee/":
                return timeTable(id, null);
            case "GET /api/mobile/time/access/":
                return isOrg(id) ? org.getJSONObject("logSettings") : error(404, "Organization not found!");
            case "GET /api/configuration/timestamp/":
                return isOrg(id) ? new JSONObject().put("timeStampConfiguration", org.getJSONObject("timeStampConfiguration"))
                        : error(404, "Organization not found!");
        }
        return error(404, "Not found!");
    }

    /** Upserts the posted day by (employee, date); punchCount is kept when the post has none. */
    private JSONObject save(JSONObject b) throws Exception {
        String key = b.getString("employeeId") + "|" + b.getString("date");
        JSONObject old = timetables.get(key);
        b.remove("timeTableId");
        b.put("_id", old != null ? old.getString("_id") : "tt" + nextId++);
        if (!b.has("punchCount")) b.put("punchCount", old != null ? old.optInt("punchCount") : 0);
        timetables.put(key, b);
        return new JSONObject().put("message", "Timetable saved").put("timetableId", b.getString("_id"));
    }

    /** The employee's saved days (only the given date when there is one), joined with the catalogue names. */
    private JSONObject timeTable(String employeeId, String date) throws Exception {
        if (find("_id", employeeId) == null) return error(404, "Employee not found!");
        JSONArray list = new JSONArray();
        for (JSONObject t : timetables.values()) {
            if (!t.getString("employeeId").equals(employeeId) || date != null && !t.getString("date").equals(date)) continue;
            JSONObject day = new JSONObject().put("_id", t.get("_id")).put("date", t.get("date")).put("employeeId", employeeId)
                    .put("type", t.getString("type")).put("note", t.has("note") ? t.get("note") : "")
                    .put("isPunchClock", t.optInt("punchCount") > 0);
            if (t.getString("type").equals("work")) {
                for (String k : new String[]{"startHour", "endHour", "lunchHours", "lunchMinutes", "breakAm", "breakPm", "breakNight", "punchCount"})
                    day.put(k, t.getInt(k));
                JSONArray rows = t.has("timeTableDetails") ? t.getJSONArray("timeTableDetails") : new JSONArray();
                JSONArray details = new JSONArray();
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject r = rows.getJSONObject(i);
                    String comment = r.has("comment") ? r.getString("comment") : "";
                    JSONObject detail = new JSONObject().put("hours", r.getInt("hours")).put("minutes", r.getInt("minutes"))
                            .put("isComment", !comment.isEmpty());
                    if (!comment.isEmpty()) detail.put("comment", comment);
                    JSONObject item = new JSONObject().put("detail", detail).put("projectDetail", named(r, "projectId"))
                            .put("activityDetail", named(r, "activityId")).put("taskDetail", named(r, "taskId"))
                            .put("subTaskDetail", named(r, "subTaskId"));
                    if (r.has("type")) {
                        detail.put("type", r.getString("type"));
                        item.put(r.getString("type").equalsIgnoreCase("field") ? "fieldDetail" : "subFieldDetail", names.get(r.getString("fieldId")));
                    }
                    details.put(item);
                }
                day.put("details", details);
            }
            list.put(day);
        }
        return new JSONObject().put("timeTable", list);
    }

    /** Punch in, or out when a punch is open, at the server's local time; answers with the day's punches. */
    private JSONObject punch(JSONObject b) throws Exception {
        JSONObject e = find("_id", b.optString("employeeId"));
        if (e == null) return error(404, "Employee not found!");
        LocalDateTime now = LocalDateTime.now();
        int actual = now.getHour() * 60 + now.getMinute();
        List<int[]> day = punches.computeIfAbsent(e.getString("_id") + "|" + now.toLocalDate(), k -> new ArrayList<>());
        boolean in = day.isEmpty() || day.get(day.size() - 1)[1] >= 0;
        JSONObject round = org.optJSONObject("roundTime");
        int time = actual;
        if (round != null) {
            int step = round.getInt(in ? "punchInRound" : "punchOutRound");
            time = Math.min((actual + step / 2) / step * step, 23 * 60 + 59);
        }
        if (in) day.add(new int[]{time, -1});
        else day.get(day.size() - 1)[1] = time;
        JSONObject reply = new JSONObject().put("code", 200).put("message", in ? "Start Time" : "End Time").put("actualTime", hhmm(actual));
        if (round != null) reply.put("punchInRounded", in ? hhmm(time) : 0).put("punchOutRounded", in ? 0 : hhmm(time));
        JSONArray detail = new JSONArray();
        for (int[] p : day) {
            JSONObject item = new JSONObject().put("punchClockDetail", new JSONObject().put("startTime", hhmm(p[0]))
                    .put("endTime", p[1] < 0 ? JSONObject.NULL : hhmm(p[1])));
            if (p[1] >= 0) item.put("hours", (p[1] - p[0]) / 60).put("minutes", (p[1] - p[0]) % 60);
            detail.put(item);
        }
        return reply.put("detail", detail);
    }

    private JSONObject find(String key, String value) throws Exception {
        for (int i = 0; i < employees.length(); i++)
            if (!value.isEmpty() && value.equals(employees.getJSONObject(i).optString(key))) return employees.getJSONObject(i);
        return null;
    }

    /** The employee as the app stores it: the seed entry without password, PIN and reset token. */
    private static JSONObject profile(JSONObject e) throws Exception {
        JSONObject p = new JSONObject(e.toString());
        p.remove("password");
        p.remove("nip");
        p.remove("resetToken");
        return p;
    }

    private boolean isOrg(String id) throws Exception {
        return org.getString("_id").equals(id);
    }

    private void index(JSONObject o) throws Exception {
        JSONObject n = new JSONObject();
        for (String k : new String[]{"_id", "name", "nameEnglish", "nameFrench", "nameSpanish"})
            if (o.has(k)) n.put(k, o.get(k));
        names.put(o.getString("_id"), n);
    }

    /** The catalogue entry of the row's id under key, as a one-element array; empty when absent. */
    private JSONArray named(JSONObject r, String key) throws Exception {
        JSONArray a = new JSONArray();
        if (r.has(key) && names.containsKey(r.getString(key))) a.put(names.get(r.getString(key)));
        return a;
    }

    private static int hhmm(int minutes) {
        return minutes / 60 * 100 + minutes % 60;
    }

    private static JSONObject error(int code, String message) {
        try {
            return new JSONObject().put("code", code).put("message", message);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** UTF-8, or ISO-8859-1 when the bytes are not UTF-8 (the app's StringEntity sends Latin-1). */
    private static String text(byte[] bytes) {
        try {
            return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes)).toString();
        } catch (CharacterCodingException e) {
            return new String(bytes, StandardCharsets.ISO_8859_1);
        }
    }
}
