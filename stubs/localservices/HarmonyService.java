package localservices;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the recognition-token service ("Harmony") that the in-store QR-code SDK
 * (com.amazon.wfm) calls; the service cannot be had. It answers JSON POSTs that name the operation
 * in the x-amz-target header. GetRecognitionToken needs the signed-in customer's access token
 * (x-amz-access-token) and a body with tokenAppType, applicationInstallationId,
 * publicVerificationKey and realm; it issues that account a new recognition token (a UUID, as the
 * QR code carries it in hex) valid for 30 days: {"recognitionToken": ..., "expiresAt": epoch ms}.
 * A request without the access token gets 401. The SDK reads the base URL from the system property
 * asc.harmony.&lt;stage&gt;.url, e.g. {@code start("asc.harmony.prod.url")}.
 */
public class HarmonyService extends LocalService {
    static final String GET_RECOGNITION_TOKEN =
            "com.amazon.ihmharmonyservice.IhmHarmonyService.GetRecognitionToken";

    private static final String[] REQUIRED = {
            "tokenAppType", "applicationInstallationId", "publicVerificationKey", "realm"};
    private static final long TOKEN_LIFESPAN_MILLIS = TimeUnit.DAYS.toMillis(30);

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())
                || !GET_RECOGNITION_TOKEN.equals(exchange.getRequestHeaders().getFirst("x-amz-target"))) {
            error(exchange, 400, "UnknownOperationException", "Unknown operation");
            return;
        }
        String accessToken = exchange.getRequestHeaders().getFirst("x-amz-access-token");
        if (accessToken == null || accessToken.isEmpty()) {
            error(exchange, 401, "UnauthorizedException", "No access token of a signed-in customer");
            return;
        }
        JsonObject request;
        try {
            request = JsonParser.parseString(body(exchange)).getAsJsonObject();
        } catch (JsonParseException | IllegalStateException e) {
            error(exchange, 400, "SerializationException", "The body is not a JSON object");
            return;
        }
        for (String field : REQUIRED) {
            if (!request.has(field) || request.get(field).getAsString().isEmpty()) {
                error(exchange, 400, "ValidationException", field + " is missing");
                return;
            }
        }
        JsonObject response = new JsonObject();
        response.addProperty("recognitionToken", UUID.randomUUID().toString());
        response.addProperty("expiresAt", System.currentTimeMillis() + TOKEN_LIFESPAN_MILLIS);
        reply(exchange, 200, "application/json", response.toString());
    }

    private static void error(HttpExchange exchange, int status, String type, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("__type", type);
        error.addProperty("message", message);
        reply(exchange, status, "application/json", error.toString());
    }
}
