/*
 * Holds one vehicle document's metadata: title, description, category, file type, creation and
 * update times, plus the owning vehicle id. The generic interfaces reach its fields under other
 * names: getInterval/setInterval read and write vehicleId, and getTimestamp/setTimestamp read and
 * write the same id as getId/setId, so code going through either pair changes the one shared
 * value.
 */
package de.daldazo.avacar.model.car;

import java.io.Serializable;

import app.core.IntervalHolder;
import app.core.Identifiable;
import app.core.Model;

/**
 * Document record for a vehicle; the IntervalHolder interval slot carries the owning vehicle id
 * rather than a time span.
 */
public class CarDocument implements Serializable, Identifiable, IntervalHolder, Model
{
    private FileType fileType;

    private long id;
    private String title;
    private DocumentCategory category;
    private long createdAt;
    private long updatedAt;
    private String description;
    /**
     * Starts at -1 and keeps that value until setInterval assigns a vehicle, so a document built
     * without it reports -1 from getInterval.
     */
    private long vehicleId = -1L;

    @Override
    public void setId(long id)
    {
        this.id = id;
    }

    public void setCreatedAt(long createdAt)
    {
        this.createdAt = createdAt;
    }

    public void setUpdatedAt(long updatedAt)
    {
        this.updatedAt = updatedAt;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getDescription()
    {
        return description;
    }

    /**
     * The IntervalHolder setter stores the vehicle id.
     */
    @Override
    public void setInterval(long vehicleId)
    {
        this.vehicleId = vehicleId;
    }

    public FileType getFileType()
    {
        return fileType;
    }

    public long getCreatedAt()
    {
        return createdAt;
    }

    public DocumentCategory getCategory()
    {
        return category;
    }

    @Override
    public long getId()
    {
        return id;
    }

    public void setFileType(FileType fileType)
    {
        this.fileType = fileType;
    }

    public void setCategory(DocumentCategory category)
    {
        this.category = category;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getTitle()
    {
        return title;
    }

    @Override
    public long getInterval()
    {
        return vehicleId;
    }

    public enum FileType
    {
        IMG, PDF
    }

    public enum DocumentCategory
    {
        /**
         * Each category carries a short code returned by getShortName; SERVICE_AND_DATE gives
         * "SAD" and TRIP_NOTES gives "TRIPNOTES", independent of the constant name.
         */
        SERVICE_AND_DATE("SAD"), TRIP_NOTES("TRIPNOTES");

        String shortName;

        DocumentCategory(String shortName)
        {
            this.shortName = shortName;
        }

        public String getShortName()
        {
            return shortName;
        }
    }

    public long getUpdatedAt()
    {
        return updatedAt;
    }

    /** Model/TimestampHolder: the local row id, as the DAOs and the backup queue use it. */
    @Override
    public long getTimestamp() {
        return getId();
    }

    /**
     * Writes through setId, so calling this replaces the row id that getId and getTimestamp both
     * return.
     */
    @Override
    public void setTimestamp(long timestamp) {
        setId(timestamp);
    }
}
