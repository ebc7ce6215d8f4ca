package osm.map.services;

import java.io.File;

import javax.net.ssl.SSLContext;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.ssl.SSLContexts;

/**
 * Provides an HttpClient that trusts the certificates in the keystore named by the system property
 * javax.net.ssl.keyStore, opened with javax.net.ssl.keyStorePassword. Both must be set before
 * provideClient is called.
 */
public class SslAwareHttpClientProvider {

    /**
     * Throws when the keystore is missing or cannot be opened with the password.
     */
    public HttpClient provideClient() throws Exception {
        SSLContext sslContext = SSLContexts.custom()
                .loadTrustMaterial(new File(System.getProperty("javax.net.ssl.keyStore")),
                        System.getProperty("javax.net.ssl.keyStorePassword").toCharArray())
                .build();

        return HttpClients.custom()
                .setSSLContext(sslContext)
                .build();
    }

}
