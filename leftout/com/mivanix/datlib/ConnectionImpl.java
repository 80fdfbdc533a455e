/*
 * Connects a Java API for a diagnostic dongle to the native libraries loaded in the static block.
 * Most commands call a lib_* native that returns an integer transaction id, and the caller then
 * blocks in waitForResult on a one-slot queue kept under that id. Incoming bytes are read on a
 * reader thread, either by polling an InputStream or by a datagram selector, and are passed to
 * lib_fromNet. The native side calls back into the from_lib_* methods, where handleMessage parses
 * a protobuf Response and dispatchResult sends the payload to a waiting queue, a one-shot listener
 * or the subscription listeners. Listener callbacks and background configuration updates run on
 * one single-threaded executor, and the disconnecting flag stops the reader and update loops until
 * the next connect.
 */
package com.mivanix.datlib;

import android.annotation.TargetApi;
import android.app.Application;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import com.google.protobuf.ByteString;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.security.auth.x500.X500Principal;

import proto.DatProtos;
import app.core.FileMergeProtos;

/**
 * Represents active connection to the dongle.
 */
@SuppressWarnings("JniMissingFunction")
public final class ConnectionImpl implements Connection {

    /**
     * Held around each native command call together with its waitForResult, so the synchronous
     * fetch methods send one request and wait for its reply before another such pair starts.
     * getDataObjectAsync, readMemoryAsync, fetchSupportedDiagParameters and the authenticate calls
     * do not take it.
     */
    private final Object commandLock = new Object();
    /**
     * Guards dataListeners. attachDataListeners takes it before objectListenerLock, and that
     * nesting matters wherever both are held.
     */
    private final Object dataListenerLock = new Object();
    /**
     * Guards connectionListeners. Each dispatcher copies the list while holding it and then calls
     * the listeners after releasing it.
     */
    private final Object connectionListenerLock = new Object();
    /**
     * Guards objectListeners and the per-object listener lists it holds. Readers copy a list under
     * this lock before calling out.
     */
    private final Object objectListenerLock = new Object();
    /**
     * Guards chunkListener and stays held while the chunk listener runs, so setChunkListener waits
     * until any running onChunk call returns.
     */
    private final Object chunkLock = new Object();
    /**
     * Makes create-or-get and remove on the transactions map atomic, so a waiter and the result
     * producer always agree on a single queue per id.
     */
    private final Object transactionLock = new Object();
    /**
     * Guards outputStream. sendToNet may null the stream from a native callback thread while a
     * connect is replacing it.
     */
    private final Object outputLock = new Object();
    /**
     * Guards disconnecting, which both the stream reader loop and the sendUpdate chunk loop read
     * on every pass.
     */
    private final Object disconnectLock = new Object();

    /**
     * Shared by every instance; setLevelLogger changes it for all connections, not just this one.
     */
    static final DatLogger LOG = new DatLogger();

    /**
     * Set by handleMessage whenever a firmware-version response passes through, and cleared on
     * connect and on disconnect. dispatchResult, sendUpdate and getDiagConfigReport choose their
     * behaviour by whether it contains "2.0" or "2.1".
     */
    private String firmwareVersion;
    /**
     * Alias used to store the token fetched after a PIN login and to load it for token
     * authentication. connectInternal compares it with the requested alias to decide whether to
     * keep the current connection.
     */
    private String tokenAlias = null;
    /**
     * The Android keystore, loaded in the constructor. It stays null if getInstance fails, and any
     * later token store or load then fails inside its own catch.
     */
    private KeyStore keyStore;
    private IChunkListener chunkListener;
    /**
     * Found through reflection in the constructor. When it is null, copyAndPerformUpdate refuses
     * to run because it has no cache directory.
     */
    private Application application;
    /**
     * Set only by connect2. sendToNet sends to it, as a DatagramChannel aimed at remoteAddress,
     * only when no outputStream is set.
     */
    private SelectableChannel channel;

    /**
     * Maps a transaction id to a queue that holds one result. Whichever of the waiter or the
     * producer comes first creates the queue, and releaseTransaction removes it once the wait
     * ends.
     */
    private ConcurrentHashMap<Integer, BlockingQueue<Object>> transactions = new ConcurrentHashMap<Integer, BlockingQueue<Object>>();
    /**
     * Maps objectId to the transaction id returned by lib_subscribeObject. The device tags that
     * subscription's data with this id.
     */
    private ConcurrentHashMap<Integer, Integer> subscriptions = new ConcurrentHashMap<Integer, Integer>();
    /**
     * Inverse of subscriptions, mapping transaction id back to objectId. dispatchResult uses it to
     * tell subscription data apart from plain replies.
     */
    private ConcurrentHashMap<Integer, Integer> reverseSubscriptions = new ConcurrentHashMap<Integer, Integer>();
    /**
     * Listener lists keyed by objectId. subscribeObjectInternal and addDataObjectListener create
     * the buckets, and each new bucket starts with a copy of the current dataListeners.
     */
    private ConcurrentHashMap<Integer, ArrayList<IDataObjectListener>> objectListeners = new ConcurrentHashMap<Integer, ArrayList<IDataObjectListener>>();
    /**
     * One-shot PDU listeners keyed by the sendPDU transaction id. deliverPduResponse calls one and
     * then removes it.
     */
    private ConcurrentHashMap<Integer, IPDUListener> pduListeners = new ConcurrentHashMap<Integer, IPDUListener>();
    /**
     * One-shot listeners from getDataObjectAsync, keyed by transaction id. They take precedence
     * over subscription listeners in dispatchResult and deliverDataObject.
     */
    private ConcurrentHashMap<Integer, IDataObjectListener> pendingObjectListeners = new ConcurrentHashMap<Integer, IDataObjectListener>();
    /**
     * Universal listeners. They receive device status, chunks and every PDU response, and they are
     * copied into each object's listener list to receive data objects as well.
     */
    private ArrayList<IDataListener> dataListeners = new ArrayList<IDataListener>();
    private List connectionListeners = Collections.synchronizedList(new ArrayList());
    private Selector selector;

    /**
     * A single thread, so the callbacks queued here run one at a time in submission order. A
     * configuration update also runs on this thread, and callbacks queued during it wait until the
     * update ends.
     */
    private ExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    /**
     * Non-null while a reader loop belongs to this connection. Both connect paths refuse to start
     * while it is set, and disconnectInternal interrupts it and clears it.
     */
    private Thread readerThread;
    private InputStream inputStream;
    private OutputStream outputStream;

    /**
     * Set by disconnectInternal and reset only by a new connect. The stream reader loop and the
     * update loop poll it under disconnectLock to stop early.
     */
    private Boolean disconnecting = false;
    /**
     * Destination for every outgoing datagram when connect2 is used.
     */
    private InetSocketAddress remoteAddress;

    static {
        // Runs once at class initialisation, before any native library is loaded or any native
        // method can run.
        DatLogger.setLevel(5);
        // The libraries load in this fixed order. If one is missing, System.loadLibrary throws
        // UnsatisfiedLinkError and the class fails to initialise.
        System.loadLibrary("mbedtls");
        System.loadLibrary("protobuf");
        System.loadLibrary("dongle");
        System.loadLibrary("dongles");
        System.loadLibrary("dat");
    }

