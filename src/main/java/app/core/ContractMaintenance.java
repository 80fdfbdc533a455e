/*
 * Holds one maintenance contract row. ContractConverter.toMaintenance builds an instance with only
 * the id set, so amounts, periods and mileage stay 0 and the fee stays null until a full row is
 * loaded. The class is Serializable, so it can travel in Bundles.
 */
package app.core;

import java.io.Serializable;

/**
 * Row of the table its DAO maps, with the fields and accessors that the DAO binding code reads
 * and writes.
 */
public class ContractMaintenance implements Serializable {
    /**
     * This id is what ContractConverter.idOf writes into the vehicle's contract column. That
     * column holds -1 when there is no contract, so a real row's id is not -1.
     */
    private long id;
    private long appliedFor;
    /**
     * The fee is kept as text, unlike the numeric period and mileage, so its format is the one the
     * caller stored.
     */
    private String monthlyFee;
    private long contractPeriod;
    private long mileageYear;

    public ContractMaintenance() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getAppliedFor() {
        return appliedFor;
    }

    public void setAppliedFor(long appliedFor) {
        this.appliedFor = appliedFor;
    }

    public String getMonthlyFee() {
        return monthlyFee;
    }

    public void setMonthlyFee(String monthlyFee) {
        this.monthlyFee = monthlyFee;
    }

    public long getContractPeriod() {
        return contractPeriod;
    }

    public void setContractPeriod(long contractPeriod) {
        this.contractPeriod = contractPeriod;
    }

    public long getMileageYear() {
        return mileageYear;
    }

    public void setMileageYear(long mileageYear) {
        this.mileageYear = mileageYear;
    }

}
