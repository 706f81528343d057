// Stand-in for the app's chat server, which can't be had here: a small working replacement. It keeps its
// state in memory, seeded from a data file (stubs/chat_server_data.json), and computes every answer from
// that state and the request. A chat system's server_url is /sys/<system_id>/sChate_process.php on this
// server, so that a request names its system.
package chatserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatServer {
    private final HttpServer server;
    private final JSONArray users;
    public final JSONArray systems;
    private final JSONArray sponsorships;
    public final List<Map<String, String>> reports = new ArrayList<>();
    public final List<Map<String, String>> bans = new ArrayList<>();

    private ChatServer(int port, String data_file) throws IOException, JSONException {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(data_file)), StandardCharsets.UTF_8));
        users = data.getJSONArray("users");
        systems = data.getJSONArray("systems");
        sponsorships = data.getJSONArray("sponsorships");
        long now = System.currentTimeMillis();
        for (int i = 0; i < systems.length(); i++) {
            JSONObject system = systems.getJSONObject(i);
            system.put("sponsor_expiry", now + system.optLong("sponsor_minutes") * 60000);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on 127.0.0.1 at the given port with the state read from data_file. */
    public static ChatServer start(int port, String data_file) throws IOException, JSONException {
        return new ChatServer(port, data_file);
    }

    public void stop() {
        server.stop(0);
    }

    /** The user with this android_id, or null. */
    public JSONObject user(String android_id) {
        return find(users, "android_id", android_id);
    }

    private static JSONObject find(JSONArray list, String key, String value) {
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            if (item.optString(key).equals(value)) return item;
        }
        return null;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String reply;
        try {
            InputStream in = exchange.getRequestBody();
            String form = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            if (form.isEmpty() && exchange.getRequestURI().getRawQuery() != null) {
                form = exchange.getRequestURI().getRawQuery();
            }
            Map<String, String> params = new HashMap<>();
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            String[] path = exchange.getRequestURI().getPath().split("/");
            JSONObject system = path.length > 2 && path[1].equals("sys") ? find(systems, "system_id", path[2]) : null;
            reply = answer(params, system, "http://" + exchange.getRequestHeaders().getFirst("Host"));
            if (reply == null) {
                status = 404;
                reply = "";
            }
        } catch (JSONException | RuntimeException e) {
            status = 500;
            reply = String.valueOf(e);
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private String answer(Map<String, String> p, JSONObject system, String base) throws JSONException {
        String req = String.valueOf(p.get("req"));
        JSONObject caller = user(p.get("android_id"));
        JSONObject reply = new JSONObject();
        switch (req) {
            case "get_chat_systems_as_json": {
                reply.put("points", balance(caller, "points") + "");
                reply.put("golden_days", balance(caller, "golden_days") + "");
                JSONArray list = new JSONArray();
                for (int i = 0; i < systems.length(); i++) {
                    JSONObject s = systems.getJSONObject(i);
                    String id = s.getString("system_id");
                    JSONObject c = new JSONObject();
                    for (String key : new String[]{"system_id", "system_name", "system_caption", "system_desc_ar",
                            "system_default_package_name", "system_bank_golden_days_balance", "system_enabled"}) {
                        c.putOpt(key, s.opt(key));
                    }
                    c.put("pp_online", online(id, null).size() + "");
                    c.put("system_icon", base + "/icons/" + id + ".png");
                    c.put("system_sponsored", sponsor_minutes(s) > 0 ? s.getString("sponsor") : "");
                    c.put("system_sponsored_end_mints", sponsor_minutes(s) + "");
                    c.put("server_url", base + "/sys/" + id + "/sChate_process.php");
                    list.put(c);
                }
                reply.put("chat_systems", list);
                return reply.toString();
            }
            case "GetOnline":
            case "GetOnline_as_json": {
                String room = p.get("app_id");
                List<JSONObject> here = system == null ? new ArrayList<>() : online(system.getString("system_id"), "0".equals(room) ? null : room);
                if (req.equals("GetOnline")) return names(here);
                JSONArray list = new JSONArray();
                for (JSONObject user : here) {
                    list.put(new JSONObject().put("android_id", user.getString("android_id")).put("user_name", user.getString("name"))
                            .put("app_id", user.getJSONObject("online").getString("room_id")));
                }
                return reply.put("users", list).toString();
            }
            case "GetOnline_in_prog":
                return names(online(null, null));
            case "GetOnline_in_sys":
                return system == null ? "" : names(online(system.getString("system_id"), null));
            case "transactions": {
                String field = "1".equals(p.get("transaction_type")) ? "points" : "4".equals(p.get("transaction_type")) ? "golden_days" : null;
                JSONObject to = user(p.get("to_android_id"));
                JSONObject from = user(p.get("from_android_id"));
                int amount = field == null ? 0 : Integer.parseInt(p.get(field));
                if (from == null || to == null || amount <= 0 || from.getInt(field) < amount) {
                    reply.put("q_result", "0");
                    reply.put("points", (field == null ? 0 : balance(from, field)) + "");
                } else {
                    from.put(field, from.getInt(field) - amount);
                    to.put(field, to.getInt(field) + amount);
                    reply.put("q_result", "1");
                    reply.put("points", from.getInt(field) + "");
                }
                return reply.toString();
            }
            case "sponsorship": {
                JSONArray list = new JSONArray();
                reply.put("sponsorships", list);
                if (system == null) return reply.put("q_result", "0").toString();
                for (int i = 0; i < sponsorships.length(); i++) {
                    JSONObject s = sponsorships.getJSONObject(i);
                    list.put(new JSONObject().put("sponsorship_duration", s.getString("duration")).put("sponsorship_price", s.getString("price")));
                }
                reply.put("q_result", "1");
                reply.put("golden_days", balance(caller, "golden_days") + "");
                return sponsor_state(reply, system).toString();
            }
            case "req_sponsorship": {
                JSONObject offer = find(sponsorships, "duration", p.get("sponsor_duration"));
                if (system == null || caller == null || offer == null) return reply.put("q_result", "0").toString();
                if (sponsor_minutes(system) > 0) {
                    reply.put("req_result", "0");
                } else if (caller.getInt("golden_days") < offer.getInt("price")) {
                    return reply.put("q_result", "0").toString();
                } else {
                    caller.put("golden_days", caller.getInt("golden_days") - offer.getInt("price"));
                    system.put("sponsor", p.get("system_sponsored"));
                    system.put("sponsor_expiry", System.currentTimeMillis() + offer.getLong("duration") * 60000);
                    reply.put("req_result", "1");
                }
                reply.put("q_result", "1");
                return sponsor_state(reply, system).toString();
            }
            case "add_report":
                reports.add(p);
                return reply.put("q_result", "1").toString();
            case "ban_user": {
                boolean allowed = caller != null && privileges(caller).optBoolean("CanBan");
                if (allowed) bans.add(p);
                return reply.put("q_result", allowed ? "1" : "0").toString();
            }
            case "get_user_profile_as_json2": {
                JSONObject requested = user(p.get("req_android_id"));
                if (requested == null) return reply.put("q_result", "0").toString();
                reply.put("q_result", "1");
                reply.put("my_points", balance(caller, "points") + "");
                reply.put("my_golden_days", balance(caller, "golden_days") + "");
                JSONObject profile = new JSONObject();
                profile.put("points", requested.getInt("points") + "");
                profile.put("golden_days", requested.getInt("golden_days") + "");
                profile.put("support", requested.optString("support", "0"));
                profile.put("support_text", requested.optString("support_text"));
                JSONObject battery = requested.optJSONObject("battery");
                profile.put("bv_android_id", battery == null ? "null" : requested.getString("android_id"));
                if (battery != null) {
                    for (String key : new String[]{"isCharging", "usbCharge", "acCharge", "level", "scale"}) {
                        profile.put("bv_" + key, battery.getString(key));
                    }
                    profile.put("bv_batteryPct", battery.getInt("level") * 100 / battery.getInt("scale") + "");
                }
                JSONObject colors = requested.getJSONObject("colors");
                for (String key : new String[]{"bg", "header", "header_text", "msgBody", "username"}) {
                    profile.put("chat_custom_color_" + key, colors.getLong(key) + "");
                }
                reply.put("User_Profile", profile);
                JSONObject mine = caller == null ? new JSONObject() : privileges(caller);
                JSONObject admin = new JSONObject();
                for (String key : new String[]{"CanBan", "CanSeeBan", "is_super", "is_admin", "is_admin_key", "is_key_user"}) {
                    admin.put(key, mine.optBoolean(key));
                }
                admin.put("privilege_as_text", mine.optString("text", "عضو"));
                reply.put("admin_privilege", admin);
                reply.put("req_admin_privilege", new JSONObject().put("privilege_as_text", privileges(requested).optString("text", "عضو")));
                return reply.toString();
            }
            default:
                return null;
        }
    }

    private static int balance(JSONObject user, String field) {
        return user == null ? 0 : user.optInt(field);
    }

    private static JSONObject privileges(JSONObject user) {
        JSONObject privileges = user.optJSONObject("privileges");
        return privileges == null ? new JSONObject() : privileges;
    }

    /** Minutes until the system's sponsorship ends, rounded up; 0 when it has none. */
    private static long sponsor_minutes(JSONObject system) {
        long left = system.optLong("sponsor_expiry") - System.currentTimeMillis();
        return left > 0 && !system.optString("sponsor").isEmpty() ? (left + 59999) / 60000 : 0;
    }

    private static JSONObject sponsor_state(JSONObject reply, JSONObject system) throws JSONException {
        long minutes = sponsor_minutes(system);
        reply.put("system_sponsored", minutes > 0 ? system.getString("sponsor") : "");
        return reply.put("system_sponsored_exp", minutes + "");
    }

    /** The users online in the system (any system when null) and room (any room when null). */
    private List<JSONObject> online(String system_id, String room_id) {
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.optJSONObject(i);
            JSONObject at = user.optJSONObject("online");
            if (at != null && (system_id == null || system_id.equals(at.optString("system_id")))
                    && (room_id == null || room_id.equals(at.optString("room_id")))) {
                found.add(user);
            }
        }
        return found;
    }

    /** The users' names, a line each. */
    private static String names(List<JSONObject> users) {
        List<String> names = new ArrayList<>();
        for (JSONObject user : users) names.add(user.optString("name"));
        return String.join("\n", names);
    }
}
