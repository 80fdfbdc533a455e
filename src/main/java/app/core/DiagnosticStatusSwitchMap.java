/*
 * Holds a lookup table from DiagnosticStatus ordinals to the numbers 1 to 11, filled once when the
 * class is loaded.
 */
package app.core;

import com.mivanix.datlib.DiagnosticStatus;

public final class DiagnosticStatusSwitchMap {
    /**
     * Sized by the enum's constant count and indexed by ordinal; any constant not assigned in the
     * static block keeps the value 0.
     */
    public static final int[] $SwitchMap$com$dat$datlib$DiagnosticStatus = new int[DiagnosticStatus.values().length];

    static {
        $SwitchMap$com$dat$datlib$DiagnosticStatus[DiagnosticStatus.CONFIGUREDANDCONNECTED.ordinal()] = 1;
        $SwitchMap$com$dat$datlib$DiagnosticStatus[DiagnosticStatus.CONFIGURATIONVERIFYINPROGRESS.ordinal()] = 2;
        $SwitchMap$com$dat$datlib$DiagnosticStatus[DiagnosticStatus.NOTCONFIGUREDANDEOBDCOMMUNICATION.ordinal()] = 3;
        $SwitchMap$com$dat$datlib$DiagnosticStatus[DiagnosticStatus.DEVICEISBUSY.ordinal()] = 4;
        $SwitchMap$com$dat$datlib$DiagnosticStatus[DiagnosticStatus.CONNECTIONRESET.ordinal()] = 5;
        $SwitchMap$com$dat$datlib$DiagnosticStatus[DiagnosticStatus.CONFIGUREDANDNOTCONNECTED.ordinal()] = 6;
        $SwitchMap$com$dat$datlib$DiagnosticStatus[DiagnosticStatus.NOTCONFIGUREDANDNOTCONNECTED.ordinal()] = 7;
        $SwitchMap$com$dat$datlib$DiagnosticStatus[DiagnosticStatus.ERRORCORRUPTEDDEVICE.ordinal()] = 8;
        $SwitchMap$com$dat$datlib$DiagnosticStatus[DiagnosticStatus.ERRORMEMORYPROBLEM.ordinal()] = 9;
        $SwitchMap$com$dat$datlib$DiagnosticStatus[DiagnosticStatus.UNKNOWNERRORREASON.ordinal()] = 10;
        $SwitchMap$com$dat$datlib$DiagnosticStatus[DiagnosticStatus.PROTOBUFDECODEERROR.ordinal()] = 11;
    }
}
