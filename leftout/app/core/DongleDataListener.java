/*
 * Turns callbacks from the dongle library into app-level results. PDU responses and data objects
 * are each stamped with the wall-clock time of receipt, in epoch milliseconds, and converted
 * through the shared PduMapper before being passed to their callback. Device status is logged and
 * then mapped to the matching ConnectionState2 constant. The callbacks are fixed at construction,
 * and each may be null. When a callback is null, the value is still computed and then dropped. A
 * null or unlisted diagnostic status ends in a ServiceException thrown out of onDeviceStatus.
 */
package app.core;

import com.mivanix.datlib.DataObject;
import com.mivanix.datlib.DiagnosticStatus;
import com.mivanix.datlib.IDataListener;
import com.mivanix.datlib.IDongleStatus;
import com.mivanix.datlib.PDUResponse;

import java.util.Arrays;
import java.util.Date;

/**
 * IDataListener implementation that will route data to {@code dataCallback},
 * pdu responses to {@code pduCallback} and logs status changes.
 */
public class DongleDataListener implements IDataListener {

    /**
     * Every use of these fields checks for null first, so a listener built with only some
     * callbacks still accepts every event kind.
     */
    private final ResultCallback<DataResult> dataCallback;
    private final ResultCallback<PduResponse> pduCallback;
    private final ResultCallback<ConnectionState2> statusCallback;

    public DongleDataListener(ResultCallback<DataResult> dataCallback,
                              ResultCallback<PduResponse> pduCallback,
                              ResultCallback<ConnectionState2> statusCallback) {
        this.dataCallback = dataCallback;
        this.pduCallback = pduCallback;
        this.statusCallback = statusCallback;
    }

    @Override
    public void onPDUresponse(PDUResponse pduResponse) {
        Checks.checkNotNullParameter(pduResponse, "pduResponse");
        // The timestamp is taken here, when the event arrives, and stored with the mapped value.
        Date date = new Date();
        PduMapper mapper = PduMapper.INSTANCE;
        long timestamp = date.getTime();
        PduResponse callbackValue = mapper.toResponse(pduResponse, timestamp);
        // The callback runs before the log text is built, so a failure while logging cannot stop
        // delivery.
        if (pduCallback != null) {
            pduCallback.onResult(callbackValue);
        }

        logPduResponse(pduResponse);
    }

    /**
     * Builds one multi-line string from the response rows. For a row whose e holds bytes 1 and -2,
     * the row ends "e = [ 1, -2 ]}, ". Bytes print as signed decimals because concatenation widens
     * them to int.
     */
    private void logPduResponse(PDUResponse pduResponse) {
        Log2.withTag("pdulib");
        PDUResponse.a[] pduRowsArray = pduResponse.rows;
        Checks.checkNotNullExpressionValue(pduRowsArray, "pduResponse.rows");
        String rows = "rows {";
        for (PDUResponse.a it : pduRowsArray) {
            String pduRows = (rows + "\n\t{ a = " + it.a + ", b = " + it.b + ", c = " + it.c + ", d = " + it.d + ", e = [ ");
            byte[] bytes = it.e;
            Checks.checkNotNullExpressionValue(bytes, "it.e");
            // A comma goes before every byte except the first. An empty array gives "e = [  ]}, ".
            boolean isFirst = true;
            for (byte it1 : bytes) {
                if (isFirst) {
                    isFirst = false;
                } else {
                    pduRows = pduRows + ", ";
                }
                pduRows = pduRows + it1;
            }
            rows = pduRows + " ]}, ";
        }
        Log2.withTag("pdulib");
        // The message is fully assembled here, so an empty argument array is passed.
        Log2.logFormatted("onPDUResponse( \n" +
                "\tErrorCode: " + pduResponse.ErrorCode + ", FragmentId: " + pduResponse.FragmentID + ", " + rows +
                " \n" +
                ")", new Object[0]);
    }

