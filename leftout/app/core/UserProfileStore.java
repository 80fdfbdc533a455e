/*
 * Declares the mutable state of a user profile (flags, device set, filters, settings and
 * listeners) with read access to status, enabled, loading and devices. The nested Defaults class
 * answers login and online questions by asking getStatus.
 */
package app.core;

import java.util.Set;

public interface UserProfileStore {
    boolean isEnabled();

    boolean isLoading();

    Set<Device> getDevices();

    void setActive(boolean enabled);

    void setListener(EscapeMode callback);

    void setPrimary(boolean primary);

    void setDevices(Set<Device> devices);

    void setSettings(ProfileSettings settings);

    void setCallback(ProfileCallback settings);

    void setLoggedIn(boolean loggedIn);

    void setEnabled(boolean enabled);

    void setFilters(Set<? extends ProfileFilter> states);

    void setVisible(boolean visible);

    ProfileStatus getStatus();

    void setRemembered(boolean remembered);

    void setVerified(boolean verified);

    final class Defaults {
        /**
         * Throws when the store is null, then reads the login flag from the current status.
         */
        public static boolean isLoggedInState(UserProfileStore userProfileStore) {
            Intrinsics.checkNotNullParameter(userProfileStore, "this");
            return userProfileStore.getStatus().isLoggedIn();
        }

        public static boolean isOnline(UserProfileStore userProfileStore) {
            Intrinsics.checkNotNullParameter(userProfileStore, "this");
            return userProfileStore.getStatus().isOnline();
        }
    }
}
