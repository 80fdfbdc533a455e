/*
 * Tire record for one vehicle: type, mileage, manufacturer, photo bytes, manufacturing and change
 * dates, a push-reminder value and a label. Several methods read persisted vehicle data through
 * the VehicleDao2 singleton by vehicleId: applyReminder writes this tire's type into that vehicle
 * and saves it, and isActiveTireType compares against it, while getIconResId compares against the
 * current vehicle from ActiveVehicleManager instead. The row id is shared between getId/setId and
 * getTimestamp/setTimestamp, and the remote id travels through getInterval/setInterval.
 */
package de.daldazo.avacar.model.car;

import de.daldazo.vwconnect.R;

import java.util.Arrays;

import app.core.ActiveVehicleManager;
import app.core.IntervalHolder;
import app.core.Identifiable;
import app.core.VehicleDao2;
import de.daldazo.avacar.persistence.TimestampHolder;
import app.core.Model;

/**
 * Tire record tied to a vehicle; the IntervalHolder interval slot carries the remote id, not the
 * vehicle id.
 */
public class Tire implements Identifiable, IntervalHolder, TimestampHolder, Model
{
    private long id;
    /**
     * Both start at -1; the DAO-backed methods look up whatever vehicleId holds, including -1 if
     * it was never set.
     */
    private long vehicleId = -1L;
    private long remoteId = -1L;
    private TireType tireType;
    private double mileage;
    private long manufacturingDate = -1L;
    private String manufacturer;
    private byte[] tirePhoto;
    private long tireChangeDate;
    private long reminderForPush;
    private boolean reminderEnabled = false;
    private String label;

    @Override
    public void setId(long id)
    {
        this.id = id;
    }

    public void setMileage(double mileage)
    {
        this.mileage = mileage;
    }

    public long getVehicleId()
    {
        return vehicleId;
    }

    // When enabled, stores this tire's type as the vehicle's current tire type.
    public void applyReminder(boolean enabled)
    {
        // Passing false does nothing, and neither branch changes the reminderEnabled field;
        // enabling only has an effect when the stored vehicle exists, and then it overwrites that
        // vehicle's tire type and persists it immediately.
        if (enabled)
        {
            Vehicle vehicle = VehicleDao2.Companion.getInstance().findById(vehicleId);
            if (vehicle != null)
            {
                vehicle.setTireType(tireType);
                VehicleDao2.Companion.getInstance().updateVehicle(vehicle);
            }
        }
    }

    public void setReminderEnabled(boolean reminderEnabled)
    {
        this.reminderEnabled = reminderEnabled;
    }

    public String getLabel()
    {
        return label;
    }

    public byte[] getTirePhoto()
    {
        return tirePhoto;
    }

    public boolean isReminderEnabled()
    {
        return reminderEnabled;
    }

    public String getManufacturer()
    {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer)
    {
        this.manufacturer = manufacturer;
    }

    /**
     * The IntervalHolder setter stores the remote id; -1 means not assigned.
     */
    @Override
    public void setInterval(long remoteId)
    {
        this.remoteId = remoteId;
    }

    public void setVehicleId(long vehicleId)
    {
        this.vehicleId = vehicleId;
    }

    public void setTirePhoto(byte[] tirePhoto)
    {
        this.tirePhoto = tirePhoto;
    }

    public void setTireType(TireType tireType)
    {
        this.tireType = tireType;
    }

    public long getTireChangeDate()
    {
        return tireChangeDate;
    }

    public long getReminderForPush()
    {
        return reminderForPush;
    }

    public void setManufacturingDate(long manufacturingDate)
    {
        this.manufacturingDate = manufacturingDate;
    }

    public long getTimeUntilChange()
    {
        // Plain subtraction of the two stored values in whatever unit they share; for example a
        // change date of 1000 and a reminder value of 200 give 800, and a reminder larger than the
        // change date gives a negative result.
        return tireChangeDate - reminderForPush;
    }

    @Override
    public long getId()
    {
        return id;
    }

    public void setReminderForPush(long reminderForPush)
    {
        this.reminderForPush = reminderForPush;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    // Whether the stored vehicle currently uses this tire's type.
    public boolean isActiveTireType()
    {
        // Looks up the vehicle by this tire's vehicleId, not the active vehicle, so it can
        // disagree with getIconResId when another vehicle is current; a missing vehicle yields
        // false.
        Vehicle vehicle = VehicleDao2.Companion.getInstance().findById(vehicleId);
        if (vehicle == null)
        {
            return false;
        }
        return vehicle.getTireType() == tireType;
    }

    public TireType getTireType()
    {
        return tireType;
    }

    public void setTireChangeDate(long tireChangeDate)
    {
        this.tireChangeDate = tireChangeDate;
    }

    // Selected icon if this is the current vehicle's tire type, otherwise the normal icon.
    public int getIconResId()
    {
        TireType activeTireType = ActiveVehicleManager.ensureCurrentVehicle().getTireType();
        // The active type is checked for null first, so a current vehicle without a tire type
        // falls through to the normal drawable; for example a WINTER tire shows
        // tyres_winter_selected only while the current vehicle's type is WINTER.
        return activeTireType != null && getTireType() == activeTireType ? getTireType().getActiveDrawableId() : getTireType().getNormalDrawableId();
    }

    public double getMileage()
    {
        return mileage;
    }

    @Override
    public long getInterval()
    {
        return remoteId;
    }

    public long getManufacturingDate()
    {
        return manufacturingDate;
    }

    @Override
    public String toString()
    {
        // Omits remoteId, label and reminderEnabled, and prints the photo as the full list of its
        // byte values, so the output grows with the photo size.
        return "Tire{" +
                "id=" + id +
                ", vehicleId=" + vehicleId +
                ", tireType=" + tireType +
                ", mileage=" + mileage +
                ", manufacturingDate=" + manufacturingDate +
                ", manufacturer='" + manufacturer + '\'' +
                ", tirePhoto=" + Arrays.toString(tirePhoto) +
                ", tireChangeDate=" + tireChangeDate +
                ", reminderForPush=" + reminderForPush +
                '}';
    }

    public enum TireType
    {
        /**
         * Each constant bundles a display string resource with two drawables: the normal icon and
         * the selected icon that getIconResId picks between.
         */
        SUMMER(R.string.tires_summer_tires, R.drawable.tyres_summer_normal, R.drawable.tyres_summer_selected),
        WINTER(R.string.tires_winter_tires, R.drawable.tyres_winter_normal, R.drawable.tyres_winter_selected),
        All_SEASON(R.string.tires_all_season_tires, R.drawable.tyres_year_normal, R.drawable.tyres_year_selected),
        NORDICS(R.string.tires_nordics_tires, R.drawable.tyres_nordics_normal, R.drawable.tyres_nordics_selected);

        private int nameId;
        private int normalDrawableId;
        private int activeDrawableId;

        TireType(int nameId, int normalDrawableId, int activeDrawableId)
        {
            this.nameId = nameId;
            this.normalDrawableId = normalDrawableId;
            this.activeDrawableId = activeDrawableId;
        }

        public int getActiveDrawableId()
        {
            return activeDrawableId;
        }

        public int getNameId()
        {
            return nameId;
        }

        public int getNormalDrawableId()
        {
            return normalDrawableId;
        }
    }

    /**
     * The row id, as the TimestampHolder DAOs (TireDao, TimestampHolderDao) read and set it.
     */
    @Override
    public long getTimestamp()
    {
        return id;
    }

    @Override
    public void setTimestamp(long timestamp)
    {
        this.id = timestamp;
    }
}
