/*
 * Lists switchable app features, each tagged with an integer reference and zero or more conditions
 * taken from FeatureAvailability. A feature counts as enabled only when every one of its
 * conditions holds. The conditions are re-evaluated on each check, so the answer follows current
 * app state. The integer references let layout attributes name a feature, which
 * FeatureVisibilityHelper resolves through fromAttributeReference.
 */
package de.daldazo.avacar.feature;

public enum Feature {
    /**
     * EMPTY has no conditions, so checking it yields true; it is also the result for any unknown
     * reference.
     */
    EMPTY(
            0),
    ASSISTANCE_CALL_ADDITIONAL_LINK(
            1,
            FeatureAvailability::isAssistanceCallLinkEnabled),
    DFREEEZE(
            2,
            FeatureAvailability::isDfreezeEnabled),
    AROUND_THE_CAR(
            3,
            FeatureAvailability::isGermanyConnected),
    MARTEN_SERVICE_APPOINMENT(
            4,
            FeatureAvailability::isAvailableOutsideBrazil),
    VOLKSWAGENIM(
            5,
            FeatureAvailability::isTurkey),
    OTHER_APPS(
            6,
            FeatureAvailability::isOtherAppsEnabled),
    PDU(
            7,
            FeatureAvailability::isPduEnabled),
    SLI(
            8,
            FeatureAvailability::isSliEnabled),
    MEV(
            10,
            FeatureAvailability::isMevEnabled),
    BUTTON_SHADOW(
            12,
            FeatureAvailability::isButtonShadowEnabled),
    SUPPORT_EMAIL(
            13,
            FeatureAvailability::isSupportEmailEnabled),
    FOREIGN_CHALLENGES(
            14,
            FeatureAvailability::isForeignChallengeEnabled),
    IN_APP_FAQ(
            15,
            FeatureAvailability::isInAppFaqEnabled),
    /**
     * DEBUG and DEVELOPMENT depend on private helpers that return false, so both always check as
     * disabled.
     */
    DEBUG(
            16,
            () -> isDebugEnabled()),
    SOCIAL_MEDIA(
            17,
            FeatureAvailability::isOfflineOnly),
    REDESIGN(
            18,
            FeatureAvailability::isDeviceConnected),
    DEVELOPMENT(
            19,
            () -> isDevelopmentEnabled()),
    GUIDE_INFORM(
            20,
            FeatureAvailability::isGuideInformEnabled),
    ASL_DISPATCHER(
            21,
            FeatureAvailability::isCountrySupported),
    SHUTDOWN_WEC(
            24,
            FeatureAvailability::isWecShutdown),;

    /**
     * References must stay unique because lookup returns the first match; unused values such as 9
     * or 11 resolve to EMPTY.
     */
    int attributeReference;
    Condition[] conditions;

    Feature(int attributeReference, Condition... conditions) {
        this.attributeReference = attributeReference;
        this.conditions = conditions;
    }

    private static boolean isDevelopmentEnabled() {
        return false;
    }

    private static boolean isDebugEnabled() {
        return false;
    }

    public static Feature fromAttributeReference(int attributeReference) {
        for (Feature switcher : values()) {
            if (switcher.attributeReference == attributeReference) {
                return switcher;
            }
        }
        return EMPTY;
    }

    public boolean checkConditions() {
        boolean result = true;
        // The &= operator does not short-circuit, so every condition runs even after one fails; an
        // empty array leaves true.
        for (Condition condition : conditions) {
            result &= condition.isSatisfied();
        }
        return result;
    }

    /**
     * The form most callers use for checkConditions.
     */
    public boolean isEnabled() {
        return checkConditions();
    }

    interface Condition {
        boolean isSatisfied();
    }
}
