package localservices;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the push notification API of the app's MAS backend (client/mas/push; its base URL is
 * the system property {@value #URL_PROPERTY}). It keeps the devices of each account and the
 * account's topic subscriptions:
 * <ul>
 * <li>POST /push/registration {"registrationToken": ...}: registers the device's FCM token;</li>
 * <li>DELETE /push/registration: removes the account's device;</li>
 * <li>GET /push/subscription: {"topics": [{"name", "title", "subtitle", "subscribed"}]};</li>
 * <li>PUT /push/subscription {"topic": ..., "subscribe": true|false}: 400 for an unknown topic.</li>
 * </ul>
 * The account is the one the sign-in stand-in keeps under map.signin.account; every call needs a
 * bearer token and gets 401 without one or without a signed-in account. The other paths of the MAS
 * API (the stores) go to the service given, which answers them.
 */
public class PushNotificationService extends LocalService {

    public static final String URL_PROPERTY = "mas.url";
    private static final String[][] TOPICS = {
            {"weekly-sales", "Weekly sales", "New sales and deals at your store"},
            {"order-updates", "Order updates", "When your order is ready"}};

    private final Gson gson = new Gson();
    private final Map<String, String> deviceTokenByAccount = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> topicsByAccount = new ConcurrentHashMap<>();
    private final LocalService otherPaths;

    public PushNotificationService(LocalService otherPaths) {
        this.otherPaths = otherPaths;
    }

    /**
     * @return the FCM token registered for the account, null when none is
     */
    public String deviceToken(String account) {
        return deviceTokenByAccount.get(account);
    }

    public boolean isSubscribed(String account, String topic) {
        return topicsByAccount.getOrDefault(account, Set.of()).contains(topic);
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().startsWith("/push/")) {
            otherPaths.handle(exchange);
            return;
        }
        final String account = signedInAccount(exchange);
        if (account == null) {
            return;
        }
        final String call = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
        final Set<String> subscribed = topicsByAccount.computeIfAbsent(account, a -> ConcurrentHashMap.newKeySet());
        try {
            switch (call) {
                case "POST /push/registration":
                    final String token = gson.fromJson(body(exchange), JsonObject.class).get("registrationToken").getAsString();
                    deviceTokenByAccount.put(account, token);
                    reply(exchange, 204, "application/json", "");
                    break;
                case "DELETE /push/registration":
                    deviceTokenByAccount.remove(account);
                    reply(exchange, 204, "application/json", "");
                    break;
                case "GET /push/subscription":
                    final JsonArray topics = new JsonArray();
                    for (String[] topic : TOPICS) {
                        final JsonObject item = new JsonObject();
                        item.addProperty("name", topic[0]);
                        item.addProperty("title", topic[1]);
                        item.addProperty("subtitle", topic[2]);
                        item.addProperty("subscribed", subscribed.contains(topic[0]));
                        topics.add(item);
                    }
                    final JsonObject response = new JsonObject();
                    response.add("topics", topics);
                    reply(exchange, 200, "application/json", response.toString());
                    break;
                case "PUT /push/subscription":
                    final JsonObject update = gson.fromJson(body(exchange), JsonObject.class);
                    final String name = update.get("topic").getAsString();
                    if (Arrays.stream(TOPICS).noneMatch(topic -> topic[0].equals(name))) {
                        reply(exchange, 400, "text/plain", "Unknown topic " + name);
                    } else if (update.get("subscribe").getAsBoolean()) {
                        subscribed.add(name);
                        reply(exchange, 204, "application/json", "");
                    } else {
                        subscribed.remove(name);
                        reply(exchange, 204, "application/json", "");
                    }
                    break;
                default:
                    reply(exchange, 404, "text/plain", "Not found: " + call);
            }
        } catch (JsonParseException | NullPointerException | IllegalStateException e) {
            reply(exchange, 400, "text/plain", "Bad request: " + e);
        }
    }

}
