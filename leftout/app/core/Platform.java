/*
 * Picks one platform implementation when the class loads and hands it out through getPlatform. The
 * defaults defined here leave TLS and protocol negotiation untouched, allow cleartext for every
 * host, connect sockets directly and log through java.util.logging. The two protocol helpers drop
 * HTTP/1.0 from a list: one returns plain names, the other a length-prefixed byte form. Trust
 * handling builds an issuer index from a trust manager and wraps it in a chain cleaner.
 */
package app.core;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;

public class Platform {
    private static final Platform platform = findPlatform();
    private static final Logger logger = Logger.getLogger(OkHttpClient.class.getName());

    /**
     * Keeps the input order and skips HTTP_1_0, so [HTTP_1_0, HTTP_1_1] gives ["http/1.1"]; an
     * empty list gives an empty list.
     */
    public static List<String> protocolsToStrings(List<Protocol> protocols) {
        List<String> protocolNames = new ArrayList<>(protocols.size());
        int size = protocols.size();
        for (int i = 0; i < size; i++) {
            Protocol protocol = protocols.get(i);
            if (protocol != Protocol.HTTP_1_0) {
                protocolNames.add(protocol.toString());
            }
        }
        return protocolNames;
    }

    public static Platform getPlatform() {
        return platform;
    }

    // Tries each specialised platform in turn and falls back to this default one.
    private static Platform findPlatform() {
        // The first builder that returns non-null wins, and the later builders are not called.
        Platform preferred = PreferredPlatform.buildIfAvailable();
        if (preferred != null) {
            return preferred;
        }
        AlternativePlatform alternative = AlternativePlatform.buildIfSupported();
        if (alternative != null) {
            return alternative;
        }
        Platform fallback = FallbackPlatform.buildIfSupported();
        if (fallback != null) {
            return fallback;
        }
        return new Platform();
    }

    // Writes each protocol name prefixed with its length.
    static byte[] encodeProtocols(List<Protocol> protocols) {
        Buffer result = new Buffer();
        int size = protocols.size();
        for (int i = 0; i < size; i++) {
            Protocol protocol = protocols.get(i);
            if (protocol != Protocol.HTTP_1_0) {
                // The length goes out as a single byte, followed by the name. For example,
                // "http/1.1" is written as the byte 8 and then its 8 characters.
                result.writeByte(protocol.toString().length());
                result.writeUtf8(protocol.toString());
            }
        }
        // Returns all entries back to back in one array; the array is empty when only HTTP_1_0 or
        // nothing was given.
        return result.readByteArray();
    }

    public void configureTlsSocket(SSLSocket sslSocket) {
    }

    public void log(int level, String message, Throwable t) {
        // Only level 5 maps to WARNING; any other value logs at INFO.
        Level logLevel = level == 5 ? Level.WARNING : Level.INFO;
        logger.log(logLevel, message, t);
    }

    public void logStackTrace(String closer, Object stackTrace) {
        // With no captured trace, the message gets a hint on enabling FINE. stackTrace must be
        // null or a Throwable, or the cast below throws ClassCastException.
        String str = stackTrace == null ? closer + " To see where this was allocated, set the OkHttpClient logger level to FINE: Logger.getLogger(OkHttpClient.class.getName()).setLevel(Level.FINE);" : closer;
        log(5, str, (Throwable) stackTrace);
    }

    public Object createStackTrace(String closer) {
        // A Throwable is captured only while FINE is loggable; otherwise null is returned, and
        // logStackTrace then adds its hint.
        if (logger.isLoggable(Level.FINE)) {
            return new Throwable(closer);
        }
        return null;
    }

    public String getSelectedProtocol(SSLSocket socket) {
        // Null here means no negotiated protocol is reported.
        return null;
    }

    public void afterHandshake(SSLSocket sslSocket, String hostname, List<Protocol> protocols) {
    }

    public boolean isCleartextPermitted(String hostname) {
        return true;
    }

    public void connectSocket(Socket socket, InetSocketAddress address, int connectTimeout) throws IOException {
        socket.connect(address, connectTimeout);
    }

    public CertificateMapper newTrustRootIndex(X509TrustManager trustManager) {
        // The index is built from the issuers the trust manager accepts at this moment.
        return new IssuerCertificateMapper(trustManager.getAcceptedIssuers());
    }

    public CertificateChainCleaner buildCertificateChainCleaner(X509TrustManager trustManager) {
        return new IndexedCertificateChainCleaner(newTrustRootIndex(trustManager));
    }
}
