// Stand-in for the Bluetooth dongle library com.mivanix.datlib (outside code no registry serves):
// written from its callers in this project, with only the members they use.
package com.mivanix.datlib;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public interface Connection {
    boolean isConnected();
    boolean isAuthenticatedByPIN();
    boolean isAuthenticatedByToken();
    void addDataListener(IDataListener dataListener);
    void addDataObjectListener(IDataObjectListener dataObjectListener, int objectId);
    void removeDataListener(IDataListener dataListener);
    void removeDataObjectListener(IDataObjectListener dataObjectListener);
    void setChunkListener(IChunkListener chunkListener);
    void authenticateByPIN(String pin) throws IOException, CymlibException;
    void authenticateByPIN(String alias, String pin) throws IOException, CymlibException;
    void authenticateByToken() throws IOException, CymlibException;
    void addConnectionListener(IConnectionListener connectionListener);
    void removeConnectionListener(IConnectionListener connectionListener);
    void clearConnectionListener();
    void clearAllDataListeners();
    void connect(InputStream inputStream, OutputStream outputStream, String alias) throws IOException, CymlibException;
    void disconnect() throws IOException, CymlibException;
    void flashChunk();
    void switchToServiceMode() throws IOException, CymlibException;
    DiagnosticStatus getDiagStatus() throws IOException, CymlibException;
    IFWStatus getFirmwareStatus() throws IOException, CymlibException;
    String getDongleHWRevision() throws IOException, CymlibException;
    String getDongleSerialNumber() throws IOException, CymlibException;
    void resetToken() throws IOException, CymlibException;
    List<Integer> getAvailableDiagParameters() throws IOException, CymlibException;
    List<Integer> getAvailableDiagParameters(List<Integer> notInitializedParameters) throws IOException, CymlibException;
    List<Integer> getSupportedDiagParameters() throws IOException, CymlibException;
    List<Integer> getSupportedDiagParameters(List<Integer> notInitializedParameters) throws IOException, CymlibException;
    void subscribeObject(int objectId, int reportingRate, boolean dropRemains) throws IOException, CymlibException;
    void unsubscribeObject(int objectId) throws IOException, CymlibException;
    DataObject getDataObject(int objectId, boolean dropRemains) throws IOException, CymlibException;
    DataObject getDataObject(int objectId) throws IOException, CymlibException;
    void getDataObjectAsync(int objectId, boolean dropRemains, IDataObjectListener listener) throws IOException, CymlibException;
    DiagConfigReport getDiagConfigReport() throws IOException, CymlibException;
    void readMemoryAsync(int address, int size, File dumpFile) throws IOException, CymlibException;
    void performUpdateAsync(File source, File signature, IUpdateProgressListener listener) throws CymlibException, IOException;
    void performUpdateAsync(FileInputStream source, FileInputStream signature, IUpdateProgressListener listener) throws IOException, CymlibException;
    int sendPDU(int moduleAddress, PDUProtocol protocol, int timeoutInMs, TPDUCommunicationParameter[] parameters,
                TPDURequest[] requests, boolean collectOriginalPackets) throws IOException, CymlibException;
    int sendPDU(int moduleAddress, PDUProtocol protocol, int timeoutInMs, TPDUCommunicationParameter[] parameters,
                TPDURequest[] requests, boolean collectOriginalPackets, IPDUListener listener) throws IOException, CymlibException;
    ActivationStatus getActivationStatus() throws IOException, CymlibException;
    String getLibraryVersion();
    String getFirmwareLibraryVersion() throws CymlibException;
    void setLevelLogger(int level);
}
