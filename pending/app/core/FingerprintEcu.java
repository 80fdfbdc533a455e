package app.core;

import java.io.Serializable;

/**
 * Row of the table its DAO maps, with the fields and accessors that the DAO binding code reads
 * and writes.
 */
public class FingerprintEcu implements Serializable {
    private String vin;
    private long nodeId;
    private long ecuId;
    private String asamFileName;
    private String asamFileVersion;
    private long timeNeededToRetrieve;
    private String jobId;

    public FingerprintEcu() {
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public long getNodeId() {
        return nodeId;
    }

    public void setNodeId(long nodeId) {
        this.nodeId = nodeId;
    }

    public long getEcuId() {
        return ecuId;
    }

    public void setEcuId(long ecuId) {
        this.ecuId = ecuId;
    }

    public String getAsamFileName() {
        return asamFileName;
    }

    public void setAsamFileName(String asamFileName) {
        this.asamFileName = asamFileName;
    }

    public String getAsamFileVersion() {
        return asamFileVersion;
    }

    public void setAsamFileVersion(String asamFileVersion) {
        this.asamFileVersion = asamFileVersion;
    }

    public long getTimeNeededToRetrieve() {
        return timeNeededToRetrieve;
    }

    public void setTimeNeededToRetrieve(long timeNeededToRetrieve) {
        this.timeNeededToRetrieve = timeNeededToRetrieve;
    }

    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

}
