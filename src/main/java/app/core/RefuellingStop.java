/*
 * Holds the values of one refuelling stop as a mutable bean, tied to a vehicle through vehicleId
 * and placed in time by timestamp. Nothing is validated or derived: every getter returns its field
 * as last set by the full constructor, a setter or, for timestamp, direct assignment. Three fields
 * are reached through two method names each (average consumption, active, detected), so a write
 * through either name is seen by every reader of that field.
 */
package app.core;

import java.io.Serializable;

/**
 * Row of the table its DAO maps, with the fields and accessors that the DAO binding code reads
 * and writes.
 */
public class RefuellingStop implements Serializable, Model, Identifiable {
    /**
     * All fields here, the public summary totals included, are non-transient and so go into Java
     * serialization; with no serialVersionUID declared, adding, removing or retyping a field
     * changes the computed one and stops older serialized stops from being read back.
     */
    private long id;
    private long interval;
    private String uuid;
    private long vehicleId;
    private double currentFuelState;
    /**
     * Public, unlike the other columns, so code can write it without setTimestamp; both paths
     * change the one value that getTimestamp and RefuellingStopDao.getPreviousStop read.
     */
    public long timestamp;
    private double odometer;
    private double drivenKilometer;
    private double addedLiter;
    private double payment;
    private String shopName;
    private double latitude;
    private double longitude;
    private double shopLatitude;
    private double shopLongitude;
    private String shopAddress;
    private boolean isActive;
    private boolean reloadAddress;
    private double averageFuelConsumption;
    private int gpsStatus;
    private String adapterName;
    private double averageFuelConsumptionFromDongle;
    private double nextServiceTime;
    private double nextServiceDistance;
    private double oilChangeTime;
    private double oilChangeDistance;
    private boolean isDetected;
    private boolean hasStopBeenShown;

    // Year summary values (RefuelOverviewFragment.buildYearSummary adds the stops of a year into a
    // RefuellingStop; timestamp is then that of the newest stop). Not columns.
    public double totalDrivenKm;
    /**
     * No getter or setter exists for these totals; both constructors leave them at 0.0.
     */
    public double totalPaid;
    public double totalLitres;
    public double filteredLitres;
    public double filteredDrivenKm;

    /**
     * Leaves every field at its Java default: id and timestamp 0, numbers 0.0, strings null and
     * every flag false.
     */
    public RefuellingStop() {
    }

