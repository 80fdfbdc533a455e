/*
 * Holds one vehicle's master data (identity, model, drivetrain, colours and dates) as a plain
 * mutable bean with a getter and setter per field. Its TimestampHolder timestamp is really the
 * carportId field: setTimestamp and getTimestamp write and read that id, so any code that stores
 * or compares timestamps through the interface is working with the record id. Numeric specs and
 * dates start at -1 until set, while odometer and vehicleId start at 0.
 */
package app.core;

import de.daldazo.avacar.persistence.TimestampHolder;

public class CarportData implements TimestampHolder {
   /**
    * Has no getter or setter of its own; it is reached only through getTimestamp and setTimestamp.
    */
   private long carportId;
   private String vin;
   private String kvpsId;
   private String model;
   private String modelYear;
   private String vehicleType;
   private String engineType;
   private String transmissionType;
   private String fuelType;
   /**
    * Defaults to 0 rather than the -1 used by the specs below, so an odometer that was never set
    * reads as zero.
    */
   private long odometer;
   private String colorInside;
   private String colorOutside;
   private String subsequentChanges;
   /**
    * Defaults to 0, like odometer, so an unset vehicle id reads as zero rather than -1.
    */
   private long vehicleId;
   private String engine;
   private String engineCode;
   /**
    * -1 marks this and the following spec and date fields as not yet set, so check for it before
    * doing arithmetic on them or displaying them.
    */
   private int powerHp = -1;
   /**
    * Stored independently of powerHp; nothing here converts one into the other, so callers must
    * set both.
    */
   private int powerKw = -1;
   private int cubicCapacityCcs = -1;
   /**
    * The double counterpart of the -1 sentinel. The setters never keep it in step with
    * cubicCapacityCcs, so 1598 ccs and 1.6 litres must each be set separately.
    */
   private double cubicCapacityLtr = -1.0D;
   private int cylinderCount = -1;
   private int torque = -1;
   /**
    * Like deliveryDate, a long where -1 means no date has been set.
    */
   private long warrantyDate = -1L;
   private long deliveryDate = -1L;

   public String getModelYear() {
      return this.modelYear;
   }

   public void setPowerHp(int powerHp) {
      this.powerHp = powerHp;
   }

   public void setDeliveryDate(long deliveryDate) {
      this.deliveryDate = deliveryDate;
   }

   public void setModelYear(String modelYear) {
      this.modelYear = modelYear;
   }

   public int getPowerHp() {
      return this.powerHp;
   }

   public void setKvpsId(String kvpsId) {
      this.kvpsId = kvpsId;
   }

   public String getVin() {
      return this.vin;
   }

   public String getEngineCode() {
      return this.engineCode;
   }

   public void setCubicCapacityCcs(int cubicCapacityCcs) {
      this.cubicCapacityCcs = cubicCapacityCcs;
   }

   @Override
   public void setTimestamp(long carportId) {
      this.carportId = carportId;
   }

   public void setEngineCode(String engineCode) {
      this.engineCode = engineCode;
   }

   public long getDeliveryDate() {
      return this.deliveryDate;
   }

   public double getCubicCapacityLtr() {
      return this.cubicCapacityLtr;
   }

   public void setVin(String vin) {
      this.vin = vin;
   }

   public int getCylinderCount() {
      return this.cylinderCount;
   }

   public void setVehicleType(String vehicleType) {
      this.vehicleType = vehicleType;
   }

   public long getWarrantyDate() {
      return this.warrantyDate;
   }

   public int getCubicCapacityCcs() {
      return this.cubicCapacityCcs;
   }

   public void setSubsequentChanges(String subsequentChanges) {
      this.subsequentChanges = subsequentChanges;
   }

   public String getFuelType() {
      return this.fuelType;
   }

   public void setTransmissionType(String transmissionType) {
      this.transmissionType = transmissionType;
   }

   public String getKvpsId() {
      return this.kvpsId;
   }

   public String getEngineType() {
      return this.engineType;
   }

   public void setCylinderCount(int cylinderCount) {
      this.cylinderCount = cylinderCount;
   }

   public void setVehicleId(long vehicleId) {
      this.vehicleId = vehicleId;
   }

   public void setEngineType(String engineType) {
      this.engineType = engineType;
   }

   public String getEngine() {
      return this.engine;
   }

   public void setColorInside(String colorInside) {
      this.colorInside = colorInside;
   }

   public String getModel() {
      return this.model;
   }

   public void setCubicCapacityLtr(double cubicCapacityLtr) {
      this.cubicCapacityLtr = cubicCapacityLtr;
   }

   public void setPowerKw(int powerKw) {
      this.powerKw = powerKw;
   }

   public void setWarrantyDate(long warrantyDate) {
      this.warrantyDate = warrantyDate;
   }

   public void setModel(String model) {
      this.model = model;
   }

   public String getTransmissionType() {
      return this.transmissionType;
   }

   public void setEngine(String engine) {
      this.engine = engine;
   }

   public String getColorInside() {
      return this.colorInside;
   }

   @Override
   public long getTimestamp() {
      return this.carportId;
   }

   public void setTorque(int torque) {
      this.torque = torque;
   }

   public void setOdometer(long odometer) {
      this.odometer = odometer;
   }

   public void setFuelType(String fuelType) {
      this.fuelType = fuelType;
   }

   @Override
   public String toString() {
      // Puts each field on its own line and wraps String values in single quotes. vehicleType,
      // engineCode and odometer are left out of the output.
      return "CarportData{id=" + this.carportId + "\n, vin='" + this.vin + '\'' + "\n, model='" + this.model + '\'' + "\n, modelYear='" + this.modelYear + '\'' + "\n, engineType='" + this.engineType + '\'' + "\n, fuelType='" + this.fuelType + '\'' + "\n, transmissionType='" + this.transmissionType + '\'' + "\n, engine='" + this.engine + '\'' + "\n, powerHp=" + this.powerHp + "\n, powerKw=" + this.powerKw + "\n, cubicCapacityCcs=" + this.cubicCapacityCcs + "\n, cubicCapacityLtr=" + this.cubicCapacityLtr + "\n, cylinderCount=" + this.cylinderCount + "\n, torque=" + this.torque + "\n, warrantyDate=" + this.warrantyDate + "\n, deliveryDate=" + this.deliveryDate + "\n, colorInside='" + this.colorInside + '\'' + "\n, colorOutside='" + this.colorOutside + '\'' + "\n, subsequentChanges='" + this.subsequentChanges + '\'' + "\n, vehicleId=" + this.vehicleId + "\n, kvpsId='" + this.kvpsId + '\'' + '}';
   }

   public String getSubsequentChanges() {
      return this.subsequentChanges;
   }

   public String getVehicleType() {
      return this.vehicleType;
   }

   public long getOdometer() {
      return this.odometer;
   }

   public int getTorque() {
      return this.torque;
   }

   public String getColorOutside() {
      return this.colorOutside;
   }

   public long getVehicleId() {
      return this.vehicleId;
   }

   public int getPowerKw() {
      return this.powerKw;
   }

   public void setColorOutside(String colorOutside) {
      this.colorOutside = colorOutside;
   }
}
