/*
 * Holds an entry's title and description, fixed by the constructor, plus a settable index and a
 * timestamp read and written through the Model overrides; toString joins title and description
 * with " : ".
 */
package de.daldazo.avacar.settings;

import app.core.Model;

/**
 * Entry with a title, a description, an index and a timestamp.
 */
public class LabeledEntry implements Model {

    private String title;
    private String description;
    private int index;
    /**
     * Stays -1 until setTimestamp is called; index starts at 0.
     */
    private long timestamp = -1;

    public LabeledEntry(String title, String description) {
        this.title = title;
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getIndex() {
        return index;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public void setTimestamp(long value) {
        this.timestamp = value;
    }

    @Override
    public String toString() {
        return getTitle() + " : " + getDescription();
    }
}
