/*
 * Makes keys with the JDK's keytool in a temporary folder and runs an HTTPS server on the loopback
 * address with one of them. It calls that server through SslAwareHttpClientProvider twice: with a
 * store holding the server's certificate it expects 200, and with a store holding only an
 * unrelated key it expects a failed handshake. The test picks the store through javax.net.ssl
 * system properties, set before each call and cleared after each test.
 */
package osm.map.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.security.KeyStore;
import java.util.Arrays;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The HTTPS call of KeyStoreTest, against a server on 127.0.0.1 whose certificate names that address.
 */
public class SslAwareHttpClientProviderTest {

    private static final String PASSWORD = "<keystore-password>";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Runs keytool from the running JDK with the temporary folder as its working directory, so
     * relative store and file names land there.
     */
    private void keytool(final String... args) throws Exception {
        String[] command = new String[args.length + 1];
        command[0] = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        System.arraycopy(args, 0, command, 1, args.length);
        Process process = new ProcessBuilder(command).directory(folder.getRoot()).redirectErrorStream(true).start();
        // The merged output must be read to its end, or a full pipe can block keytool so that
        // waitFor never returns.
        while (process.getInputStream().read() >= 0) {
            // drain
        }
        // A nonzero exit fails the test with the arguments as the message, so the failing command
        // can be seen.
        assertEquals(Arrays.toString(args), 0, process.waitFor());
    }

    private void newKey(final String keystore, final String name, final String ext) throws Exception {
        keytool("-genkeypair", "-alias", "key", "-keyalg", "RSA", "-validity", "2", "-dname", "CN=" + name,
                "-ext", ext, "-keystore", keystore, "-storepass", PASSWORD);
    }

    private HttpsServer serve(final File keystore) throws Exception {
        KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
        try (FileInputStream in = new FileInputStream(keystore)) {
            store.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        // Only key managers are given, so the server presents its key and, by the configurator's
        // defaults, asks for no client certificate.
        context.init(keys.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext("/rest/allLocations", (exchange) -> {
            // A length of -1 means the response has no body; close then ends the exchange.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        return server;
    }

    private HttpResponse call(final HttpsServer server, final String trustStore) throws Exception {
        // These are process-wide settings, so they must be in place before provideClient builds
        // the client, and clearProperties removes them afterward.
        System.setProperty("javax.net.ssl.keyStore", new File(folder.getRoot(), trustStore).getPath());
        System.setProperty("javax.net.ssl.keyStorePassword", PASSWORD);
        HttpGet get = new HttpGet();
        get.setURI(URI.create("https://127.0.0.1:" + server.getAddress().getPort() + "/rest/allLocations"));
        return new SslAwareHttpClientProvider().provideClient().execute(get);
    }

    @After
    public void clearProperties() {
        System.clearProperty("javax.net.ssl.keyStore");
        System.clearProperty("javax.net.ssl.keyStorePassword");
    }

    @Test
    public void trustsOnlyTheCertificatesOfTheKeystore() throws Exception {
        newKey("server.p12", "127.0.0.1", "SAN=ip:127.0.0.1");
        keytool("-exportcert", "-alias", "key", "-keystore", "server.p12", "-storepass", PASSWORD, "-file", "server.crt");
        // jssecacerts ends up with the server's certificate as its only entry, imported without
        // the key.
        keytool("-importcert", "-noprompt", "-alias", "server", "-file", "server.crt", "-keystore", "jssecacerts",
                "-storepass", PASSWORD);
        // This key has the same name and SAN as the server's, so the second call differs only in
        // which certificate the store holds.
        newKey("other.p12", "127.0.0.1", "SAN=ip:127.0.0.1");

        HttpsServer server = serve(new File(folder.getRoot(), "server.p12"));
        try {
            assertEquals(200, call(server, "jssecacerts").getStatusLine().getStatusCode());
            try {
                call(server, "other.p12");
                fail("a keystore without the server's certificate must not be trusted");
            } catch (SSLHandshakeException expected) {
                // the certificate is not in other.p12
            }
        } finally {
            // Stopped in finally so the server goes down even when an assertion fails.
            server.stop(0);
        }
    }

}
