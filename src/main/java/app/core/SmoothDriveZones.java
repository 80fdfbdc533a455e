/*
 * Holds five static lists of scoring bands (RPM, acceleration, brake, speed, coolant) and rates a
 * measured value by the band that contains it. The static block fills the lists once. If the trip
 * DAO has no rows, it builds the defaults and stores them; otherwise it reads each list back with
 * findByType. getZoneLevel uses getZones to pick the list for a type, then takes the first band
 * whose closed range holds the value.
 */
package app.core;

import de.daldazo.avacar.persistence.AvaCarDatabase;

import java.util.ArrayList;
import java.util.List;

public final class SmoothDriveZones {

    /**
     * This is declared above the static block, so it already exists when that block calls
     * initDefaultZones or loadZones on it.
     */
    public static final SmoothDriveZones INSTANCE = new SmoothDriveZones();

    /**
     * These have no initializers, so they stay null until the static block assigns them. The
     * getters return these shared lists themselves, not copies.
     */
    private static List<SmoothDriveCriteria> rpmZones;
    private static List<SmoothDriveCriteria> accelerationZones;
    private static List<SmoothDriveCriteria> brakeZones;
    private static List<SmoothDriveCriteria> speedZones;
    private static List<SmoothDriveCriteria> coolantZones;

    private SmoothDriveZones() {}


    public final List<SmoothDriveCriteria> getAccelerationZones() {
        return accelerationZones;
    }

    /**
     * Any other value, including null, is logged and gets null back, so callers must pass one of
     * the five handled types.
     */
    public final List<SmoothDriveCriteria> getZones(SmoothDriveCriteriaType criteria) {
        if (criteria == SmoothDriveCriteriaType.RPM) {
            return INSTANCE.getRpmZones();
        } else if (criteria == SmoothDriveCriteriaType.ACCELERATION) {
            return INSTANCE.getAccelerationZones();
        } else if (criteria == SmoothDriveCriteriaType.BRAKE) {
            return INSTANCE.getBrakeZones();
        } else if (criteria == SmoothDriveCriteriaType.COOLANT) {
            return INSTANCE.getCoolantZones();
        } else if (criteria == SmoothDriveCriteriaType.SPEED) {
            return INSTANCE.getSpeedZones();
        } else {
            VwcLogger.trace(SmoothDriveZones.class.getSimpleName(), criteria + " from enum SmoothDriveCriteriaType does not exist.");
            return null;
        }
    }

    public final List<SmoothDriveCriteria> getBrakeZones() {
        return brakeZones;
    }

    /**
     * Each list reference is replaced with what the DAO returns for that type; the current lists
     * are neither cleared nor merged.
     */
    public final void loadZones() {
        rpmZones = AvaCarDatabase.getInstance().getTripDao().findByType(SmoothDriveCriteriaType.RPM);
        accelerationZones = AvaCarDatabase.getInstance().getTripDao().findByType(SmoothDriveCriteriaType.ACCELERATION);
        brakeZones = AvaCarDatabase.getInstance().getTripDao().findByType(SmoothDriveCriteriaType.BRAKE);
        coolantZones = AvaCarDatabase.getInstance().getTripDao().findByType(SmoothDriveCriteriaType.COOLANT);
        speedZones = AvaCarDatabase.getInstance().getTripDao().findByType(SmoothDriveCriteriaType.SPEED);
    }
    
