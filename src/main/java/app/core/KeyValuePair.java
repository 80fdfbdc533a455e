/*
 * A pair of strings that Gson maps from the JSON fields "id" and "value". Both start as empty
 * strings, so a field missing from the JSON reads as "" and not null.
 */
package app.core;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Generic key/value pair
 */
public final class KeyValuePair {

    @Expose
    @SerializedName("id")
    private String id = "";

    @Expose
    @SerializedName("value")
    private String value = "";

    public final String getId() {
        return id;
    }

    public final String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return id + ": " + value;
    }
}
