/*
 * Gson model holding a semantic id, a timestamp and key-value properties. Every field defaults to
 * empty, so an absent JSON key yields "" or an empty array. toString returns the id.
 */
package app.core;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class SemanticInfo {
    @Expose
    @SerializedName("semanticId")
    private String semanticId = "";

    @Expose
    @SerializedName("timestamp")
    private String timestamp = "";

    @Expose
    @SerializedName("properties")
    private KeyValuePair[] properties = new KeyValuePair[0];

    public final KeyValuePair[] getProperties() {
        return this.properties;
    }

    public final String getSemanticId() {
        return this.semanticId;
    }

    @Override
    public String toString() {
        return this.semanticId;
    }
}
