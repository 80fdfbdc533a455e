/*
 * Holds the state of one vehicle record: identity, naming, live readings, trip start and end
 * values, and the platform it runs on. Most members are plain getters and setters over fields that
 * the constructor seeds with "not set" defaults. A few getters derive their result by preferring a
 * raw value chosen by a sign code and falling back to a stored or computed value. Naming and
 * per-vehicle settings reach into app-wide services: string resources, the carport DAO and
 * PreferenceStore. vehicleId, set through setTimestamp, keys those settings and drives equality,
 * so it should be set before either is used.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.persistence.TimestampHolder;
import de.daldazo.avacar.settings.PreferenceStore;
import de.daldazo.vwconnect.R;

/**
 * Implements TimestampHolder, whose getTimestamp and setTimestamp are backed by vehicleId rather
 * than by the timestamp field.
 */
public class Vehicle implements TimestampHolder, Model {

    //region Fields
    private long timestamp;
    private StoredEntry specs;
    /**
     * Written only by setTimestamp and read by getTimestamp. It prefixes per-vehicle preference
     * keys and takes part in equals and hashCode; until set it keeps Java's default of 0.
     */
    private long vehicleId;
    private DataRecord owner;
    private String vin;
    private byte[] imageData;
    private String name;
    private String model;
    private long odometer;
    private String plate;
    private String code;
    private double range;
    private long remaining;
    private double fuelRate;
    private long lastUpdate;
    private long distance;
    private long serviceDue;
    private double altitude;
    private long startTime;
    private double latitude;
    private long endTime;
    private double temperature;
    private long expiry;
    private double speed;
    private long updatedAt;
    private long endDate;
    private long lastSync;
    private double distanceKm;
    private long dueDate;
    private String label;
    private boolean connected;
    private boolean locked;
    private boolean active;
    private boolean favorite;
    private int index;
    private int count;
    private Tire.TireType kind;
    private double startCharge;
    private double startOdometer;
    private double endCharge;
    private double endOdometer;
    private double batteryPercent;
    /**
     * Works with range: -1 until setRange sees a value that is not a multiple of 10, after which
     * it stays 0. isRoundRange reads it.
     */
    private int tenths;
    private double tankLevel;
    private boolean running;
    private boolean parked;
    private boolean plugged;
    private boolean visible;
    private long syncTime;
    private double heading;
    private double pressure;
    private boolean warning;
    private boolean alarm;
    /**
     * For each sign/raw pair, a sign of 2 returns the raw value as it is and 3 returns it negated.
     * Any other sign, including the constructor's -1, or a negative raw, makes the getter use its
     * fallback.
     */
    private int latSign;
    private int latRaw;
    /**
     * Despite its name, this mode is read by getLatitude. A value of 1 sends the raw latitude
     * through NumberFormatter.convert; distMode does the same for distance.
     */
    private int lonMode;
    private int altSign;
    private int altRaw;
    private int distSign;
    private int distMode;
    private int distRaw;
    private int rangeSign;
    private int rangeRaw;
    private Platform platform;
    //endregion

    public Vehicle() {
        // name and model start as "" rather than null because equals, hashCode and getDisplayName
        // call methods on them directly.
        name = "";
        model = "";
        // Most numeric readings start at -1. getDistanceValue and getChargeDelta test their
        // odometer and charge pairs for values below 0 before using them.
        odometer = -1;
        plate = "";
        code = "";
        range = -1;
        tenths = -1;
        remaining = -1;
        fuelRate = -1;
        lastUpdate = -1;
        distance = -1;
        serviceDue = -1;
        // This starting value is below the 1825 cutoff in getAltitude, so that getter returns it
        // unchanged. It is numerically equal to Integer.MIN_VALUE, the fallback result of
        // getDistanceValue and getChargeDelta.
        altitude = -2.147483648E9;
        startTime = -1;
        latitude = -2.147483648E9;
        endTime = -1;
        speed = -1;
        temperature = -1;
        expiry = -1;
        updatedAt = -1;
        endDate = -1;
        lastSync = -1;
        distanceKm = -1;
        dueDate = -1;
        label = "";
        connected = false;
        locked = false;
        active = false;
        favorite = false;
        index = 0;
        count = 0;
        kind = null;
        startCharge = -1;
        startOdometer = -1;
        endCharge = -1;
        endOdometer = -1;
        // Starts at 0, so hasSufficientBattery is false until a percentage of 20 or more is set.
        batteryPercent = 0;
        tankLevel = -1;
        running = false;
        parked = false;
        plugged = false;
        // visible is the only flag that starts as true.
        visible = true;
        heading = -1;
        pressure = -1;
        warning = false;
        alarm = false;
        latSign = -1;
        latRaw = -1;
        lonMode = -1;
        altSign = -1;
        altRaw = -1;
        distSign = -1;
        distMode = -1;
        distRaw = -1;
        rangeSign = -1;
        rangeRaw = -1;
        // The field starts as UNKNOWN, but setPlatform accepts null. isUnknownPlatform treats both
        // cases the same; isMqb and isPq return false for both.
        platform = Platform.UNKNOWN;
        syncTime = -1;
    }

