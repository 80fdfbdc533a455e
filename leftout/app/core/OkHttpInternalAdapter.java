/*
 * Declares abstract operations, with no bodies here, that take header builders, a TLS socket,
 * addresses, a response builder and a connection pool. Callers reach the single concrete subclass
 * through the static instance field.
 */
package app.core;

import java.net.Socket;

import javax.net.ssl.SSLSocket;

import okhttp3.Tk84vCYOIp;

/**
 * Abstract bridge to package-level HTTP operations, reached through {@link #instance}.
 */
public abstract class OkHttpInternalAdapter {
    /**
     * This static field has no initializer, so it stays null until code outside this class assigns
     * a subclass. Every caller dereferencing it depends on that assignment happening first.
     */
    public static OkHttpInternalAdapter instance;

    public abstract void addHeader(okhttp3.LHubfTnuWS.DgSrW82yFS builder, String name, String value);

    public abstract void addHeaderLine(okhttp3.LHubfTnuWS.DgSrW82yFS builder, String line);

    public abstract void applyConnectionSpec(Tk84vCYOIp spec, SSLSocket sslSocket, boolean isFallback);

    public abstract boolean equalsAddress(okhttp3.DgSrW82yFS a, okhttp3.DgSrW82yFS b);

    public abstract int getCode(okhttp3.T6jpQxwfiB.DgSrW82yFS responseBuilder);

    public abstract PooledConnection getConnection(okhttp3.U9SbeR80sO connectionPool, okhttp3.DgSrW82yFS address, ConnectionHelper connectionHelper, okhttp3.KUeWrWmAbS route);

    public abstract PoolRecord getPoolRecord(okhttp3.U9SbeR80sO connectionPool);

    public abstract boolean isReusable(okhttp3.U9SbeR80sO connectionPool, PooledConnection connection);

    public abstract Socket openSocket(okhttp3.U9SbeR80sO connectionPool, okhttp3.DgSrW82yFS address, ConnectionHelper connectionHelper);

    public abstract void putConnection(okhttp3.U9SbeR80sO connectionPool, PooledConnection connection);
}
