package app.core;

import java.io.Serializable;

/**
 * Row of the table its DAO maps, with the fields and accessors that the DAO binding code reads
 * and writes.
 */
public class BackUp implements Serializable {
    private long id;
    private String tableName;
    private long refId;
    private boolean mobileFlag;
    private long time;
    private long serverId;
    private String vin;
    private String extra;

    public BackUp() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public long getRefId() {
        return refId;
    }

    public void setRefId(long refId) {
        this.refId = refId;
    }

    public boolean isMobileFlag() {
        return mobileFlag;
    }

    public void setMobileFlag(boolean mobileFlag) {
        this.mobileFlag = mobileFlag;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getServerId() {
        return serverId;
    }

    public void setServerId(long serverId) {
        this.serverId = serverId;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /** The change path of the backed-up row ("table/refId/time"), the form the change observer compares. */
    public String getKey() {
        return tableName + "/" + refId + "/" + time;
    }

}
