/*
 * Plain serializable record for one warranty contract: an id plus insurance start, contract start,
 * contract period and total mileage, each reachable through a getter and setter.
 * ContractWarrantyDaoImpl copies these fields to and from the contract_warranty table one column
 * each.
 */
package app.core;

import java.io.Serializable;

public class ContractWarranty implements Serializable, Identifiable {
    
    private long id;
    /**
     * Both start fields hold -1 until set, and the DAO binds them as they are, so a record saved
     * without them stores -1 in those columns.
     */
    private long insuranceBeginn = -1;
    private int contractPeriodField;
    private long contractBegin = -1;
    private int mileageTotal;
    
    @Override
    public void setId(long id) {
        this.id = id;
    }
    
    public long getInsuranceBeginn() {
        return insuranceBeginn;
    }
    
    public long getContractBegin() {
        return contractBegin;
    }
    
    public void setMileageTotal(int mileageTotal) {
        this.mileageTotal = mileageTotal;
    }
    
    public void setInsuranceBeginn(long insuranceBeginn) {
        this.insuranceBeginn = insuranceBeginn;
    }

    public void setContractPeriod(int contractPeriod) {
        this.contractPeriodField = contractPeriod;
    }

    @Override
    public long getId() {
        return id;
    }
    
    public void setContractBegin(long contractBegin) {
        this.contractBegin = contractBegin;
    }
    
    public int getContractPeriod() {
        return contractPeriodField;
    }
    
    public int getMileageTotal() {
        return mileageTotal;
    }
    
}
