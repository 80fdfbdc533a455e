/*
 * Enumerates request types with fixed protobuf wire numbers, exposed through
 * Internal.EnumLite.getNumber.
 */
package app.core;

import com.google.protobuf.Internal;

public enum RequestCode implements Internal.EnumLite {
    SERIALNUMBERDEVICEREQ(1),
    BTMACADDRESSREQ(2),
    HWVERSIONREQ(3),
    FWSTATUSREQ(4),
    DIAGSTATUSREQ(5),
    ACTIVATIONSTATUSREQ(6),
    SETPROTOCOLMODEREQ(7),
    OPENUPDATINGSESSIONREQ(8),
    DOWNLOADDATABLOCKREQ(9),
    CLOSEUPDATINGSESSIONREQ(10),
    GETAVAILABLEDIAGNOSTICPARAMETERSREQ(11),
    AVAILABLEDIAGPARAMETERSARECHANGEDREQ(12),
    SERVICEAPPREQ(13),
    RESETTOKENREQ(14),
    GETDATAOBJECTREQ(15),
    SUBSCRIBEOBJECTREQ(16),
    UNSUBSCRIBEOBJECTREQ(17),
    PDUREQ(18),
    TOKENREQ(20),
    CYMOTIVEVERSIONREQ(22),
    GETSUPPORTEDDIAGNOSTICPARAMETERSREQ(24),
    READMEMORYREQ(25),
    DIAGCONFIGREPORTREQ(26),
    REQUEST_NOT_SET(0);
    
    /**
     * REQUEST_NOT_SET carries 0, and the numbers 19, 21 and 23 belong to no constant, so getNumber
     * never returns them.
     */
    private int value = 0;

    private RequestCode(int value) {
        this.value = value;
    }

    @Override
    public int getNumber() {
        return this.value;
    }
}
