/*
 * Starts the application in this JVM through Main.main with no arguments, once for all tests. It
 * then talks to it over HTTP on port 4567, checking the JSON at /api/data and the map page at /.
 * The reload tests run Main.GraphUpdatingJob directly and then read the rebuilt state back over
 * HTTP. They depend on the server file found from the working directory.
 */
package osm.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Starts the server as Main starts it, from the project root with no port.txt, so on port 4567.
 */
public class MainTest {

    @BeforeClass
    public static void startServer() throws Exception {
        Main.main(new String[0]);
        // Blocks until Spark accepts requests, so the first request cannot arrive before the
        // server is listening.
        spark.Spark.awaitInitialization();
    }

    /**
     * Asserts status 200 before reading, then reads the whole body and decodes it as UTF-8.
     */
    private static String get(final String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:4567" + path).openConnection();
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void servesTheGraphStateAsJson() throws Exception {
        JsonObject data = JsonParser.parseString(get("/api/data")).getAsJsonObject();
        for (String member : new String[] {"osms", "wpts", "locations", "testers", "active", "inactive", "conflicting"}) {
            assertTrue(member, data.has(member));
        }
    }

    @Test
    public void reloadSkipsTheCommentLinesOfTheServerFile() throws Exception {
        // The job is given a null context and reloads the graph state from the server file.
        new Main.GraphUpdatingJob().execute(null);

        JsonObject osms = JsonParser.parseString(get("/api/data")).getAsJsonObject().getAsJsonObject("osms");
        // Only one entry, keyed "osm0", may result, so the comment lines of the file must not
        // become nodes.
        assertEquals(1, osms.size());
        assertEquals("http://localhost:8090", osms.getAsJsonObject("osm0").get("url").getAsString());
    }

    @Test
    public void reloadClosesTheServerFile() throws Exception {
        new Main.GraphUpdatingJob().execute(null);

        // On Linux, /proc/self/fd lists this process's open descriptors as links. getCanonicalPath
        // resolves each link, and no link may lead to osm-servers.txt after a reload.
        try (DirectoryStream<Path> descriptors = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
            for (Path descriptor : descriptors) {
                assertFalse(descriptor.toFile().getCanonicalPath().endsWith("osm-servers.txt"));
            }
        }
    }

    @Test
    public void servesTheMapPage() throws Exception {
        String page = get("/");
        // The page requests "api/data" with a relative path, matching the JSON route checked
        // above.
        assertTrue(page.contains("<title>OSM map</title>"));
        assertTrue(page.contains("fetch(\"api/data\")"));
    }

}
