/*
 * Holds six navigation arguments (a vehicle id, a scroll target id, two popup flags, a popup type
 * and an onboarding error code) as boxed values in one map keyed by name. fromBundle reads a
 * Bundle and puts a default into the map for each absent key, so instances it creates always carry
 * all six, and toBundle writes them back under the same keys with the same defaults. The Builder
 * instead copies only the keys its setters were called for. The typed getters, equals, hashCode
 * and toString all read from that map.
 */
package app.core;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import de.daldazo.avacar.ui.pdu.PDUPopupType;

import java.io.Serializable;
import java.util.HashMap;

public class PopupArgs implements NavArgs {

    /**
     * Keys match the Bundle keys one to one. Getters cast and unbox the stored object, so a
     * primitive key that was never put (possible only through the Builder) makes its getter, and
     * with it equals, hashCode and toString, throw NullPointerException.
     */
    private final HashMap values = new HashMap();

    private PopupArgs() {
    }

    /**
     * Copies the Builder's entries into this instance's own map, so setter calls made on the
     * Builder after build() do not change the result.
     */
    private PopupArgs(HashMap argumentsMap) {
        this.values.putAll(argumentsMap);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public static PopupArgs fromBundle(@NonNull Bundle bundle) {
        PopupArgs __result = new PopupArgs();
        // Lets the Bundle unmarshal the Parcelable or Serializable pduPopupType with this app's
        // class loader; without it, the lookup of that class during unparceling can fail.
        bundle.setClassLoader(PopupArgs.class.getClassLoader());

        if (bundle.containsKey("vehicleId")) {
            long vehicleId;
            vehicleId = bundle.getLong("vehicleId");
            __result.values.put("vehicleId", vehicleId);
        } else {
            __result.values.put("vehicleId", -1L);
        }
        if (bundle.containsKey("idToScrollTo")) {
            int idToScrollTo;
            idToScrollTo = bundle.getInt("idToScrollTo");
            __result.values.put("idToScrollTo", idToScrollTo);
        } else {
            __result.values.put("idToScrollTo", -1);
        }
        if (bundle.containsKey("showRegistrationPopup")) {
            boolean showRegistrationPopup;
            showRegistrationPopup = bundle.getBoolean("showRegistrationPopup");
            __result.values.put("showRegistrationPopup", showRegistrationPopup);
        } else {
            __result.values.put("showRegistrationPopup", false);
        }
        if (bundle.containsKey("showTingelTourPopup")) {
            boolean showTingelTourPopup;
            showTingelTourPopup = bundle.getBoolean("showTingelTourPopup");
            __result.values.put("showTingelTourPopup", showTingelTourPopup);
        } else {
            __result.values.put("showTingelTourPopup", false);
        }
        if (bundle.containsKey("pduPopupType")) {
            // Checked against the declared class, not the value, so if PDUPopupType were neither
            // Parcelable nor Serializable this would throw before the value is read.
            if (!Parcelable.class.isAssignableFrom(PDUPopupType.class) && !Serializable.class.isAssignableFrom(PDUPopupType.class)) {
                throw new UnsupportedOperationException(PDUPopupType.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
            }
            PDUPopupType pduPopupType;

            pduPopupType = (PDUPopupType) bundle.get("pduPopupType");
            // A key that is present but holds null is rejected, since the getter is declared
            // non-null; an absent key instead falls back to PDUPopupType.NONE.
            if (pduPopupType == null) {
                throw new IllegalArgumentException("Argument \"pduPopupType\" is marked as non-null but was passed a null value.");
            }
            __result.values.put("pduPopupType", pduPopupType);
        } else {
            __result.values.put("pduPopupType", PDUPopupType.NONE);
        }
        if (bundle.containsKey("pduOnboardingErrorCode")) {
            String pduOnboardingErrorCode;
            // getString yields null if the key maps to null or to a non-String value, and that
            // null is stored unchanged.
            pduOnboardingErrorCode = bundle.getString("pduOnboardingErrorCode");
            __result.values.put("pduOnboardingErrorCode", pduOnboardingErrorCode);
        } else {
            // The default is the four-character text "null", not a null reference, so the getter
            // returns a non-null String on this path.
            __result.values.put("pduOnboardingErrorCode", "null");
        }
        return __result;
    }

    @SuppressWarnings({"unchecked", "UnnecessaryLocalVariable"})
    public int getIdToScrollTo() {
        // Unboxes the stored Integer; this is -1 when fromBundle was given a Bundle without this
        // key.
        return (int) this.values.get("idToScrollTo");
    }

    @SuppressWarnings({"unchecked", "UnnecessaryLocalVariable"})
    public boolean getShowRegistrationPopup() {
        return (boolean) this.values.get("showRegistrationPopup");
    }

    @SuppressWarnings({"unchecked", "UnnecessaryLocalVariable"})
    @NonNull
    public String getPduOnboardingErrorCode() {
        return (String) this.values.get("pduOnboardingErrorCode");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle toBundle() {
        // Every key is written, falling back to the same defaults fromBundle uses, so for an
        // instance made by fromBundle, fromBundle(toBundle()) yields an equal instance.
        Bundle __result = new Bundle();
        if (this.values.containsKey("vehicleId")) {
            long vehicleId = (long) this.values.get("vehicleId");
            __result.putLong("vehicleId", vehicleId);
        } else {
            __result.putLong("vehicleId", -1L);
        }
        if (this.values.containsKey("idToScrollTo")) {
            int idToScrollTo = (int) this.values.get("idToScrollTo");
            __result.putInt("idToScrollTo", idToScrollTo);
        } else {
            __result.putInt("idToScrollTo", -1);
        }
        if (this.values.containsKey("showRegistrationPopup")) {
            boolean showRegistrationPopup = (boolean) this.values.get("showRegistrationPopup");
            __result.putBoolean("showRegistrationPopup", showRegistrationPopup);
        } else {
            __result.putBoolean("showRegistrationPopup", false);
        }
        if (this.values.containsKey("showTingelTourPopup")) {
            boolean showTingelTourPopup = (boolean) this.values.get("showTingelTourPopup");
            __result.putBoolean("showTingelTourPopup", showTingelTourPopup);
        } else {
            __result.putBoolean("showTingelTourPopup", false);
        }
        if (this.values.containsKey("pduPopupType")) {
            PDUPopupType pduPopupType = (PDUPopupType) this.values.get("pduPopupType");
            // The Parcelable branch is chosen by the declared class, or whenever the value is
            // null; a null is then stored as a null Parcelable under the key.
            if (Parcelable.class.isAssignableFrom(PDUPopupType.class) || pduPopupType == null) {
                __result.putParcelable("pduPopupType", Parcelable.class.cast(pduPopupType));
            } else if (Serializable.class.isAssignableFrom(PDUPopupType.class)) {
                __result.putSerializable("pduPopupType", Serializable.class.cast(pduPopupType));
            } else {
                throw new UnsupportedOperationException(PDUPopupType.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
            }
        } else {
            // Passing NONE to putSerializable compiles only because PDUPopupType is Serializable,
            // so the default is written through the Serializable path.
            __result.putSerializable("pduPopupType", PDUPopupType.NONE);
        }
        if (this.values.containsKey("pduOnboardingErrorCode")) {
            String pduOnboardingErrorCode = (String) this.values.get("pduOnboardingErrorCode");
            __result.putString("pduOnboardingErrorCode", pduOnboardingErrorCode);
        } else {
            __result.putString("pduOnboardingErrorCode", "null");
        }
        return __result;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        PopupArgs that = (PopupArgs) object;
        // Each key is compared first by presence and then by value; the getter calls that follow
        // assume the key is present in both maps.
        if (this.values.containsKey("vehicleId") != that.values.containsKey("vehicleId")) {
            return false;
        }
        if (getVehicleId() != that.getVehicleId()) {
            return false;
        }
        if (this.values.containsKey("idToScrollTo") != that.values.containsKey("idToScrollTo")) {
            return false;
        }
        if (getIdToScrollTo() != that.getIdToScrollTo()) {
            return false;
        }
        if (this.values.containsKey("showRegistrationPopup") != that.values.containsKey("showRegistrationPopup")) {
            return false;
        }
        if (getShowRegistrationPopup() != that.getShowRegistrationPopup()) {
            return false;
        }
        if (this.values.containsKey("showTingelTourPopup") != that.values.containsKey("showTingelTourPopup")) {
            return false;
        }
        if (getShowTingelTourPopup() != that.getShowTingelTourPopup()) {
            return false;
        }
        if (this.values.containsKey("pduPopupType") != that.values.containsKey("pduPopupType")) {
            return false;
        }
        // Null-tolerant comparison: two nulls count as equal, and one null against a value counts
        // as unequal.
        if (getPduPopupType() != null ? !getPduPopupType().equals(that.getPduPopupType()) : that.getPduPopupType() != null) {
            return false;
        }
        if (this.values.containsKey("pduOnboardingErrorCode") != that.values.containsKey("pduOnboardingErrorCode")) {
            return false;
        }
        if (getPduOnboardingErrorCode() != null ? !getPduOnboardingErrorCode().equals(that.getPduOnboardingErrorCode()) : that.getPduOnboardingErrorCode() != null) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Seeded with 1 and multiplied by 31 per field; with the defaults, the first two steps
        // give 31*1+0 = 31 and 31*31+(-1) = 960.
        int result = 1;
        // Folds the long into an int by xoring its high and low halves: for the default -1L, -1L ^
        // (-1L >>> 32) is 0xFFFFFFFF00000000, which casts to 0.
        result = 31 * result + (int) (getVehicleId() ^ (getVehicleId() >>> 32));
        result = 31 * result + getIdToScrollTo();
        // False counts as 0, so the two default false flags take 960 to 29760 and then to 922560.
        result = 31 * result + (getShowRegistrationPopup() ? 1 : 0);
        result = 31 * result + (getShowTingelTourPopup() ? 1 : 0);
        result = 31 * result + (getPduPopupType() != null ? getPduPopupType().hashCode() : 0);
        result = 31 * result + (getPduOnboardingErrorCode() != null ? getPduOnboardingErrorCode().hashCode() : 0);
        return result;
    }

    @SuppressWarnings({"unchecked", "UnnecessaryLocalVariable"})
    public long getVehicleId() {
        return (long) this.values.get("vehicleId");
    }

    @SuppressWarnings({"unchecked", "UnnecessaryLocalVariable"})
    @NonNull
    public PDUPopupType getPduPopupType() {
        return (PDUPopupType) this.values.get("pduPopupType");
    }

    @SuppressWarnings({"unchecked", "UnnecessaryLocalVariable"})
    public boolean getShowTingelTourPopup() {
        return (boolean) this.values.get("showTingelTourPopup");
    }

    @Override
    public String toString() {
        return "NewHomeScreenFragmentArgs{"
                + "vehicleId=" + getVehicleId()
                + ", idToScrollTo=" + getIdToScrollTo()
                + ", showRegistrationPopup=" + getShowRegistrationPopup()
                + ", showTingelTourPopup=" + getShowTingelTourPopup()
                + ", pduPopupType=" + getPduPopupType()
                + ", pduOnboardingErrorCode=" + getPduOnboardingErrorCode()
                + "}";
    }

    /**
     * Collects arguments one key at a time; each setter returns this for chaining, and build() may
     * be called more than once, each call taking a fresh copy of the entries set so far.
     */
    public static final class Builder {

        private final HashMap values = new HashMap();

        public Builder() {
        }

        @SuppressWarnings("unchecked")
        @NonNull
        public PopupArgs build() {
            PopupArgs __result = new PopupArgs(values);

            return __result;
        }

        @SuppressWarnings("unchecked")
        @NonNull
        public Builder setPduPopupType(@NonNull PDUPopupType pduPopupType) {
            // Also rejects null at runtime, matching the rule fromBundle applies to this key.
            if (pduPopupType == null) {
                throw new IllegalArgumentException("Argument \"pduPopupType\" is marked as non-null but was passed a null value.");
            }
            this.values.put("pduPopupType", pduPopupType);

            return this;
        }

        @SuppressWarnings("unchecked")
        @NonNull
        public Builder setIdToScrollTo(int idToScrollTo) {
            this.values.put("idToScrollTo", idToScrollTo);

            return this;
        }

        @SuppressWarnings("unchecked")
        @NonNull
        public Builder setVehicleId(long vehicleId) {
            this.values.put("vehicleId", vehicleId);

            return this;
        }

        @SuppressWarnings("unchecked")
        @NonNull
        public Builder setShowTingelTourPopup(boolean showTingelTourPopup) {
            this.values.put("showTingelTourPopup", showTingelTourPopup);

            return this;
        }

        @SuppressWarnings("unchecked")
        @NonNull
        public Builder setPduOnboardingErrorCode(@NonNull String pduOnboardingErrorCode) {
            this.values.put("pduOnboardingErrorCode", pduOnboardingErrorCode);

            return this;
        }

        @SuppressWarnings("unchecked")
        @NonNull
        public Builder setShowRegistrationPopup(boolean showRegistrationPopup) {
            this.values.put("showRegistrationPopup", showRegistrationPopup);

            return this;
        }
    }
}
