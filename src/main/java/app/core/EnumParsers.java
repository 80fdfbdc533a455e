/*
 * Converts the app's enum values to strings or ints and back again, with a writer and a reader per
 * type and no shared state. The string readers call valueOf and catch any Exception. This means
 * both an unknown name (IllegalArgumentException) and a null input (NullPointerException from
 * Enum.valueOf) yield a fixed fallback constant. Writers mostly return null for a null value, so
 * null writes and reads back as the fallback rather than as null. The two AdditionalUrl readers
 * are the exception: null passes through and an unknown name throws to the caller. The int pairs
 * for Vehicle delegate to the enums' own id and value lookups.
 */
package app.core;

import androidx.annotation.NonNull;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.model.car.CarDocument;
import de.daldazo.avacar.model.car.CarRequest;
import de.daldazo.avacar.model.car.ServiceAppointment;
import de.daldazo.avacar.model.car.Tire;
import de.daldazo.avacar.model.car.Trip;
import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.model.backend.ServiceEntry;
import de.daldazo.avacar.model.backend.StatisticsEvent;
import de.daldazo.avacar.ui.language.Country;
import de.daldazo.avacar.ui.language.Language;
import de.daldazo.avacar.ui.trips.provalues.TripProValue;

/**
 * Fully static class that converts enums to and from their stored values.
 * All the methods are named as describing their function.
 */
public class EnumParsers {

    /*********************************************** DocumentCategory ***************************************************/
    /*********************************************** DocumentCategory related enums ***************************************************/

    public static String statusName(CarDocument.DocumentCategory category) {
        // Writes the exact constant name, which is what parseStatusType needs to read it back.
        return category == null ? null : category.name();
    }

    @NonNull
    public static CarDocument.DocumentCategory parseStatusType(String category) {
        try {
            // Matching is exact and case-sensitive, so "service_and_date" is not found and falls
            // back just like null does.
            return CarDocument.DocumentCategory.valueOf(category);
        } catch (Exception e) {
            return CarDocument.DocumentCategory.SERVICE_AND_DATE;
        }
    }

    /*********************************************** Country ***************************************************/
    /*********************************************** Country related enums ***************************************************/
    public static String countryCode(Country country) {
        // A null country writes the ISO code of whichever country is chosen in the app at call
        // time, not a fixed value.
        return country == null ? AvaCarApp.getChosenCountry().getIsoCode() : country.getIsoCode();
    }

    /*********************************************** AppointmentType ***************************************************/
    /*********************************************** AppointmentType related enums ***************************************************/
    public static String appointmentTypeName(ServiceAppointment.AppointmentType appointmentType) {
        // Null is written as null; parseAppointmentType then reads it back as OTHER.
        return appointmentType == null ? null : appointmentType.name();
    }

    public static ServiceAppointment.AppointmentType parseAppointmentType(String appointmentType) {
        try {
            // Unknown names and null both yield OTHER.
            return ServiceAppointment.AppointmentType.valueOf(appointmentType);
        } catch (Exception e) {
            return ServiceAppointment.AppointmentType.OTHER;
        }
    }

    /*********************************************** TripProValue / Period ***************************************************/
    /*********************************************** TripProValue and Period related enums ***************************************************/

    public static String tripFilterName(TripProValue type) {
        // Null is written as null; parseOdometerType reads it back as ODO_START.
        return type == null ? null : type.name();
    }

    /**
     * The result is the declaration position, so reordering Period2 constants changes every number
     * produced; a null period throws NullPointerException.
     */
    public static int ordinalOf(StatisticsEvent.Period2 period) {
        return period.ordinal();
    }

    @NonNull
    public static TripProValue parseOdometerType(String type) {
        try {
            // Unknown names and null both yield ODO_START.
            return TripProValue.valueOf(type);
        } catch (Exception e) {
            return TripProValue.ODO_START;
        }
    }

    /*********************************************** Language ***************************************************/
    /*********************************************** Language related enums ***************************************************/

    public static String languageName(Language language) {
        // Null and English write the same name, so the two cannot be told apart when read back.
        return language != null
                ? language.name()
                : Language.English.name();
    }

    @NonNull
    public static Language parseLanguage(String language) {
        try {
            // Unknown names and null both read as English, matching the writer's null default.
            return Language.valueOf(language);
        } catch (Exception e) {
            return Language.English;
        }
    }

    /*********************************************** SpeedUnit ***************************************************/
    /*********************************************** SpeedUnit related enums ***************************************************/

    public static String speedUnitName(SmoothDriveCriteriaType type) {
        // Null is written as null; parseSpeedUnit reads it back as SPEED.
        return type == null ? null : type.name();
    }

    @NonNull
    public static SmoothDriveCriteriaType parseSpeedUnit(String type) {
        // Unknown names and null both yield SPEED.
        try {
            return SmoothDriveCriteriaType.valueOf(type);
        } catch (Exception e) {
            return SmoothDriveCriteriaType.SPEED;
        }
    }

    /*********************************************** FileType ***************************************************/
    /*********************************************** FileType related enums ***************************************************/
    public static String categoryName(CarDocument.FileType type) {
        // Null is written as null; parseMediaType reads it back as IMG.
        return type == null ? null : type.name();
    }

    public static CarDocument.FileType parseMediaType(String category) {
        try {
            // Unknown names and null both yield IMG.
            return CarDocument.FileType.valueOf(category);
        } catch (Exception e) {
            return CarDocument.FileType.IMG;
        }
    }

