package de.daldazo.avacar.data_processing.dashboardindicators;

/**
 * represents a category for an indicator.
 */
public enum IndicatorCategory {

    SLI,

    BREAKDOWN_SERVICE,

    /**
     * Adding constants above NONE shifts its ordinal and position.
     */
    NONE;
}