    /**
     * Protected constructor.
     */
    protected ConnectionImpl() {
        // application is left null if the reflective lookup throws. Only the stream-based update
        // and the token storage paths need it.
        try {
            application = getCurrentApplication();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // AndroidKeyStore must be loaded with a null parameter before aliases can be queried.
            // A failure here is only printed.
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Called once per instance, before any reader thread exists, with an empty buffer and a
        // length of -1.
        lib_fromNet(new byte[0], -1);
    }

    /**
     * States of a configuration update session.
     */
    enum UpdateState {
        /**
         * Only the ordinals of these constants are compared, against the integers the device
         * returns: startUpdate expects 1, sendUpdateChunk expects 4 and sendUpdateComplete expects
         * 3. Reordering or inserting constants would change which replies count as success.
         */
        UPDATE_NONE,
        UPDATE_STARTED,
        UPDATE_FAILED,
        UPDATE_COMPLETE,
        UPDATE_CHUNK_SENT;
    }

    // protected methods...

    /**
     * String form of the object, or "&lt;null&gt;".
     *
     * @param obj
     * @return
     */
    static String stringOrNull(Object obj) {
        // Used to log values that may be null, such as a version reply that never arrived.
        return stringOrDefault(obj, "<null>");
    }

    /**
     * Dispatch a result that arrived for a transaction.
     */
    private int notifyWithResult(int transId, Object result) {
        // Both the native result callback and handleMessage pass through here, so every result
        // reaches dispatchResult on the thread that delivered it.
        return dispatchResult(transId, result);
    }

    /**
     * Convert protobuff message into diag config report message.
     *
     * @param receivedContent
     * @return
     */
    private DiagConfigReport toDiagConfigReport(DatProtos.DiagConfig receivedContent) {
        // A null message yields a report with default field values and no exception. The caller
        // only gets null when the response held no diag config at all.
        DiagConfigReport result = new DiagConfigReport();
        if (receivedContent != null) {
            result.setId(receivedContent.getId());
            result.setVersion(receivedContent.getVersion());
            // The description is a wrapped byte string and is decoded as UTF-8.
            result.setDescription(receivedContent.getDescription().getValue().toStringUtf8());
            result.setCount(receivedContent.getCount());
            result.setFlags(receivedContent.getFlags());
            result.setEnabled(receivedContent.isEnabled());
        }
        return result;
    }

    /**
     * A convenience method to wait for a result from a transaction
     * This returns after the result is de-queued from the queue.
     * This is a blocking method.
     */
    private Object waitForResult(Integer transId) throws CymlibException, InterruptedException {
        // Default timeout of 3000 ms. Commands that need longer, such as update steps (10 s), PDUs
        // (5 s) or data objects (20 s), call the two-argument form.
        return waitForResult(transId, 3 * 1000);
    }

    /**
     * A convenience method to wait for a result from a transaction
     * This returns after the result is de-queued from the queue.
     * This is a blocking method.
     */
    private Object waitForResult(Integer transId, long timeout) throws CymlibException, InterruptedException {
        Object substance = null;

        // A native command that returns 0 is treated as a failed send. The throw happens before
        // the try block, so no queue is created or released for it.
        if (transId == 0) {
            throw new CymlibException("Operation failed...");
        }

        try {
            long timestamp = System.currentTimeMillis();

            // Get-or-create, so a result that dispatchResult stored before this wait began is
            // still found in the same queue.
            BlockingQueue<Object> queue = getOrCreateTransactionQueue(transId);
            // poll returns null after timeout ms with nothing delivered. A delivered value is
            // taken out, which frees the single slot.
            substance = queue.poll(timeout, TimeUnit.MILLISECONDS);

            long elapsed = System.currentTimeMillis() - timestamp;
            // A timeout reports the real elapsed time. For the default wait the message reads like
            // "Timeout (3001 ms > 3000 ms)", with the elapsed millis also passed as the error
            // value.
            if (substance == null) {
                throw new CymlibOperationException(
                        CymlibOperationException.ErrorCode.OP_TIMEOUT,
                        (int) elapsed,
                        String.format("Timeout (%d ms > %s ms)", elapsed, timeout)
                );
            } else if (substance instanceof CymlibException) {
                // An exception object queued as a result is rethrown to the caller, so a failure
                // reply surfaces as a thrown CymlibException rather than as a return value.
                throw (CymlibException) substance;
            }
        } catch (InterruptedException e) {
            throw e;
        } finally {
            // The queue is removed on success, timeout and exception alike. A result for this id
            // that arrives later goes into a fresh queue.
            releaseTransaction(transId);
        }
        return substance;
    }

    /**
     * Generate sha1 based on input string.
     *
     * @param input
     * @return
     * @throws NoSuchAlgorithmException
     * @throws UnsupportedEncodingException
     */
    public static String sha1Base64(String input)
            throws NoSuchAlgorithmException, UnsupportedEncodingException {
        // getBytes uses the platform default charset, so the same alias gives the same file name
        // only while that charset does not change.
        byte[] message = input.getBytes();
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        sha1.update(message, 0, message.length);

        // The 20-byte digest becomes 28 Base64 characters in the URL-safe alphabet, which avoids
        // '/'. All three token file paths are built from it.
        return Base64.encodeToString(sha1.digest(), Base64.URL_SAFE);
    }

    /**
     * Hex representation of provided data.
     */
    private String hexDump(byte[] data, int length) {
        // Prints two uppercase hex digits and a space per byte, so {0x0A, 0xFF} with length 2
        // becomes "0A FF ". length must not exceed data.length.
        StringBuffer result = new StringBuffer(100);
        for (int i = 0; i < length; i++) {
            result.append(String.format("%02X", (0xFF & data[i])));
            result.append(" ");
        }
        return result.toString();
    }

    /**
     * Internal utility method getting Supported diag parameters list.
     *
     * @return
     */
    private List<Integer> fetchSupportedDiagParameters(List<Integer> uninitializedParameters) throws IOException, CymlibException {
        LOG.info("ENTER", "getSupportedDiagParameters");
        // The native call only queues the request and returns its transaction id. The reply comes
        // back through handleMessage and dispatchResult.
        Integer _i = lib_getSupportedDiagParameters();
        Object expectedValue = null;
        try {
            expectedValue = waitForResult(_i);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // The queued result is the raw serialized Response bytes, which are parsed again here to
        // read the parameter message.
        DatProtos.Response response = parseResponse((byte[]) expectedValue);
        List<Integer> supportedParameters = new ArrayList<Integer>();
        if (response.hasDiagParameters()) {
            DatProtos.DiagParameters parameters = response.getDiagParameters();
            if (parameters != null) {
                // Ids and flags are parallel byte strings with one byte per entry. A flag at index
                // i belongs to the id at index i.
                int parameterCount = parameters.getIdsList().size();
                int flagCount = parameters.getFlagsList().size();

                supportedParameters = new ArrayList<Integer>(parameterCount);
                for (int i = 0; i < parameterCount; i++) {
                    // byteAt returns a signed byte, so an id byte of 0x80 comes out as -128 and
                    // 0x05 comes out as 5.
                    supportedParameters.add((int) parameters.getIdsList().byteAt(i));
                    // Ids past the end of the flags list are never flagged. Flagged ids are
                    // appended to the caller's list, which is not cleared first.
                    if ((uninitializedParameters != null) && (i < flagCount))
                        if (parameters.getFlagsList().byteAt(i) != 0)
                            uninitializedParameters.add((int) parameters.getIdsList().byteAt(i));
                }

            }
        } else
            LOG.error("Error", "getSupportedDiagParameters: Wrond type returned!");
        // When the reply has no diag parameters, an empty list is returned, not null.
        LOG.info("LEAVE", "getSupportedDiagParameters");
        return supportedParameters;
    }

    /**
     * Release resources for provided transaction id.
     *
     * @param transactionId
     */
    private void releaseTransaction(int transactionId)
    {
        // Removal happens under the same lock as creation, so a concurrent get-or-create can't
        // recreate the queue halfway through.
        synchronized (transactionLock) {
            BlockingQueue<?> queue = transactions.remove(transactionId);
            if (queue == null) {
                LOG.info("freeSlot",String.format("No such transaction: %s", transactionId));
                return;
            }

            // A leftover item means a result was delivered but never taken. It is only logged and
            // then dropped along with the queue.
            int sz = queue.size();
            if (sz != 0) {
                LOG.info("freeSlot",String.format("Transaction wasn't finished: %s (sz:%s)", transactionId, sz));
            }
        }
    }

    /**
     * Subscription for this object.
     * @param objectId objectId identifier of the data object, @see getDataObject for details
     */
    private void subscribeObjectInternal(int objectId, int reportingRate, boolean dropRemains) throws IOException, CymlibException {
        LOG.info("ENTER", "subscribeObject");

        Integer _i = null;
        synchronized (commandLock) {
            // The transaction id of the subscribe command doubles as the subscription id. Pushed
            // data arrives tagged with it and is mapped back to objectId through
            // reverseSubscriptions.
            _i = lib_subscribeObject(objectId, reportingRate, dropRemains);
            try {
                // The reverse mapping is recorded only after this wait, so the subscribe
                // acknowledgement reaches the queue through dispatchResult's plain result path.
                waitForResult(_i);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        synchronized (this) {
            // Only the first subscription per object is recorded. Subscribing again sends the
            // command once more but keeps the first transaction id and listener bucket.
            if (subscriptions.get(objectId) == null) {
                subscriptions.put(objectId, _i);
                reverseSubscriptions.put(_i, objectId);

                // attach all currently active listeners to this object
                ensureObjectListeners(objectId);
            }
        }
        LOG.info("LEAVE", "subscribeObject");
    }

    /**
     * Notify listeners about a newly decoded DataObject.
     *
     * @param id         - transaction identifier from API
     * @param dataObject - decoded dataobject received from the device
     */
    private void deliverDataObject(final int id, final DataObject dataObject) {
        // The work is posted to the executor so that listener code never runs on the thread that
        // delivered the data.
        executor.execute(new Runnable() {

            @Override
            public void run() {
                int _u = -1;
                IDataObjectListener listener;

                synchronized (this) {
                    // A one-shot listener from getDataObjectAsync wins over subscription
                    // listeners. Otherwise the id is treated as a subscription id and mapped back
                    // to its objectId.
                    listener = pendingObjectListeners.get(id);
                    if (listener == null) {
                        // data arrived for custom subscription
                        _u = reverseSubscriptions.get(id);
                    }
                }

                if (listener != null) {
                    try {
                        // we have pending listener available
                        listener.onData(dataObject);
                    } catch (Exception e) {
                        LOG.warn("onData", "Callback failed.");
                    }
                    // The one-shot listener is removed after this single call even if it threw, so
                    // it can never fire twice.
                    removeObjectListener(id);
                    return;
                }

                ArrayList<IDataObjectListener> listeners;
                synchronized (objectListenerLock) {
                    // The list is copied under the lock and called outside it, so a listener may
                    // add or remove listeners during onData without a
                    // ConcurrentModificationException.
                    listeners = new ArrayList<IDataObjectListener>(objectListeners.get(_u));
                }

                for (IDataObjectListener l : listeners) {
                    try {
                        l.onData(dataObject);
                    } catch (Exception e) {
                        LOG.warn("onData", "Callback failed.");
                    }
                }
            }
        });
    }

    /**
     * Method to deliver PDU response to the listeners
     *
     * @param transactionId
     * @param response
     */
    private void deliverPduResponse(final int transactionId, final PDUResponse response, final boolean isAnonymous) {
        executor.execute(new Runnable() {
            @Override
            public void run() {

                IPDUListener listener;
                synchronized (this) {
                    // Looks up the per-transaction listener registered by sendPduInternal, if any.
                    listener = pduListeners.get(transactionId);
                }

                if (listener != null) {
                    // For anonymous responses the id passed to the listener is -1. The listener
                    // lookup above still used the real transaction id.
                    if (isAnonymous)
                        response.respID = -1;
                    try {
                        // we have pending listener available
                        listener.onPDUresponse(response);
                    } catch (Exception e) {
                        LOG.warn("onPDUresponse", "Callback failed.");
                    }

                    // Removal is keyed by the response's respID, which from_lib_onPDUResponse sets
                    // to the transaction id for non-anonymous responses.
                    removePduListener(response.respID);
                }

                // we will inform all listeners about response for their pdu requests
                ArrayList<IDataListener> listeners;
                synchronized (dataListenerLock) {
                    // Every universal data listener also gets every PDU response, whether or not a
                    // per-transaction listener existed.
                    listeners = new ArrayList<IDataListener>(dataListeners);
                }

                for (IDataListener l : listeners) {
                    try {
                        l.onPDUresponse(response);
                    } catch (Exception e) {
                        LOG.warn("onPDUresponse", "Callback failed.");
                    }
                }
            }
        });
    }

    /**
     * Complete update transaction.
     *
     * @param transactionId
     */
    private void sendUpdateComplete(int transactionId, byte[] signature, int signatureSz) throws CymlibException {
        Integer _i = null;

        synchronized (commandLock) {
            // The native return value is ignored. The session id itself is the transaction id to
            // wait on, since the device replies to the session.
            lib_completeUpdate(transactionId, signature, signatureSz);
            _i = transactionId;

            LOG.info("_sendComplete", String.format("%d > [ / %d]", transactionId, signatureSz));
            try {
                // The device has 10 s to close the session. Any integer other than 3
                // (UPDATE_COMPLETE), for example 2 (UPDATE_FAILED), becomes an exception carrying
                // that integer.
                Integer result = (Integer) waitForResult(_i, 10 * 1000);
                if (result.intValue() != UpdateState.UPDATE_COMPLETE.ordinal()) {
                    throw new CymlibOperationException(
                            CymlibOperationException.ErrorCode.OP_CONFIGUPDATE_CLOSE,
                            result.intValue(),
                            "Can't close configuration update session");
                }

            } catch (InterruptedException e) {
                e.printStackTrace();
                // Interruption becomes an operation error with code -1, so callers see one
                // exception type for every close failure.
                throw new CymlibOperationException(
                        CymlibOperationException.ErrorCode.OP_CONFIGUPDATE_CLOSE,
                        -1,
                        "Configuration update terminated on closing session");
            }
        }
    }

    /**
     * Send one update chunk.
     *
     * @param transactionId
     * @param chunk
     * @param chunkOffset
     * @param chunkLength
     */
    private void sendUpdateChunk(int transactionId, byte[] chunk, int chunkOffset,
                                 int chunkLength) throws CymlibException {

        Integer _i = null;
        synchronized (commandLock) {
            // The native call gets the whole chunk buffer but only chunkLength bytes count.
            // chunkOffset is used only in the log line.
            lib_sendUpdateData(transactionId, chunk, chunkLength);
            _i = transactionId;

            LOG.info("_sendUpdateChunk", String.format("%d -> [%d / %d]",
                    transactionId, chunkOffset, chunkLength));
            try {
                // Success means the device answered 4 (UPDATE_CHUNK_SENT) within 10 s. Any other
                // integer aborts the update with that code.
                Integer result = (Integer) waitForResult(_i, 10 * 1000);
                if (result.intValue() != UpdateState.UPDATE_CHUNK_SENT.ordinal()) {
                    throw new CymlibOperationException(
                            CymlibOperationException.ErrorCode.OP_CONFIGUPDATE_SEND,
                            result.intValue(),
                            String.format("Can't send configuration update chunk"));
                }

            } catch (InterruptedException e) {
                e.printStackTrace();
                throw new CymlibOperationException(
                        CymlibOperationException.ErrorCode.OP_CONFIGUPDATE_SEND,
                        -1,
                        "Configuration update terminated on sending chunk");
            }
        }
    }

    /**
     * Method to attach listener dynamically
     *
     * @param listener
     */
    private void attachDataListenerToAll(IDataListener listener) {
        // Adds the listener to every existing object bucket. addObjectListener skips buckets that
        // already contain it.
        synchronized (objectListenerLock) {
            for (Integer i : objectListeners.keySet()) {
                addObjectListener(i, listener);
            }
        }
    }

    /**
     * Method to detach listener dynamically.
     *
     * @param l
     */
    private synchronized void removeObjectListenerFromAll(IDataObjectListener l) {
        // ArrayList.remove(Object) takes out only the first equal entry from each bucket.
        synchronized (objectListenerLock) {
            for (Integer i : objectListeners.keySet()) {
                removeListenerFromObject(i, l);
            }
        }
    }

    /**
     * Notify all listeners about current state of device.
     *
     * @param dongleStatus
     */
    private void dispatchDeviceStatus(final IDongleStatus dongleStatus) {
        executor.execute(new Runnable() {
            @Override
            public void run() {

                ArrayList<IDataListener> listeners;
                // The copy is made under dataListenerLock and the callbacks run without it.
                synchronized (ConnectionImpl.this.dataListenerLock) {
                    listeners = new ArrayList<IDataListener>(dataListeners);
                }

                for (IDataListener l : listeners) {
                    try {
                        // The status text is built inside the loop, once for each listener.
                        LOG.debug("onDeviceStatus", String.format("+++ calling onDeviceStatus(%s)",
                                dongleStatus.toString()));
                        l.onDeviceStatus(dongleStatus);
                    } catch (Exception e) {
                        LOG.warn("onDeviceStatus", "Callback failed.");
                    }
                }
            }
        });
    }

    /**
     * Start applying config update in the background.
     *
     * @param source
     * @param signature
     * @param listener
     * @throws CymlibException
     * @throws IOException
     */
    private void performUpdateInBackground(final File source,
                                           final File signature,
                                           final IUpdateProgressListener listener
    ) throws CymlibException, IOException {
        // Returns at once. The update runs on the executor, and any exception thrown by sendUpdate
        // reaches the caller only through listener.onUpdateFailed.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    sendUpdate(source, signature, listener);
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        // A null listener makes this report throw too, and that second failure is
                        // only logged.
                        listener.onUpdateFailed(e);
                    } catch (Exception ee) {
                        LOG.warn("onUpdateFailed", "callback failed.");
                    }
                }

            }
        });
    }

    /**
     * Copy input streams to local storage and start async update process.
     *
     * @param sourceFile
     * @param sigFile
     * @param listener
     * @throws IOException
     * @throws CymlibException
     */
    private void copyAndPerformUpdate(final FileInputStream sourceFile,
                                      final FileInputStream sigFile,
                                      final IUpdateProgressListener listener) throws IOException, CymlibException {

        File cacheDirDat;
        File cacheDirSig;

        // Holding the object lock while reading application keeps the check and the temp-file
        // creation together. Both files go into the app cache directory with random names.
        synchronized (this) {
            if (application == null) {
                throw new CymlibException("Can't find cache directory");
            }

            cacheDirDat = File.createTempFile("_tmp", ".dat", application.getCacheDir());
            cacheDirSig = File.createTempFile("_tmp", ".sig", application.getCacheDir());
        }

        // copy binaries to local storage, start and listen out progress
        FileOutputStream output = new FileOutputStream(cacheDirDat);

        // One 1024-byte buffer serves both copies. Each loop writes exactly the count that read
        // returned and stops at -1. The caller's streams are not closed here.
        byte[] temp = new byte[1024];
        int len;

        while ((len = sourceFile.read(temp)) != -1) {
            output.write(temp, 0, len);
        }

        output.flush();
        output.close();

        output = new FileOutputStream(cacheDirSig);

        while ((len = sigFile.read(temp)) != -1) {
            output.write(temp, 0, len);
        }

        output.flush();
        output.close();

        // The copied files are handed on by path, and the File-based performUpdateAsync then runs
        // the update on the executor.
        File _dat = new File(cacheDirDat.getAbsolutePath());
        File _sig = new File(cacheDirSig.getAbsolutePath());

        // The copying above happened on the caller's thread. Only the sending to the device is
        // asynchronous.
        performUpdateAsync(_dat, _sig, listener);
    }

    /**
     * Connect to target logic, requires opened stream.
     */
    private void connectInternal(final InputStream in, final OutputStream out, String alias) throws IOException, CymlibException {

        synchronized (this) {

            // already connected with the same alias, keep connection alive
            if (isConnected() && (alias == null ? tokenAlias == null : alias.equals(tokenAlias))) {
                // Connected with the same alias, where null matches null, returns without touching
                // anything. The in and out streams passed this time are ignored, and the old ones
                // stay in use.
                return;
            }

            // A connection under a different alias is closed first. disconnectInternal clears
            // readerThread, so the check below passes afterwards.
            if (isConnected())
                disconnect();

            // Refuses to start while a reader from an earlier connection is still registered, so
            // two loops never feed lib_fromNet at once.
            if (readerThread != null) {
                LOG.warn("connect", "Previous execution still in progress");
                throw new CymlibException("Previous execution still in progress");
            }

            synchronized (outputLock) {
                // Set under outputLock because sendToNet may be writing from a native callback
                // thread at this moment.
                outputStream = out;
            }

            synchronized (disconnectLock) {
                // Reset before the reader starts, otherwise the new loop would see the flag from
                // the last disconnect and stop at once.
                disconnecting = false;
            }

            inputStream = in;
            tokenAlias = alias;
            // Cleared so the version is queried again for whichever device this stream reaches.
            firmwareVersion = null;

            // start 'reader' thread
            readerThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Reused for every read, and lib_fromNet gets the buffer plus the count
                        // actually read.
                        byte[] data = new byte[1024];
                        while (true) {
                            int numRead;

                            // check for premature exit
                            synchronized (disconnectLock) {
                                if (disconnecting)
                                    break;
                            }

                            // Reading only when bytes are available, and sleeping 1 ms otherwise,
                            // keeps the loop from blocking in read, so the disconnecting flag is
                            // seen within a few milliseconds.
                            if (inputStream.available() == 0) {
                                Thread.sleep(1);
                                continue;
                            }

                            numRead = inputStream.read(data);

                            synchronized (this) {
                                // The native parser may call back into from_lib_* methods on this
                                // thread, so results and callbacks that come from stream input
                                // start here.
                                lib_fromNet(data, numRead);
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        try {
                            // on read error, disconnect unless already disconnecting or disconnected
                            synchronized (disconnectLock) {
                                // An I/O error during a deliberate disconnect is expected, so the
                                // loop just ends.
                                if (disconnecting)
                                    return;
                            }

                            // Any other read error closes the connection as an error, and
                            // listeners get onConnectionClosedOnError with this exception.
                            disconnectInternal(e);
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        } catch (CymlibException e1) {
                            e1.printStackTrace();
                        }
                    } catch (InterruptedException e) {
                        // disconnectInternal interrupts this thread, and an interrupt during the
                        // sleep ends the loop without a disconnect callback.
                        e.printStackTrace();
                    }
                }
            });
            // The reader is already running when lib_connect runs, so bytes that arrive during the
            // native connect are passed to lib_fromNet.
            readerThread.start();

            boolean result = lib_connect();
            if (!result) {
                // On failure the reader is interrupted and forgotten, so the readerThread check
                // does not block a later connect.
                readerThread.interrupt();
                readerThread = null;
                throw new CymlibException();
            }

            // dispatch success connection event
            dispatchConnectionSuccess();
        }
    }

    /**
     * Add one time listener for arrival specific data object.
     *
     * @param transaction
     * @param listener
     */
    private void registerObjectListener(Integer transaction, IDataObjectListener listener) {
        synchronized (ConnectionImpl.this) {
            // A second registration for the same transaction replaces the first listener.
            pendingObjectListeners.put(transaction, listener);
        }
    }

    /**
     * Add one time listener for arrival specific pdu response.
     *
     * @param transaction
     * @param listener
     */
    private void registerPduListener(Integer transaction, IPDUListener listener) {
        synchronized (ConnectionImpl.this) {
            // an already registered listener is kept
            if (pduListeners.get(transaction) == null) {
                // Unlike registerObjectListener, the first listener registered for a transaction
                // stays.
                pduListeners.put(transaction, listener);
            }
        }
    }

    /**
     * Notify all listeners about graceful close of connection.
     *
     * @param graceFull
     */
    private void dispatchConnectionClosed(final boolean graceFull) {
        executor.execute(new Runnable() {
            @Override
            public void run() {

                ArrayList<IConnectionListener> listeners;
                synchronized (connectionListenerLock) {
                    // Copied under connectionListenerLock and iterated without it, so listeners
                    // may unregister themselves inside the callback.
                    listeners = new ArrayList<IConnectionListener>(connectionListeners);
                }

                for (IConnectionListener lst : listeners) {
                    try {
                        lst.onConnectionClosed(graceFull);
                    } catch (Exception e) {
                        LOG.warn("onConnectionClosed", "Callback failed.");
                    }
                }
            }
        });
    }

    /**
     * Route a transaction result to subscription listeners, a pending
     * listener or the queue of the waiting caller.
     */
    private int dispatchResult(int transId, Object substance) {

        // filter DO from datalistener
        if (transId > 0) {
            try {
                Integer count = null;
                synchronized (ConnectionImpl.this) {
                    // count is the objectId whose subscription used this transaction id, or null
                    // when the id is not a subscription.
                    count = reverseSubscriptions.get(transId);
                }

                if (count != null) {
                    // Boolean results under a subscription id are command acknowledgements, not
                    // data, so they go to the waiting caller.
                    if (substance instanceof Boolean) {
                        // boolean results of a subscription go to the waiting caller
                        final BlockingQueue<Object> queue = getOrCreateTransactionQueue(transId);
                        // Waits at most 100 ms for the single slot. If an earlier result for this
                        // id was never taken, the new one is logged and dropped.
                        if (!queue.offer(substance, 100, TimeUnit.MILLISECONDS)) {
                            LOG.error("_notifyWithResult subscribe", String.format("Can't put results (already done?): %d", transId));
                        }
                        return transId;
                    }
                    // this data is from data source item
                    synchronized (objectListenerLock) {
                        // Subscription data is parsed and delivered only when the object has a
                        // listener bucket. Without one it falls through to the one-shot and queue
                        // paths below.
                        ArrayList<IDataObjectListener> listeners = objectListeners.get(count);
                        if (listeners != null) {
                            try {
                                deliverDataObject(transId, parseDataObject((byte[]) substance));
                            } catch (CymlibException e) {
                                e.printStackTrace();
                                // A payload that fails to parse returns 0 and reaches no listener.
                                return 0;
                            }
                            return transId;
                        }
                    }
                }
            } catch (InterruptedException e) {
                LOG.error("_notifyWithResult", String.format("Impossible (1)... : %d", transId));
                e.printStackTrace();
                return 0;
            }

            // not from subscription, replies
            IDataObjectListener listener;
            synchronized (ConnectionImpl.this) {
                // A getDataObjectAsync listener for this id makes the payload a data object that
                // goes to that listener instead of a queue.
                listener = pendingObjectListeners.get(transId);
            }

            if (listener != null) {
                try {
                    deliverDataObject(transId, parseDataObject((byte[]) substance));
                } catch (CymlibException e) {
                    e.printStackTrace();
                    return 0;
                }
                return transId;
            }

            // just a result setter
            try {
                // allow to wait for 0.1s = 100ms
                final BlockingQueue<Object> queue = getOrCreateTransactionQueue(transId);
                // Any other result goes to the caller blocked in waitForResult. It waits up to 100
                // ms if the slot is still full from an earlier result.
                if (!queue.offer(substance, 100, TimeUnit.MILLISECONDS)) {
                    LOG.error("_notifyWithResult", String.format("Can't put results (already done?): %d", transId));
                }
            } catch (InterruptedException e) {
                LOG.error("_notifyWithResult", String.format("Impossible (1)... : %d", transId));
                e.printStackTrace();
                return 0;
            }
            return transId;
        }
        else if (transId < 0){
            // this is anonymous data
            if (firmwareVersion == null) {
                // the firmware version decides how the data is handled; its reply
                // comes through this thread, so ask for it on the executor and
                // handle the data there
                final int anonymousId = transId;
                final Object anonymousData = substance;
                // The fetch waits on the executor, where getFirmwareLibraryVersion may block for
                // up to 3 s while the reply comes back through the reader thread. Callbacks queued
                // meanwhile wait behind it.
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because an earlier queued task may already have learned
                        // the version.
                        if (firmwareVersion == null) {
                            try {
                                // The returned string is not used. The field gets set as a side
                                // effect when handleMessage sees the firmware-version reply.
                                getFirmwareLibraryVersion();
                            } catch (CymlibException e) {
                                e.printStackTrace();
                                return;
                            }
                        }
                        // If the version is still unknown after the fetch, the data is dropped.
                        // Otherwise this task calls dispatchResult again, which now skips the
                        // fetch.
                        if (firmwareVersion != null) {
                            dispatchResult(anonymousId, anonymousData);
                        }
                    }
                });
                return transId;
            }
            synchronized (this) {
                // Substring test, so "2.0.3" takes this branch and "2.1.0" takes the else branch.
                if (firmwareVersion.contains("2.0")) {
                    // handleMessage turns data objects with request id 0 into id -1, so only that
                    // case carries data.
                    if (transId == -1) {
                        // special case for anonymous DO delivery
                        try {
                            DataObject obj = parseDataObject((byte[]) substance);
                            // subscriptions is keyed by objectId, so a match exists only when the
                            // object's url equals a subscribed objectId.
                            Integer subscription = subscriptions.get(obj.getUrl());
                            if (subscription != null) {
                                // Delivered under the subscription's transaction id, so
                                // deliverDataObject maps it back to the object's listeners.
                                deliverDataObject(subscription, obj);
                            }
                        } catch (CymlibException e) {
                            e.printStackTrace();
                        }
                        return transId;
                    }
                    // Other negative ids on this firmware are logged and reported as not handled.
                    LOG.info("notifyWithResult", String.format("Not handled (%d)!!!", transId));
                    return 0;
                } else {
                    // On firmware without "2.0", anonymous data is accepted but reaches no
                    // listener.
                    return transId;
                }
            }
        }else{
            // Id 0 only trips the assert when assertions are enabled. Otherwise it falls through
            // and returns 0.
            assert(transId != 0);
        }
        return 0;
    }

    /**
     * Fetch available diag parameters. Parse result and gather content.
     *
     * @param supportedParameters
     * @return
     * @throws IOException
     * @throws CymlibException
     */
    private List<Integer> fetchAvailableDiagParameters(List<Integer> supportedParameters) throws IOException, CymlibException {
        LOG.info("ENTER", "getAvailableDiagParameters");

        Integer _i;

        Object expectedValue = null;
        synchronized (commandLock) {
            // This exchange runs under commandLock. The reply bytes are parsed after the lock is
            // released.
            _i = lib_getAvailableDiagParameters();
            try {
                expectedValue = waitForResult(_i);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // The queued result is the serialized Response, parsed here a second time to read the
        // parameter list.
        DatProtos.Response response = parseResponse((byte[]) expectedValue);
        List<Integer> availableParameters = new ArrayList<Integer>();
        if (response.hasParameterList()) {
            DatProtos.ParameterList parameters = response.getParameterList();
            if (parameters != null) {
                int parameterCount = parameters.getIdsList().size();
                int flagCount = parameters.getFlagsList().size();

                availableParameters = new ArrayList<Integer>(parameterCount);
                for (int i = 0; i < parameterCount; i++) {
                    // Signed byte to int, so an id byte of 0xFF appears as -1.
                    availableParameters.add((int) parameters.getIdsList().byteAt(i));
                    // Ids with a nonzero flag are appended to the caller's list, whatever its
                    // parameter name. A null list skips this step.
                    if ((supportedParameters != null) && (i < flagCount))
                        if (parameters.getFlagsList().byteAt(i) != 0)
                            supportedParameters.add((int) parameters.getIdsList().byteAt(i));
                }
            }
        } else
            LOG.error("Error", "getAvailableDiagParameters: Wrond type returned!");
        LOG.info("LEAVE", "getAvailableDiagParameters");

        return availableParameters;
    }

    /**
     * Create transaction group in hashmap.
     *
     * @param id
     * @return
     */
    private BlockingQueue<Object> getOrCreateTransactionQueue(Integer id) {
        BlockingQueue<Object> queue;

        synchronized (transactionLock) {
            // Capacity 1, so each transaction holds at most one result. A fresh queue is built on
            // every call and thrown away when one already exists.
            queue = new ArrayBlockingQueue<Object>(1);
            // putIfAbsent returns the existing queue when another thread registered it first, so
            // waiter and producer share one instance.
            BlockingQueue<Object> previous = transactions.putIfAbsent(id, queue);

            if (previous != null) {
                queue = previous;
            }
            return queue;
        }
    }

    /**
     * Simply create/assign listeners to provided id
     *
     * @param id - provided identifier used to access objectListeners
     */
    private void ensureObjectListeners(int id) {
        synchronized (objectListenerLock) {
            // An existing bucket is left as it is. Only a new one gets the current universal
            // listeners.
            ArrayList<IDataObjectListener> listeners = objectListeners.get(id);
            if (listeners == null) {
                listeners = new ArrayList<IDataObjectListener>();
                objectListeners.put(id, listeners);

                // Runs while objectListenerLock is already held. attachDataListeners then takes
                // dataListenerLock inside it.
                attachDataListeners(id); // attach universal listeners
            }
        }
    }

    /**
     * Start config update.
     *
     * @param sourceFile input file
     * @param sigFile    signature file
     * @param listener   callback switch
     * @throws CymlibException
     * @throws IOException
     */
    private void sendUpdate(File sourceFile, File sigFile, IUpdateProgressListener listener)
            throws CymlibException, IOException {
        try {
            LOG.info("sendUpdate", "\n=======================================\n" +
                    "Start configuration update\n" +
                    "=======================================\n");

            // The data file and the signature file are both parsed as MergeFile messages. From
            // each, the branch matching the firmware is used below.
            FileMergeProtos.MergeFile merge;
            FileInputStream sourceInput = new FileInputStream(sourceFile);
            try {
                merge = FileMergeProtos.MergeFile.parseFrom(sourceInput);
            } finally {
                sourceInput.close();
            }

            FileMergeProtos.MergeFile mergeSig;
            FileInputStream sigInput = new FileInputStream(sigFile);
            try {
                mergeSig = FileMergeProtos.MergeFile.parseFrom(sigInput);
            } finally {
                sigInput.close();
            }


            int len = 0;
            int lenSig = 0;

            if (firmwareVersion == null) {
                // The version reply goes through handleMessage, which stores it in firmwareVersion
                // before the branch below reads it.
                getFirmwareLibraryVersion();
            }

            ByteArrayInputStream data;
            ByteArrayInputStream signature;

            synchronized (this) {
                // "2.0" is tested before "2.1". Any other version string aborts the update before
                // a session is opened.
                if (firmwareVersion.contains("2.0")) {
                    len = merge.getV20().size();
                    lenSig = mergeSig.getV20().size();

                    data = new ByteArrayInputStream(merge.getV20().toByteArray());
                    signature = new ByteArrayInputStream(mergeSig.getV20().toByteArray());

                } else if (firmwareVersion.contains("2.1")) {
                    len = merge.getV21().size();
                    lenSig = mergeSig.getV21().size();

                    data = new ByteArrayInputStream(merge.getV21().toByteArray());
                    signature = new ByteArrayInputStream(mergeSig.getV21().toByteArray());
                } else {
                    throw new CymlibException("invalid version");
                }
            }
            // we have signature/configuration read and parsed
            int sessionId = 0;

            // request update transaction
            sessionId = startUpdate(len);

            // inform listener about start of update
            if (listener != null) {
                // Listener callbacks run on this executor thread, and one that throws is only
                // logged without stopping the update.
                try {
                    listener.onUpdateStarted();
                } catch (Exception e) {
                    LOG.warn("onUpdateStarted", "callback failed.");
                }
            }

            byte[] sigBytes = new byte[lenSig];
            // ByteArrayInputStream hands over all lenSig bytes in one read, so the whole signature
            // is in memory before any chunk is sent.
            int count_test = signature.read(sigBytes, 0, lenSig);
            assert (count_test == lenSig);

            // Data goes out in pieces of at most 577 bytes. For len = 1200 the chunks are 577, 577
            // and 46 bytes.
            byte[] chunk = new byte[577];
            int count = 0;
            int offset = 0;
            int chunksSent = 0;

            while (offset < len) {
                // if disconnect occurred in the middle of update, the procedure should break
                synchronized (disconnectLock) {
                    // A disconnect stops the update between chunks and returns quietly. Neither
                    // onUpdateFailed nor onUpdateSuccess is called, and the session is not closed.
                    if (disconnecting) {
                        LOG.info("sendUpdate", "disconnected in the middle of config update");
                        return;
                    }
                }

                count = 577;
                // The last read returns fewer bytes than the buffer holds. Any stale bytes past
                // count are never counted, because count is what sendUpdateChunk forwards.
                count = data.read(chunk, 0, count);

                sendUpdateChunk(sessionId, chunk, offset, count);

                // offset counts bytes sent so far, and the loop ends once it reaches len.
                offset += count;

                if (listener != null) {
                    // Progress is a fraction, not a percentage. After the first chunk of 1200
                    // bytes it is 577 / 1200 ≈ 0.48, and it reaches 1.0 after the last.
                    float percent = ((float) offset / len);
                    try {
                        listener.onProgressChanged(percent);
                    } catch (Exception e) {
                        LOG.warn("onProgressChanged", "callback failed.");
                    }
                }
                chunksSent++;

                // The total uses ceiling division, so (1200 + 576) / 577 = 3 chunks, matching the
                // loop.
                LOG.info("sendUpdate", String.format("\n=======================================\n" +
                                "Sent %d of %d chunk\n" + "=======================================\n",
                        chunksSent, (int) ((len + 577 - 1) / 577)));
            }

            // issue complete method
            sendUpdateComplete(sessionId, sigBytes, lenSig);

            // Success is reported only after the device confirmed UPDATE_COMPLETE in
            // sendUpdateComplete.
            if (listener != null) {
                try {
                    listener.onUpdateSuccess();
                } catch (Exception e) {
                    LOG.warn("onUpdateSuccess", "callback failed.");
                }
            }

            // After this log, clearSubscriptions drops every object listener and subscription
            // mapping without telling the device, so callers must subscribe and attach listeners
            // again after an update.
            LOG.info("sendUpdate", "\n=======================================\n" +
                    "End configuration update\n" +
                    "=======================================\n");

            // clear all registered listeners and begin.
            clearSubscriptions();

        } catch (Exception e) {
            e.printStackTrace();
            // Rethrown unchanged. When run from performUpdateInBackground it ends up in
            // listener.onUpdateFailed.
            throw e;
        }
    }

    /**
     * Notify all listeners about error in connection.
     *
     * @param exception
     */
    private void dispatchConnectionError(final Exception exception) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<IConnectionListener> listeners;
                synchronized (connectionListenerLock) {
                    // Copied under connectionListenerLock before the error is passed to each
                    // listener.
                    listeners = new ArrayList<IConnectionListener>(connectionListeners);
                }

                for (IConnectionListener lst : listeners) {
                    try {
                        lst.onConnectionClosedOnError(exception);
                    } catch (Exception e) {
                        LOG.warn("onConnectionClosedOnError", "Callback failed.");
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Create Empty listener bucket, if not already done.
     *
     * @param id
     * @param listener
     */
    private void addObjectListener(Integer id, IDataObjectListener listener) {
        synchronized (objectListenerLock) {
            // A missing bucket is created and first filled with the universal listeners, just as a
            // subscription does.
            ArrayList<IDataObjectListener> listeners = objectListeners.get(id);
            if (listeners == null) {
                listeners = new ArrayList<IDataObjectListener>();
                objectListeners.put(id, listeners);

                // do same as for sub
                attachDataListeners(id); // attach universal listeners
            }

            // Duplicate check, so adding the same listener to the same object twice has no effect.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    /**
     * Store token in keyStore.
     *
     * @param aliases
     * @param token
     */
    private void storeTokenForAlias(String aliases, Object token) {
        try {
            // API 23 and above use the KeyGenParameterSpec path, and older levels use
            // KeyPairGeneratorSpec. loadToken makes the same choice, so stored tokens are read
            // back the same way.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                storeTokenKeystore(aliases, token);
            else
                storeTokenLegacy(aliases, token);
        } catch (Exception e) {
            // Both store paths catch their own exceptions, so only unchecked ones arrive here. The
            // token's length is logged but never its bytes.
            if (token != null) {
                byte[] pToken = (byte[]) token;
                LOG.error("TS", String.format("%s -> %d %s %s", e, pToken.length, aliases, "<hidden>"));
            } else {
                LOG.error("TS", String.format("%s -> %d %s %s", e, -1, aliases, "<null>"));
            }
            throw e;
        }
    }

    /**
     * Notify all listeners about next chunk chunk of payload data has been extracted.
     * The data can be a chunk of data, which is less than or equal to the size of the mtu.
     *
     * @param chunk
     */
    private void dispatchChunk(final byte[] chunk) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<IDataListener> listeners;
                // Copied under dataListenerLock. The universal listeners get each chunk first, and
                // the chunk listener gets it after them.
                synchronized (ConnectionImpl.this.dataListenerLock) {
                    listeners = new ArrayList<IDataListener>(dataListeners);
                }

                for (IDataListener l : listeners) {
                    try {
                        l.onChunk(chunk);
                    } catch (Exception e) {
                        LOG.warn("onChunk", "Callback failed.");
                    }
                }

                // The chunk listener runs while chunkLock is held, so setChunkListener blocks
                // until that call returns.
                synchronized (chunkLock) {
                    if (chunkListener != null) {
                        try {
                            chunkListener.onChunk(chunk);
                        } catch (Exception e) {
                            LOG.warn("onChunk", "Callback failed.");
                        }
                    }
                }
            }
        });
    }

    /**
     * Start config update.
     *
     * @param fileSize
     * @return
     * @throws CymlibException
     */
    private int startUpdate(int fileSize) throws CymlibException {
        Integer _i = null;
        synchronized (commandLock) {
            // The transaction id returned here becomes the session id. Every later chunk and the
            // final complete call are sent and waited on under it.
            _i = lib_startUpdate(fileSize);

            LOG.info("_startUpdate", String.format("%d -> [ / %d ]", _i, fileSize));

            try {
                // The device has 10 s to answer, and the Integer result is compared with ordinal 1
                // (UPDATE_STARTED) after unboxing.
                Integer result = (Integer) waitForResult(_i, 10 * 1000);
                if (result != UpdateState.UPDATE_STARTED.ordinal()) {
                    throw new CymlibOperationException(
                            CymlibOperationException.ErrorCode.OP_CONFIGUPDATE_OPEN,
                            result,
                            "Can't start configuration update session");
                }

            } catch (InterruptedException e) {
                e.printStackTrace();
                // Interruption during the open becomes an operation error with value -1.
                throw new CymlibOperationException(
                        CymlibOperationException.ErrorCode.OP_CONFIGUPDATE_OPEN,
                        -1,
                        "Configuration update terminated on openning session");
            }
        }
        return _i;
    }

    /**
     * Parse arrived data chunk into Java objects.
     *
     * @param content
     * @return
     */
    private DataObject parseDataObject(byte[] content) throws CymlibException {
        DatProtos.Response response = parseResponse(content);

        DataObject localCopy = new DataObject();
        // An empty-response payload yields a DataObject with no url and no elements.
        if (response.hasEmptyResponse()) {
            // payload is empty! Nothing to do here, so we return empty
            // dataObject.
            return localCopy;
        }

        // A Response of any other type also returns the empty object rather than throwing.
        if (response.hasDataObject()) {

            DatProtos.ReportPayload dataObject =
                    response.getDataObjectWrapper().getPayload();
            if (dataObject != null) {

                int elements = dataObject.getElementCount();

                // copy 'root' url
                localCopy.setUrl(dataObject.getUrl());

                // Elements are copied in device order, and null entries are logged and skipped.
                for (int i = 0; i < elements; i++) {

                    DatProtos.ReportElement element =
                            dataObject.getElement(i);

                    if (element != null) {
                        // Decimals default to 0 when the element does not carry them.
                        int decimals = 0;
                        if (element.hasDecimals()) {
                            decimals = element.getDecimals();
                        }

                        // The type tests run in the order boolean, double, int, long, bytes, and
                        // the first one that matches decides the element type.
                        if (element.isBoolean()) {
                            DataElement<Boolean> be = new DataElement<Boolean>
                                    (element.getName(), decimals,
                                            element.getBooleanValue(),
                                            1,
                                            element.getUnit(),
                                            "");
                            localCopy.addElement(be);
                        } else if (element.isDouble()) {
                            DataElement<Double> de = new DataElement<Double>
                                    (element.getName(), decimals,
                                            element.getDoubleValue(),
                                            0,
                                            element.getUnit(),
                                            "");
                            localCopy.addElement(de);
                        } else if (element.isInt()) {
                            DataElement<Integer> ie = new DataElement<Integer>
                                    (element.getName(), decimals,
                                            element.getIntValue(),
                                            0,
                                            element.getUnit(),
                                            ""
                                    );

                            localCopy.addElement(ie);
                        } else if (element.isLongValue()) {
                            // The long is turned into decimal text before the point is placed:
                            // 12345 with decimals 2 becomes "123.45", and with decimals 0 it stays
                            // "12345".
                            String data = String.valueOf(element.getLongValue());

                            // we expect to add decimal point if we have one
                            if (decimals > 0) {
                                // keep the sign in front of the digits
                                String sign = data.startsWith("-") ? "-" : "";
                                // The sign is taken off before padding so zeros go between sign
                                // and digits: -42 with decimals 1 gives digits "42", then "4.2",
                                // then "-4.2".
                                data = data.substring(sign.length());
                                if (data.length() <= decimals) {
                                    // decimals exceed the length of the number,
                                    // so we have to add 0s to the left
                                    int symbolsToAdd = decimals - data.length() + 1;
                                    // new char[n] holds n NUL characters, which replace turns into
                                    // n zeros. For digits "5" and decimals 3 this adds 3 - 1 + 1 =
                                    // 3 zeros, giving "0005".
                                    String zeroes = new String(new char[symbolsToAdd]).replace("\0", "0");
                                    data = zeroes + data;
                                }

                                // The point goes decimals places from the right: "0005" with
                                // decimals 3 gets it at index 1, giving "0.005".
                                data = sign + new StringBuilder(data).insert((data.length() - decimals), ".").toString();
                            }
                            DataElement<String> se = new DataElement<String>
                                    (element.getName(), decimals,
                                            data,
                                            7,
                                            element.getUnit(),
                                            ""
                                    );

                            localCopy.addElement(se);
                        } else if (element.isBytes()) {
                            String data = null;
                            try {
                                // The bytes are decoded as UTF-8. If the charset were unsupported,
                                // the element would be skipped rather than added.
                                data = new String(element.getBytesValue().toByteArray(), "UTF-8");

                                // drop the last character
                                data = data.substring(0, data.length() - 1);

                                DataElement<String> be = new DataElement<String>
                                        (element.getName(), decimals,
                                                data,
                                                8,
                                                element.getUnit(),
                                                ""
                                        );

                                localCopy.addElement(be);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Elements of an unknown type are left out, so the DataObject may hold
                            // fewer elements than the element count.
                            LOG.error("nbDataObject", String.format("can't interpret DataObject!!!"));
                        }
                    } else {
                        LOG.error("nbDataObject", "null element in DO!!!");
                    }
                }
            }
        }
        return localCopy;
    }

    /**
     * Delete listener.
     *
     * @param transaction
     */
    private void removeObjectListener(Integer transaction) {
        synchronized (ConnectionImpl.this) {
            // Called once after the one-shot listener has run.
            pendingObjectListeners.remove(transaction);
        }
    }

    /**
     * Detach listener from specified id.
     *
     * @param id
     * @param l
     */
    private void removeListenerFromObject(Integer id, IDataObjectListener l) {
        synchronized (objectListenerLock) {
            // Ids without a bucket are ignored.
            ArrayList<IDataObjectListener> listeners = objectListeners.get(id);
            if (listeners == null)
                return;
            listeners.remove(l);
        }
    }

    /**
     * Store token in keyStore for M+ versions.
     *
     * @param al
     * @param tk
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void storeTokenKeystore(String al, Object tk) {
        final byte[] token = (byte[]) tk;
        try {
            // Create new key if needed
            synchronized (ConnectionImpl.this) {
                // Any old key under this alias is deleted first, so the file written below always
                // matches the newest key pair.
                if (keyStore.containsAlias(al)) {
                    keyStore.deleteEntry(al);
                }
            }

            // get current date and shift it to one year
            Calendar end = Calendar.getInstance();
            end.add(Calendar.YEAR, 1);

            KeyPairGenerator kGen;
            kGen = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
            // The RSA pair is made inside the Android keystore for decryption. The public half
            // encrypts the token here, and only the private half can decrypt it in
            // loadTokenKeystore.
            kGen.initialize(new KeyGenParameterSpec.Builder(al, KeyProperties.PURPOSE_DECRYPT)
                    .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .build());
            KeyPair kp = kGen.generateKeyPair();

            // Setup our storage/cipher
            String packageName = getCurrentApplication().getFilesDir().getAbsolutePath();
            // The file lives in the app files directory and is named by the Base64 SHA-1 of the
            // alias. The load methods rebuild the same path from the alias alone.
            String filename = packageName + File.separator + sha1Base64(al);
            // Raw RSA with no padding, and the load methods must use the same transformation.
            Cipher ciph = Cipher.getInstance("RSA/ECB/NoPadding");
            ciph.init(Cipher.ENCRYPT_MODE, kp.getPublic());

            CipherOutputStream cos = new CipherOutputStream(
                    new FileOutputStream(filename), ciph);
            // The token is stored as Base64 text, and the loaders decode it again after
            // decryption.
            byte[] b64Token = Base64.encode(token, Base64.DEFAULT);
            cos.write(b64Token);
            // close finishes the cipher and flushes the encrypted bytes into the file.
            cos.close();
        } catch (Exception e) {
            // A failure is only printed, so the caller cannot tell whether the token was stored.
            e.printStackTrace();
        }
    }

    /**
     * Load token from keyStore for M+ versions.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private byte[] loadTokenKeystore(String aliases) throws Exception {

        PrivateKey priv = null;
        // Load the token and return it
        synchronized (ConnectionImpl.this) {
            // getKey returns null when the alias is missing, and that case is turned into an
            // exception below.
            priv = (PrivateKey) keyStore.getKey(aliases, null);
        }
        if (priv == null) {
            throw new CymlibException(String.format("Bad keystore alias '%s'", aliases));
        }

        String packageName = getCurrentApplication().getFilesDir().getAbsolutePath();
        String filename = packageName + File.separator + sha1Base64(aliases);
        Cipher ciph = Cipher.getInstance("RSA/ECB/NoPadding");
        ciph.init(Cipher.DECRYPT_MODE, priv);

        // Decrypted text must be shorter than 1000 bytes. At 999 bytes it still fits, and reaching
        // 1000 throws "Bad token size".
        byte[] buffer = new byte[1000];
        int len = 0;
        CipherInputStream cis = new CipherInputStream(
                new FileInputStream(filename), ciph);
        try {
            int nextByte;
            // Reads one byte at a time so the size limit is checked after every byte.
            while ((nextByte = cis.read()) != -1) {
                buffer[len] = (byte) nextByte;
                len++;
                if (len >= buffer.length) {
                    throw new CymlibException(String.format("Bad token size"));
                }
            }
        } finally {
            cis.close();
        }

        // Flag 0 is Base64.DEFAULT, the same alphabet the store methods used to encode.
        byte[] token = Base64.decode(buffer, 0, len, 0);
        return token;
    }

    /**
     * Parse incoming data into Response message.
     *
     * @param data
     * @return
     * @throws CymlibException
     */
    private DatProtos.Response parseResponse(byte[] data) throws CymlibException {
        DatProtos.Response response;
        try {
            // Protobuf parse failures come out as IOException and are wrapped with their message,
            // so callers only deal with CymlibException.
            response = DatProtos.Response.parseFrom(
                    new ByteArrayInputStream(data));
        } catch (IOException e) {
            e.printStackTrace();
            throw new CymlibException(e.getMessage());
        }

        return response;
    }

    /**
     * Unsubscription for this object.
     *
     * @param objectId identifier of the data object
     */
    private void unsubscribeObjectInternal(int objectId) throws IOException, CymlibException {
        LOG.info("ENTER", "unsubscribeObject");

        Integer transactionId;

        synchronized (ConnectionImpl.this) {
            // The mapping is removed before the native call. An object that was never subscribed
            // returns at once and sends nothing.
            transactionId = subscriptions.remove(objectId);
        }

        if (transactionId == null) {
            return;
        }

        synchronized (commandLock) {
            // The native unsubscribe takes the subscription's transaction id, not the objectId.
            // The object's listener bucket is kept.
            int _i = lib_unsubscribeObject(transactionId);

            try {
                waitForResult(_i);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        LOG.info("LEAVE", "unsubscribeObject");
    }

    /**
     * Delete listener.
     *
     * @param transaction
     */
    private void removePduListener(Integer transaction) {
        synchronized (ConnectionImpl.this) {
            // Called after the per-transaction PDU listener has run.
            pduListeners.remove(transaction);
        }
    }

    /**
     * Load token from keyStore for legacy versions.
     */
    private byte[] loadTokenLegacy(String aliases) throws Exception {
        KeyStore.PrivateKeyEntry keyEntry = null;
        // Load the token and return it
        synchronized (ConnectionImpl.this) {
            // getEntry returns null for an unknown alias, which is turned into a clear exception.
            keyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(aliases, null);
        }

        if (keyEntry == null) {
            throw new CymlibException(String.format("Bad keystore alias '%s'", aliases));
        }

        RSAPrivateKey priv = (RSAPrivateKey) keyEntry.getPrivateKey();
        String packageName = getCurrentApplication().getFilesDir().getAbsolutePath();
        String filename = packageName + File.separator + sha1Base64(aliases);
        // Decrypts with the AndroidOpenSSL provider, the same provider storeTokenLegacy encrypted
        // with.
        Cipher ciph = Cipher.getInstance("RSA/ECB/NoPadding", "AndroidOpenSSL");
        ciph.init(Cipher.DECRYPT_MODE, priv);

        // The same 1000-byte cap and byte-wise read as loadTokenKeystore, so both paths accept the
        // same file size.
        byte[] buffer = new byte[1000];
        int len = 0;
        CipherInputStream cis = new CipherInputStream(
                new FileInputStream(filename), ciph);
        try {
            int nextByte;
            while ((nextByte = cis.read()) != -1) {
                buffer[len] = (byte) nextByte;
                len++;
                if (len >= buffer.length) {
                    throw new CymlibException(String.format("Bad token size"));
                }
            }
        } finally {
            cis.close();
        }

        // Base64-decodes the first len decrypted bytes back into the token.
        byte[] token = Base64.decode(buffer, 0, len, 0);
        return token;
    }

    /**
     * Add to id some registered data listeners.
     *
     * @param id
     */
    private void attachDataListeners(Integer id) {
        // Locks are taken in the order dataListenerLock then objectListenerLock. Nothing is done
        // when the bucket is missing or there are no universal listeners.
        synchronized (dataListenerLock) {
            synchronized (objectListenerLock) {
                ArrayList<IDataObjectListener> listeners = objectListeners.get(id);

                if (listeners == null) {
                    return;
                }

                if (dataListeners.size() == 0) {
                    return;
                }

                // if, we have universal listeners, attach them
                for (IDataListener lst : dataListeners) {
                    // Adds without a duplicate check, and each universal listener is added once
                    // per call.
                    listeners.add(lst);
                }
            }
        }
    }

    // Utils section

    /**
     * Provide default string representation, used preferable for debug purpose.
     *
     * @param obj
     * @param def
     * @return
     */
    static String stringOrDefault(Object obj, String def) {
        // Returns def only for null, so an object whose toString returns "" prints as "".
        return obj != null ? obj.toString() : def;
    }

    /**
     * Get the current application through reflection.
     *
     * @return
     * @throws Exception
     */
    public static Application getCurrentApplication() throws Exception {
        // ActivityThread is a hidden framework class, so it is reached by name through reflection.
        final Class activityThreadClass = Class.forName("android.app.ActivityThread");
        final Method method = activityThreadClass.getMethod("currentApplication");

        // currentApplication is static, so invoke gets a null receiver and no arguments.
        return (Application) method.invoke(null, (Object[]) null);
    }

    // public methods ...........................................................................

    /**
     * Native callback delivering the result of a transaction.
     *
     * @param transId
     * @param result
     * @return
     */
    private int from_lib_notifyWithResult(int transId, Object result) {
        // Called from native code, which JNI allows even though the method is private.
        return notifyWithResult(transId, result);
    }

    /**
     * Calls when connection between procedure is successfully established.
     */
    private void dispatchConnectionSuccess() {
        executor.execute(new Runnable() {

            @Override
            public void run() {

                ArrayList<IConnectionListener> listeners;
                synchronized (connectionListenerLock) {
                    // Copied under connectionListenerLock before onConnectionSuccessful is called
                    // on each listener.
                    listeners = new ArrayList<IConnectionListener>(connectionListeners);
                }

                for (IConnectionListener lst : listeners) {
                    try {
                        lst.onConnectionSuccessful();
                    } catch (Exception e) {
                        LOG.warn("onConnectionSuccessful", "Callback failed.");
                    }
                }
            }
        });
    }

    /**
     * Check native connection.
     *
     * @return
     */
    private boolean isNativeConnected() {
        // Connection state lives only in the native library, and each call asks it again.
        return lib_isConnected();
    }

    /**
     * Fetch token from dongle and store it into keystore under the current alias.
     */
    private void fetchToken() throws CymlibException {
        LOG.info("ENTER", "getToken");
        Object expectedValue = null;
        synchronized (commandLock) {
            // The token travels as a byte[] result, unwrapped from the token message by
            // handleMessage.
            Integer _i = lib_getToken();
            try {
                expectedValue = waitForResult(_i);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Checked only when assertions are enabled. A null token would reach the store paths and
        // be logged there.
        assert (expectedValue != null);
        byte[] token = (byte[]) expectedValue;

        synchronized (this) {
            // Reads tokenAlias under the object lock so a concurrent connect or disconnect can't
            // change it halfway through the store.
            String alias = tokenAlias;
            storeTokenForAlias(alias, expectedValue);
        }
    }

    /**
     * Fetch information about activation status.
     *
     * @throws IOException
     */
    private ActivationStatus fetchActivationStatus() throws IOException, CymlibException {
        LOG.info("ENTER", "_getActivationStatus");

        Integer _i;

        Object expectedValue = null;

        synchronized (commandLock) {
            _i = lib_getActivationStatus();

            try {
                expectedValue = waitForResult(_i);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // The queued result is the serialized Response, parsed here to read the activation fields.
        DatProtos.Response response = parseResponse((byte[]) expectedValue);
        if (response.hasActivationStatus()) {

            // Status and message come from wrapped values inside the activation message.
            ActivationStatus status = new ActivationStatus(
                    response.getActivationStatus().getStatus().getValue(),
                    response.getActivationStatus().getMessage().getValue()
            );
            return status;
        } else
            LOG.info("LEAVE", "_getActivationStatus");

        // A reply without activation status returns null rather than throwing.
        return null;
    }

    /**
     * Fetch diagnostic status.
     *
     * @return
     * @throws IOException
     * @throws CymlibException
     */
    private DiagnosticStatus fetchDiagStatus() throws IOException, CymlibException {
        DiagnosticStatus diagStatus;
        LOG.info("ENTER", "getDiagStatus");

        Integer _i;
        Object expectedValue = null;
        synchronized (commandLock) {
            _i = lib_getDiagStatus();

            try {
                expectedValue = waitForResult(_i);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        DatProtos.Response response = parseResponse((byte[]) expectedValue);
        // Maps by ordinal, so the nth constant of the protobuf status enum becomes the nth
        // DiagnosticStatus. Both enums must list their constants in the same order.
        diagStatus = DiagnosticStatus.values()[response.getDiagStatus().getStatus().ordinal()];

        return diagStatus;
    }

    /**
     * Fetch firmware status.
     *
     * @return
     * @throws IOException
     * @throws CymlibException
     */
    private IFWStatus fetchFirmwareStatus() throws IOException, CymlibException {
        LOG.info("ENTER", "getFirmwareStatus");

        Object expectedValue = null;
        synchronized (commandLock) {
            Integer _i = lib_getFirmwareStatus();
            try {
                expectedValue = waitForResult(_i);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        DatProtos.Response response = parseResponse((byte[]) expectedValue);

        // A reply without firmware info throws. The diag and activation fetches handle a missing
        // field differently.
        if (response.hasFirmwareStatus() == true) {
            DatProtos.FirmwareInfo _in = response.getFirmwareStatus();
            LOG.info("LEAVE", "getFirmwareStatus");
            return new FirmwareStatusImpl(_in);
        } else {
            throw new CymlibException();
        }
    }

    /**
     * Get dongle HW revision.
     *
     * @return
     * @throws IOException
     * @throws CymlibException
     */
    String fetchDongleHwRevision() throws IOException, CymlibException {
        String revision;

        LOG.info("ENTER", "getDongleHWRevision");

        synchronized (commandLock) {
            Integer tr = lib_getDongleHWRevision();

            revision = null;
            try {
                // The reply is used directly as a String. If the wait is interrupted, null is
                // returned.
                revision = (String) waitForResult(tr);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
        }

        LOG.info("LEAVE", "getDongleHWRevision");

        return revision;
    }

    /**
     * Get dongle serial number.
     *
     * @return
     * @throws IOException
     * @throws CymlibException
     */
    String fetchDongleSerialNumber() throws IOException, CymlibException {
        String serialNumber;

        LOG.info("ENTER", "getDongleSerialNumber");

        synchronized (commandLock) {
            Integer tr = lib_getDongleSerialNumber();

            serialNumber = null;
            try {
                // Same pattern as the hardware revision: a direct String cast, and null on
                // interruption.
                serialNumber = (String) waitForResult(tr);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        LOG.info("LEAVE", "getDongleSerialNumber");

        return serialNumber;
    }

    /**
     * Command to force reset token.
     */
    void resetTokenInternal() throws IOException, CymlibException {
        LOG.info("ENTER", "resetToken");
        synchronized (commandLock) {
            Integer _tr = lib_resetToken();
            try {
                // The result value is ignored, so only a timeout or an error reply shows up, as an
                // exception.
                waitForResult(_tr);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        LOG.info("LEAVE", "resetToken");
    }

    /**
     * Store token in keyStore for legacy versions.
     */
    public void storeTokenLegacy(String al, Object tk) {
        final byte[] token = (byte[]) tk;
        try {
            // Create new key if needed
            synchronized (ConnectionImpl.this) {
                // Deletes any existing key first, as the API 23 path does, so the new file matches
                // the new key.
                if (keyStore.containsAlias(al)) {
                    keyStore.deleteEntry(al);
                }
            }

            Calendar start = Calendar.getInstance();
            Calendar end = Calendar.getInstance();
            end.add(Calendar.YEAR, 1);
            String ALIAS = al;

            // The legacy spec needs a Context, an explicit 2048-bit RSA size, a self-signed
            // subject and serial, and a validity window from now to one year ahead.
            KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(
                    getCurrentApplication().getBaseContext())
                    .setAlias(ALIAS)
                    .setKeyType("RSA")
                    .setKeySize(2048)
                    .setSubject(new X500Principal("CN=test"))
                    .setSerialNumber(BigInteger.ONE)
                    .setStartDate(start.getTime())
                    .setEndDate(end.getTime())
                    .build();
            KeyPairGenerator kGen = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
            kGen.initialize(spec);
            KeyPair kp = kGen.generateKeyPair();

            RSAPublicKey priv = (RSAPublicKey) kp.getPublic();
            // Setup our storage/cipher
            String packageName = getCurrentApplication().getFilesDir().getAbsolutePath();
            String filename = packageName + File.separator + sha1Base64(al);
            // Encrypts with the public key through the AndroidOpenSSL provider, and
            // loadTokenLegacy decrypts through the same provider.
            Cipher ciph = Cipher.getInstance("RSA/ECB/NoPadding", "AndroidOpenSSL");
            ciph.init(Cipher.ENCRYPT_MODE, priv);

            CipherOutputStream cos = new CipherOutputStream(
                    new FileOutputStream(filename), ciph);
            byte[] b64Token = Base64.encode(token, Base64.DEFAULT);
            cos.write(b64Token);
            cos.close();
        } catch (Exception e) {
            // As on the API 23 path, a failure is only printed and never reaches the caller.
            e.printStackTrace();
        }
    }

    /**
     * Handle message based on the response type information.
     *
     * @param obj
     */
    void handleMessage(Object obj) {

        try {
            // obj is the serialized Response from the native side. Some branches forward these
            // same bytes as the result and others forward a value decoded from them.
            DatProtos.Response response = parseResponse((byte[])obj);
            int requestId;

            // Only the first matching type is handled. A Response that matches none of the tests
            // produces no result, and its waiter times out.
            if (response.hasRawResponse()) {
                // we set result directly
                requestId = response.getRequestId();
                // Raw responses hand over the whole serialized message, not just its payload.
                notifyWithResult(requestId, obj);
            } else if (response.hasAckResponse()) {
                requestId = response.getRequestId();
                // An acknowledgement carries no value, so the waiter gets an empty string.
                notifyWithResult(requestId, "");
            } else if (response.hasError()) { // as device exception
                requestId = response.getRequestId();
                // Error replies become a DeviceError holding the code's name and number.
                // waitForResult rethrows it if it is a CymlibException.
                notifyWithResult(requestId, new DeviceError(response.getError().getCode().toString(),
                        response.getError().getCode().getNumber()));
            } else if (response.hasFirmwareVersion()) {
                // remember firmwareVersion and pass it to the waiting caller
                this.firmwareVersion = response.getFirmwareVersion().getVersion();
                // The field was set just before the value is dispatched, so anything woken by this
                // result already sees the new version.
                requestId = response.getRequestId();
                notifyWithResult(requestId, this.firmwareVersion);
            } else if (response.hasToken()) {
                // pass the token to the waiting caller
                DatProtos.TokenMessage token = response.getToken();

                if (token != null && token.isInitialized()) {
                    ByteString storedToken = token.getValue();
                    if (storedToken != null && !storedToken.isEmpty()) {
                        requestId = response.getRequestId();
                        notifyWithResult(requestId, storedToken.toByteArray());
                    } else {
                        // An empty or missing token throws here and is caught at the bottom.
                        // Nothing is dispatched, so the waiting caller times out.
                        throw new CymlibException("Empty tocken received ...");
                    }
                } else {
                    throw new CymlibException("Got no token in responce ...");
                }
            } else if (response.hasIntResult()) {
                int rInt = response.getIntResult().getValue();

                // release transaction if request complete
                requestId = response.getRequestId();
                // Integer results carry update states and PDU results, among others. The update
                // methods compare them with UpdateState ordinals.
                Integer _i = new Integer(rInt);
                notifyWithResult(requestId, _i);
            } else if (response.hasDataObject()) {
                requestId = response.getRequestId();

                // Request id 0 marks unsolicited data, which dispatchResult handles as anonymous
                // id -1.
                if (requestId != 0) {
                    // request to single datapoint came
                    notifyWithResult(requestId, obj);
                } else {
                    // we deliver anonymous data
                    notifyWithResult(-1, obj);
                }
            } else if (response.hasBoolResult()) {

                requestId = response.getRequestId();
                // The Boolean comes from the response's result code being OK, not from the bool
                // result field.
                Boolean isOk =
                        (response.getResultCode().getCode() == DatProtos.ResultCode.Code.OK);

                notifyWithResult(requestId, isOk);
            } else if (response.hasAuthResult()) {
                requestId = response.getRequestId();
                // Authentication replies become true only for the OK auth code.
                Boolean success = (response.getAuthResult().getCode() ==
                        DatProtos.AuthResult.Code.OK);

                notifyWithResult(requestId, success);
            } else if (response.hasDiagConfig()) {
                requestId = response.getRequestId();
                notifyWithResult(requestId, obj);
            } else if (response.hasActivationStatus()) {
                requestId = response.getRequestId();
                notifyWithResult(requestId, obj);
            } else if (response.hasEmptyResponse()) {
                requestId = response.getRequestId();
                notifyWithResult(requestId, obj);
            }
        } catch (CymlibException e) {
            // Parse or token errors are printed and the message is dropped.
            e.printStackTrace();
        }

    }

    /**
     * Native callback for any incoming message.
     *
     * @param obj
     */
    public void from_lib_onAnyMessage(Object obj) {
        // Native entry point for every parsed incoming message.
        handleMessage(obj);
    }

    /**
     * Write data to the output stream, or to the datagram channel when no stream is set.
     *
     * @param data
     */
    public void sendToNet(byte[] data) {
        try {
            IOException writeError = null;
            // The stream is used whenever it is set, and the datagram channel is only a fallback
            // when outputStream is null.
            synchronized (outputLock) {
                if (outputStream != null) {
                    LOG.info("_from_lib_toNet", "want write to bluethooth");
                    try {
                        outputStream.write(data);
                        LOG.info("_from_lib_toNet", "write to bluethooth");
                    } catch (IOException e) {
                        LOG.info("_from_lib_toNet", "exception");
                        // A stream that failed once is dropped, so later sends fall through to the
                        // channel path.
                        outputStream = null;
                        writeError = e;
                        e.printStackTrace();
                    }
                    if (writeError == null) {
                        return;
                    }
                }
            }

            // disconnect outside the output lock
            if (writeError != null) {
                // Connect paths hold the object lock and then take outputLock. Calling
                // disconnectInternal, which takes the object lock, while still holding outputLock
                // would reverse that order.
                disconnectInternal(writeError);
                return;
            }

            try {
                // The buffer wraps the caller's array without copying, and send uses all of its
                // bytes.
                ByteBuffer buffer = ByteBuffer.wrap(data);
                // The channel is read under the object lock, the same lock connect2 holds while it
                // sets the channel.
                synchronized (this) {
                    if (channel != null) {
                        try {
                            ((DatagramChannel) channel).send(buffer, remoteAddress);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                LOG.debug("from_lib_toNet", "error in ByteBuffer.wrap");
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Send data to net.
     *
     * @param data
     */
    public void from_lib_toNet(byte[] data) {
        // Native entry point for outgoing bytes, which go straight to sendToNet.
        sendToNet(data);
    }

    /**
     * Notify all listeners about arrival new chunk of payload data.
     * The data can be a chunk of data, which is less than or equal to the size of the mtu.
     *
     * @param msgarr
     */
    public void from_lib_onChunk(byte[] msgarr) {
        // Native entry point for payload chunks, which go to dispatchChunk.
        dispatchChunk(msgarr);

    }

    @Override
    public boolean isConnected() {
        // There is no Java-side flag, so the answer always comes from the native connection state.
        return isNativeConnected();
    }

    @Override
    public boolean isAuthenticatedByPIN() {
        // The native library tracks the PIN authentication state.
        return lib_isAuthenticatedByPIN();
    }

    @Override
    public boolean isAuthenticatedByToken() {
        return lib_isAuthenticatedByToken();
    }

    @Override
    public void addDataListener(IDataListener dataListener) {
        synchronized (dataListenerLock) {
            // The listener joins the universal list and is then copied into every existing bucket.
            // Buckets created later get it from attachDataListeners.
            dataListeners.add(dataListener);
        }

        // add listener to already specified id's
        attachDataListenerToAll(dataListener);
    }

    /**
     * Add listener for the given data object.
     */
    @Override
    public void addDataObjectListener(IDataObjectListener dataObjectListener, int objectId) {

        // Only registers the listener and creates the bucket if needed. It does not subscribe, so
        // data arrives only once subscribeObject is called for the same id.
        addObjectListener(objectId, dataObjectListener);

    }

    @Override
    public void removeDataListener(IDataListener dataListener) {
        synchronized (dataListenerLock) {
            dataListeners.remove(dataListener);
        }
        // The listener is also removed from every object bucket it was copied into.
        removeObjectListenerFromAll(dataListener); // remove from attached object's listeners
    }

    @Override
    public void removeDataObjectListener(IDataObjectListener dataObjectListener) {
        // Removes the listener from every object's bucket, since no objectId is passed.
        removeObjectListenerFromAll(dataObjectListener);
    }

    @Override
    public void setChunkListener(IChunkListener chunkListener) {
        synchronized (chunkLock) {
            // Passing null clears the listener, and dispatchChunk then skips that step.
            this.chunkListener = chunkListener;
        }
    }

    @Override
    public void authenticateByPIN(String pin) throws IOException, CymlibException {
        // Uses the alias "default" for the one-argument form.
        authenticateByPIN("default", pin);
    }

    @Override
    public void authenticateByPIN(String alias, String pin) throws IOException, CymlibException {

        // A null PIN returns without error or callback.
        if (pin == null)
            return;

        if (!isNativeConnected()) {
            throw new CymlibException("connect must be performed before authenticate");
        }

        // Returns right after the native call. Nothing here waits on a transaction for the
        // outcome.
        lib_authenticateByPIN(alias, pin);
    }

    @Override
    public void authenticateByToken() throws IOException, CymlibException {
        // Uses the alias from the last connect, and nothing happens when that alias is null.
        authenticateByTokenInternal();
    }

    @Override
    public void addConnectionListener(IConnectionListener connectionListener) {
        synchronized (connectionListenerLock) {
            // The list is already synchronized, and the extra lock matches the one the dispatchers
            // hold while copying it.
            connectionListeners.add(connectionListener);
        }
    }

    @Override
    public void removeConnectionListener(IConnectionListener connectionListener) {
        synchronized (connectionListenerLock) {
            connectionListeners.remove(connectionListener);
        }
    }

    @Override
    public void clearConnectionListener() {
        synchronized (connectionListenerLock) {
            connectionListeners.clear();
        }
    }

    public void clearSubscriptions() {
        // Clears the Java-side buckets and mappings only. No unsubscribe command is sent to the
        // device.
        synchronized (objectListenerLock) {
            objectListeners.clear();
        }
        synchronized (ConnectionImpl.this) {
            subscriptions.clear();
            reverseSubscriptions.clear();
        }
    }

    /**
     * Load the stored token for the alias.
     *
     * @param alias
     * @return
     * @throws Exception
     */
    public byte[] loadToken(String alias) throws Exception {
        try {
            // Chooses the loader by API level, as storeTokenForAlias chooses the store method, so
            // each token is read the way it was written.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                return loadTokenKeystore(alias);
            return loadTokenLegacy(alias);
        } catch (Exception e) {
            // Failures are logged with the alias and then rethrown.
            LOG.error("TG", String.format("%s -> %d %s %s", e, -1, alias, "<null>"));
            throw e;
        }
    }

    /**
     * Clear all data subscription/ listeners, chunkListener it's not clearable here.
     */
    @Override
    public void clearAllDataListeners() {
        // subscriptions and listeners collection
        clearSubscriptions();
        // The chunk listener is kept, and only universal listeners and subscriptions are cleared.
        synchronized (dataListenerLock) {
            dataListeners.clear();
        }
    }

    @Override
    public void connect(final InputStream inputStream, final OutputStream outputStream,
                        final String alias) throws IOException, CymlibException {
        // Stream-based connect. If already connected with the same alias, this call does nothing.
        connectInternal(inputStream, outputStream, alias);
    }

    /**
     * Connect through a channel to the given address.
     *
     * @param channel
     * @throws IOException
     * @throws CymlibException
     */
    protected void connect2(SelectableChannel channel, InetSocketAddress remoteAddr) throws IOException, CymlibException {
        // Channel connect with no alias, so token authentication has no alias to load.
        connect2(channel, remoteAddr, null);
    }


    /**
     * connect from channel.
     *
     * @param channel
     * @throws IOException
     * @throws CymlibException
     */
    public void connect2(SelectableChannel channel, InetSocketAddress remoteAddr, final String alias) throws IOException, CymlibException {
        synchronized (ConnectionImpl.this) {
            // Unlike the stream path, an existing connection is always closed, even when the alias
            // is the same.
            if (isConnected()) {
                disconnect();
            }

            // Refuses to start while an earlier reader is still registered.
            if (readerThread != null) {
                LOG.warn("connect2", "Previous execution still in progress");
                throw new CymlibException("Previous execution still in progress");
            }

            remoteAddress = remoteAddr;
            this.channel = channel;
            synchronized (outputLock) {
                // With the stream cleared, sendToNet sends every outgoing packet as a datagram.
                outputStream = null;
            }
            synchronized (disconnectLock) {
                disconnecting = false;
            }
            tokenAlias = alias;
            // Subscription mappings are reset here directly, since the disconnect above happens
            // only when a connection exists.
            subscriptions.clear();
            reverseSubscriptions.clear();

            // A channel must be non-blocking before a Selector will accept it.
            this.channel.configureBlocking(false);

            selector = Selector.open();
            // The channel is the attachment, and the loop reads from whichever channel the
            // selected key returns.
            this.channel.register(selector, SelectionKey.OP_READ, this.channel);

            // start 'reader' thread
            readerThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // select blocks until data arrives. Thread.interrupt, as done by
                        // disconnectInternal, wakes it, and the loop then exits.
                        while (!Thread.currentThread().isInterrupted()) {
                            selector.select();
                            Iterator<SelectionKey> i = selector.selectedKeys().iterator();

                            while (i.hasNext()) {
                                SelectionKey selectionKey = i.next();
                                // A handled key has to be taken out of the selected set, or it
                                // would be processed again on the next pass.
                                i.remove();

                                SelectableChannel selectableChannel = (SelectableChannel) selectionKey.channel();

                                if (selectionKey.isReadable()) {
                                    // A fresh 1024-byte buffer per datagram.
                                    // DatagramChannel.receive silently drops any bytes of a larger
                                    // datagram beyond that.
                                    ByteBuffer data = ByteBuffer.allocate(1024);
                                    data.clear();
                                    ((DatagramChannel) selectableChannel).receive(data);

                                    // Prepare the data to wrap in a protobuf
                                    int responseSize = data.position();
                                    // After flip the byte count stays in responseSize. The array
                                    // sent on is the full 1024-byte backing array, and
                                    // responseSize tells the native side how many bytes are valid.
                                    data.flip();
                                    byte[] response = data.array();

                                    lib_fromNet(response, responseSize);
                                }
                            }
                        }

                        // interrupted on disconnect, release the selector and channel
                        selector.close();
                        // A normal exit releases the selector and the channel but sends no
                        // listener callback. That was already done by the disconnect that
                        // interrupted this thread.
                        ConnectionImpl.this.channel.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                        try {
                            // Errors close the selector and channel, then report an error
                            // disconnect to the listeners.
                            selector.close();
                            ConnectionImpl.this.channel.close();
                            disconnectInternal(e);
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        } catch (CymlibException e1) {
                            e1.printStackTrace();
                        }
                        LOG.info("run", "left...");
                    }
                }
            });
            readerThread.start();

            // Runs after the reader has started, so replies during the native connect are read.
            boolean result = lib_connect();
            if (!result) {
                readerThread.interrupt();
                readerThread = null;
                throw new CymlibException();
            }

            // dispatch success connection event
            dispatchConnectionSuccess();
        }
    }

    /**
     * Disconnect connection to the device.
     *
     * @throws IOException
     * @throws CymlibException
     */
    @Override
    public void disconnect() throws IOException, CymlibException {
        // not error logic
        disconnectInternal(null);
    }

    /**
     * Internal realization of PDU sending.
     *
     * @param moduleAddress
     * @param protocol
     * @param timeoutInMs
     * @param parameters
     * @param requests
     * @param collectOriginalPackets
     * @return
     * @throws IOException
     * @throws CymlibException
     */
    int sendPduInternal(int moduleAddress, PDUProtocol protocol, int timeoutInMs,
                        TPDUCommunicationParameter[] parameters, TPDURequest[] requests,
                        boolean collectOriginalPackets, IPDUListener listener) throws IOException, CymlibException {
        LOG.info("ENTER", "sendPDU");
        Integer _i;
        Object expectableResult = null;

        // The command and its wait run under commandLock. The per-transaction listener is
        // registered before waiting so the PDU callback can find it.
        synchronized (commandLock) {
            _i = lib_sendPDU(moduleAddress, protocol.getValue(), timeoutInMs,
                    parameters, requests, collectOriginalPackets);

            if (listener != null)
                registerPduListener(_i, listener);
            try {
                // 5 s timeout. The returned int is whatever integer result the device sent for
                // this transaction.
                expectableResult = waitForResult(_i, 5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        LOG.info("LEAVE", "sendPDU");
        return (int) expectableResult;
    }


    /**
     * Read a data object from the device.
     *
     * @param objectId    identifier of the data object
     * @param dropRemains whether the data stream is discarded on intermediate layers
     * @return
     */
    DataObject fetchDataObject(int objectId, boolean dropRemains) throws IOException, CymlibException {
        LOG.info("ENTER", "getDataObject");
        Integer _i;
        Object expectableResult = null;

        synchronized (commandLock) {
            // Data objects get a 20 s wait, longer than most commands. The reply is the serialized
            // Response, which is parsed below.
            _i = lib_getDataObject(objectId, dropRemains);
            try {
                expectableResult = waitForResult(_i, 20000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        DataObject retValue = parseDataObject((byte[]) expectableResult);
        LOG.info("LEAVE", "getDataObject");
        return retValue;
    }

    /**
     * Internal realization for token authentication.
     *
     * @throws IOException
     * @throws CymlibException
     */
    void authenticateByTokenInternal() throws IOException, CymlibException {
        // Runs under the object lock so tokenAlias stays fixed while the token is loaded and sent.
        synchronized (this) {
            LOG.info("ENTER", "authenticateByToken");

            if (tokenAlias != null) {
                byte[] token = null;
                try {
                    // Keystore or file errors are wrapped with their message. The native call's
                    // return value is ignored, and the outcome comes back asynchronously.
                    token = loadToken(tokenAlias);
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new CymlibException(e.getMessage());
                }
                lib_authenticateByToken(token);
            }
            LOG.info("LEAVE", "authenticateByToken");
        }
    }

    /**
     * Close connection with the device.
     *
     * @param exception cause of the disconnect, null for a graceful close
     * @throws IOException
     * @throws CymlibException
     */
    void disconnectInternal(Exception exception) throws IOException, CymlibException {
        LOG.info("ENTER", "disconnect");
        synchronized (ConnectionImpl.this) {
            // Flushes pending chunk data through the native library before anything is torn down.
            flashChunk();

            // stays set until the next connect, so running loops see it
            synchronized (disconnectLock) {
                // Set before the checks below, so loops stop even when the native side already
                // reports being disconnected.
                disconnecting = true;
            }

            // Mappings are cleared, but the listener buckets in objectListeners are kept.
            subscriptions.clear();
            reverseSubscriptions.clear();
            try {
                // When already disconnected, only the reader is dropped. No listener callback is
                // sent in this case.
                if (!isConnected()) {
                    LOG.info("disconnect", "already disconnected");
                    if (readerThread != null) {
                        readerThread.interrupt();
                        readerThread = null;
                    }
                    LOG.info("LEAVE", "disconnect");
                    return;
                }

                lib_disconnect();

                // A null exception means a requested close, and listeners get
                // onConnectionClosed(true). Otherwise they get onConnectionClosedOnError.
                if (exception == null)
                    dispatchConnectionClosed(true);
                else
                    dispatchConnectionError(exception);

                if (readerThread != null) {
                    assert (readerThread.getId() != Thread.currentThread().getId());

                    // Interrupting ends a sleeping stream reader or wakes the selector loop.
                    readerThread.interrupt();
                    readerThread = null;
                }

                // Cleared so the next connection starts with no version and no alias.
                firmwareVersion = null;
                tokenAlias = null;
            } catch (Exception e) {
                // Errors are printed. The disconnecting flag stays set regardless.
                e.printStackTrace();
            }
        }
        LOG.info("LEAVE", "disconnect");
    }

    @Override
    public void flashChunk() {
        // Asks the native library to flush buffered chunk data.
        lib_flashChunk();
    }

    @Override
    public void switchToServiceMode() throws IOException, CymlibException {
        // The native return value is ignored, so this call cannot report a failure.
        lib_switchToServiceMode();
    }

    /**
     * Native callback to store a token for the alias.
     *
     * @param alias
     * @param token
     */
    public void from_lib_onTokenStore(String alias, Object token) {
        // Native entry point that stores a token under the given alias through the
        // API-level-dependent store method.
        storeTokenForAlias(alias, token);
    }

    /**
     * Callback for authenticating by token
     *
     * @param success
     */
    public void from_lib_onAuthenticateByToken(final boolean success) {
        executor.execute(new Runnable() {
            public void run() {
                try {
                    // The firmware version is fetched on the executor before listeners are told,
                    // so dispatchResult and update code can use it. A failed fetch does not stop
                    // the notification.
                    getFirmwareLibraryVersion();
                } catch (CymlibException e) {
                    e.printStackTrace();
                }

                ArrayList<IConnectionListener> listeners;
                synchronized (connectionListenerLock) {
                    listeners = new ArrayList<IConnectionListener>(connectionListeners);
                }

                for (IConnectionListener lst : listeners) {
                    try {
                        lst.onAuthenticateByToken(success);
                    } catch (Exception e) {
                        LOG.warn("onAuthenticateByToken", "Callback failed.");
                    }
                }
            }
        });
    }

    /**
     * Callback for authenticating by PIN
     *
     * @param success
     */
    public void from_lib_onAuthenticateByPIN(boolean success) {

        final boolean fSuccess = success;
        executor.execute(new Runnable() {
            public void run() {

                if (fSuccess == true) {
                    try {
                        // After a successful PIN login the token is fetched and stored under the
                        // current alias, then the version is queried. Both wait for replies that
                        // the reader thread delivers, blocking the executor meanwhile.
                        fetchToken();
                    } catch (CymlibException e3) {
                        e3.printStackTrace();
                    }

                    try {
                        getFirmwareLibraryVersion();
                    } catch (CymlibException e2) {
                        e2.printStackTrace();
                    }
                }

                ArrayList<IConnectionListener> listeners;
                // Listeners are told the PIN result after the follow-up requests have finished or
                // failed.
                synchronized (connectionListenerLock) {
                    listeners = new ArrayList<IConnectionListener>(connectionListeners);
                }

                for (IConnectionListener lst : listeners) {
                    try {
                        lst.onAuthenticateByPIN(fSuccess);
                    } catch (Exception e) {
                        LOG.warn("onAuthenticateByPIN", "Callback failed.");
                    }
                }
            }
        });
    }

    /**
     * @param deviceStatus
     * @param isAuthenticated
     */
    public void from_lib_onDeviceStatus(int deviceStatus, int isAuthenticated) {
        LOG.debug("_onDeviceStatus", String.format("%d %d", deviceStatus, isAuthenticated));
        // Each status report becomes a DongleStatusImpl and goes to every universal listener.
        dispatchDeviceStatus(new DongleStatusImpl(deviceStatus, isAuthenticated));

    }

    /**
     * Native callback with a PDU response; listeners are called in the dispatcher thread.
     */
    public void from_lib_onPDUResponse(int transactionId, int errCode, Object[] fragments, int action) {
        try {
            PDUResponse result = new PDUResponse();
            result.ErrorCode = errCode;
            result.FragmentID = -1;
            result.respID = transactionId;

            int n = fragments.length;
            // A positive action marks an anonymous response. It is sent on with respID -1 and with
            // no rows parsed from the fragments.
            if (action > 0) {
                result.respID = -1;
                deliverPduResponse(transactionId, result, true);
                return;
            }

            // One row per fragment, each parsed from its own serialized Response.
            result.rows = new PDUResponse.PduRow[n];
            for (int i = 0; i < n; i++) {

                DatProtos.Response response = parseResponse((byte[]) fragments[i]);

                if (!response.hasPduFragment()) {
                    LOG.debug("from_lib_onPDUResponse", "Received isn't PDUFragment!!!");
                    assert (false);
                }

                DatProtos.PduFragment fragment = response.getPduFragment();
                result.rows[i] = new PDUResponse.PduRow();
                result.rows[i].index = fragment.getIndex();
                result.rows[i].timestamp = fragment.getTimestamp();
                result.rows[i].canId = fragment.getCanId();
                result.rows[i].errorCode = fragment.getErrorCode();
                int l = fragment.getData().size();
                result.rows[i].data = new byte[l];
                // Copies all l bytes of the fragment data to the start of the row's fresh array.
                fragment.getData().copyTo(result.rows[i].data, 0, 0, l);
            }

            // Passed on as non-anonymous, so the per-transaction listener sees the real id.
            deliverPduResponse(transactionId, result, false);
        } catch (CymlibException e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public DiagnosticStatus getDiagStatus() throws IOException, CymlibException {
        // Synchronous diag status query with the default 3 s timeout.
        return fetchDiagStatus();
    }

    @Override
    public IFWStatus getFirmwareStatus() throws IOException, CymlibException {
        // Throws when the reply lacks firmware info.
        return fetchFirmwareStatus();
    }

    /**
     * Get dongle HW revision.
     */
    @Override
    public String getDongleHWRevision() throws IOException, CymlibException {
        // Returns null if the wait is interrupted.
        return fetchDongleHwRevision();
    }

    /**
     * Get dongle serial Number.
     */
    @Override
    public String getDongleSerialNumber() throws IOException, CymlibException {
        // Returns null if the wait is interrupted.
        return fetchDongleSerialNumber();
    }

    /**
     * Command to force reset token.
     */
    @Override
    public void resetToken() throws IOException, CymlibException {
        // Waits for the device to confirm, with the default timeout.
        resetTokenInternal();
    }

    /**
     * Collect available diag parameters.
     *
     * @return
     * @throws IOException
     * @throws CymlibException
     */
    @Override
    public List<Integer> getAvailableDiagParameters() throws IOException, CymlibException {
        // Collects ids only, with no flag list.
        return fetchAvailableDiagParameters(null);
    }

    /**
     * Collect available diag parameters, also fill the
     * notInitializedParameters list with ids flagged by the device.
     *
     * @return
     * @throws IOException
     * @throws CymlibException
     */
    @Override
    public List<Integer> getAvailableDiagParameters(List<Integer> notInitializedParameters) throws IOException, CymlibException {

        // Flagged ids are appended to the given list, and any existing contents stay.
        return fetchAvailableDiagParameters(notInitializedParameters);
    }

    /**
     * Collect supported diag parameters.
     *
     * @return
     * @throws IOException
     * @throws CymlibException
     */
    @Override
    public List<Integer> getSupportedDiagParameters() throws IOException, CymlibException {
        // Collects ids only, with no flag list.
        return fetchSupportedDiagParameters(null);
    }

    /**
     * Collect supported diag parameters, also fill the
     * notInitializedParameters list with ids flagged by the device.
     *
     * @return
     * @throws IOException
     * @throws CymlibException
     */
    @Override
    public List<Integer> getSupportedDiagParameters(List<Integer> notInitializedParameters) throws IOException, CymlibException {
        // Flagged ids are appended to the given list.
        return fetchSupportedDiagParameters(notInitializedParameters);
    }

    /*-----------------------------------------------------------------------------------------------*/

    /**
     * Subscribe to the one supported parameter with the given reporting rate.
     *
     * @param objectId identifier of the data object, @see getDataObject for details
     * @throws IOException
     */
    @Override
    public void subscribeObject(int objectId, int reportingRate, boolean dropRemains) throws IOException, CymlibException {
        // Blocks until the device confirms the subscription, then registers the object's listener
        // bucket.
        subscribeObjectInternal(objectId, reportingRate, dropRemains);
    }

    /**
     * Unsubscribe object.
     *
     * @param objectId
     * @throws IOException
     * @throws CymlibException
     */
    @Override
    public void unsubscribeObject(int objectId) throws IOException, CymlibException {
        // Objects that were never subscribed are ignored silently.
        unsubscribeObjectInternal(objectId);
    }

    @Override
    public DataObject getDataObject(int objectId, boolean dropRemains) throws IOException, CymlibException {
        // Blocks for up to 20 s, and the parsed DataObject may be empty.
        return fetchDataObject(objectId, dropRemains);
    }

    @Override
    public DataObject getDataObject(int objectId) throws IOException, CymlibException {
        // Defaults to not dropping remaining data.
        return getDataObject(objectId, false);
    }

    @Override
    public void getDataObjectAsync(int objectId, boolean dropRemains, IDataObjectListener listener) throws IOException, CymlibException {
        LOG.info("ENTER", "getDataObject");
        // Neither takes commandLock nor waits. The reply is routed by dispatchResult to the
        // registered one-shot listener, which is called once and then removed.
        Integer _i = lib_getDataObject(objectId, dropRemains);

        LOG.info("getDataObject", String.format("_i = %d", _i));
        if (listener != null) {
            registerObjectListener(_i, listener);
        }
        LOG.info("LEAVE", "getDataObject");
    }

    /**
     * Get diagnostic configuration report.
     *
     * @return
     * @throws IOException
     * @throws CymlibException thrown for dongle version 2.0.
     */
    @Override
    public DiagConfigReport getDiagConfigReport() throws IOException, CymlibException {
        LOG.info("ENTER", "getDiagConfigReport");

        // The version is needed first because firmware containing "2.0" cannot produce this
        // report.
        if (firmwareVersion == null) {
            getFirmwareLibraryVersion();
        }
        synchronized (this) {
            if (firmwareVersion.contains("2.0")) {
                // Rejected before any command is sent.
                throw new CymlibException("getDiagConfigReport unsupported in dongle version 2.0");
            }
        }

        Integer _i;
        Object expectedValue = null;
        synchronized (commandLock) {
            _i = lib_getDiagConfigReport();
            try {
                expectedValue = waitForResult(_i);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        DiagConfigReport report = null;

        DatProtos.Response response = parseResponse((byte[]) expectedValue);

        // A reply of any other type is logged and returns null.
        if (response.hasDiagConfig()) {
            report = toDiagConfigReport(response.getDiagConfig());
        } else {
            LOG.error("Error", "getDiagConfigReport: Wrond type returned!");
        }

        LOG.info("LEAVE", "getDiagConfigReport");
        return report;
    }

    /**
     * Read dongle's raw memory into the dump file.
     */
    @Override
    public void readMemoryAsync(int address, int size, File dumpFile) throws IOException, CymlibException {

        LOG.info("ENTER", "readMemoryAsync address=" + address + ", size=" + size
                + ", dumpFile=" + dumpFile.toString());

        File outputFile = null;

        // Try to create file with name provided
        try {
            // An existing dump file is deleted and recreated empty, so each call starts a fresh
            // dump.
            if (dumpFile.exists()) {
                // exists - delete and create empty one
                String _filePath = dumpFile.getAbsolutePath();
                dumpFile.delete();
                outputFile = new File(_filePath);
                boolean result = dumpFile.createNewFile();
                LOG.info("readMemory EXI", "result=" + result);
            } else {
                // does not exist - create
                boolean result = dumpFile.createNewFile();
                LOG.info("readMemory NEW", "result=" + result);
                outputFile = dumpFile;
            }
        } catch (Exception ex) {
            LOG.info("readMemory Exception", ex.toString());
        }

        // general check
        if (outputFile == null) {
            // If creating the file threw, outputFile stays null and this exception is raised.
            throw new CymlibException("Can't find/create file at" + dumpFile.toString());
        }

        // Opened in append mode, but the file is empty at this point, so the dump starts at offset
        // 0.
        FileOutputStream output = new FileOutputStream(outputFile, true);

        int _currentAddress = address;
        // The range is [address, address + size). For address 4096 and size 1300 the reads are
        // 512, 512 and 276 bytes.
        int _addressLimit = address + size;

        while (_currentAddress < _addressLimit) {

            LOG.info("readMemory BEGIN LOOP", "_currentAddress=" + _currentAddress);

            int _chunkSize = 512;
            // Only the last read is trimmed: 5120 + 512 > 5396, so it asks for 5396 - 5120 = 276
            // bytes.
            if ((_currentAddress + _chunkSize) > (_addressLimit)) {
                _chunkSize = _addressLimit - _currentAddress;
            }
            LOG.info("readMemoryLoop", "_trimmedChunkSize=" + _chunkSize);

            // Each chunk is requested and waited on with the default 3 s timeout, without holding
            // commandLock.
            Integer _i = lib_readMemoryAsync(_currentAddress, _chunkSize);
            Object expectedValue = null;
            try {
                expectedValue = waitForResult(_i);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // expecting ByteArray
            byte[] chunk = (byte[]) expectedValue;

            // The log shows the first _chunkSize bytes of the reply as hex.
            LOG.info("readMemoryAsync", hexDump(chunk, _chunkSize));

            // The whole returned array is written, so the file grows by the reply's length.
            output.write(chunk);
            output.flush();

            _currentAddress += _chunkSize;
            LOG.info("readMemory END LOOP", "_currentAddress=" + _currentAddress);
        }

        // after all, close stream per chunks
        output.close();

    }

    /**
     * Start configuration update from files.
     */
    @Override
    public void performUpdateAsync(File source, File signature, IUpdateProgressListener listener) throws CymlibException, IOException {
        // Returns at once, and the update runs on the executor.
        performUpdateInBackground(source, signature, listener);
    }

    /**
     * Start configuration update from streams.
     */
    @Override
    public void performUpdateAsync(FileInputStream source, FileInputStream signature, IUpdateProgressListener listener) throws IOException, CymlibException {
        // Copies both streams to the cache directory on the calling thread first, then continues
        // asynchronously.
        copyAndPerformUpdate(source, signature, listener);
    }

    /**
     * Send PDU command.
     *
     * @param moduleAddress
     * @param protocol
     * @param timeoutInMs
     * @param parameters
     * @param requests
     * @param collectOriginalPackets
     * @return
     * @throws IOException
     * @throws CymlibException
     */
    @Override
    public int sendPDU(int moduleAddress,
                       PDUProtocol protocol,
                       int timeoutInMs,
                       TPDUCommunicationParameter[] parameters,
                       TPDURequest[] requests,
                       boolean collectOriginalPackets) throws IOException, CymlibException {
        // Without a listener, only the universal data listeners see the PDU response.
        return sendPduInternal(moduleAddress, protocol, timeoutInMs, parameters, requests, collectOriginalPackets, null);
    }

    @Override
    public int sendPDU(int moduleAddress,
                       PDUProtocol protocol,
                       int timeoutInMs,
                       TPDUCommunicationParameter[] parameters,
                       TPDURequest[] requests,
                       boolean collectOriginalPackets,
                       IPDUListener PDUListener) throws IOException, CymlibException {
        // The listener is called once for this transaction and then removed.
        return sendPduInternal(moduleAddress, protocol, timeoutInMs, parameters, requests, collectOriginalPackets, PDUListener);
    }

    @Override
    public ActivationStatus getActivationStatus() throws IOException, CymlibException {
        // Returns null when the reply lacks activation status.
        return fetchActivationStatus();
    }

    /**
     * get used library version
     *
     * @return
     */
    @Override
    public String getLibraryVersion() {
        // Answered directly by the native library, with no device round trip.
        return lib_getLibVersion();
    }

    @Override
    public String getFirmwareLibraryVersion() throws CymlibException {
        // The version reply also updates firmwareVersion through handleMessage. The cast assumes
        // that branch, which queues a String.
        synchronized (commandLock) {
            LOG.info("ENTER", "getFirmwareLibraryVersion");
            Integer _i = lib_getCymotiveVersion();

            Object expectableResult = null;
            try {
                expectableResult = waitForResult(_i);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Logs "<null>" when the wait was interrupted.
            LOG.info("getFirmwareLibraryVersion", stringOrNull(expectableResult));
            String version = (String) expectableResult;
            return version;
        }
    }

    @Override
    public void setLevelLogger(int level) {
        // Changes the shared Java logger and the native logger together.
        LOG.setLevel(level);
        lib_setLevelLogger(level);
    }

    /**
     * Status of the currently connected dongle.
     */
    class DongleStatusImpl implements IDongleStatus {

        /**
         * Raw status code from the native callback, matched against each DiagnosticStatus
         * constant's device status code.
         */
        int deviceStatus;
        /**
         * 1 means authenticated by PIN and 2 means by token, as the two accessors below test.
         */
        int authState;

        /**
         * Create instance of DongleStatus.
         *
         * @param status
         * @param auth
         */
        public DongleStatusImpl(int status, int auth) {
            this.deviceStatus = status;
            this.authState = auth;
        }

        @Override
        public DiagnosticStatus getDiagnosticStatus() {
            // Codes are tested one by one, and the first constant whose code equals deviceStatus
            // is returned.
            if (DiagnosticStatus.DEVICEISBUSY.getDeviceStatus() == deviceStatus)
                return DiagnosticStatus.DEVICEISBUSY;

            if (DiagnosticStatus.CONFIGURATIONVERIFYINPROGRESS.getDeviceStatus() == deviceStatus)
                return DiagnosticStatus.CONFIGURATIONVERIFYINPROGRESS;

            if (DiagnosticStatus.CONFIGUREDANDNOTCONNECTED.getDeviceStatus() == deviceStatus)
                return DiagnosticStatus.CONFIGUREDANDNOTCONNECTED;

            if (DiagnosticStatus.NOTCONFIGUREDANDEOBDCOMMUNICATION.getDeviceStatus() == deviceStatus)
                return DiagnosticStatus.NOTCONFIGUREDANDEOBDCOMMUNICATION;

            if (DiagnosticStatus.CONFIGUREDANDCONNECTED.getDeviceStatus() == deviceStatus)
                return DiagnosticStatus.CONFIGUREDANDCONNECTED;

            if (DiagnosticStatus.NOTCONFIGUREDANDNOTCONNECTED.getDeviceStatus() == deviceStatus)
                return DiagnosticStatus.NOTCONFIGUREDANDNOTCONNECTED;

            if (DiagnosticStatus.ERRORCORRUPTEDDEVICE.getDeviceStatus() == deviceStatus)
                return DiagnosticStatus.ERRORCORRUPTEDDEVICE;

            if (DiagnosticStatus.ERRORMEMORYPROBLEM.getDeviceStatus() == deviceStatus)
                return DiagnosticStatus.ERRORMEMORYPROBLEM;

            if (DiagnosticStatus.CONNECTIONRESET.getDeviceStatus() == deviceStatus)
                return DiagnosticStatus.CONNECTIONRESET;

            if (DiagnosticStatus.PROTOBUFDECODEERROR.getDeviceStatus() == deviceStatus)
                return DiagnosticStatus.PROTOBUFDECODEERROR;

            if (DiagnosticStatus.UNKNOWNERRORREASON.getDeviceStatus() == deviceStatus)
                return DiagnosticStatus.UNKNOWNERRORREASON;

            // An unmatched code trips the assert when assertions are on. Otherwise it maps to
            // UNKNOWNERRORREASON.
            assert (false);
            return DiagnosticStatus.UNKNOWNERRORREASON;
        }

        @Override
        public boolean isAuthenticatedByPIN() {
            // Only state 1 counts as PIN authentication.
            return authState == 1;
        }

        @Override
        public boolean isAuthenticatedByToken() {
            // Only state 2 counts as token authentication.
            return authState == 2;
        }

        @Override
        public String toString() {
            // Calls getDiagnosticStatus, so an unknown code also hits its assert.
            return String.format("DeviceStatus -> {%s; %s; %s;}",
                    getDiagnosticStatus().getStringValue(),
                    isAuthenticatedByPIN(),
                    isAuthenticatedByToken());
        }
    }

    /**
     * Wrapper for FirmwareInfo
     */
    class FirmwareStatusImpl implements IFWStatus {

        String m_DbVersion;
        IFWStatus.AppMode m_CurrentAppMode;
        String m_ServiceAppVersion;
        String m_UserAppVersion;
        String m_uLoaderVersion;
        boolean m_isUpdateInProgress;

        public FirmwareStatusImpl(DatProtos.FirmwareInfo fw) {

            // The database version is printed as a decimal integer.
            m_DbVersion = String.format("%d", fw.getDbVersion());
            // The app mode number indexes AppMode.values() by ordinal, and USER_APP is used when
            // the field is absent.
            m_CurrentAppMode = fw.hasAppMode() ? IFWStatus.AppMode.values()[fw.getAppMode()] : IFWStatus.AppMode.USER_APP;
            m_ServiceAppVersion = formatVersion(fw.getServiceAppVersion().getBytes());
            m_UserAppVersion = formatVersion(fw.getUserAppVersion().getBytes());
            m_uLoaderVersion = formatVersion(fw.getUloader().getBytes());
            // Any nonzero value counts as an update in progress.
            m_isUpdateInProgress = fw.getUpdateInProgress() != 0;
        }

        String formatVersion(ByteString bytes) {
            StringBuffer sb = new StringBuffer();

            // At most four bytes are used, each as a signed decimal after a dot. {2, 1, 0, 5}
            // gives ".2.1.0.5", and a byte 0xC8 prints as -56.
            for (int i = 0; i < bytes.size() && i < 4; i++) {
                sb.append(String.format(".%d", bytes.byteAt(i)));
            }
            return sb.substring(1);
        }

        @Override
        public IFWStatus.AppMode getCurrentAppMode() {

            return m_CurrentAppMode;
        }

        @Override
        public String getDbVersion() {

            return m_DbVersion;
        }


        @Override
        public String getServiceAppVersion() {

            return m_ServiceAppVersion;
        }


        @Override
        public String getUserAppVersion() {

            return m_UserAppVersion;
        }

        @Override
        public String getuLoaderVersion() {

            return m_uLoaderVersion;
        }

        @Override
        public boolean isUpdateInProgress() {

            return m_isUpdateInProgress;
        }

        @Override
        public String toString() {
            // Multi-line debug text of every field.
            return String.format("" +
                            "IFWStatusImpl -> { \n" +
                            "m_CurrentAppMode = %s;\n" +
                            "m_DbVersion = %s;\n" +
                            "m_ServiceAppVersion = %s;\n" +
                            "m_UserAppVersion = %s;\n" +
                            "m_uLoaderVersion = %s;\n" +
                            "m_isUpdateInProgress = %s;\n" +
                            "}",
                    m_CurrentAppMode.toString(),
                    m_DbVersion,
                    m_ServiceAppVersion,
                    m_UserAppVersion,
                    m_uLoaderVersion,
                    m_isUpdateInProgress);
        }
    }

    /* Native declaration */
    native void lib_setLevelLogger(int level);

    // native utility methods
    native boolean lib_connect();

    /**
     * Feeds received bytes to the native parser, with nBytes giving the valid length. It may call
     * back into from_lib_* methods before it returns.
     */
    native void lib_fromNet(byte[] bytearr, long nBytes);

    native void lib_flashChunk();

    native void lib_disconnect();

    /**
     * Source of isConnected. The Java side keeps no copy of this state.
     */
    native boolean lib_isConnected();

    native boolean lib_isAuthenticatedByToken();

    native boolean lib_isAuthenticatedByPIN();

    /**
     * The int return is ignored by authenticateByTokenInternal.
     */
    native int lib_authenticateByToken(byte[] token);

    native void lib_authenticateByPIN(String alias, String pin);


    native int lib_getToken();

    native String lib_getLibVersion();

    /**
     * Like most int-returning commands here, this returns the transaction id that its reply will
     * carry, and waitForResult rejects 0.
     */
    native int lib_getDataObject(int id, boolean ignore);

    /**
     * Its returned id becomes the subscription id stored in subscriptions.
     */
    native int lib_subscribeObject(int id, int reportRate, boolean ignore);

    /**
     * Takes the subscription's transaction id, not the objectId.
     */
    native int lib_unsubscribeObject(int id);

    native int lib_getCymotiveVersion();

    native int lib_getAvailableDiagParameters();

    native int lib_getDiagConfigReport();

    native int lib_getActivationStatus();

    native int lib_getSupportedDiagParameters();

    native int lib_getDiagStatus();

    native int lib_getFirmwareStatus();

    native int lib_switchToServiceMode();

    /**
     * Reads size bytes at address. Its reply carries the raw bytes that readMemoryAsync writes to
     * the dump file.
     */
    native int lib_readMemoryAsync(int address, int size);

    native int lib_getDongleHWRevision();

    native int lib_getDongleSerialNumber();

    native int lib_resetToken();

    /**
     * protocol is passed as its int value from PDUProtocol.getValue.
     */
    native int lib_sendPDU(int moduleAddress, int protocol, int timeoutInMs,
                           TPDUCommunicationParameter[] parameters,
                           TPDURequest[] requests, boolean collectOriginalPackets);

    /**
     * Its returned transaction id serves as the session token for the two calls below.
     */
    native int lib_startUpdate(long fileSize);

    /**
     * chunkSize tells the native side how many bytes of chunk are valid.
     */
    native int lib_sendUpdateData(int SessionToken, byte[] chunk, long chunkSize);

    /**
     * Closes the session with the full signature, and the device then answers with an update state
     * integer.
     */
    native int lib_completeUpdate(int SessionToken, byte[] signature, long signatureSize);
}
