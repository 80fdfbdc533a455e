/*
 * Maps an integer index to a tracking key path split into parts. Each of the 25 dotted keys gets
 * the prefix "ApplicationContext.ngw_" and is then split on dots.
 */
package app.core;

public class TrackingKeys {

    /**
     * Callers refer to entries by position, so reordering or inserting entries changes what each
     * index means. Valid indices are 0 to 24.
     */
    private static final String[] trackingKeys = new String[]{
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

    public static String[] getKeyParts(int key){
        // The dot is escaped because split takes a regex. Index 0 gives ["ApplicationContext",
        // "ngw_eventInfo", "eventAction"]. Index 19 gives four parts ending in "price".
        // Out-of-range indices throw ArrayIndexOutOfBoundsException.
        return ("ApplicationContext.ngw_" + trackingKeys[key]).split("\\.");
    }
}
