/*
 * Holds a serializable record made of a timestamp, a server id, a name, a page count and a
 * position. It implements TimestampHolder, so code that works with timestamp holders can read and
 * set its timestamp.
 */
package app.core;

import de.daldazo.avacar.persistence.TimestampHolder;

import java.io.Serializable;

public class StoredEntry implements TimestampHolder,Serializable {
    private long timestamp;
    /**
     * These defaults differ from Java's zero values: serverId starts at -1 and name at an empty
     * string, so getName returns null only after setName(null).
     */
    private long serverId=-1L;
    private String name="";
    private int pageCount;
    private int position;

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getServerId() {
        return serverId;
    }

    public void setServerId(long serverId) {
        this.serverId = serverId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