    /**
     * Takes all 28 columns in declaration order but none of the summary totals. The compiler
     * checks only types, so adjacent doubles such as latitude, longitude, shopLatitude and
     * shopLongitude must be kept in exactly this order when a column is added.
     */
    public RefuellingStop(long id, long interval, String uuid, long vehicleId, double currentFuelState, long timestamp, double odometer, double drivenKilometer, double addedLiter, double payment, String shopName, double latitude, double longitude, double shopLatitude, double shopLongitude, String shopAddress, boolean isActive, boolean reloadAddress, double averageFuelConsumption, int gpsStatus, String adapterName, double averageFuelConsumptionFromDongle, double nextServiceTime, double nextServiceDistance, double oilChangeTime, double oilChangeDistance, boolean isDetected, boolean hasStopBeenShown) {
        this.id = id;
        this.interval = interval;
        this.uuid = uuid;
        this.vehicleId = vehicleId;
        this.currentFuelState = currentFuelState;
        this.timestamp = timestamp;
        this.odometer = odometer;
        this.drivenKilometer = drivenKilometer;
        this.addedLiter = addedLiter;
        this.payment = payment;
        this.shopName = shopName;
        this.latitude = latitude;
        this.longitude = longitude;
        this.shopLatitude = shopLatitude;
        this.shopLongitude = shopLongitude;
        this.shopAddress = shopAddress;
        this.isActive = isActive;
        this.reloadAddress = reloadAddress;
        this.averageFuelConsumption = averageFuelConsumption;
        this.gpsStatus = gpsStatus;
        this.adapterName = adapterName;
        this.averageFuelConsumptionFromDongle = averageFuelConsumptionFromDongle;
        this.nextServiceTime = nextServiceTime;
        this.nextServiceDistance = nextServiceDistance;
        this.oilChangeTime = oilChangeTime;
        this.oilChangeDistance = oilChangeDistance;
        this.isDetected = isDetected;
        this.hasStopBeenShown = hasStopBeenShown;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getInterval() {
        return interval;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public long getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(long vehicleId) {
        this.vehicleId = vehicleId;
    }

    public double getCurrentFuelState() {
        return currentFuelState;
    }

    public void setCurrentFuelState(double currentFuelState) {
        this.currentFuelState = currentFuelState;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public double getOdometer() {
        return odometer;
    }

    public void setOdometer(double odometer) {
        this.odometer = odometer;
    }

    public double getDrivenKilometer() {
        return drivenKilometer;
    }

    public void setDrivenKilometer(double drivenKilometer) {
        this.drivenKilometer = drivenKilometer;
    }

    public double getAddedLiter() {
        return addedLiter;
    }

    public void setAddedLiter(double addedLiter) {
        this.addedLiter = addedLiter;
    }

    public double getPayment() {
        return payment;
    }

    public void setPayment(double payment) {
        this.payment = payment;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getShopLatitude() {
        return shopLatitude;
    }

    public void setShopLatitude(double shopLatitude) {
        this.shopLatitude = shopLatitude;
    }

    public double getShopLongitude() {
        return shopLongitude;
    }

    public void setShopLongitude(double shopLongitude) {
        this.shopLongitude = shopLongitude;
    }

    public String getShopAddress() {
        return shopAddress;
    }

    public void setShopAddress(String shopAddress) {
        this.shopAddress = shopAddress;
    }

    /**
     * Same field as getAverageFuelConsumption: setAverageConsumption(6.5) makes both getters
     * return 6.5.
     */
    public double getAverageConsumption() {
        return averageFuelConsumption;
    }

    /**
     * Writes the field that setAverageFuelConsumption also writes; whichever runs later wins.
     */
    public void setAverageConsumption(double averageFuelConsumption) {
        this.averageFuelConsumption = averageFuelConsumption;
    }

    public int getGpsStatus() {
        return gpsStatus;
    }

    public void setGpsStatus(int gpsStatus) {
        this.gpsStatus = gpsStatus;
    }

    public String getAdapterName() {
        return adapterName;
    }

    public void setAdapterName(String adapterName) {
        this.adapterName = adapterName;
    }

    /**
     * Kept apart from averageFuelConsumption; writing one never changes the other.
     */
    public double getAverageFuelConsumptionFromDongle() {
        return averageFuelConsumptionFromDongle;
    }

    public void setAverageFuelConsumptionFromDongle(double averageFuelConsumptionFromDongle) {
        this.averageFuelConsumptionFromDongle = averageFuelConsumptionFromDongle;
    }

    public double getNextServiceTime() {
        return nextServiceTime;
    }

    public void setNextServiceTime(double nextServiceTime) {
        this.nextServiceTime = nextServiceTime;
    }

    public double getNextServiceDistance() {
        return nextServiceDistance;
    }

    public void setNextServiceDistance(double nextServiceDistance) {
        this.nextServiceDistance = nextServiceDistance;
    }

    public double getOilChangeTime() {
        return oilChangeTime;
    }

    public void setOilChangeTime(double oilChangeTime) {
        this.oilChangeTime = oilChangeTime;
    }

    public double getOilChangeDistance() {
        return oilChangeDistance;
    }

    public void setOilChangeDistance(double oilChangeDistance) {
        this.oilChangeDistance = oilChangeDistance;
    }

    /**
     * Returns the field that setActive and setIsActive both write, e.g. setIsActive(true) followed
     * by isActive() gives true.
     */
    public boolean isActive() {
        return isActive;
    }

    /**
     * Writes the field isActive() reads; setIsActive is a second name for the same write.
     */
    public void setActive(boolean isActive) {
        this.isActive = isActive;
    }

    public boolean isReloadAddress() {
        return reloadAddress;
    }

    public void setReloadAddress(boolean reloadAddress) {
        this.reloadAddress = reloadAddress;
    }

    /**
     * Second reader of the field that getAverageConsumption returns, so the two always agree.
     */
    public double getAverageFuelConsumption() {
        return averageFuelConsumption;
    }

    /**
     * Setting 7.0 here after setAverageConsumption(6.5) leaves both getters at 7.0.
     */
    public void setAverageFuelConsumption(double averageFuelConsumption) {
        this.averageFuelConsumption = averageFuelConsumption;
    }

    /**
     * Reads the flag that setDetected and setIsDetected both write.
     */
    public boolean isDetected() {
        return isDetected;
    }

    /**
     * setDetected(false) after setIsDetected(true) leaves isDetected() false, since both write one
     * field.
     */
    public void setDetected(boolean isDetected) {
        this.isDetected = isDetected;
    }

    /**
     * Named as a question rather than isX; setHasStopBeenShown and the full constructor are its
     * writers.
     */
    public boolean hasStopBeenShown() {
        return hasStopBeenShown;
    }

    public void setHasStopBeenShown(boolean hasStopBeenShown) {
        this.hasStopBeenShown = hasStopBeenShown;
    }

    /**
     * Same effect as setActive; whichever of the two is called last decides what isActive()
     * returns.
     */
    public void setIsActive(boolean isActive) {
        this.isActive = isActive;
    }

    /**
     * Same effect as setDetected, writing the one isDetected field.
     */
    public void setIsDetected(boolean isDetected) {
        this.isDetected = isDetected;
    }

}
