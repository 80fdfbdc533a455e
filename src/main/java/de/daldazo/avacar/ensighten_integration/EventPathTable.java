/*
 * Maps a field index to the segments of the nested JSON path under which TaggingEvent stores that
 * field's value. Every path is prefixed with "ApplicationContext.ngw_" before it is split on dots.
 */
package de.daldazo.avacar.ensighten_integration;

/**
 * Helper that provides the path segments of a specific custom event field by index
 */
public class EventPathTable {

    private static final String tag = "qrvuVueHva";
    /**
     * The array position is the index that callers pass to setValue. TaggingEvent.setValue never
     * reads entry 0, because it stores index 0 as "eventName" instead.
     */
    private static final String[] paths = {
            "eventInfo.eventAction",
            "eventInfo.pageID",
            "eventInfo.pageName",
            "eventInfo.contentID",
            "eventInfo.contentTags",
            "eventInfo.sectionName",
            "environment.ApplicationID",
            "environment.Language",
            "environment.Country",
            "partner.InformationBnr",
            "partner.InformationName",
            "partner.InformationDepartment",
            "partner.InformationZIP",
            "general.UserStatus",
            "general.LoginStatus",
            "general.PhoneNumber",
            "general.TrackingPermission",
            "VWConnect.TankstopData",
            "VWConnect.ServiceLayerClassification",
            "VWConnect.TankstopData.price",
            "VWConnect.TankstopData.currency",
            "VWConnect.TankstopData.fuelconsumption",
            "VWConnect.TankstopData.fuelingconsumption",
            "VWConnect.TankstopData.mileage",
            "VWConnect.TankstopData.mileage_unit"
    };


    /**
     * For example, index 2 builds "ApplicationContext.ngw_eventInfo.pageName", which splits into
     * three segments. An index outside 0..24 throws ArrayIndexOutOfBoundsException.
     */
    public static String[] getPathSegments(final int pathIndex) {
        return ("ApplicationContext.ngw_" + paths[pathIndex]).split("\\.");
    }
}
