package app.core;

import de.daldazo.avacar.persistence.TimestampHolder;

import java.util.Objects;

/**
 * Record whose TimestampHolder timestamp is its expiry time, not its creation or update time.
 */
public class CachedRecord implements TimestampHolder {

    private String title;
    private String subtitle;
    private long createdAt;
    private long updatedAt;
    private boolean active;
    private long expiresAt;

    /**
     * Return the title of the cached record.
     * @return Return the title of the cached record.
     */
    public String getTitle() {
        return title;
    }

    /**
     * Set the title of the cached record.
     * @param title the title of the cached record.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Return the subtitle of the cached record.
     * @return Return the subtitle of the cached record.
     */
    public String getSubtitle() {
        return subtitle;
    }

    /**
     * Set the subtitle of the cached record.
     * @param subtitle the subtitle of the cached record.
     */
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * Return the creation timestamp of the cached record.
     * @return Return the creation timestamp of the cached record.
     */
    public long getCreatedAt() {
        return createdAt;
    }

    /**
     * Set the creation timestamp of the cached record.
     * @param createdAt the creation timestamp of the cached record.
     */
    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * Return the update timestamp of the cached record.
     * @return Return the update timestamp of the cached record.
     */
    public long getUpdatedAt() {
        return updatedAt;
    }

    /**
     * Set the update timestamp of the cached record.
     * @param updatedAt the update timestamp of the cached record.
     */
    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * Return if the cached record is active.
     * @return Return if the cached record is active.
     */
    public boolean getActive() {
        return active;
    }

    /**
     * Sets if the cached record is active.
     * @param active sets if the cached record is active.
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public void setTimestamp(long expiresAt) {
        this.expiresAt = expiresAt;
    }

    @Override
    public long getTimestamp() {
        return expiresAt;
    }

    @Override
    public boolean equals(Object o) {
        // self check
        if (this == o) {
            return true;
        }
        // null check
        if (o == null) {
            return false;
        }
        // type check and cast
        if (getClass() != o.getClass()) {
            return false;
        }
        CachedRecord that = (CachedRecord) o;
        // field comparison
        return expiresAt == that.expiresAt
                && createdAt == that.createdAt
                && active == that.active
                && updatedAt == that.updatedAt
                && Objects.equals(title, that.title)
                && Objects.equals(subtitle, that.subtitle);
    }

    @Override
    public int hashCode() {
        return Objects.hash(title, subtitle, createdAt, updatedAt, active, expiresAt);
    }
}
