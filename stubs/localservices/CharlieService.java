package localservices;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the app's REST service (the one CharlieRESTClient calls; its base URL is the system
 * property {@value #URL_PROPERTY}). It answers from its own data:
 * <ul>
 * <li>GET /wholefoodsapp/app/v1/api/primeInfo: prime membership of the signed-in account, NONE
 * unless set (accounts listed in the system property {@value #PRIME_ACCOUNTS_PROPERTY}, comma
 * separated, are PRIME);</li>
 * <li>GET .../api/serverTimestamp: its clock;</li>
 * <li>POST .../api/registerKey: checks that the signature (base64, SHA256withECDSA) of the
 * validation message verifies with the public key (base64 X.509, PEM armour allowed) and gives the
 * key a new id, keeping the key;</li>
 * <li>GET .../api/storeDetails/{bu}: its stores (bu, name, address, postal code);</li>
 * <li>the MAS stores API (it is also the base URL the system property {@value #MAS_URL_PROPERTY}
 * names): GET /stores lists its stores (those changed after {@code modifiedPastDate}, an ISO-8601
 * time, when given), POST /stores/delivery finds the store that delivers to a postal code;</li>
 * <li>GET any other path: its pages, with ETag (a matching If-None-Match gets 304).</li>
 * </ul>
 * Answers carry the update headers: expiry and update frequency, and for a page that changed since
 * the copy the client revalidates, the ImmediateRefresh replacement policy. The signed-in account
 * is the one the sign-in stand-in keeps under {@value LocalService#ACCOUNT_PROPERTY}; calls for it need a
 * bearer token and get 401 without one or without a signed-in account.
 */
public class CharlieService extends LocalService {

    public static final String URL_PROPERTY = "charlie.url";
    public static final String MAS_URL_PROPERTY = "mas.url";
    public static final String PRIME_ACCOUNTS_PROPERTY = "charlie.prime.accounts";

    private static final String API = "/wholefoodsapp/app/v1/api/";
    private static final String CONTENT = "/wholefoodsapp/app/v1/content/";
    private static final long UPDATE_FREQUENCY_SECONDS = 3600;
    private static final long EXPIRES_IN_SECONDS = 24 * 3600;
    private static final long KEY_EXPIRES_IN_SECONDS = 7 * 24 * 3600;

    private final Gson gson = new Gson();
    private final Map<String, String> primeMembershipByAccount = new ConcurrentHashMap<>();
    private final Map<String, String> pages = new ConcurrentHashMap<>();
    private final Map<Integer, JsonObject> stores = new ConcurrentHashMap<>();
    private final Instant storesModified = Instant.now();
    private final AtomicLong lastKeyId = new AtomicLong();
    private final Map<Long, PublicKey> registeredKeys = new ConcurrentHashMap<>();
    private volatile long clockAheadSeconds;
    private final Map<String, Integer> requestCounts = new ConcurrentHashMap<>();

    public CharlieService() {
        for (String account : System.getProperty(PRIME_ACCOUNTS_PROPERTY, "").split(",")) {
            if (!account.trim().isEmpty()) {
                primeMembershipByAccount.put(account.trim(), "PRIME");
            }
        }
        for (String page : new String[] {"welcome/welcome.html", "prime-code/prime-code.html",
                "store-selector/index.html", "account/index.html", "account/help.html"}) {
            putPage(CONTENT + page, "<html><head><title>" + page + "</title></head><body></body></html>");
        }
        putStore(10145, "Store 10145", "100 Main St, Austin, TX", "78701");
        putStore(10001, "Store 10001", "1 Pine St, Seattle, WA", "98101");
    }

    private void putStore(int bu, String name, String address, String postalCode) {
        final JsonObject store = new JsonObject();
        store.addProperty("bu", bu);
        store.addProperty("name", name);
        store.addProperty("address", address);
        store.addProperty("postalCode", postalCode);
        stores.put(bu, store);
    }

    /**
     * Starts it and points the MAS API base URL at it too.
     */
    @Override
    public synchronized String start(String urlProperty) throws IOException {
        final String url = super.start(urlProperty);
        System.setProperty(MAS_URL_PROPERTY, url);
        return url;
    }

    /**
     * @param membershipType e.g. PRIME; NONE for no membership
     */
    public void setPrimeMembership(String directedId, String membershipType) {
        primeMembershipByAccount.put(directedId, membershipType);
    }

    public void putPage(String path, String html) {
        pages.put(path, html);
    }

    /**
     * Sets its clock (the server time it tells, and its expiry times) ahead of this machine's.
     */
    public void setClockAheadSeconds(long seconds) {
        clockAheadSeconds = seconds;
    }

    /**
     * @return the public key registered under the id, null if none
     */
    public PublicKey registeredKey(long keyId) {
        return registeredKeys.get(keyId);
    }

    /**
     * @return how many requests for the path it answered
     */
    public int requestCount(String path) {
        return requestCounts.getOrDefault(path, 0);
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        final String path = exchange.getRequestURI().getPath();
        final String method = exchange.getRequestMethod();
        requestCounts.merge(path, 1, Integer::sum);
        if (path.equals(API + "serverTimestamp") && method.equals("GET")) {
            final JsonObject time = new JsonObject();
            time.addProperty("serverEpochSecond", nowSeconds());
            replyJson(exchange, time, EXPIRES_IN_SECONDS);
        } else if (path.equals(API + "primeInfo") && method.equals("GET")) {
            final String account = signedInAccount(exchange);
            if (account != null) {
                final String membership = primeMembershipByAccount.getOrDefault(account, "NONE");
                final JsonObject primeInfo = new JsonObject();
                primeInfo.addProperty("hasWfmBenefits", !membership.equals("NONE"));
                primeInfo.addProperty("primeMembershipType", membership);
                replyJson(exchange, primeInfo, EXPIRES_IN_SECONDS);
            }
        } else if (path.equals(API + "registerKey") && method.equals("POST")) {
            if (signedInAccount(exchange) != null) {
                registerKey(exchange);
            }
        } else if (path.startsWith(API + "storeDetails/") && method.equals("GET")) {
            final Integer bu = parseBu(path.substring((API + "storeDetails/").length()));
            final JsonObject store = bu == null ? null : stores.get(bu);
            if (store == null) {
                reply(exchange, 404, "text/plain", "No store " + path);
            } else {
                replyPage(exchange, gson.toJson(store), "application/json");
            }
        } else if (path.equals("/stores") && method.equals("GET")) {
            final String query = exchange.getRequestURI().getQuery();
            final String since = query == null || !query.startsWith("modifiedPastDate=") ? null
                    : query.substring("modifiedPastDate=".length());
            final JsonArray list = new JsonArray();
            if (since == null || OffsetDateTime.parse(since).toInstant().isBefore(storesModified)) {
                stores.values().forEach(list::add);
            }
            reply(exchange, 200, "application/json", gson.toJson(list));
        } else if (path.equals("/stores/delivery") && method.equals("POST")) {
            final JsonObject request = gson.fromJson(body(exchange), JsonObject.class);
            final String postalCode = request == null || !request.has("postalCode") ? "" : request.get("postalCode").getAsString();
            final JsonObject delivering = stores.values().stream()
                    .filter(store -> store.get("postalCode").getAsString().equals(postalCode)).findFirst().orElse(null);
            if (delivering == null) {
                reply(exchange, 404, "text/plain", "No store delivers to " + postalCode);
            } else {
                final JsonObject response = new JsonObject();
                response.add("bu", delivering.get("bu"));
                reply(exchange, 200, "application/json", gson.toJson(response));
            }
        } else if (pages.containsKey(path) && method.equals("GET")) {
            replyPage(exchange, pages.get(path), "text/html; charset=utf-8");
        } else {
            reply(exchange, 404, "text/plain", "Not found: " + method + " " + path);
        }
    }


    private void registerKey(HttpExchange exchange) throws IOException {
        final JsonObject request = gson.fromJson(body(exchange), JsonObject.class);
        final PublicKey publicKey;
        try {
            final String encodedKey = request.get("publicKey").getAsString()
                    .replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
            publicKey = KeyFactory.getInstance("EC").generatePublic(
                    new X509EncodedKeySpec(Base64.getDecoder().decode(encodedKey)));
            final Signature signature = Signature.getInstance("SHA256withECDSA");
            signature.initVerify(publicKey);
            signature.update(request.get("validationMessage").getAsString().getBytes(StandardCharsets.UTF_8));
            if (!signature.verify(Base64.getDecoder().decode(request.get("signature").getAsString()))) {
                reply(exchange, 400, "text/plain", "The signature does not verify with the public key");
                return;
            }
        } catch (GeneralSecurityException | IllegalArgumentException | NullPointerException e) {
            reply(exchange, 400, "text/plain", "Bad key registration: " + e);
            return;
        }
        final long keyId = lastKeyId.incrementAndGet();
        registeredKeys.put(keyId, publicKey);
        final JsonObject response = new JsonObject();
        response.addProperty("keyId", keyId);
        replyJson(exchange, response, KEY_EXPIRES_IN_SECONDS);
    }

    private void replyJson(HttpExchange exchange, JsonObject json, long expiresInSeconds) throws IOException {
        updateHeaders(exchange.getResponseHeaders(), expiresInSeconds);
        reply(exchange, 200, "application/json", gson.toJson(json));
    }

    private void replyPage(HttpExchange exchange, String body, String contentType) throws IOException {
        final String eTag = "\"" + Integer.toHexString(body.hashCode()) + "\"";
        final String clientETag = exchange.getRequestHeaders().getFirst("If-None-Match");
        final Headers headers = exchange.getResponseHeaders();
        updateHeaders(headers, EXPIRES_IN_SECONDS);
        headers.set("ETag", eTag);
        if (eTag.equals(clientETag)) {
            headers.set("AMZ-WFM-Replacement-Policy", "NoRefresh");
            exchange.sendResponseHeaders(304, -1);
            return;
        }
        headers.set("AMZ-WFM-Replacement-Policy", clientETag == null ? "NoRefresh" : "ImmediateRefresh");
        reply(exchange, 200, contentType, body);
    }

    private void updateHeaders(Headers headers, long expiresInSeconds) {
        headers.set("AMZ-WFM-Expiration-Epoch-Second", String.valueOf(nowSeconds() + expiresInSeconds));
        headers.set("AMZ-WFM-Update-Frequency-Seconds", String.valueOf(UPDATE_FREQUENCY_SECONDS));
    }

    private static Integer parseBu(String bu) {
        try {
            return Integer.valueOf(bu);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private long nowSeconds() {
        return System.currentTimeMillis() / 1000 + clockAheadSeconds;
    }
}
