/*
 * Mutable record of one attached URL: its content kind (image or PDF), what it belongs to as a
 * kind plus a reference id, the URL itself and a comment, with local and server ids. Callers fill
 * it through the setters. The Model timestamp accessors route to the id, so whatever is stored as
 * the timestamp is the local row id.
 */
package app.core;

import java.io.Serializable;

/**
 * Row of the table its DAO maps, with the fields and accessors that the DAO binding code reads
 * and writes.
 */
public class AdditionalUrl implements Serializable, Model {
    /**
     * Also serves as the Model timestamp; see getTimestamp and setTimestamp.
     */
    private long id;
    /**
     * Held apart from id; nothing here links the two.
     */
    private long serverId;
    private long creationTime;
    private ContentKind type;
    /**
     * Both refType and refFk are set independently; nothing here checks them against each other.
     */
    private EntryType refType;
    private long refFk;
    private String url;
    private String comment;

    public AdditionalUrl() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getServerId() {
        return serverId;
    }

    public void setServerId(long serverId) {
        this.serverId = serverId;
    }

    public long getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(long creationTime) {
        this.creationTime = creationTime;
    }

    public ContentKind getType() {
        return type;
    }

    public void setType(ContentKind type) {
        this.type = type;
    }

    public EntryType getRefType() {
        return refType;
    }

    public void setRefType(EntryType refType) {
        this.refType = refType;
    }

    public long getRefFk() {
        return refFk;
    }

    public void setRefFk(long refFk) {
        this.refFk = refFk;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }


    /** Model/TimestampHolder: the local row id, as the DAOs and the backup queue use it. */
    @Override
    public long getTimestamp() {
        return getId();
    }

    @Override
    public void setTimestamp(long timestamp) {
        // Writing a timestamp replaces the id, so the two can never differ.
        setId(timestamp);
    }

    public enum EntryType {
        SERVICE_AND_DATE, TRIP_NOTES;

        /**
         * Returns the constant's name unchanged, e.g. TRIP_NOTES gives "TRIP_NOTES"; renaming a
         * constant changes the value it yields.
         */
        public String getValue() {
            return name();
        }
    }

    public enum ContentKind {
        /**
         * Only these two kinds exist; type stays null until set.
         */
        IMG, PDF
    }
}