    /**
     * The lists must be non-null because they are cleared first. After filling them, the method
     * empties the DAO table and inserts every zone, so stored rows match the defaults and later
     * startups take the loadZones path.
     */
    public final void initDefaultZones() {
        // Clear zones
        rpmZones.clear();
        accelerationZones.clear();
        brakeZones.clear();
        speedZones.clear();
        coolantZones.clear();

        // RPM zones
        rpmZones.add(new SmoothDriveCriteria(0, 2250, 1));
        // Neighbouring bands share their edges. getZoneLevel checks bounds inclusively and takes
        // the first match in list order, so 2250 rpm rates 1 from the first band, not -1.
        rpmZones.add(new SmoothDriveCriteria(2250, 2500, -1));
        rpmZones.add(new SmoothDriveCriteria(2500, 2750, -2));
        rpmZones.add(new SmoothDriveCriteria(2750, 3000, -3));
        rpmZones.add(new SmoothDriveCriteria(3000, 3250, -4));
        rpmZones.add(new SmoothDriveCriteria(3250, 3500, -5));
        rpmZones.add(new SmoothDriveCriteria(3500, 3750, -6));
        rpmZones.add(new SmoothDriveCriteria(3750, 4000, -7));
        rpmZones.add(new SmoothDriveCriteria(4000, 4250, -8));
        rpmZones.add(new SmoothDriveCriteria(4250, 4500, -9));
        rpmZones.add(new SmoothDriveCriteria(4500, 4750, -10));
        rpmZones.add(new SmoothDriveCriteria(4750, 5000, -11));
        rpmZones.add(new SmoothDriveCriteria(5000, 5250, -12));
        rpmZones.add(new SmoothDriveCriteria(5250, 5500, -13));
        rpmZones.add(new SmoothDriveCriteria(5500, 5750, -14));
        rpmZones.add(new SmoothDriveCriteria(5750, 100000, -15));

        // Acceleration zones
        accelerationZones.add(new SmoothDriveCriteria(0.0d, 1.0d, 1));
        accelerationZones.add(new SmoothDriveCriteria(1.0d, 1.5d, -1));
        accelerationZones.add(new SmoothDriveCriteria(1.5d, 2.0d, -2));
        accelerationZones.add(new SmoothDriveCriteria(2.0d, 2.5d, -3));
        accelerationZones.add(new SmoothDriveCriteria(2.5d, 3.0d, -4));
        accelerationZones.add(new SmoothDriveCriteria(3.0d, 3.5d, -5));
        accelerationZones.add(new SmoothDriveCriteria(3.5d, 4.0d, -6));
        accelerationZones.add(new SmoothDriveCriteria(4.0d, 4.5d, -7));
        accelerationZones.add(new SmoothDriveCriteria(4.5d, 5.0d, -8));
        accelerationZones.add(new SmoothDriveCriteria(5.0d, 5.5d, -9));
        accelerationZones.add(new SmoothDriveCriteria(5.5d, 100.0d, -10));

        // Brake (deceleration) zones
        brakeZones.add(new SmoothDriveCriteria(-1.0d, 0.0d, 1));
        // For brake bands, from is the more negative bound, so -1.2 falls in -1.5..-1.0 and rates
        // -1.
        brakeZones.add(new SmoothDriveCriteria(-1.5d, -1.0d, -1));
        brakeZones.add(new SmoothDriveCriteria(-2.0d, -1.5d, -2));
        brakeZones.add(new SmoothDriveCriteria(-2.5d, -2.0d, -3));
        brakeZones.add(new SmoothDriveCriteria(-3.0d, -2.5d, -4));
        brakeZones.add(new SmoothDriveCriteria(-3.5d, -3.0d, -5));
        brakeZones.add(new SmoothDriveCriteria(-4.0d, -3.5d, -6));
        brakeZones.add(new SmoothDriveCriteria(-4.5d, -4.0d, -7));
        brakeZones.add(new SmoothDriveCriteria(-5.0d, -4.5d, -8));
        brakeZones.add(new SmoothDriveCriteria(-5.5d, -5.0d, -9));
        brakeZones.add(new SmoothDriveCriteria(-100.0d, -5.5d, -10));

        // Speed zones
        speedZones.add(new SmoothDriveCriteria(0, 100, 1));
        // A speed of 110 rates 0. Anything above 1000 matches no band and also rates 0.
        speedZones.add(new SmoothDriveCriteria(100, 120, 0));
        speedZones.add(new SmoothDriveCriteria(120, 140, -1));
        speedZones.add(new SmoothDriveCriteria(140, 160, -2));
        speedZones.add(new SmoothDriveCriteria(160, 180, -3));
        speedZones.add(new SmoothDriveCriteria(180, 200, -4));
        speedZones.add(new SmoothDriveCriteria(200, 1000, -5));

        // Coolant temperature zones
        coolantZones.add(new SmoothDriveCriteria(-200, 80, 0));
        // A coolant reading of exactly 80 hits the first band and rates 0; readings above 80 up to
        // 200 rate 1.
        coolantZones.add(new SmoothDriveCriteria(80, 200, 1));


        // Clear database
        AvaCarDatabase.getInstance().getTripDao().deleteAll();
        
        // Add to database
        for (SmoothDriveCriteria zone : rpmZones) {
            // setMode tags each row with its list's type, which is the key findByType uses when
            // loadZones reads the table back.
            zone.setMode(SmoothDriveCriteriaType.RPM);
            AvaCarDatabase.getInstance().getTripDao().insert(zone);
        }
        for (SmoothDriveCriteria zone : accelerationZones) {
            zone.setMode(SmoothDriveCriteriaType.ACCELERATION);
            AvaCarDatabase.getInstance().getTripDao().insert(zone);
        }
        for (SmoothDriveCriteria zone : brakeZones) {
            zone.setMode(SmoothDriveCriteriaType.BRAKE);
            AvaCarDatabase.getInstance().getTripDao().insert(zone);
        }
        for (SmoothDriveCriteria zone : speedZones) {
            zone.setMode(SmoothDriveCriteriaType.SPEED);
            AvaCarDatabase.getInstance().getTripDao().insert(zone);
        }
        for (SmoothDriveCriteria zone : coolantZones) {
            zone.setMode(SmoothDriveCriteriaType.COOLANT);
            AvaCarDatabase.getInstance().getTripDao().insert(zone);
        }
    }

