/*
 * Serializable data holder for one card's title, subtitle, image URL, VIN, deadline and id, with
 * plain getters and setters. Text fields start as empty strings rather than null, so callers
 * reading an unset card get "" instead of null.
 */
package app.core;

import java.io.Serializable;

public final class CarCardData implements Serializable, Identifiable {

    private String title = "";
    private String subtitle = "";
    private String imageUrl = "";
    /**
     * Starts at -1 until a deadline is set; nothing in this class interprets the value.
     */
    private long deadline = -1;
    private String vin = "";

    /**
     * The id required by Identifiable, 0 until setId is called.
     */
    private long id;

    public final String getVin() {
        return vin;
    }

    public final void setVin(String vin) {
        this.vin = vin;
    }

    public final long getDeadline() {
        return deadline;
    }

    public final void setDeadline(long deadline) {
        this.deadline = deadline;
    }

    public final String getTitle() {
        return title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getSubtitle() {
        return subtitle;
    }

    public final void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public final String getImageUrl() {
        return imageUrl;
    }

    public final void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public long getId() {
        return this.id;
    }

    @Override
    public void setId(long id) {
        this.id = id;
    }
}
