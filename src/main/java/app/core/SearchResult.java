/*
 * Wraps one search hit, which is a Places autocomplete prediction, a geocoded Address or a
 * ServicePartner. It keeps the original as source and copies two display texts out of it, plus a
 * location for addresses. Each constructor stores source first and then calls bindContainer, which
 * chooses the bind method from the runtime type of source. getLocation prefers the location bound
 * from an address and otherwise falls back to a partner's start location.
 */
package app.core;

import android.location.Address;
import android.location.Location;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.AutocompletePrediction;

import kotlin.jvm.internal.Intrinsics;

/**
 * A wrapper to abstract the different kinds of search result elements.
 */
public final class SearchResult {

    @Nullable
    private String   primaryText;
    @Nullable
    private String   secondaryText;
    @NonNull
    private Object   source;
    @Nullable
    private Location location;

    public SearchResult(@NonNull AutocompletePrediction container) {
        Intrinsics.checkNotNullParameter(container, "container");
        this.source = container;
        bindContainer(container);
    }

    public SearchResult(@NonNull Address container) {
        Intrinsics.checkNotNullParameter(container, "container");
        this.source = container;
        bindContainer(container);
    }

    public SearchResult(@NonNull ServicePartner container) {
        Intrinsics.checkNotNullParameter(container, "container");
        this.source = container;
        bindContainer(container);
    }

    @Nullable
    public final String getSecondaryText() {
        // Returns the primaryText field, which the bind methods fill with the address line, the
        // partner address or the prediction's secondary text.
        return this.primaryText;
    }

    public final void bindServicePartner(@NonNull ServicePartner servicePartner) {
        Intrinsics.checkNotNullParameter(servicePartner, "servicePartner");
        this.secondaryText = servicePartner.getModel();
        this.primaryText = servicePartner.formatAddress();
    }

    @Nullable
    public final String getPrimaryText() {
        // Returns the secondaryText field, holding the prediction's primary text, the address
        // feature name or the partner model.
        return this.secondaryText;
    }

    @Nullable
    public final Object getSource() {
        return this.source;
    }

    public final void bindAddress(@NonNull Address address) {
        Intrinsics.checkNotNullParameter(address, "address");
        this.secondaryText = address.getFeatureName();
        this.primaryText = GeoExtensionsKt.getFirstAddressLine(address);
        // Only addresses bind a location, built from the Address latitude and longitude.
        this.location = GeoExtensionsKt.toLocation(new LatLng(address.getLatitude(), address.getLongitude()));
    }

    public final boolean isServicePartner() {
        return this.source instanceof ServicePartner;
    }

    public final boolean isAutocompletePrediction() {
        return this.source instanceof AutocompletePrediction;
    }

    public final void bindPrediction(@NonNull AutocompletePrediction prediction) {
        Intrinsics.checkNotNullParameter(prediction, "prediction");
        // Passing null as the style returns the text without span formatting before it is turned
        // into a String.
        this.secondaryText = prediction.getPrimaryText(null).toString();
        this.primaryText = prediction.getSecondaryText(null).toString();
    }

    public final boolean isAddress() {
        return this.source instanceof Address;
    }

    @Nullable
    public final Location getLocation() {
        Location pLocation = this.location;
        if (pLocation != null) {
            return pLocation;
        }
        // A prediction yields null here; a partner yields whatever getStartLocation returns.
        return this.isServicePartner() ? ((ServicePartner) this.source).getStartLocation() : null;
    }

    public final void bindContainer(@NonNull Object container) {
        Intrinsics.checkNotNullParameter(container, "container");
        // The branch follows the type of source, not of container, so container must be the same
        // kind of object as source or the cast throws ClassCastException.
        if (this.isServicePartner()) {
            this.bindServicePartner((ServicePartner) container);
        } else if (this.isAutocompletePrediction()) {
            this.bindPrediction((AutocompletePrediction) container);
        } else if (this.isAddress()) {
            this.bindAddress((Address) container);
        }
    }
}
