/*
 * Scores how smoothly a trip was driven. updateTripStatistic replays the trip's stored
 * measurements, classifies each reading into a zone level per criterion and sums the levels into
 * positive and negative counters on a fresh TripStatistic. It also flags each measurement as
 * smooth or not and saves the measurements and the statistic. The calc methods turn each counter
 * pair into the percentage of positive counts and store it rounded. aggregateScore weights the
 * five percentages into one total, using whatever counters the statistic currently holds.
 */
package app.core;

import de.daldazo.avacar.model.car.Trip;
import de.daldazo.avacar.persistence.AvaCarDatabase;

import java.util.List;

public class SmoothDriveUtil
{

    /**
     * Computes the positive share of RPM counts. A zero total is replaced by 1, so an empty
     * statistic scores 0 instead of dividing by zero. For example, 30 positive and 10 negative
     * give 75.0, stored as 75 while the unrounded value is returned.
     */
    public static double calcRpmScore(TripStatistic stat)
    {
        long total = stat.getRpmCount() + stat.getRpmNegativeCount();
        total = total == 0 ? 1 : total;
        double result = ((double) stat.getRpmCount() * 100) / total;
        stat.setRpmResult((int) Math.round(result));
        AppLog.error("SmoothDriveUtil", "RPM Result: " + result + "%");
        return result;
    }

    /**
     * Follows the same percentage rule with the acceleration counters; for example, 3 positive and
     * 1 negative give 75.0.
     */
    public static double calcAccelerationScore(TripStatistic stat)
    {
        long total = stat.getAccelerationPositiveCount() + stat.getAccelerationNegativeCount();
        total = total == 0 ? 1 : total;
        double result = ((double) stat.getAccelerationPositiveCount() * 100) / total;
        stat.setAccelerationResult((int) Math.round(result));
        AppLog.error("SmoothDriveUtil", "Acceleration Result: " + result + "%");
        return result;
    }

    /**
     * Follows the same percentage rule with the speed counters; 0 positive and 5 negative give
     * 0.0.
     */
    public static double calcSpeedScore(TripStatistic stat)
    {
        long total = stat.getSpeedPositiveCount() + stat.getSpeedNegativeCount();
        total = total == 0 ? 1 : total;
        double result = ((double) stat.getSpeedPositiveCount() * 100) / total;
        stat.setSpeedResult((int) Math.round(result));
        AppLog.error("SmoothDriveUtil", "Speed Result: " + result + "%");
        return result;
    }

    /**
     * Follows the same percentage rule with the brake counters, which come from readings with
     * negative acceleration.
     */
    public static double calcBrakeScore(TripStatistic stat)
    {
        long total = stat.getBrakePositiveCount() + stat.getBrakeNegativeCount();
        total = total == 0 ? 1 : total;
        double result = ((double) stat.getBrakePositiveCount() * 100) / total;
        stat.setBrakeResult((int) Math.round(result));
        AppLog.error("SmoothDriveUtil", "Brake Result: " + result + "%");
        return result;
    }


    /**
     * Each calc call also stores its own rounded result on stat, so the same object is mutated and
     * returned. The weights sum to 1.0, keeping the total within 0 to 100. For example, rpm 75,
     * acceleration 50, brake 100, coolant 80 and speed 60 give 22.5 + 10 + 20 + 8 + 12 = 72.5,
     * which rounds to 73.
     */
    public static TripStatistic aggregateScore(TripStatistic stat)
    {
        double rpm = calcRpmScore(stat);
        double  acceleration = calcAccelerationScore(stat);
        double  brake = calcBrakeScore(stat);
        double coolantScore = calcCoolantScore(stat);
        double  speed = calcSpeedScore(stat);
        double result = rpm * 0.3 + acceleration * 0.2 + brake * 0.2 + coolantScore * 0.1 + speed * 0.2;
        stat.setAggregatedResult((int) Math.round(result));
        AppLog.error("SmoothDriveUtil", "Aggregated Result: " + result + "%");
        return stat;
    }