    //region Getters
    public long getRemaining() {
        return remaining;
    }

    public String getPlate() {
        return plate;
    }

    public long getDistance() {
        return distance;
    }

    public double getFuelRate() {
        return fuelRate;
    }

    // A raw value with sign code 2 (positive) or 3 (negative) takes precedence over the stored value
    public double getAltitude() {
        // Example: altSign 3 with altRaw 120 returns -120. altSign 2 with altRaw 0 returns 0,
        // because a raw value of 0 passes the check.
        if (altSign > 1 && altRaw >= 0) {
            if (altSign == 2) {
                return altRaw;
            }
            if (altSign == 3) {
                return -altRaw;
            }
        }
        // With no usable raw value, a stored altitude of 1825 or more is replaced by the same
        // value the constructor stores. Lower values are returned as they are.
        return altitude >= 1825 ? -2.147483648E9 : altitude;
    }

    public long getEndDate() {
        return endDate;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getIndex() {
        return index;
    }

    // A raw value with sign code 2 (positive) or 3 (negative) takes precedence; mode 1 converts the raw value first
    public double getLatitude() {
        // Example: latSign 2, lonMode 0 and latRaw 48 return 48. With lonMode 1, the converted
        // value is cast to int, so any fraction is cut off before the sign is applied.
        if (latSign > 1 && lonMode >= 0 && latRaw >= 0) {
            int value = latRaw;
            if (lonMode == 1) {
                value = (int) NumberFormatter.convert(value);
            }
            if (latSign == 2) {
                return value;
            }
            if (latSign == 3) {
                return -value;
            }
        }
        return altitude >= 1825 ? -2.147483648E9 : latitude;
    }

    public long getDueDate() {
        return dueDate;
    }

    public String getVin() {
        return vin;
    }

    public long getEndTime() {
        return endTime;
    }

    public double getDistanceKm() {
        return distanceKm;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public double getPressure() {
        return pressure;
    }

    public double getStartCharge() {
        return startCharge;
    }

    public long getServiceDue() {
        return serviceDue;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public double getSpeed() {
        return speed;
    }

    public int getDistRaw() {
        return distRaw;
    }

    public double getTemperature() {
        return temperature;
    }

    public int getLatRaw() {
        return latRaw;
    }

    public int getAltRaw() {
        return altRaw;
    }

    public double getHeading() {
        return heading;
    }

    public double getTankLevel() {
        return tankLevel;
    }

    public long getExpiry() {
        return expiry;
    }

    public String getModel() {
        return model;
    }

    public int getRangeRaw() {
        return rangeRaw;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public DataRecord getOwner() {
        return owner;
    }

    public StoredEntry getSpecs() {
        return specs;
    }

    public Bitmap getImage() {
        // Decodes the stored bytes on every call, so each call creates a new Bitmap. Returns null
        // when no bytes are set, and BitmapFactory also returns null if the bytes cannot be
        // decoded.
        return imageData != null ? BitmapFactory.decodeByteArray(imageData, 0, imageData.length) : null;
    }

    public Tire.TireType getKind() {
        return kind;
    }

    public int getRangeSign() {
        return rangeSign;
    }

    public int getDistMode() {
        return distMode;
    }

    public int getDistSign() {
        return distSign;
    }

    public int getLatSign() {
        return latSign;
    }

    public int getAltSign() {
        return altSign;
    }

    public int getLonMode() {
        return lonMode;
    }

    public int getTenths() {
        return tenths;
    }

    public String getLabel() {
        return label;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isFavorite() {
        return favorite;
    }

    /**
     * Reads the timestamp field, which is separate from the vehicleId returned by getTimestamp.
     */
    public long getTimestamp2() {
        return timestamp;
    }

    // A raw value with sign code 2 (positive) or 3 (negative) takes precedence; otherwise the odometer difference
    public int getDistanceValue() {
        // Example: distSign 3, distMode 0 and distRaw 57 return -57. A sign of 4 is greater than 1
        // but matches neither branch, so it falls through to the odometer fallback.
        if (distSign > 1 && distMode >= 0 && distRaw >= 0) {
            int value = distRaw;
            if (distMode == 1) {
                value = (int) NumberFormatter.convert(value);
            }
            if (distSign == 2) {
                return value;
            }
            if (distSign == 3) {
                return -value;
            }
        }
        // Example: startOdometer 1000.4 and endOdometer 1012.9 give (int) 12.5 = 12, because the
        // cast truncates toward zero. If either side is still the -1 default, the result is
        // Integer.MIN_VALUE.
        return (endOdometer < 0 || startOdometer < 0) ? Integer.MIN_VALUE : (int) (endOdometer - startOdometer);
    }

    // A raw value with sign code 2 (positive) or 3 (negative) takes precedence; otherwise the charge difference
    public int getChargeDelta() {
        // Unlike the distance and latitude getters, this pair has no mode, so the raw value is
        // never converted.
        if (rangeSign > 1 && rangeRaw >= 0) {
            if (rangeSign == 2) {
                return rangeRaw;
            }
            if (rangeSign == 3) {
                return -rangeRaw;
            }
        }
        // Example: startCharge 40 and endCharge 75.5 give (int) 35.5 = 35. Reversed, they give
        // (int) -35.5 = -35, since truncation also rounds negatives toward zero.
        return (startCharge < 0 || endCharge < 0) ? Integer.MIN_VALUE : (int) (endCharge - startCharge);
    }

    public long getOdometer() {
        return odometer;
    }

    public long getLastSync() {
        return lastSync;
    }

    public double getRange() {
        return range;
    }

    public double getBatteryPercent() {
        return batteryPercent;
    }

    public boolean isVisible() {
        return visible;
    }

    public double getStartOdometer() {
        return startOdometer;
    }

    public double getEndOdometer() {
        return endOdometer;
    }

    public boolean isWarning() {
        return warning;
    }

    public boolean isAlarm() {
        return alarm;
    }

    public boolean isPlugged() {
        return plugged;
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isParked() {
        return parked;
    }

    public Platform getPlatform() {
        return platform;
    }

    /**
     * The threshold of 20 is inclusive, so exactly 20 returns true.
     */
    public boolean hasSufficientBattery() {
        return batteryPercent >= 20;
    }

    //endregion

    public byte[] getImageData() {
        return imageData;
    }

    public String getCode() {
        return code;
    }

    public double getEndCharge() {
        return endCharge;
    }

    //region Setters
    public void setRangeSign(int rangeSign) {
        this.rangeSign = rangeSign;
    }

    public void setFuelRate(double fuelRate) {
        this.fuelRate = fuelRate;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setOdometer(long odometer) {
        this.odometer = odometer;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public void setDistMode(int distMode) {
        this.distMode = distMode;
    }

    public void setDueDate(long dueDate) {
        this.dueDate = dueDate;
    }

    public void setAltRaw(int altRaw) {
        this.altRaw = altRaw;
    }

    public void setPlatform(Platform platform) {
        this.platform = platform;
    }

    public void setWarning(boolean warning) {
        this.warning = warning;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setPlugged(boolean plugged) {
        this.plugged = plugged;
    }

    /**
     * Sets both flags together so they are always opposite. setRunning and setParked change one
     * flag each and can leave both true or both false.
     */
    public void setMoving(boolean moving) {
        this.running = moving;
        this.parked = !moving;
    }

    @Override
    public void setTimestamp(long timestamp) {
        // Stores into vehicleId, which changes the preference keys used by the setting methods and
        // the result of equals and hashCode.
        this.vehicleId = timestamp;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAltSign(int altSign) {
        this.altSign = altSign;
    }

    public void setDistRaw(int distRaw) {
        this.distRaw = distRaw;
    }

    public void setDistSign(int distSign) {
        this.distSign = distSign;
    }

    public void setRemaining(long remaining) {
        this.remaining = remaining;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setTemperature(double temperature) {
        this.temperature = temperature;
    }

    public void setDistanceKm(double distanceKm) {
        this.distanceKm = distanceKm;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setPlate(String plate) {
        this.plate = plate;
    }

    public void setLonMode(int lonMode) {
        this.lonMode = lonMode;
    }

    public void setStartOdometer(double startOdometer) {
        this.startOdometer = startOdometer;
    }

    public void setStartCharge(double startCharge) {
        this.startCharge = startCharge;
    }

    public void setLastSync(long lastSync) {
        this.lastSync = lastSync;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public void setRangeRaw(int rangeRaw) {
        this.rangeRaw = rangeRaw;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLatSign(int latSign) {
        this.latSign = latSign;
    }

    public void setKind(Tire.TireType kind) {
        this.kind = kind;
    }

    public void setServiceDue(long serviceDue) {
        this.serviceDue = serviceDue;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public void setParked(boolean parked) {
        this.parked = parked;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setBatteryPercent(double batteryPercent) {
        this.batteryPercent = batteryPercent;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setOwner(DataRecord owner) {
        this.owner = owner;
    }

    public void setExpiry(long expiry) {
        this.expiry = expiry;
    }

    public void setTenths(int tenths) {
        this.tenths = tenths;
    }

    public void setPressure(double pressure) {
        this.pressure = pressure;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setHeading(double heading) {
        this.heading = heading;
    }

    public void setEndOdometer(double endOdometer) {
        this.endOdometer = endOdometer;
    }

    public void setTimestamp2(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setLatRaw(int latRaw) {
        this.latRaw = latRaw;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setAlarm(boolean alarm) {
        this.alarm = alarm;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public void setTankLevel(double tankLevel) {
        this.tankLevel = tankLevel;
    }

    public void setDistance(long distance) {
        this.distance = distance;
    }

    public void setImageData(byte[] imageData) {
        this.imageData = imageData;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setSpecs(StoredEntry specs) {
        this.specs = specs;
    }

    public void setEndCharge(double endCharge) {
        this.endCharge = endCharge;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public void setRange(double range) {
        this.range = range;
        // Order matters. From the default tenths of -1, setRange(250) leaves tenths at -1 and
        // isRoundRange is true. setRange(255) sets tenths to 0. A later setRange(250) keeps tenths
        // at 0, so isRoundRange stays false.
        if (tenths < 0 && range % 10 != 0) {
            tenths = 0;
        }
    }
    //endregion

    public enum Platform {
        /**
         * Each constant has a distinct id and a distinct code, so fromId and fromCode each match
         * at most one constant.
         */
        UNKNOWN(0, 0),
        MQBAB(1, -58),
        MQBA0(2, -59),
        PQ(3, -60),
        CRAFTER(4, -61),
        VW526(5, -62),
        KWP2000(6, -57),
        AU65X(7, -65),
        AU49X(8, -64),
        AU21X(9, -63);

        private final int id;
        private final int code;

        Platform(int id, int code) {
            this.id = id;
            this.code = code;
        }

        public int getId() {
            return id;
        }

        public int getCode() {
            return code;
        }

        public String getLabel() {
            // Both MQB constants share the label "MQB". Every constant other than the MQB pair and
            // PQ, including CRAFTER and the AU ones, gets the localized unknown string from the
            // app instance.
            return this == MQBA0 || this == MQBAB ? "MQB" : (this == PQ ? "PQ" : AvaCarApp.getInstance().getString(R.string.unknown));
        }

        public static Platform fromId(int id) {
            // A linear scan over values(); an id with no match returns UNKNOWN rather than null.
            for (Platform platform : Platform.values()) {
                if (platform.getId() == id) {
                    return platform;
                }
            }
            return UNKNOWN;
        }

        public static Platform fromCode(int code) {
            // An unmatched code also returns UNKNOWN. UNKNOWN's own code, 0, maps back to UNKNOWN.
            for (Platform platform : Platform.values()) {
                if (platform.getCode() == code) {
                    return platform;
                }
            }
            return UNKNOWN;
        }
    }

    public String getDisplayName() {
        // An empty model, which is the constructor default, triggers a carport lookup. A non-empty
        // model is returned without touching the database.
        if (model.isEmpty()) {
            String brand = AvaCarApp.getInstance().getString(R.string.my_volkswagen_model);
            // Runs a DAO query on every call made while model is empty. The brand string is then
            // filled with the carport's model through String.format. If there is no carport, or
            // its model is null or empty, the generic "my vehicle" string is returned instead.
            CarportData carport = AvaCarDatabase.requireInstance().getCarportDao().findCarport(this);
            return carport != null && carport.getModel() != null && !carport.getModel().isEmpty() ? String.format(brand, carport.getModel())
                    : AvaCarApp.getInstance().getString(R.string.my_vehicle);
        } else {
            return model;
        }
    }

    @Override
    public long getTimestamp() {
        return vehicleId;
    }

    @Override
    public long getSyncTime() {
        return syncTime;
    }

    @Override
    public void setSyncTime(long syncTime) {
        this.syncTime = syncTime;
    }

    public boolean hasName() {
        // TextUtils.isEmpty returns true for null, so a name cleared with setName(null) counts as
        // missing here.
        return !TextUtils.isEmpty(name);
    }

    public boolean hasVin() {
        return vin != null && !vin.isEmpty();
    }

    public boolean hasLabel() {
        return label != null && !label.isEmpty();
    }

    public boolean isMqb() {
        return platform == Platform.MQBA0 || platform == Platform.MQBAB;
    }

    public boolean isPq() {
        return platform == Platform.PQ;
    }

    public boolean isUnknownPlatform() {
        return platform == null || platform == Platform.UNKNOWN;
    }

    public boolean isRoundRange() {
        // True only for a non-negative range that is a multiple of 10 while tenths is still
        // negative. For example, a range of 300 with tenths -1 is true, but the -1 range default
        // is false.
        return range >= 0 && range % 10 == 0 && tenths < 0;
    }

    public boolean isInUse() {
        // True while either flag is set. After setMoving this always holds, since setMoving makes
        // exactly one flag true.
        return running || parked;
    }

    // The vehicle-specific flag falls back to the general flag of the same key
    public boolean getVehicleSetting(String key) {
        // Example: with vehicleId 42 and key "x", the general flag "x" is read first, defaulting
        // to true. Then "42_x" is read with that flag as its default. A vehicle whose id was never
        // set reads keys starting with "0_".
        boolean generalDefault = PreferenceStore.INSTANCE.getFlagOrDefault(key, true);
        String vehicleKey = vehicleId + "_" + key;
        return PreferenceStore.INSTANCE.getFlagOrDefault(vehicleKey, generalDefault);
    }

    public void saveVehicleSetting(String key, boolean value) {
        // Writes only the vehicle-specific key. The general flag is left unchanged, so other
        // vehicles still fall back to it.
        String vehicleKey = vehicleId + "_" + key;
        PreferenceStore.INSTANCE.setFlag(vehicleKey, value);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        Vehicle vehicle = (Vehicle) obj;

        // Two vehicles are equal when their vehicleId, name and model all match. The other fields,
        // including vin and the readings, are ignored. name and model must not be null here or the
        // equals calls throw.
        if (vehicleId != vehicle.vehicleId) {
            return false;
        }
        if (!name.equals(vehicle.name)) {
            return false;
        }
        return model.equals(vehicle.model);
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit vehicleId into an int by XOR-ing its high and low halves, then mixes in
        // name and model. It uses the same three fields as equals, so equal vehicles hash alike.
        int result = (int) (vehicleId ^ (vehicleId >>> 32));
        result = 31 * result + name.hashCode();
        result = 31 * result + model.hashCode();
        return result;
    }
}
