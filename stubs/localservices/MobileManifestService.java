package localservices;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Stand-in for the mobile manifest store that the app's update check reads through
 * {@code MasMobileS3Api}; the store cannot be had. Its base URL is the system property
 * {@value #URL_PROPERTY}. GET /update-android-manifest.json answers the manifest file it is given
 * (the system property {@value #MANIFEST_PROPERTY} when the launcher starts it), read at each
 * request; without a readable file it answers 404.
 */
public class MobileManifestService extends LocalService {

    public static final String URL_PROPERTY = "mas.s3.url";
    public static final String MANIFEST_PROPERTY = "mas.s3.update.manifest";
    private static final String UPDATE_MANIFEST_PATH = "/update-android-manifest.json";

    private final File updateManifest;

    public MobileManifestService(String updateManifest) {
        this.updateManifest = updateManifest == null || updateManifest.isEmpty() ? null : new File(updateManifest);
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        if (!"GET".equals(exchange.getRequestMethod())
                || !UPDATE_MANIFEST_PATH.equals(exchange.getRequestURI().getPath())
                || updateManifest == null || !updateManifest.canRead()) {
            reply(exchange, 404, "text/plain", "No such manifest");
            return;
        }
        reply(exchange, 200, "application/json", Files.readAllBytes(updateManifest.toPath()));
    }
}
