package de.daldazo.avacar.ensighten_integration;

import app.core.AnalyticsSettings;

/**
 * The tracking setting of one screen class: its page id and name (the class's simple name) and
 * whether its screen loads are tracked, which follows the user's analytics consent.
 */
public final class ScreenConfig {
    private final String name;

    private ScreenConfig(String name) {
        this.name = name;
    }

    public static ScreenConfig forClass(Class<?> targetClass) {
        if (targetClass == null) {
            throw new IllegalArgumentException("no screen class");
        }
        return new ScreenConfig(targetClass.getSimpleName());
    }

    public String name() {
        return name;
    }

    public String getScreenName() {
        return name;
    }

    public boolean isTracked() {
        return AnalyticsSettings.isEnabled();
    }
}
