/*
 * Holds the predicates that Feature constants use as conditions, each reading current app state
 * from AvaCarApp: chosen country, beta build, legacy mode, mock backend and background sync
 * support, plus one vehicle readiness check. Nothing is cached, so a result can change between
 * calls as that state changes.
 */
package de.daldazo.avacar.feature;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.ui.language.Country;

import app.core.ActiveVehicleManager;

public class FeatureAvailability {
    /**
     * The cases compare Country ordinals, so reordering or inserting Country constants changes
     * which countries this accepts; any other ordinal returns false.
     */
    static boolean isCountrySupported() {
        final Country country = AvaCarApp.getChosenCountry();
        // cases are Country ordinals
        switch (country.ordinal()) {
            case 22:
            case 9:
            case 20:
            case 26:
            case 31:
            case 15:
            case 7:
            case 10:
            case 3:
            case 1:
            case 12:
            case 28:
            case 6:
                return true;

            default:
                return false;
        }
    }

    static boolean isDeviceConnected() {
        return AvaCarApp.supportsBackgroundSync();
    }

    static boolean isOfflineOnly() {
        // True only when background sync, legacy mode and beta build are all off.
        return !(AvaCarApp.supportsBackgroundSync() || AvaCarApp.isLegacyMode() || AvaCarApp.isBetaBuild());
    }

    static boolean isAvailableOutsideBrazil() {
        // False only for legacy mode with Brazil chosen; a non-legacy build in Brazil returns
        // true.
        return !AvaCarApp.isLegacyMode() || AvaCarApp.getChosenCountry() != Country.Brazil;
    }

    static boolean isOtherAppsEnabled() {
        return AvaCarApp.isBetaBuild();
    }

    public static boolean isWecShutdown() {
        return AvaCarApp.isWecShutdownEnabled();
    }

    static boolean isButtonShadowEnabled() {
        return AvaCarApp.isBetaBuild();
    }

    static boolean isSupportEmailEnabled() {
        return true;
    }

    public static boolean isGermanyConnected() {
        return AvaCarApp.supportsBackgroundSync() && AvaCarApp.getChosenCountry() == Country.Germany;
    }

    static boolean isInAppFaqEnabled() {
        return false;
    }

    static boolean isGuideInformEnabled() {
        return false;
    }

    static boolean isTurkey() {
        return AvaCarApp.getChosenCountry() == Country.Turkey;
    }

    public static boolean isForeignChallengeEnabled() {
        return !AvaCarApp.isBetaBuild();
    }

    static boolean isSliEnabled() {
        return !AvaCarApp.isMockBackend();
    }

    static boolean isPduEnabled() {
        return AvaCarApp.supportsBackgroundSync() && !AvaCarApp.isMockBackend();
    }

    static boolean isMevEnabled() {
        final Country country = AvaCarApp.getChosenCountry();
        // MEV needs background sync, a non-mock backend, and a country other than these three.
        boolean componentsAvailable = country != Country.Turkey
                && country != Country.South_Africa
                && country != Country.Poland;
        return AvaCarApp.supportsBackgroundSync() && !AvaCarApp.isMockBackend() && componentsAvailable;
    }

    /**
     * Delegates to Feature.checkConditions, which ANDs all of the feature's conditions.
     */
    static boolean isFeatureEnabled(Feature switcher) {
        return switcher.checkConditions();
    }

    static boolean isAssistanceCallLinkEnabled() {
        return true;
    }

    static boolean isDfreezeEnabled() {
        // Beta builds decide here before any sync or backend check: only Finland returns true.
        if (AvaCarApp.isBetaBuild()) {
            final Country country = AvaCarApp.getChosenCountry();
            switch (country) {
                case Finland:
                    return true;
                default:
                    return false;
            }
        }
        if (!AvaCarApp.supportsBackgroundSync()) {
            return false;
        }
        if (AvaCarApp.isMockBackend()) {
            return false;
        }
        final Country country = AvaCarApp.getChosenCountry();
        // cases are Country ordinals
        switch (country.ordinal()) {
            case 22:
            case 23:
            case 20:
            case 26:
            case 18:
            case 19:
            case 25:
            case 24:
            case 31:
                return false;
            default:
                return !ActiveVehicleManager.instance.isCurrentVehicleReady();
        }
    }
}
