/*
 * Maps a table key to an ordered list of column-name strings in two forms: getSyncColumns gives a
 * narrower selection and getTableColumns a wider one. Both recognise the same twenty keys, and
 * every list starts with "_id". The two methods share no state, can be called in any order, and
 * build a fresh list from literals on each call. Keys are matched exactly and case-sensitively,
 * and an unknown key yields an empty list. The sync list for a key is not always a subset of the
 * full list, so code that combines them should compare names rather than positions.
 */
package app.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Has no fields or instance methods, so it serves only as a holder for the two static lookups.
 */
public class TableColumns {

    /**
     * Returns the sync selection for a table key by switching to one literal list per key. A
     * recognised key gives an Arrays.asList list: set replaces an element in that call's copy
     * only, while add or remove throw UnsupportedOperationException. An unrecognised key, such as
     * "Dongle" or "", reaches the final return and gets an empty, growable ArrayList instead, so
     * callers that change the result must handle both kinds.
     */
    public static List<String> getSyncColumns(String table){
        // Switching on a String calls hashCode and then equals, so a null table throws
        // NullPointerException here rather than returning the empty list.
        switch (table) {
            // Worked case: "dongle" returns two names, "_id" and "last_connection_timestamp",
            // whereas getTableColumns("dongle") returns four, adding "mac" and "name".
            case "dongle":
                return Arrays.asList("_id","last_connection_timestamp");
            // This list holds names such as "days_since_service", "vehicleVoltage" and "platform"
            // that the vehicle list from getTableColumns does not contain, so sync columns cannot
            // be derived by filtering that list.
            case "vehicle":
                return Arrays.asList("_id", "registration_date", "next_check_timestamp",
                        "max_service_days_timestamp", "max_service_kilometer_timestamp",
                        "days_since_service", "days_since_service_timestamp",
                        "kilometer_since_service_", "kilometer_since_service__timestamp",
                        "fuel_state_value", "fuel_state_timestamp", "average_consumption_value",
                        "average_consumption_timestamp", "next_oil_change_days",
                        "next_oil_change_days_timestamp", "next_oil_change_kilometer",
                        "next_oil_change_kilometer_timestamp", "odometer_value",
                        "odometer_timestamp", "connection_timestamp",
                        "counter_for_service_expired", "service_partner_for_service_contacted",
                        "counter_for_oil_expired", "service_partner_for_oil_contacted",
                        "summer_contaced", "hide_new_tire_card", "mileageSinceLastMileageBasedService", "timeSinceLastTimeBasedService", "maxDaysToNextService", "maxMileageToNextService", "distanceSinceLastFuel", "vehicle_small_resolution", "vehicleVoltage", "platform", "automaticServiceLeadInspection", "automaticServiceLeadOil", "vehicleServicesActivated", "vehicleServicesCardShown", "server_id");
            case "tires":
                return Arrays.asList("_id", "mileage", "manufacturing_date", "vehicle", "tires_change_date",
                        "tires_change_reminder","server_id");
            case "parking":
                return Arrays.asList("_id", "vehicle", "longitude", "latitude",
                        "timestamp", "server_id");
            case "service_partner":
                return Arrays.asList("_id", "lat", "long", "last_update_timestamp");
            // Leaves out names found in the full trip list, such as "uuid", "name", "map" and
            // "adapter_name", and places "server_id" second rather than last.
            case "trip":
                return Arrays.asList("_id", "server_id",  "vehicle",
                        "start_time", "end_time", "start_lat", "start_lon",
                        "end_lat", "end_lon", "distance", "end_odometer", "is_active", "start_gsp_status",
                        "end_gsp_status", "start_next_service_distance", "end_next_service_distance",
                        "start_next_service_time", "end_next_service_time", "start_oil_change_distance",
                        "end_oil_change_distance", "start_oil_change_time", "end_oil_change_time", "start_average_consumption",
                        "end_average_consumption", "start_fuel_state", "end_fuel_state", "duration", "snapped", "gap_state", "is_manually");
            // Holds the same twenty names as the full trip_statistic list, but
            // "acceleration_result" comes before "coolant_result" here and after it there, so
            // index positions differ between the two methods.
            case "trip_statistic":
                return Arrays.asList("_id", "trip", "rpm_count", "rpm_negative_count", "rpm_percentage_sum",
                        "acceleration_positive_count", "acceleration_negative_count", "coolant_positive_count",
                        "coolant_negative_count", "brake_positive_count", "brake_negative_count",
                        "speed_positive_count", "speed_negative_count", "brake_result",
                        "speed_result", "consumption", "rpm_result", "acceleration_result",
                        "coolant_result", "aggregated_result");
            case "score":
                return Arrays.asList("_id", "trip_id", "challenge_id", "points", "timestamp", "vehicle_id",
                        "level", "server_id");
            // Omits "table_name" and "vin" from the full back_up list and keeps the remaining five
            // names in a different order.
            case "back_up":
                return Arrays.asList("_id", "ref_id", "time", "mobile_flag", "server_id");
            // smooth_drive is the only key whose sync and full lists are identical in content and
            // order.
            case "smooth_drive" :
                return Arrays.asList("_id", "trip", "timestamp", "acceleration", "rpm",  "coolant",
                        "is_smooth", "latitude", "longitude", "snapped", "speed", "altitude");
            case "refuel_stop":
                return Arrays.asList("_id", "server_id", "vehicle", "fuel_state", "timestamp",
                        "odometer_state", "kilometer", "added_liter", "payment",
                        "latitude", "longitude", "shop_latitude", "shop_longitude", "is_active",
                        "should_reload", "average_consumption", "gps_status", "next_service_time",
                        "next_service_distance", "oil_change_time", "oil_change_distance",
                        "average_consumption_dongle", "has_been_shown", "is_detected");
            case "uds_vehicle_data":
                return Arrays.asList("_id", "vehicle", "url", "attribute_url", "timestamp",
                        "double_value");
            case "automatic_service_lead":
                return Arrays.asList("_id", "activated", "contacted", "last_backend_trainsmission_time",
                        "activation_time", "deactivation_time", "contact_favourite_sp_time", "last_service_interval_timestamp", "hide_card", "already_shown_dialog", "vehicle");
            case "anonymous_data":
                return Arrays.asList("_id", "status_app", "status_dp", "status_reg", "dp_coupled", "app_date", "period");
            case "consent":
                return Arrays.asList("_id", "given", "server_id");
            case "challenge":
                return Arrays.asList("_id", "vehicle", "activation_time", "completion_time", "score",
                        "carSpecific", "continuous", "background", "maxDistance", "minDistance", "maxRpm", "minRpm",
                        "maxSpeed", "minSpeed", "maxBrake", "minBrake", "maxAcceleration", "minAcceleration",
                        "maxCoolantTemp", "minCoolantTemp", "maxSmoothDrive", "minSmoothDrive", "progress",
                        "numberofTrips", "radiusGeoLocation", "latitude", "longtitude", "maxAltitudeChange",
                        "minAltitudeChange", "brake_relative", "speed_relative", "rpm_relative", "acceleration_relative",
                        "coolantRelative", "order_no", "server_id", "seen");
            // pr_code keeps only "_id" and "carport" for sync; the full list adds the option,
            // family, class and description names.
            case "pr_code":
                return Arrays.asList("_id", "carport");
            // Includes "warranty_date", "delivery_date", "fetch_date" and "vehicle", none of which
            // appear in the full carport_data list, while that list's "vin", "model" and engine
            // fields are absent here.
            case "carport_data":
                return Arrays.asList("_id","powerHp", "powerKw", "cubic_capacity_ccs","cubic_capacity_ltr_real", "cylinder_count", "torque", "warranty_date", "delivery_date", "fetch_date", "vehicle");
            case "smooth_drive_criteria":
                return Arrays.asList("_id", "row");
            case "log_settings":
                return Arrays.asList("_id", "vehicle_id", "timestamp", "was_send_to_backend");
        }
        // Reached only when no case matched, since every case returns. The new ArrayList is empty
        // and, unlike the case results, accepts add.
        return new ArrayList<>();
    }