    /*********************************************** ServiceType ***************************************************/
    /*********************************************** ServiceType related enums ***************************************************/
    public static String backendTypeName(ServiceEntry.ServiceType type) {
        // Null writes CARPORT's name, the same constant parseBackendType falls back to, so both
        // paths agree.
        return type != null ?
                type.name()
                : ServiceEntry.ServiceType.CARPORT.name();
    }

    public static ServiceEntry.ServiceType parseBackendType(String category) {
        try {
            // Unknown names and null both yield CARPORT.
            return ServiceEntry.ServiceType.valueOf(category);
        } catch (Exception e) {
            return ServiceEntry.ServiceType.CARPORT;
        }
    }

    /*********************************************** TripType ***************************************************/
    /*********************************************** TripType related enums ***************************************************/
    public static String tripTypeName(Trip.TripType type) {
        // Trip types are stored by key, not enum name, so they must be read back with fromKey.
        // Null is stored as the default type's key.
        return type == null ? Trip.TripType.Companion.getDefaultType().getKey() : type.getKey();
    }

    public static Trip.TripType parseTripType(String ismlRoadType) {
        try {
            // Any exception from fromKey yields the default type.
            return Trip.TripType.fromKey(ismlRoadType);
        } catch (Exception e) {
            // This is the same default the writer uses for null, so null input and unreadable keys
            // both come back as the default type.
            return Trip.TripType.Companion.getDefaultType();
        }
    }

    /*********************************************** Vehicle ***************************************************/
    /*********************************************** Vehicle related enums ***************************************************/
    public static int safeLevelValue(Vehicle.CarPlatform carPlatform) {
        // A null platform writes UNKNOWN's id instead of a sentinel of its own.
        if (carPlatform == null) {
            return Vehicle.CarPlatform.UNKNOWN.getId();
        }
        return carPlatform.getId();
    }

    public static Vehicle.CarPlatform levelFromIndex(int index) {
        // Unlike the string readers, nothing is caught here; the result for an unmatched id is
        // whatever fromId does.
        return Vehicle.CarPlatform.fromId(index);
    }

    public static int levelValue(Vehicle.FuelType fuelType) {
        if (fuelType == null) {
            // -1 stands for null here, rather than the value of any FuelType constant.
            return -1;
        }
        return fuelType.getValue();
    }

    public static Vehicle.FuelType levelFromCode(int index) {
        // No exception handling; an unmatched code is handled only by fromValue.
        return Vehicle.FuelType.fromValue(index);
    }

    /*********************************************** RequestType ***************************************************/
    /*********************************************** RequestType related enums ***************************************************/
    public static String typeName(CarRequest.RequestType category) {
        // Null is written as null; parseCategory reads it back as NONE.
        return category == null ? null : category.name();
    }

    public static CarRequest.RequestType parseCategory(String category) {
        try {
            // Unknown names and null both yield NONE.
            return CarRequest.RequestType.valueOf(category);
        } catch (Exception e) {
            return CarRequest.RequestType.NONE;
        }
    }

    /*********************************************** ChallengeCategory ***************************************************/
    /*********************************************** ChallengeCategory related enums ***************************************************/
    public static String challengeCategoryName(ChallengeCategory challengeCategory) {
        // Null is written as null; the matching reader returns DISTANCE for it.
        return challengeCategory == null ? null : challengeCategory.name();
    }

    public static ChallengeCategory parseDistanceUnit(String unitCategoryName) {
        try {
            // Unknown names and null both yield DISTANCE.
            return ChallengeCategory.valueOf(unitCategoryName);
        } catch (Exception e) {
            return ChallengeCategory.DISTANCE;
        }
    }

    /*********************************************** TireType ***************************************************/
    /*********************************************** TireType related enums ***************************************************/

    public static Tire.TireType parseTireType(String type) {
        // Java null and the literal text "null" are both caught before valueOf and read as SUMMER.
        if (type == null || type.equals("null")) {
            return Tire.TireType.SUMMER; // for some cars, this value is "null"
        }
        try {
            // Any other unknown name also falls back to SUMMER.
            return Tire.TireType.valueOf(type);
        } catch (Exception e) {
            return Tire.TireType.SUMMER;
        }
    }

    public static String seasonName(Tire.TireType tireType) {
        // A null tire type writes the text "null", which parseTireType reads back as SUMMER, so
        // null does not survive a round trip.
        return tireType == null ? "null" : tireType.name(); // for some cars, this value is "null"
    }

    /*********************************************** AdditionalUrl ***************************************************/

    public static String entryTypeName(AdditionalUrl.EntryType type) {
        return type == null ? null : type.name();
    }

    public static AdditionalUrl.EntryType parseEntryType(String type) {
        // Null stays null, but an unknown name throws IllegalArgumentException to the caller,
        // because nothing is caught.
        return type == null ? null : AdditionalUrl.EntryType.valueOf(type);
    }

    public static String contentKindName(AdditionalUrl.ContentKind kind) {
        // The exact constant name is written, and parseContentKind reads it back.
        return kind == null ? null : kind.name();
    }

    public static AdditionalUrl.ContentKind parseContentKind(String kind) {
        // As with entry types, null passes through and an unknown name throws
        // IllegalArgumentException.
        return kind == null ? null : AdditionalUrl.ContentKind.valueOf(kind);
    }
}