    @Override
    public void onData(DataObject dataObject) {
        // This path matches onPDUresponse, with the same time stamping and null-tolerant callback,
        // but it writes no log entry.
        Checks.checkNotNullParameter(dataObject, "dataObject");
        Date date = new Date();
        PduMapper mapper = PduMapper.INSTANCE;
        long timestamp = date.getTime();
        DataResult callbackValue = mapper.toDataResult(dataObject, timestamp);
        if (dataCallback != null) {
            dataCallback.onResult(callbackValue);
        }
    }

    @Override
    public void onChunk(byte[] bytes) {
        throw new UnimplementedOperationError("An operation is not implemented: " + "not implemented");
    }

    @Override
    public void onDeviceStatus(IDongleStatus iDongleStatus) {
        Checks.checkNotNullParameter(iDongleStatus, "iDongleStatus");
        Log2.withTag("pdulib");
        StringCompanion stringCompanion = StringCompanion.INSTANCE;
        Object[] args = new Object[]{iDongleStatus};
        // %s renders the status through its toString.
        String format = String.format("onDeviceStatus called with status [%s]", Arrays.copyOf(args, args.length));
        Checks.checkNotNullExpressionValue(format, "java.lang.String.format(format, *args)");
        Log2.logFormatted(format, new Object[0]);
        // The status is logged before this check, so even a status that leads to an exception
        // leaves a log line.
        DiagnosticStatus status = iDongleStatus.getDiagnosticStatus();
        if (status != null) {
            // Each DiagnosticStatus constant maps to the ConnectionState2 constant with the same
            // meaning. A null statusCallback skips delivery but does not skip the exception paths
            // below.
            switch (status) {
                case CONFIGUREDANDCONNECTED:
                    if (statusCallback != null) {
                        statusCallback.onResult(ConnectionState2.ConfiguredAndConnected);
                    }
                    break;
                case CONFIGURATIONVERIFYINPROGRESS:
                    if (statusCallback != null) {
                        statusCallback.onResult(ConnectionState2.ConfigurationVerifyInProgress);
                    }
                    break;
                case NOTCONFIGUREDANDEOBDCOMMUNICATION:
                    if (statusCallback != null) {
                        statusCallback.onResult(ConnectionState2.NotConfiguredAndEObdCommunication);
                    }
                    break;
                case DEVICEISBUSY:
                    if (statusCallback != null) {
                        statusCallback.onResult(ConnectionState2.DeviceBusy);
                    }
                    break;
                case CONNECTIONRESET:
                    if (statusCallback != null) {
                        statusCallback.onResult(ConnectionState2.ConnectionReset);
                    }
                    break;
                case CONFIGUREDANDNOTCONNECTED:
                    if (statusCallback != null) {
                        statusCallback.onResult(ConnectionState2.ConfiguredAndNotConnected);
                    }
                    break;
                case NOTCONFIGUREDANDNOTCONNECTED:
                    if (statusCallback != null) {
                        statusCallback.onResult(ConnectionState2.NotConfiguredAndNotConnected);
                    }
                    break;
                case ERRORCORRUPTEDDEVICE:
                    if (statusCallback != null) {
                        statusCallback.onResult(ConnectionState2.ErrorCorruptedDevice);
                    }
                    break;
                case ERRORMEMORYPROBLEM:
                    if (statusCallback != null) {
                        statusCallback.onResult(ConnectionState2.ErrorMemoryProblem);
                    }
                    break;
                case UNKNOWNERRORREASON:
                    if (statusCallback != null) {
                        statusCallback.onResult(ConnectionState2.UnknownErrorReason);
                    }
                    break;
                case PROTOBUFDECODEERROR:
                    if (statusCallback != null) {
                        statusCallback.onResult(ConnectionState2.ProtobufDecodeError);
                    }
                    break;
                // Reached by any DiagnosticStatus constant not named above.
                default:
                    throw new ServiceException();
            }
        } else {
            throw new ServiceException();
        }
    }

}
