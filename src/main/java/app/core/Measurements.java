package app.core;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The measured values of a vehicle as the data service returns them, one SemanticInfo per
 * requested semantic id.
 */
public final class Measurements {
    @Expose
    @SerializedName("semanticInfos")
    private SemanticInfo[] semanticInfos = new SemanticInfo[0];

    public SemanticInfo[] getSemanticInfos() {
        return semanticInfos;
    }
}
