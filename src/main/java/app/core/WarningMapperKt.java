/*
 * Maps a Warning to a ServiceAppointment appointment type by comparing its name, ignoring case,
 * against fixed strings; a name that matches none of them yields OTHER.
 */
package app.core;

import kotlin.text.StringsKt;

import kotlin.jvm.internal.Intrinsics;

import de.daldazo.avacar.model.car.ServiceAppointment;
import de.daldazo.avacar.model.car.Warning;

public final class WarningMapperKt {
    public static final ServiceAppointment.AppointmentType toAppointmentType(Warning $this$toAppointmentType) {
        // A null Warning fails this check before getName() is ever called.
        Intrinsics.checkNotNullParameter($this$toAppointmentType, "<this>");
        // The comparisons run in order and the first match wins: BATTERY is tested first, and six
        // different names all map to TIRES. Because ignoreCase is true, "oilservice" and
        // "OilService" both give OILSERVICE. getName() is read again for each comparison. If it
        // returns null, every StringsKt.equals call returns false, so the result falls through to
        // OTHER.
        return StringsKt.equals($this$toAppointmentType.getName(), "BatteryVoltage", true) ? ServiceAppointment.AppointmentType.BATTERY : (StringsKt.equals($this$toAppointmentType.getName(), "WN_NewTires", true) || StringsKt.equals($this$toAppointmentType.getName(), "WN_TireChange_All_Season", true) || StringsKt.equals($this$toAppointmentType.getName(), "WN_TireChange_Nordics", true) || StringsKt.equals($this$toAppointmentType.getName(), "WN_TireChangeSummer", true) || StringsKt.equals($this$toAppointmentType.getName(), "WN_TireChangeWinter", true) || StringsKt.equals($this$toAppointmentType.getName(), "tire_rims", true)) ? ServiceAppointment.AppointmentType.TIRES : StringsKt.equals($this$toAppointmentType.getName(), "OilService", true) ? ServiceAppointment.AppointmentType.OILSERVICE : StringsKt.equals($this$toAppointmentType.getName(), "Service", true) ? ServiceAppointment.AppointmentType.INSPECTION : StringsKt.equals($this$toAppointmentType.getName(), "Harnstoff", true) ? ServiceAppointment.AppointmentType.ADBLUE : StringsKt.equals($this$toAppointmentType.getName(), "appointmentWarranty", true) ? ServiceAppointment.AppointmentType.WARRANTY : StringsKt.equals($this$toAppointmentType.getName(), "appointmentMaintenance", true) ? ServiceAppointment.AppointmentType.MAINTENANCE : StringsKt.equals($this$toAppointmentType.getName(), "appointmentMotorInsurance", true) ? ServiceAppointment.AppointmentType.MOTOR_INSURANCE : StringsKt.equals($this$toAppointmentType.getName(), "GENERAL_INSPECTION_WARNING_NAME", true) ? ServiceAppointment.AppointmentType.GENERAL_INSPECTION : ServiceAppointment.AppointmentType.OTHER;
    }
}