    /**
     * Counts are rebuilt from the measurements rather than added to stat's counters. Only the trip
     * id and record id are carried over, so the update below targets the same stored statistic.
     * The percentage result fields are not set here; the calc methods fill them.
     */
    public static TripStatistic updateTripStatistic(Trip trip, TripStatistic stat)
    {
        List<SmoothDriveMeasurement> measurementList = AvaCarDatabase.requireInstance().getLocationDao().getAllSamples(trip);
        AppLog.error("SmoothDriveUtil", "Old Trip Statistic: "+stat);
        TripStatistic newTripStatistic = new TripStatistic();
        newTripStatistic.setTripId(stat.getTripId());
        newTripStatistic.setId(stat.getId());
        for (SmoothDriveMeasurement smoothDriveMeasurement : measurementList)
        {
            double coolant = smoothDriveMeasurement.getCoolant();
            double acceleration = smoothDriveMeasurement.getAcceleration();
            double speed =  smoothDriveMeasurement.getSpeed();
            double rpm = smoothDriveMeasurement.getRpm();
            // The sign of the zone level picks the counter and its magnitude is added, so level -2
            // adds 2 to the negative count. Level 0 counts toward neither.
            int score = SmoothDriveZones.INSTANCE.getZoneLevel(SmoothDriveCriteriaType.RPM, rpm);
            if(score>0){
                newTripStatistic.setRpmCount(newTripStatistic.getRpmCount() + Math.abs(score));
            }else if(score<0){
                newTripStatistic.setRpmNegativeCount(newTripStatistic.getRpmNegativeCount() + Math.abs(score));
            }

            // Positive acceleration is scored as ACCELERATION and negative as BRAKE. Exactly zero
            // updates neither counter pair.
            if(acceleration>0){
                score = SmoothDriveZones.INSTANCE.getZoneLevel(SmoothDriveCriteriaType.ACCELERATION, acceleration);
                if(score>0){
                    newTripStatistic.setAccelerationPositiveCount(newTripStatistic.getAccelerationPositiveCount() + Math.abs(score));
                }else if(score<0){
                    newTripStatistic.setAccelerationNegativeCount(newTripStatistic.getAccelerationNegativeCount() + Math.abs(score));
                }
            }else if(acceleration<0){
                score = SmoothDriveZones.INSTANCE.getZoneLevel(SmoothDriveCriteriaType.BRAKE, acceleration);
                if(score>0){
                    newTripStatistic.setBrakePositiveCount(newTripStatistic.getBrakePositiveCount() + Math.abs(score));
                }else if(score<0){
                    newTripStatistic.setBrakeNegativeCount(newTripStatistic.getBrakeNegativeCount() + Math.abs(score));
                }
            }

            score = SmoothDriveZones.INSTANCE.getZoneLevel(SmoothDriveCriteriaType.SPEED,speed);
            if(score>0){
                newTripStatistic.setSpeedPositiveCount(newTripStatistic.getSpeedPositiveCount()+ Math.abs(score));
            }else if(score<0){
                newTripStatistic.setSpeedNegativeCount(newTripStatistic.getSpeedNegativeCount()+ Math.abs(score));
            }

            score = SmoothDriveZones.INSTANCE.getZoneLevel(SmoothDriveCriteriaType.COOLANT,coolant);
            if(score>0){
                newTripStatistic.setCoolantPositiveCount(newTripStatistic.getCoolantPositiveCount()+ Math.abs(score));
            }else if(score<0){
                newTripStatistic.setCoolantNegativeCount(newTripStatistic.getCoolantNegativeCount()+ Math.abs(score));
            }

            markTripDirection(acceleration, smoothDriveMeasurement);
            // Each measurement is written back inside the loop, so one database update runs per
            // sample.
            AvaCarDatabase.requireInstance().getLocationDao().updateRecord(smoothDriveMeasurement);
        }

        AppLog.error("SmoothDriveUtil", "New Trip Statistic: "+newTripStatistic);
        AvaCarDatabase.requireInstance().getDebugDao().update(newTripStatistic);

        return newTripStatistic;
    }

    /**
     * A measurement counts as smooth only when its zone level is positive. Unlike the loop above,
     * zero acceleration is scored here under the BRAKE criterion.
     */
    private static void markTripDirection(double acceleration, SmoothDriveMeasurement smoothDriveMeasurement)
    {
        int score;
        if(acceleration>0){
            score = SmoothDriveZones.INSTANCE.getZoneLevel(SmoothDriveCriteriaType.ACCELERATION, acceleration);
        }else{
            score = SmoothDriveZones.INSTANCE.getZoneLevel(SmoothDriveCriteriaType.BRAKE, acceleration);
        }
        smoothDriveMeasurement.setSmooth(score>0);
    }

    /**
     * Follows the same percentage rule with the coolant counters. The result carries the smallest
     * weight, 0.1, in aggregateScore.
     */
    public static double calcCoolantScore(TripStatistic tripStatistic)
    {
        long total = tripStatistic.getCoolantPositiveCount() + tripStatistic.getCoolantNegativeCount();
        total = total == 0 ? 1 : total;
        double result = ((double) tripStatistic.getCoolantPositiveCount() * 100) / total;
        tripStatistic.setCoolantResult((int) Math.round(result));
        AppLog.error("SmoothDriveUtil", "Coolant Result: " + result + "%");
        return result;
    }
}
