/*
 * Adapts TLS ALPN to a platform hook by finding SSLParameters.setApplicationProtocols and
 * SSLSocket.getApplicationProtocol through reflection. findPlatform builds the provider only when
 * both methods exist and returns null otherwise. configureTlsExtensions turns the requested
 * protocols into ALPN names and writes them onto the socket before the handshake.
 * getSelectedProtocol reads back the negotiated name afterwards.
 */
package app.core;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import okhttp3.Protocol;
import okhttp3.internal.platform.Platform;

final class AlpnSslProvider extends Platform {
    /**
     * Reflective handles resolved once in findPlatform and reused for every socket.
     */
    final Method setApplicationProtocolsMethod;
    final Method getApplicationProtocolMethod;

    AlpnSslProvider(Method setMethod, Method getMethod) {
        this.setApplicationProtocolsMethod = setMethod;
        this.getApplicationProtocolMethod = getMethod;
    }

    public static AlpnSslProvider findPlatform() {
        try {
            return new AlpnSslProvider(SSLParameters.class.getMethod("setApplicationProtocols", String[].class), SSLSocket.class.getMethod("getApplicationProtocol"));
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    @Override
    public String getSelectedProtocol(SSLSocket sslSocket) {
        AssertionError assertionError;
        try {
            String protocol = (String) this.getApplicationProtocolMethod.invoke(sslSocket);
            // The JDK reports "" when no application protocol was negotiated, so both "" and null
            // are mapped to null.
            return protocol != null && !protocol.equals("") ? protocol : null;
        } catch (IllegalAccessException e2) {
            // Reflection failures are turned into an AssertionError without a cause attached.
            assertionError = new AssertionError();
            throw assertionError;
        } catch (InvocationTargetException e4) {
            assertionError = new AssertionError();
            throw assertionError;
        }
    }

    @Override
    public void configureTlsExtensions(SSLSocket sslSocket, String str, List<Protocol> list) {
        AssertionError assertionError;
        try {
            // The parameters are read, changed and written back with setSSLParameters, so the
            // socket uses the new protocol list.
            SSLParameters sSLParameters = sslSocket.getSSLParameters();
            List protocolNames = Platform.Companion.alpnProtocolNames(list);
            this.setApplicationProtocolsMethod.invoke(sSLParameters, new Object[]{protocolNames.toArray(new String[protocolNames.size()])});
            sslSocket.setSSLParameters(sSLParameters);
        } catch (IllegalAccessException e2) {
            assertionError = new AssertionError();
            throw assertionError;
        } catch (InvocationTargetException e4) {
            assertionError = new AssertionError();
            throw assertionError;
        }
    }
}
