// Stand-in for the Bluetooth dongle library com.mivanix.datlib (outside code no registry serves):
// written from its callers in this project, with only the members they use.
package com.mivanix.datlib;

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
    void authenticateByPIN(String pin) throws IOException, CymlibException;
    void authenticateByToken() throws IOException, CymlibException;
    void addConnectionListener(IConnectionListener connectionListener);
    void connect(InputStream inputStream, OutputStream outputStream, String alias) throws IOException, CymlibException;
    void disconnect() throws IOException, CymlibException;
    DiagnosticStatus getDiagStatus() throws IOException, CymlibException;
    IFWStatus getFirmwareStatus() throws IOException, CymlibException;
    String getDongleSerialNumber() throws IOException, CymlibException;
    List<Integer> getAvailableDiagParameters() throws IOException, CymlibException;
    void subscribeObject(int objectId, int reportingRate, boolean dropRemains) throws IOException, CymlibException;
    DataObject getDataObject(int objectId) throws IOException, CymlibException;
    void performUpdateAsync(FileInputStream source, FileInputStream signature, IUpdateProgressListener listener) throws IOException, CymlibException;
    int sendPDU(int moduleAddress, PDUProtocol protocol, int timeoutInMs, TPDUCommunicationParameter[] parameters,
                TPDURequest[] requests, boolean collectOriginalPackets, IPDUListener listener) throws IOException, CymlibException;
}
