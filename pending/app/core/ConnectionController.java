package app.core;

import kotlin.jvm.internal.Intrinsics;

import com.mivanix.datlib.Connection;

import kotlin.jvm.functions.Function1;

public interface ConnectionController {
    void attachConnection(Connection connection);


    void listen(Function0<Unit> function0, Function1<? super Exception, Unit> function1);

    boolean tryConnect(ConnectionListener connectionListener, Function0<Unit> function0, Function1<? super Exception, Unit> function1);

    void prepare(ConnectionListener connectionListener);

    void connect(ConnectionListener connectionListener, Connection connection, Function0<Unit> function0, Function1<? super Exception, Unit> function1);

    // Default implementations of the interface methods.
    final class DefaultImpls {
        /**
         * The defaults for attachConnection, prepare, listen and listenAll only reject null
         * arguments and otherwise do nothing.
         */
        public static void attachConnection(ConnectionController $this, Connection connection) {
            Intrinsics.checkNotNullParameter(connection, "connection");
        }

        public static void connect(ConnectionController $this, ConnectionListener strategy, Connection connection, Function0<Unit> finishedCallback) {
            Intrinsics.checkNotNullParameter(strategy, "strategy");
            Intrinsics.checkNotNullParameter(connection, "connection");
            Intrinsics.checkNotNullParameter(finishedCallback, "finishedCallback");
            // Overload without an error callback: errors are handed to IgnoreErrorCallback and
            // dropped.
            $this.connect(strategy, connection, finishedCallback, IgnoreErrorCallback.INSTANCE);
        }

        public static void prepare(ConnectionController $this, ConnectionListener strategy) {
            Intrinsics.checkNotNullParameter(strategy, "strategy");
        }

        public static void listen(ConnectionController $this, Function0<Unit> function0) {
            Intrinsics.checkNotNullParameter(function0, "function");
        }

        public static boolean tryConnect(ConnectionController $this, ConnectionListener strategy, Function0<Unit> finishCallback, Function1<? super Exception, Unit> exceptionCallback) {
            Intrinsics.checkNotNullParameter(strategy, "strategy");
            Intrinsics.checkNotNullParameter(finishCallback, "finishCallback");
            Intrinsics.checkNotNullParameter(exceptionCallback, "exceptionCallback");
            // The default never connects. It returns false without calling either callback.
            return false;
        }

        /**
         * Does not call listen. It only rejects null callbacks.
         */
        public static void listenAll(ConnectionController $this, Function0<Unit> finishedCallback, Function1<? super Exception, Unit> errorCallback) {
            Intrinsics.checkNotNullParameter(finishedCallback, "finishedCallback");
            Intrinsics.checkNotNullParameter(errorCallback, "errorCallback");
        }

        public static void start(ConnectionController $this, ConnectionListener strategy, Connection connection, Function0<Unit> finishedCallback, Function1<? super Exception, Unit> errorCallback) {
            Intrinsics.checkNotNullParameter(strategy, "strategy");
            Intrinsics.checkNotNullParameter(connection, "connection");
            Intrinsics.checkNotNullParameter(finishedCallback, "finishedCallback");
            Intrinsics.checkNotNullParameter(errorCallback, "errorCallback");
            // Calls go through $this, so an implementation's overrides run, always in the order
            // prepare, attachConnection, listen. Both callbacks are passed to listen.
            $this.prepare(strategy);
            $this.attachConnection(connection);
            $this.listen(finishedCallback, errorCallback);
        }
    }
}
