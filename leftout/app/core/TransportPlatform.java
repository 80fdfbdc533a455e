/*
 * Supplies one process-wide transport platform, picked once when the class loads by trying three
 * platform-specific lookups in a fixed order and otherwise falling back to this base class. In the
 * base class the TLS hooks do nothing, cleartext is always allowed and no protocol is ever
 * selected. The static helpers turn a protocol list into the forms used for protocol negotiation,
 * leaving out HTTP_1_0. Log output goes to a java.util.logging Logger, and allocation traces are
 * only captured while that logger accepts FINE.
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

public class TransportPlatform {
    private static final TransportPlatform DEFAULT = findPlatform();
    private static final Logger logger;
    
    static {
        logger = Logger.getLogger(HttpClient.class.getName());
    }
    
    public static TransportPlatform getPlatform() {
        return TransportPlatform.DEFAULT;
    }
    
    /**
     * For each protocol other than HTTP_1_0, writes its name's length as a single byte and then
     * the name as UTF-8. A name of two characters therefore adds three bytes.
     */
    static byte[] toProtocolBytes(final List<Protocol> list) {
        final Buffer2 buffer2 = new Buffer2();
        for (int size = list.size(), i = 0; i < size; ++i) {
            final Protocol protocol = list.get(i);
            if (protocol != Protocol.HTTP_1_0) {
                buffer2.writeByte(protocol.toString().length());
                buffer2.writeUtf8(protocol.toString());
            }
        }
        return buffer2.readByteArray();
    }
    
    /**
     * Returns names in input order. The list is sized to the input, so the capacity can exceed the
     * result when HTTP_1_0 is dropped.
     */
    public static List<String> toProtocolNames(final List<Protocol> list) {
        final ArrayList<String> list2 = new ArrayList<String>(list.size());
        for (int size = list.size(), i = 0; i < size; ++i) {
            final Protocol protocol = list.get(i);
            if (protocol != Protocol.HTTP_1_0) {
                list2.add(protocol.toString());
            }
        }
        return list2;
    }
    
    /**
     * The first lookup that returns non-null wins, so the order sets which platform is preferred
     * when several are available.
     */
    private static TransportPlatform findPlatform() {
        final TransportPlatform platform = JdkPlatform.findPlatform();
        if (platform != null) {
            return platform;
        }
        final AlpnSslProvider platform2 = AlpnSslProvider.findPlatform();
        if (platform2 != null) {
            return platform2;
        }
        final TransportPlatform platform3 = ConscryptPlatform.findPlatform();
        if (platform3 != null) {
            return platform3;
        }
        return new TransportPlatform();
    }
    
    public void configureTls(final SSLSocket sslSocket) {
    }
    
    public boolean isCleartextPermitted(final String s) {
        return true;
    }
    
    /**
     * Returns a Throwable only when FINE is enabled, otherwise null. logCloseableLeak treats a
     * null here as no trace recorded and appends a hint on enabling FINE.
     */
    public Object createAllocationStackTrace(final String s) {
        if (TransportPlatform.logger.isLoggable(Level.FINE)) {
            return new Throwable(s);
        }
        return null;
    }
    
    public String selectProtocol(final SSLSocket sslSocket) {
        return null;
    }
    
    public CertificateCleaner buildCertificateChainCleaner(final X509TrustManager x509TrustManager) {
        return new TrustCertificateCleaner(TrustRootLookup.create(x509TrustManager));
    }
    
    /**
     * Only level 5 maps to WARNING. Every other value logs at INFO.
     */
    public void log(final int n, final String s, final Throwable t) {
        Level level;
        if (n == 5) {
            level = Level.WARNING;
        }
        else {
            level = Level.INFO;
        }
        TransportPlatform.logger.log(level, s, t);
    }
    
    /**
     * The object must be null or a Throwable, because it is cast before logging. The message is
     * always logged at WARNING through level 5.
     */
    public void logCloseableLeak(final String s, final Object o) {
        String s2 = s;
        if (o == null) {
            final StringBuilder sb = new StringBuilder();
            sb.append(s);
            sb.append(" To see where this was allocated, set the OkHttpClient logger level to FINE: Logger.getLogger(OkHttpClient.class.getName()).setLevel(Level.FINE);");
            s2 = sb.toString();
        }
        this.log(5, s2, (Throwable)o);
    }
    
    /**
     * The int is the connect timeout in milliseconds, with Socket.connect semantics, where 0 waits
     * without limit.
     */
    public void connectSocket(final Socket socket, final InetSocketAddress inetSocketAddress, final int n) throws IOException {
        socket.connect(inetSocketAddress, n);
    }
    
    public void configureProtocols(final SSLSocket sslSocket, final String s, final List<Protocol> list) {
    }
}