    public final List<SmoothDriveCriteria> getSpeedZones() {
        return speedZones;
    }

    public final List<SmoothDriveCriteria> getRpmZones() {
        return rpmZones;
    }

    public final List<SmoothDriveCriteria> getCoolantZones() {
        return coolantZones;
    }

    /**
     * Returns the rating of a criteria depending on the value.
     * @param type Criteria
     * @param value Current value of criteria
     */
    public final int getZoneLevel(SmoothDriveCriteriaType type, double value) {
        // If getZones returns null for an unmapped type, iterating zones throws a
        // NullPointerException.
        List<SmoothDriveCriteria> zones = getZones(type);
        for (SmoothDriveCriteria zone : zones) {
            // Bands with a missing bound are skipped. The negated comparison also skips when value
            // is NaN, because every comparison with NaN is false.
            if (zone.getFrom() == null || !(zone.getFrom() <= value)) continue;
            if (zone.getTo() == null || !(zone.getTo() >= value)) continue;
            Integer value1 = zone.getValue();
            // For example, RPM 2600 fails the first two bands and matches 2500..2750, returning
            // -2. A band with a null rating yields 0.
            return value1 != null ? value1 : 0;
        }
        // This is reached when no band contains the value, such as a negative RPM, and the result
        // is 0.
        return 0;
    }

    static {
        // With no stored rows, empty lists are allocated here so initDefaultZones can clear and
        // fill them.
        if (AvaCarDatabase.getInstance().getTripDao().count() == 0) {
            rpmZones = new ArrayList();
            accelerationZones = new ArrayList();
            brakeZones = new ArrayList();
            speedZones = new ArrayList();
            coolantZones = new ArrayList();
            INSTANCE.initDefaultZones();
        } else {
            // With rows present, the lists come straight from the DAO and no defaults are written.
            INSTANCE.loadZones();
        }
    }
}
