package app.core;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ProtocolException;
import java.net.UnknownServiceException;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLProtocolException;
import javax.net.ssl.SSLSocket;

import okhttp3.ConnectionSpec;
import okhttp3.internal.Internal;

public final class ConnectionSpecSelector {
    private boolean isFallback;
    private final List<ConnectionSpec> connectionSpecs;
    private boolean tlsRequired;
    /**
     * Index of the first spec not yet tried. Each successful configure moves it past the chosen
     * spec, so a retry only sees later specs.
     */
    private int nextModeIndex = 0;

    public ConnectionSpecSelector(List<ConnectionSpec> connectionSpecs) {
        this.connectionSpecs = connectionSpecs;
    }

    /**
     * Configures the supplied SSL socket with the next compatible connection spec. Returns the
     * connection spec used by the socket.
     *
     * @throws IOException if none of the remaining connection specs supports the socket.
     */
    public ConnectionSpec configureSecureSocket(SSLSocket sslSocket) throws IOException {
        ConnectionSpec tlsConfiguration = null;
        // Example: with specs [A, B, C] and A compatible, A is used and nextModeIndex becomes 1.
        for (int i = nextModeIndex, size = connectionSpecs.size(); i < size; i++) {
            final ConnectionSpec connectionSpec = connectionSpecs.get(i);
            if (connectionSpec.isCompatible(sslSocket)) {
                tlsConfiguration = connectionSpec;
                nextModeIndex = i + 1;
                break;
            }
        }

        if (tlsConfiguration == null) {
            // None of the remaining connection specs is supported by the socket.
            throw new UnknownServiceException("Unable to find acceptable protocols. isFallback="
                    + isFallback + ", modes=" + connectionSpecs + ", supported protocols="
                    + Arrays.toString(sslSocket.getEnabledProtocols()));
        }

        // Checked after the index moves, so this is true only if a later spec would still fit the
        // socket, meaning a fallback retry has somewhere to go.
        tlsRequired = hasCompatibleSpec(sslSocket);
        Internal.applyConnectionSpec(tlsConfiguration, sslSocket, isFallback);
        return tlsConfiguration;
    }
    private boolean hasCompatibleSpec(SSLSocket socket) {
        for (int i = nextModeIndex, size = connectionSpecs.size(); i < size; i++) {
            final ConnectionSpec connectionSpec = connectionSpecs.get(i);
            if (connectionSpec.isCompatible(socket)) return true;
        }
        return false;
    }

    /**
     * Reports an IOException that was thrown when attempting to perform a TLS handshake. Returns true
     * if retrying with a fallback connection spec might work.
     */
    public boolean isRecoverableFailure(IOException e) {
        // Set before any return, so the next configure call passes isFallback=true and reports it
        // in its error message.
        isFallback = true;

        // Without a remaining compatible spec, no failure is worth retrying.
        if (!tlsRequired) return false;

        // Protocol, interruption, certificate and peer verification failures are not retried;
        // other TLS handshake and TLS protocol failures are.
        return !(e instanceof ProtocolException)
                && !(e instanceof InterruptedIOException)
                && !(e instanceof SSLHandshakeException && e.getCause() instanceof CertificateException)
                && !(e instanceof SSLPeerUnverifiedException)
                && (e instanceof SSLHandshakeException || e instanceof SSLProtocolException);
    }
}
