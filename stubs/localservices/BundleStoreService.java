package localservices;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.UUID;

/**
 * Stand-in for the script-bundle store service that the bundle updater
 * (com.amazon.amazonbundlestoreandroid) calls; the service cannot be had. Its base URL is the
 * system property {@value #URL_PROPERTY}. It serves one published bundle, signed (SHA256withECDSA,
 * base64) by an EC key made at start with a self-signed certificate (CN {@value #COMMON_NAME}):
 * <ul>
 * <li>GET /get-metadata/{appId}/{envKey}/{appVersion}/{bundleId}/{bundleVersion}/{bucket}: when the
 * published version is above the client's, the update (id, versions, signature, bundle and
 * certificate URLs); when it equals the client's, "resolvedToSame"; the bucket comes back in the
 * "bucket" header;</li>
 * <li>GET /bundles/{bundleId}: the bundle;</li>
 * <li>GET /certs/bundlestore.pem: the certificate (PEM).</li>
 * </ul>
 * At construction it publishes version {@value #VERSION_PROPERTY} (default 1) of a one-line script.
 */
public class BundleStoreService extends LocalService {

    public static final String URL_PROPERTY = "bundlestore.url";
    public static final String VERSION_PROPERTY = "bundlestore.bundle.version";
    static final String COMMON_NAME = "local-bundlestore.a2z.com";
    private static final String CERT_PATH = "/certs/bundlestore.pem";

    private final PrivateKey signingKey;
    private final String certificatePem;
    private volatile Published published;

    private static final class Published {
        final String bundleId;
        final int bundleVersion;
        final String buildVersion;
        final byte[] bundle;
        final String signature;

        Published(String bundleId, int bundleVersion, String buildVersion, byte[] bundle, String signature) {
            this.bundleId = bundleId;
            this.bundleVersion = bundleVersion;
            this.buildVersion = buildVersion;
            this.bundle = bundle;
            this.signature = signature;
        }
    }

    public BundleStoreService() throws IOException, GeneralSecurityException {
        char[] password = UUID.randomUUID().toString().toCharArray();
        File keyStoreFile = File.createTempFile("bundlestore", ".p12");
        keyStoreFile.delete();
        try {
            keytool("-genkeypair", "-alias", "bundlestore", "-keyalg", "EC", "-groupname", "secp256r1",
                    "-sigalg", "SHA256withECDSA", "-dname", "CN=" + COMMON_NAME, "-validity", "30",
                    "-storetype", "PKCS12", "-keystore", keyStoreFile.getPath(),
                    "-storepass", new String(password), "-keypass", new String(password));
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keyStoreFile)) {
                keyStore.load(in, password);
            }
            signingKey = (PrivateKey) keyStore.getKey("bundlestore", password);
            X509Certificate certificate = (X509Certificate) keyStore.getCertificate("bundlestore");
            certificatePem = "-----BEGIN CERTIFICATE-----\n"
                    + Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII))
                    .encodeToString(certificate.getEncoded())
                    + "\n-----END CERTIFICATE-----\n";
        } finally {
            keyStoreFile.delete();
        }
        int version = Integer.getInteger(VERSION_PROPERTY, 1);
        publish(version, "1.0." + version,
                ("// React script bundle, build 1.0." + version + "\n").getBytes(StandardCharsets.UTF_8));
    }

    private static void keytool(String... args) throws IOException {
        String[] command = new String[args.length + 1];
        command[0] = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        System.arraycopy(args, 0, command, 1, args.length);
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (process.waitFor() != 0) {
                throw new IOException("keytool failed: " + output);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
    }

    /**
     * Publishes a bundle, signed with the service's key, as the one to update to.
     */
    public void publish(int bundleVersion, String buildVersion, byte[] bundle) throws GeneralSecurityException {
        Signature signature = Signature.getInstance("SHA256withECDSA");
        signature.initSign(signingKey, new SecureRandom());
        signature.update(bundle);
        published = new Published("bundle-" + bundleVersion + "-" + UUID.randomUUID(), bundleVersion,
                buildVersion, bundle.clone(), Base64.getEncoder().encodeToString(signature.sign()));
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Published current = published;
        if (!"GET".equals(exchange.getRequestMethod())) {
            error(exchange, 405, "Only GET is served");
        } else if (path.startsWith("/get-metadata/")) {
            metadata(exchange, path.substring("/get-metadata/".length()).split("/"), current);
        } else if (path.equals("/bundles/" + current.bundleId)) {
            reply(exchange, 200, "application/octet-stream", current.bundle);
        } else if (path.equals(CERT_PATH)) {
            reply(exchange, 200, "application/x-pem-file", certificatePem);
        } else {
            error(exchange, 404, "No such resource: " + path);
        }
    }

    private void metadata(HttpExchange exchange, String[] parts, Published current) throws IOException {
        if (parts.length != 6) {
            error(exchange, 400, "Expected appId/envKey/appVersion/bundleId/bundleVersion/bucket");
            return;
        }
        int clientVersion;
        try {
            clientVersion = Integer.parseInt(parts[4]);
        } catch (NumberFormatException e) {
            error(exchange, 400, "Bad bundle version " + parts[4]);
            return;
        }
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        JsonObject response = new JsonObject();
        response.addProperty("update", current.bundleVersion > clientVersion);
        response.addProperty("resolvedToSame", current.bundleVersion == clientVersion);
        if (current.bundleVersion > clientVersion) {
            response.addProperty("bundleId", current.bundleId);
            response.addProperty("bundleVersion", current.bundleVersion);
            response.addProperty("buildVersion", current.buildVersion);
            response.addProperty("signature", current.signature);
            response.addProperty("bundleDownloadUrl", base + "/bundles/" + current.bundleId);
            response.addProperty("certUrl", base + CERT_PATH);
            response.addProperty("isPreviousBundleStable", true);
            response.addProperty("isMandatory", false);
        }
        exchange.getResponseHeaders().set("bucket", parts[5]);
        reply(exchange, 200, "application/json", response.toString());
    }

    private static void error(HttpExchange exchange, int status, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        reply(exchange, status, "application/json", error.toString());
    }
}
