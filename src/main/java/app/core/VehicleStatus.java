/*
 * Carries one status entry: a name, an on/off flag, a color and its place as a slot and page
 * within a paged set, plus a receive time and optional vehicle detail. Gson maps name, enabled and
 * lastUpdate to the keys name, value and lastupdate. The receive time behind the timestamp
 * accessors, lastUpdate and the id are three separate values.
 */
package app.core;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.persistence.TimestampHolder;

import java.io.Serializable;

public class VehicleStatus implements TimestampHolder, Serializable, Model, Identifiable {
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("value")
    @Expose
    private boolean enabled;
    private StatusColor color;
    @Expose
    @SerializedName("lastupdate")
    private long lastUpdate;
    private String sourceUrl;
    /**
     * -1 marks an index as unset; isValid relies on slotIndex and pageIndex keeping this value
     * until they are assigned.
     */
    private int slotIndex = -1;
    private int rank = -1;
    private int pageIndex = -1;
    private int totalPages = -1;
    private long receivedAt;
    private int pageCount;
    private int signalStrength;
    private Vehicle detail;
    private long id = -1;

    public VehicleStatus() {
    }

    public VehicleStatus(final String name, final boolean enabled, final long lastUpdate, final int slotIndex, final int pageIndex, final int totalPages, final StatusColor color) {
        // Passes rank as -1 and reorders the arguments for the longer constructor, whose order is
        // slotIndex, rank, totalPages, pageIndex. For example, (n, true, t, 2, 3, 5, c) gives
        // slotIndex 2, pageIndex 3 and totalPages 5.
        this(name, enabled, lastUpdate, slotIndex, -1, totalPages, pageIndex, color);
    }

    public VehicleStatus(final String name, final boolean enabled, final long lastUpdate, final int slotIndex, final int rank,  final int totalPages, final int pageIndex, final StatusColor color) {
        this.name = name;
        this.enabled = enabled;
        this.lastUpdate = lastUpdate;
        this.slotIndex = slotIndex;
        this.pageIndex = pageIndex;
        this.totalPages = totalPages;
        this.color = color;
        this.rank =  rank;
    }

    /**
     * Returns totalPages, not the pageCount field, which is read back through getIndex.
     */
    public int getPageCount() {
        return totalPages;
    }

    public void setSlotIndex(final int slotIndex) {
        this.slotIndex = slotIndex;
    }

    public void setLastUpdate(final long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setSourceUrl(final String url) {
        sourceUrl = url;
    }

    /**
     * Both indexes must be set, while rank and totalPages are not checked. A status built by the
     * default constructor therefore stays invalid until setSlotIndex and setPageIndex are called.
     */
    public boolean isValid() {
        return (slotIndex != -1) && (pageIndex != -1);
    }

    public StatusColor getColor() {
        return color;
    }

    public void setPageIndex(final int pageIndex) {
        this.pageIndex = pageIndex;
    }

    @Override
    public void setTimestamp(final long timestamp) {
        receivedAt = timestamp;
    }

    public int getRank() {
        return rank;
    }

    public Vehicle getDetail() {
        return detail;
    }

    public int getIndex() {
        return pageCount;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageCount(final int pageCount) {
        this.pageCount = pageCount;
    }

    public int getSlotIndex() {
        return slotIndex;
    }

    public void setRank(final int rank) {
        this.rank = rank;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    @Override
    public long getId() {
        return id;
    }

    public void setTotalPages(final int totalPages) {
        this.totalPages = totalPages;
    }

    @Override
    public void setId(final long id) {
        this.id = id;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setDetail(final Vehicle vehicle) {
        this.detail = vehicle;
    }

    public void setColor(final StatusColor color) {
        this.color = color;
    }

    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    public String getName() {
        return name;
    }

    @Override
    public long getTimestamp() {
        return receivedAt;
    }

    public void setSignalStrength(final int signalStrength) {
        this.signalStrength = signalStrength;
    }

    public int getSignalStrength() {
        return signalStrength;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public enum StatusColor {
        GREEN,
        YELLOW,
        RED,
        BLUE,
        WHITE,

    }
}
