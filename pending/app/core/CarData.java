package app.core;

import java.io.Serializable;

/**
 * Row of the table its DAO maps, with the fields and accessors that the DAO binding code reads
 * and writes.
 */
public class CarData implements Serializable {
    private String vin;
    private boolean complete;
    private int requestHash;

    public CarData() {
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    public int getRequestHash() {
        return requestHash;
    }

    public void setRequestHash(int requestHash) {
        this.requestHash = requestHash;
    }

}
