/*
 * Builds a TLS SSLContext whose trust managers come from X.509 certificates read from
 * caller-supplied streams. The constructor stores the streams and runs createSslContext right
 * away. That method asks createTrustManagerFactory to parse each stream into an in-memory key
 * store and wrap the store in a trust manager factory of the default algorithm. It then
 * initializes the context with those trust managers. Every failure is logged and yields null, and
 * getSslContext attempts creation again while the stored context is null. Each parsed certificate
 * is also appended to a static list shared by all instances.
 */
package app.core;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * This helper class provides a method for creating a custom SSL Context that
 * trusts a given set of CA certificates.
 */
public class TrustedSslContextFactory {

    private final String logTag = TrustedSslContextFactory.class.getName();
    /**
     * Being static, this list collects certificates parsed by every instance of the class; the
     * shown code only appends to it.
     */
    private static List<X509Certificate> trustedCertificates = new ArrayList<>();
    private SSLContext sslContext;
    private List<InputStream> certificateStreams;

    /**
     * Constructor.
     *
     * @param certificateStreams The streams that contain the list of trusted certificates.
     */
    public TrustedSslContextFactory(List<InputStream> certificateStreams) {
        this.certificateStreams = certificateStreams;
        // Creation runs eagerly, so the streams are read and closed before the constructor
        // returns; a null result is left for getSslContext to retry.
        this.sslContext = createSslContext();
    }

    /**
     * Create an instance of a SSL Context that trusts a given list of CA certificates.
     *
     * @return An instance of the SSL Context, or null if it could not be created.
     */
    private SSLContext createSslContext() {
        Logger2.debug(logTag, "Creating SSLContext with trusted CAs....");

        TrustManagerFactory trustManagerFactory = createTrustManagerFactory(certificateStreams);
        // This guard ensures init is never handed a null factory, which signals an earlier logged
        // failure, or a null or empty trust manager array.
        if ((trustManagerFactory == null) || (trustManagerFactory.getTrustManagers() == null)
                || (trustManagerFactory.getTrustManagers().length == 0)) {
            Logger2.debug(logTag, "Custom TrustManager factory invalid, cannot create SSLContext");
            return null;
        }

        SSLContext sslContext;
        try {
            sslContext = SSLContext.getInstance("TLS");
        } catch (NoSuchAlgorithmException e) {
            Logger2.debug(logTag, "Could not create SSLContext: " + e.getMessage());
            return null;
        }

        try {
            // Null key managers and a null SecureRandom let the installed providers supply their
            // defaults, so only the trust side is customized.
            sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
        } catch (KeyManagementException e) {
            Logger2.error(logTag, "Could not initialize SSLContext: " + e.getMessage());
            return null;
        }

        return sslContext;
    }

    /**
     * Converts each input stream to a certificate object, stores it into a key store along
     * with its unique alias name and creates a trust manager factory for that key store.
     */
    private TrustManagerFactory createTrustManagerFactory(List<InputStream> certificateStreams) {
        CertificateFactory certificateFactory;
        try {
            certificateFactory = CertificateFactory.getInstance("X.509");
        } catch (CertificateException e) {
            Logger2.error(logTag, "Problem with creating X.509 certificate factory");
            Logger2.error(logTag, e.getMessage());
            return null;
        }

        String keyStoreType = KeyStore.getDefaultType();
        KeyStore keyStore;
        try {
            keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with a null stream and a null password initializes an empty key store; a key
            // store must be loaded before entries can be set.
            keyStore.load(null, null);
        } catch (KeyStoreException e) {
            Logger2.error(logTag, "Exception: " + e.getMessage());
            return null;
        } catch (CertificateException e) {
            Logger2.error(logTag, "Exception: " + e.getMessage());
            return null;
        } catch (NoSuchAlgorithmException e) {
            Logger2.error(logTag, "Exception: " + e.getMessage());
            return null;
        } catch (IOException e) {
            Logger2.error(logTag, "Exception: " + e.getMessage());
            return null;
        }

        // The counter is incremented before use, so aliases run certificate1, certificate2 and so
        // on in list order; for example, the third stream gets certificate3 even if the second
        // failed to parse.
        int i = 0;
        for (InputStream certificateStream : certificateStreams) {
            i++;
            InputStream inputStream = new BufferedInputStream(certificateStream);
            try {
                Certificate certificate;
                try {
                    // A stream that cannot be parsed is logged and skipped, and the loop continues
                    // with the next stream; the cast below holds because the factory is X.509.
                    certificate = certificateFactory.generateCertificate(inputStream);
                    Logger2.debug(logTag, "Generated certificate for certificateFile: "
                            + " ( " + ((X509Certificate) certificate).getSubjectDN() + " )");
                    trustedCertificates.add((X509Certificate) certificate);
                    try {
                        // If storing fails, the certificate has already been added to the static
                        // list but is missing from the key store, so the trust managers will not
                        // use it.
                        keyStore.setCertificateEntry("certificate" + (i), certificate);
                    } catch (KeyStoreException e) {
                        Logger2.error(logTag, "KeyStoreException: " + e.getMessage());
                    }
                } catch (CertificateException e) {
                    Logger2.error(logTag, "Exception: " + e.getMessage());
                }
            } finally {
                // Both the raw and the buffered stream are closed whether or not parsing
                // succeeded, so each caller-supplied stream is consumed by this method.
                try {
                    certificateStream.close();
                    inputStream.close();
                } catch (IOException e) {
                    Logger2.error(logTag, "IO Exception: " + e.getMessage());
                }
            }
        }

        TrustManagerFactory trustManagerFactory;
        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        try {
            trustManagerFactory = TrustManagerFactory.getInstance(tmfAlgorithm);
        } catch (NoSuchAlgorithmException e) {
            Logger2.error(logTag, "NoSuchAlgorithmException: " + e.getMessage());
            return null;
        }
        try {
            // Initializing with this key store makes the resulting trust managers use the
            // certificates stored above as their trust anchors.
            trustManagerFactory.init(keyStore);
            Logger2.debug(logTag, "Successfully created the custom TrustManager factory");
        } catch (KeyStoreException e) {
            Logger2.error(logTag, "KeyStoreException: " + e.getMessage());
            return null;
        }

        return trustManagerFactory;
    }

    /**
     * Returns the cached context and rebuilds it when the earlier attempt produced null; callers
     * can still receive null if that rebuild also fails.
     */
    SSLContext getSslContext() {
        if (sslContext == null) {
            sslContext = createSslContext();
        }
        return sslContext;
    }

}
