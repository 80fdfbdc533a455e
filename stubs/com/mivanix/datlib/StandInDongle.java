// Stand-in for the dongle device behind com.mivanix.datlib (a device that can't be had here):
// a plain connection that serves the values a run hands it. A run (or test) sets the PIN,
// serial number and firmware, and feeds signal values with feed(...);
// subscribed objects go to the data listeners, every value is kept for getDataObject. Like a device,
// it answers a PDU request from a thread of its own, a round trip after the request, not inside it.
// It decides nothing itself: no value is made up.
package com.mivanix.datlib;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class StandInDongle implements Connection {

    private static StandInDongle instance;

    private final List<IDataListener> dataListeners = new CopyOnWriteArrayList<>();
    private final List<IConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    private final Map<Integer, DataObject> values = new ConcurrentHashMap<>();
    private final Set<Integer> subscriptions = ConcurrentHashMap.newKeySet();
    private final Set<String> tokens = new HashSet<>();
    private final Map<Integer, byte[][]> pduAnswers = new ConcurrentHashMap<>();
    /** A PDU request's way through the device to the car's control unit and back. */
    private static final long ROUND_TRIP_MS = 200;

    /** The device's own thread: it answers PDU requests one after another, in the order they were sent. */
    private final ScheduledExecutorService device = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "dongle stand-in");
        t.setDaemon(true);
        return t;
    });

    private volatile boolean connected;
    private boolean authenticatedByPin;
    private boolean authenticatedByToken;
    private String alias;
    private String pin;
    private String serialNumber = "";
    private String dbVersion = "";
    private String userAppVersion = "";
    private DiagnosticStatus diagStatus = DiagnosticStatus.NOTCONFIGUREDANDNOTCONNECTED;
    private int transactions;

    public static synchronized StandInDongle getInstance() {
        if (instance == null) instance = new StandInDongle();
        return instance;
    }

    // ---- what a run hands the device ---------------------------------------------------------

    /** The PIN printed on the device; PIN authentication succeeds only with it. */
    public void setPin(String pin) {
        this.pin = pin;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setFirmware(String dbVersion, String userAppVersion) {
        this.dbVersion = dbVersion;
        this.userAppVersion = userAppVersion;
    }

    /** The car's diagnostic state changes; listeners get the new device status. */
    public void setDiagnosticStatus(DiagnosticStatus status) {
        diagStatus = status;
        final IDongleStatus s = currentStatus();
        for (IDataListener l : dataListeners) l.onDeviceStatus(s);
    }

    /** A value of object url arrives from the car: element i of the object holds values[i]. */
    public void feed(int url, Object... elementValues) {
        DataObject object = new DataObject(url);
        for (int i = 0; i < elementValues.length; i++) {
            Object v = elementValues[i];
            int type = v instanceof Boolean ? DataElement.ACTIVITY : v instanceof String ? DataElement.TEXT : DataElement.ABSOLUTE;
            object.addElement(new DataElement(url, 0, v, type, v == null ? DataElement.STATE_NODATA : DataElement.STATE_OK, ""));
        }
        feed(object);
    }

    public void feed(DataObject object) {
        values.put(object.getUrl(), object);
        if (!connected) return;
        if (subscriptions.contains(object.getUrl())) {
            for (IDataListener l : dataListeners) l.onData(object);
        }
    }

    /** The car's control unit at moduleAddress answers PDU requests with these data rows (one per request). */
    public void answerPdu(int moduleAddress, byte[]... rows) {
        pduAnswers.put(moduleAddress, rows);
    }

    /** The link to the device drops (car switched off, out of range). */
    public void dropConnection() {
        boolean was = connected;
        connected = false;
        authenticatedByPin = false;
        authenticatedByToken = false;
        if (was) for (IConnectionListener l : connectionListeners) l.onConnectionClosed(false);
    }

    /** Forgets everything a run handed it and every listener (between tests). */
    public static synchronized void reset() {
        instance = null;
    }

    private IDongleStatus currentStatus() {
        final DiagnosticStatus status = diagStatus;
        final boolean pinAuth = authenticatedByPin, tokenAuth = authenticatedByToken;
        return new IDongleStatus() {
            @Override public DiagnosticStatus getDiagnosticStatus() { return status; }
            @Override public boolean isAuthenticatedByPIN() { return pinAuth; }
            @Override public boolean isAuthenticatedByToken() { return tokenAuth; }
            @Override public String toString() { return "DongleStatus{" + status + ", pin=" + pinAuth + ", token=" + tokenAuth + "}"; }
        };
    }

    private void requireConnected() throws CymlibException {
        if (!connected) throw new CymlibException("not connected");
    }

    // ---- Connection --------------------------------------------------------------------------

    @Override public boolean isConnected() { return connected; }
    @Override public boolean isAuthenticatedByPIN() { return authenticatedByPin; }
    @Override public boolean isAuthenticatedByToken() { return authenticatedByToken; }

    @Override public void addDataListener(IDataListener l) { if (!dataListeners.contains(l)) dataListeners.add(l); }
    @Override public void addConnectionListener(IConnectionListener l) { if (!connectionListeners.contains(l)) connectionListeners.add(l); }

    @Override
    public void connect(InputStream inputStream, OutputStream outputStream, String alias) throws IOException, CymlibException {
        this.alias = alias;
        connected = true;
        for (IConnectionListener l : connectionListeners) l.onConnectionSuccessful();
    }

    @Override
    public void disconnect() throws IOException, CymlibException {
        boolean was = connected;
        connected = false;
        authenticatedByPin = false;
        authenticatedByToken = false;
        subscriptions.clear();
        if (was) for (IConnectionListener l : connectionListeners) l.onConnectionClosed(true);
    }

    @Override
    public void authenticateByPIN(String pin) throws IOException, CymlibException {
        if (!connected) throw new CymlibException("connect must be performed before authenticate");
        authenticatedByPin = pin != null && pin.equals(this.pin);
        // a successful PIN authentication stores a token for this alias, as the device does
        if (authenticatedByPin) tokens.add(String.valueOf(alias));
        for (IConnectionListener l : connectionListeners) l.onAuthenticateByPIN(authenticatedByPin);
    }

    @Override
    public void authenticateByToken() throws IOException, CymlibException {
        requireConnected();
        authenticatedByToken = tokens.contains(String.valueOf(alias));
        for (IConnectionListener l : connectionListeners) l.onAuthenticateByToken(authenticatedByToken);
    }

    @Override public DiagnosticStatus getDiagStatus() throws CymlibException { requireConnected(); return diagStatus; }

    @Override
    public IFWStatus getFirmwareStatus() throws CymlibException {
        requireConnected();
        final String db = dbVersion, app = userAppVersion;
        return new IFWStatus() {
            @Override public String getDbVersion() { return db; }
            @Override public String getUserAppVersion() { return app; }
        };
    }

    @Override public String getDongleSerialNumber() throws CymlibException { requireConnected(); return serialNumber; }

    /** No run hands the device a list of diagnostic parameters, so it lists none. */
    @Override public List<Integer> getAvailableDiagParameters() throws CymlibException { requireConnected(); return new ArrayList<>(); }

    @Override public void subscribeObject(int objectId, int reportingRate, boolean dropRemains) throws CymlibException { requireConnected(); subscriptions.add(objectId); }

    @Override
    public DataObject getDataObject(int objectId) throws CymlibException {
        requireConnected();
        DataObject o = values.get(objectId);
        return o != null ? new DataObject(o) : new DataObject(objectId);
    }

    /**
     * Takes the mapping table: reads it through and reports progress, as the device does; from then on it reports
     * the table's DB version, which the table's data gives (the bundled table's data is its version number).
     */
    @Override
    public void performUpdateAsync(FileInputStream source, FileInputStream signature, IUpdateProgressListener listener) throws IOException, CymlibException {
        requireConnected();
        listener.onUpdateStarted();
        try {
            long total = source.getChannel().size(), read = 0;
            byte[] buf = new byte[4096];
            ByteArrayOutputStream table = new ByteArrayOutputStream();
            int n;
            while ((n = source.read(buf)) > 0) {
                read += n;
                table.write(buf, 0, n);
                listener.onProgressChanged(total == 0 ? 100f : 100f * read / total);
            }
            dbVersion = table.toString("US-ASCII").trim();
            listener.onProgressChanged(100f);
            listener.onUpdateSuccess();
        } catch (IOException e) {
            listener.onUpdateFailed(e);
        }
    }

    /**
     * The listener gets the rows handed to answerPdu for the module address, else an empty response; they
     * reach it from the device's thread a round trip after the request, as a device's answer comes in.
     */
    @Override
    public int sendPDU(int moduleAddress, PDUProtocol protocol, int timeoutInMs, TPDUCommunicationParameter[] parameters,
                       TPDURequest[] requests, boolean collectOriginalPackets, IPDUListener listener) throws IOException, CymlibException {
        requireConnected();
        int id = ++transactions;
        PDUResponse response = new PDUResponse();
        response.FragmentID = -1;
        response.respID = id;
        byte[][] answer = pduAnswers.getOrDefault(moduleAddress, new byte[0][]);
        response.rows = new PDUResponse.PduRow[answer.length];
        for (int i = 0; i < answer.length; i++) {
            response.rows[i] = new PDUResponse.PduRow();
            response.rows[i].index = i;
            response.rows[i].data = answer[i];
        }
        device.schedule(() -> {
            if (!connected) return; // the link dropped meanwhile: the answer can't reach the phone
            if (listener != null) listener.onPDUresponse(response);
            for (IDataListener l : dataListeners) l.onPDUresponse(response);
        }, ROUND_TRIP_MS, TimeUnit.MILLISECONDS);
        return id;
    }
}
