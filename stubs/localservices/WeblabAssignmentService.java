package localservices;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stands in for the weblab assignment service that the experiment client
 * (com.amazon.weblab.mobile) calls. It allocates the weblabs of a data file
 * (weblab-allocations.txt beside this file): a session falls in a bucket from 0 to 99, hashed from
 * its session id and the weblab name, and gets the treatment whose share holds that bucket.
 * <ul>
 * <li>POST .../assignments/v2?sessionId=..., body {"Weblabs":[names]}: 200 with
 * {"Assignments":{name:{"Treatment","AllocationVersion","MayTrigger"}},"InvalidWeblabs":{name:reason}}
 * and a Cache-Control max-age; MayTrigger is true for weblabs split between treatments.</li>
 * <li>POST .../triggers/v2?sessionId=..., body {"Triggers":[{"Weblab","Treatment","AllocationVersion"}]}:
 * 204 if every trigger matches the allocation, else 200 with the allocation of those that don't.</li>
 * </ul>
 * Start it with {@code start("weblab.service.url")}.
 */
public class WeblabAssignmentService extends LocalService {
    private static final Logger LOGGER = LoggerFactory.getLogger(WeblabAssignmentService.class);
    private static final String DATA_FILE = "stubs/localservices/weblab-allocations.txt";
    private static final long MAX_AGE_SECONDS = 3600;

    /** Weblab name to its allocation version and treatment shares. */
    private final Map<String, Allocation> allocations = new LinkedHashMap<>();

    public WeblabAssignmentService() throws IOException {
        this(new File(DATA_FILE));
    }

    public WeblabAssignmentService(File dataFile) throws IOException {
        for (String line : Files.readAllLines(dataFile.toPath(), StandardCharsets.UTF_8)) {
            String[] fields = line.trim().split("\\s+");
            if (fields.length < 3 || fields[0].startsWith("#")) {
                continue;
            }
            Allocation allocation = new Allocation(fields[1]);
            for (int i = 2; i < fields.length; i++) {
                String[] share = fields[i].split(":");
                allocation.shares.put(share[0], Integer.parseInt(share[1]));
            }
            allocations.put(fields[0], allocation);
        }
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String sessionId = queryParameter(exchange.getRequestURI(), "sessionId");
        if (!"POST".equals(exchange.getRequestMethod()) || sessionId == null) {
            reply(exchange, 400, "text/plain", "POST with a sessionId expected");
            return;
        }
        exchange.getResponseHeaders().set("Cache-Control", "max-age=" + MAX_AGE_SECONDS);
        try {
            JSONObject request = new JSONObject(body(exchange));
            if (path.endsWith("/assignments/v2")) {
                assignments(exchange, sessionId, request.getJSONArray("Weblabs"));
            } else if (path.endsWith("/triggers/v2")) {
                triggers(exchange, sessionId, request.getJSONArray("Triggers"));
            } else {
                reply(exchange, 404, "text/plain", "No such call: " + path);
            }
        } catch (JSONException e) {
            reply(exchange, 400, "text/plain", "Bad request: " + e.getMessage());
        }
    }

    private void assignments(HttpExchange exchange, String sessionId, JSONArray weblabs) throws IOException, JSONException {
        JSONObject assignments = new JSONObject();
        JSONObject invalid = new JSONObject();
        for (int i = 0; i < weblabs.length(); i++) {
            String weblab = weblabs.getString(i);
            Allocation allocation = allocations.get(weblab);
            if (allocation == null) {
                invalid.put(weblab, "Unknown weblab");
            } else {
                assignments.put(weblab, allocation.assignment(weblab, sessionId));
            }
        }
        LOGGER.info("Weblab assignments for session {}: {}", sessionId, assignments);
        replyJson(exchange, new JSONObject().put("Assignments", assignments).put("InvalidWeblabs", invalid));
    }

    private void triggers(HttpExchange exchange, String sessionId, JSONArray triggers) throws IOException, JSONException {
        JSONObject mismatches = new JSONObject();
        JSONObject invalid = new JSONObject();
        for (int i = 0; i < triggers.length(); i++) {
            JSONObject trigger = triggers.getJSONObject(i);
            String weblab = trigger.getString("Weblab");
            Allocation allocation = allocations.get(weblab);
            if (allocation == null) {
                invalid.put(weblab, "Unknown weblab");
            } else if (!allocation.version.equals(trigger.optString("AllocationVersion"))
                    || !allocation.treatment(weblab, sessionId).equals(trigger.optString("Treatment"))) {
                mismatches.put(weblab, allocation.assignment(weblab, sessionId));
            }
        }
        LOGGER.info("Weblab triggers for session {}: {}, mismatched {}", sessionId, triggers, mismatches);
        if (mismatches.length() == 0 && invalid.length() == 0) {
            reply(exchange, 204, "application/json", new byte[0]);
        } else {
            replyJson(exchange, new JSONObject().put("Assignments", mismatches).put("InvalidWeblabs", invalid));
        }
    }

    private static void replyJson(HttpExchange exchange, JSONObject response) throws IOException {
        reply(exchange, 200, "application/json", response.toString());
    }

    private static String queryParameter(URI uri, String name) {
        String query = uri.getQuery();
        if (query != null) {
            for (String parameter : query.split("&")) {
                if (parameter.startsWith(name + "=")) {
                    return parameter.substring(name.length() + 1);
                }
            }
        }
        return null;
    }

    private static final class Allocation {
        final String version;
        final Map<String, Integer> shares = new LinkedHashMap<>();

        Allocation(String version) {
            this.version = version;
        }

        String treatment(String weblab, String sessionId) {
            int bucket = Math.floorMod((sessionId + "/" + weblab).hashCode(), 100);
            String treatment = null;
            for (Map.Entry<String, Integer> share : shares.entrySet()) {
                treatment = share.getKey();
                bucket -= share.getValue();
                if (bucket < 0) {
                    break;
                }
            }
            return treatment;
        }

        JSONObject assignment(String weblab, String sessionId) throws JSONException {
            return new JSONObject()
                    .put("Treatment", treatment(weblab, sessionId))
                    .put("AllocationVersion", version)
                    .put("MayTrigger", shares.size() > 1);
        }
    }
}
