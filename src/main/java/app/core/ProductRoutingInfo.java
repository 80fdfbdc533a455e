/*
 * Gson data holder for a product's id and redirect URL, with value equality over both fields.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class ProductRoutingInfo {
    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("redirectUrl")
    private String redirectUrl;

    public final String getId() {
        return this.id;
    }

    public final String getRedirectUrl() {
        return this.redirectUrl;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ProductRoutingInfo)) {
            return false;
        }
        ProductRoutingInfo productRoutingInfo = (ProductRoutingInfo) obj;
        if (!Intrinsics.areEqual(this.redirectUrl, productRoutingInfo.redirectUrl)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.id, productRoutingInfo.id)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Combines the field hashes consistently with equals, counting null as 0. For example, a
        // null redirectUrl gives 0 * 31 + id.hashCode().
        return ((this.redirectUrl == null ? 0 : this.redirectUrl.hashCode()) * 31) + (this.id == null ? 0 : this.id.hashCode());
    }

    @Override
    public String toString() {
        return "ProductRoutingService(redirectUrl=" + this.redirectUrl + ", id=" + this.id + ")";
    }
}