    /**
     * Returns the wider column list for a table key with the same switch-on-literal scheme. It
     * shares the twenty keys, the exact-match rule, the NullPointerException on null, and the
     * split between a fixed-size result for a hit and a growable empty ArrayList for a miss.
     */
    public static List<String> getTableColumns(String table) {
        switch (table) {
            case "trip":
                return Arrays.asList("_id", "uuid", "vehicle", "name",
                        "start_time", "end_time", "start_point", "end_point", "start_lat",
                        "start_lon", "end_lat", "end_lon", "end_odometer", "distance", "trip_type", "purpose", "is_active", "map", "start_gsp_status",
                        "end_gsp_status", "start_next_service_distance", "end_next_service_distance",
                        "start_next_service_time", "end_next_service_time", "start_oil_change_distance",
                        "end_oil_change_distance", "start_oil_change_time", "end_oil_change_time", "start_average_consumption",
                        "end_average_consumption", "start_fuel_state", "end_fuel_state", "adapter_name", "duration", "snapped", "gap_state", "is_manually", "server_id");
            case "parking":
                return Arrays.asList("_id", "vehicle", "longitude", "latitude",
                        "timestamp", "street", "city", "zip_code", "map", "map_home", "server_id");

            // Carries descriptive names such as "vin", "licenceplate" and "tire_type" that the
            // sync list lacks, and lacks most of the service and oil counters that the sync list
            // has.
            case "vehicle":
                return Arrays.asList("_id", "vin", "name", "model", "licenceplate", "registration_date",
                        "next_check_timestamp", "connection_timestamp",
                        "odometer_value", "odometer_timestamp", "fuel_state_value", "fuel_state_timestamp",
                        "average_consumption_value", "average_consumption_timestamp",
                        "max_service_days", "max_service_days_timestamp",
                        "max_service_kilometer", "max_service_kilometer_timestamp", "tire_type", "server_id");
            case "tires":
                return Arrays.asList("_id", "type", "mileage", "manufacturer", "manufacturing_date",
                        "vehicle", "tires_image", "tires_change_date",
                        "tires_change_reminder", "info", "server_id");
            case "service_partner":
                return Arrays.asList("_id", "name", "city", "street", "zip", "phone",
                        "email", "web", "logo", "brand", "type", "lat", "long", "kvps_id", "country_code", "last_update_timestamp");
            case "refuel_stop":
                return Arrays.asList("_id", "uuid", "vehicle", "fuel_state", "timestamp",
                        "odometer_state", "kilometer", "added_liter", "payment",
                        "shop_name", "latitude", "longitude", "shop_latitude", "shop_longitude", "shop_address", "is_active",
                        "should_reload", "average_consumption", "next_service_time",
                        "next_service_distance", "oil_change_time", "oil_change_distance", "average_consumption_dongle", "gps_status", "adapter_name", "has_been_shown", "is_detected", "server_id");
            case "score":
                return Arrays.asList("_id", "trip_id", "vehicle_id",
                        "timestamp", "points", "uuid", "challenge_id", "level", "extras", "server_id");
            case "trip_statistic":
                return Arrays.asList("_id", "trip", "rpm_count", "rpm_negative_count", "rpm_percentage_sum",
                        "acceleration_positive_count", "acceleration_negative_count", "coolant_positive_count",
                        "coolant_negative_count", "brake_positive_count", "brake_negative_count",
                        "speed_positive_count", "speed_negative_count", "brake_result",
                        "speed_result", "consumption", "rpm_result", "coolant_result", "acceleration_result",
                        "aggregated_result");
            // Includes "table_name" and "vin" in addition to the five names of the sync list.
            case "back_up":
                return Arrays.asList("_id", "ref_id", "table_name", "server_id",  "time", "mobile_flag", "vin");
            case "smooth_drive" :
                return Arrays.asList("_id", "trip", "timestamp", "acceleration", "rpm",  "coolant",
                        "is_smooth", "latitude", "longitude", "snapped", "speed", "altitude");
            case "uds_vehicle_data":
                return Arrays.asList("_id", "vehicle", "name", "url", "attribute_url",  "timestamp",
                        "double_value");
            case "automatic_service_lead":
                return Arrays.asList("_id", "name", "activated", "contacted", "last_backend_trainsmission_time",  "service_partner_kvps_id",
                        "activation_time", "deactivation_time", "contact_favourite_sp_time", "last_service_interval_timestamp", "hide_card", "already_shown_dialog", "vehicle");
            case "anonymous_data":
                return Arrays.asList("_id", "country", "status_app", "status_dp", "status_reg",  "dp_coupled", "favourite_dealerId", "app_date", "period");
            case "consent":
                return Arrays.asList("_id", "vin", "type", "given", "server_id");
            // Adds text and display names such as "description", "successText", "icon_big" and
            // "class_name" to the sync set. "server_id" and "seen" appear in the opposite order
            // from the sync list.
            case "challenge":
                return Arrays.asList("_id", "vehicle", "type", "unlockId", "background", "activation_time", "completion_time", "score", "name",
                        "description", "successText", "niceToKnow", "carSpecific", "continuous", "maxDistance", "minDistance", "maxRpm", "minRpm",
                        "maxSpeed", "minSpeed", "maxBrake", "minBrake", "maxAcceleration", "minAcceleration", "maxCoolantTemp", "minCoolantTemp",
                        "maxSmoothDrive", "minSmoothDrive", "progress", "numberofTrips", "radiusGeoLocation", "latitude", "longtitude", "maxAltitudeChange",
                        "minAltitudeChange", "country", "language", "timeperiod", "availableUntil", "success_headline", "class_name", "icon_big",
                        "icon_small", "brake_relative", "speed_relative", "rpm_relative", "acceleration_relative", "coolantRelative", "order_no",
                        "extra", "seen", "server_id");
            case "dongle":
                return Arrays.asList("_id", "mac", "name", "last_connection_timestamp");
            case "pr_code":
                return Arrays.asList("_id", "option_code", "family", "equipment_class", "description", "carport");
            case "carport_data":
                return Arrays.asList("_id","vin","model","modelYear", "modelCode", "engineType", "fuelType", "transmission_type", "engine", "powerHp", "powerKw", "cubic_capacity_ccs", "cubic_capacity_ltr", "cubic_capacity_ltr_real");
            // Adds "from_range", "to_range", "value" and "type"; the sync list keeps only "_id"
            // and "row".
            case "smooth_drive_criteria":
                return Arrays.asList("_id", "row", "from_range", "to_range", "value", "type");
            case "log_settings":
                return Arrays.asList("_id", "name", "value", "vehicle_id", "timestamp", "was_send_to_backend");
        }
        // Only unknown keys reach here, because every listed key returns a non-empty list, so an
        // empty result signals an unrecognised table name.
        return new ArrayList<>();
    }
}
