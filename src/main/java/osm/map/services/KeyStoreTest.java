/*
 * Standalone check that sets the JSSE keystore system properties and then sends one HTTPS GET
 * through the client from SslAwareHttpClientProvider, discarding the response.
 */
package osm.map.services;

import java.net.URI;

import org.apache.http.client.methods.HttpGet;

public class KeyStoreTest {

    public static void main(String[] args) throws Exception {
        System.setProperty("javax.net.ssl.keyStore", "jssecacerts");
        System.setProperty("javax.net.ssl.keyStorePassword", "<keystore-password>");

        HttpGet get = new HttpGet();
        get.setURI(URI.create("https://speedmonitor.example/rest/allLocations"));
        new SslAwareHttpClientProvider().provideClient().execute(get);
    }

}
