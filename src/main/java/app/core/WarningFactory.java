/*
 * Builds Warning objects for car status elements and maps warning names to dashboard indicators.
 * toWarning routes four element names to dedicated factories with fixed icons, texts and levels.
 * Every other name goes through indicatorFor, and a Warning is built from the indicator's level
 * and resources only when one exists and is applicable. toWarning never calls the AdBlue
 * factories. No state is kept, and each Warning is stamped with the current time when built.
 */
package app.core;

import de.daldazo.avacar.data_processing.dashboardindicators.DashboardIndicator;
import de.daldazo.avacar.model.car.Warning;
import de.daldazo.vwconnect.R;

public final class WarningFactory {

	public static final WarningFactory INSTANCE = new WarningFactory();

	private WarningFactory() {
	}


	/**
	 * Matches case-insensitively by upper-casing both the input and each known name, so mf_esp and
	 * MF_ESP both give MF_ESP. A null name stays null and equals none of them.
	 */
	public static final DashboardIndicator indicatorFor(String warningName) {
		String upperCasedWarningName = warningName == null ? null : warningName.toUpperCase();

		DashboardIndicator displayedIndicator = null;
		// The branches are exclusive. MF_BrakingDistanceReducer, WN_BrakeFluidLevel and
		// MF_BrakeBooster all share the WN_ELEKTRONIK_BRAKE indicator.
		if (kotlin.jvm.internal.Intrinsics.areEqual(upperCasedWarningName, "MF_Seatbelt".toUpperCase()))
			; // the seat belt warning has no dashboard indicator
		else if (kotlin.jvm.internal.Intrinsics.areEqual(upperCasedWarningName, "MF_AbsSystem".toUpperCase()))
			displayedIndicator = DashboardIndicator.MF_ABSSYSTEM;
		else if (kotlin.jvm.internal.Intrinsics.areEqual(upperCasedWarningName, "MF_ParticulateFilter".toUpperCase()))
			displayedIndicator = DashboardIndicator.MF_PARTICULATEFILTER;
		else if (kotlin.jvm.internal.Intrinsics.areEqual(upperCasedWarningName, "MF_ExhaustSystem".toUpperCase()))
			displayedIndicator = DashboardIndicator.MF_EXHAUSTSYSTEM;
		else if (kotlin.jvm.internal.Intrinsics.areEqual(upperCasedWarningName, "MF_BrakingDistanceReducer".toUpperCase()))
			displayedIndicator = DashboardIndicator.WN_ELEKTRONIK_BRAKE;
		else if (kotlin.jvm.internal.Intrinsics.areEqual(upperCasedWarningName, "WN_BrakeFluidLevel".toUpperCase()))
			displayedIndicator = DashboardIndicator.WN_ELEKTRONIK_BRAKE;
		else if (kotlin.jvm.internal.Intrinsics.areEqual(upperCasedWarningName, "MF_BrakeBooster".toUpperCase()))
			displayedIndicator = DashboardIndicator.WN_ELEKTRONIK_BRAKE;
		else if (kotlin.jvm.internal.Intrinsics.areEqual(upperCasedWarningName, "MF_AlternatorChargeControl".toUpperCase()))
			displayedIndicator = DashboardIndicator.MF_ALTERNATORCHARGECONTROL;
		else if (kotlin.jvm.internal.Intrinsics.areEqual(upperCasedWarningName, "MF_Bulb".toUpperCase()))
			displayedIndicator = DashboardIndicator.MF_BULB;
		else if (kotlin.jvm.internal.Intrinsics.areEqual(upperCasedWarningName, "MF_DieselPreHeat".toUpperCase()))
			displayedIndicator = DashboardIndicator.MF_DIESELPREHEAT;
		else if (kotlin.jvm.internal.Intrinsics.areEqual(upperCasedWarningName, "MF_ElectricThrottle".toUpperCase()))
			displayedIndicator = DashboardIndicator.MF_ELECTRICTHROTTLE;
		else if (kotlin.jvm.internal.Intrinsics.areEqual(upperCasedWarningName, "MF_Esp".toUpperCase()))
			displayedIndicator = DashboardIndicator.MF_ESP;
		else if (kotlin.jvm.internal.Intrinsics.areEqual(upperCasedWarningName, "WN_EngineCoolantLevel".toUpperCase()))
			displayedIndicator = DashboardIndicator.WN_ENGINECOOLANTLEVEL;
		else if (kotlin.jvm.internal.Intrinsics.areEqual(upperCasedWarningName, "WN_EngineCoolantTemperature".toUpperCase()))
			displayedIndicator = DashboardIndicator.WN_ENGINECOOLANTTEMPERATURE;
		else if (kotlin.jvm.internal.Intrinsics.areEqual(upperCasedWarningName, "WN_EngineOilLevel".toUpperCase()))
			displayedIndicator = DashboardIndicator.WN_ENGINEOILLEVEL;
		else if (kotlin.jvm.internal.Intrinsics.areEqual(upperCasedWarningName, "WN_EngineOilPressure".toUpperCase()))
			displayedIndicator = DashboardIndicator.WN_ENGINEOILPRESSURE;
		else if (kotlin.jvm.internal.Intrinsics.areEqual(upperCasedWarningName, "WN_WornBrakeLinings".toUpperCase()))
			displayedIndicator = DashboardIndicator.WN_WORNBRAKELININGS;
		else if (kotlin.jvm.internal.Intrinsics.areEqual(upperCasedWarningName, "WN_TirePressure".toUpperCase()))
			displayedIndicator = DashboardIndicator.WN_TIREPRESSURE;
		else if (kotlin.jvm.internal.Intrinsics.areEqual(upperCasedWarningName, "MF_Airbag".toUpperCase()))
			displayedIndicator = DashboardIndicator.MF_AIRBAG;

		// Null for a null or unknown name and also for the seat belt warning, so callers cannot
		// tell these cases apart.
		return displayedIndicator;
	}

	/**
	 * The key is first translated by WarningLightMapper, and the result goes through the same
	 * case-insensitive matching.
	 */
	public static final DashboardIndicator indicatorForKey(String warningName) {
		return WarningFactory.indicatorFor(WarningLightMapper.mapWarningLightName(warningName));
	}

	/**
	 * Returns null when the name has no applicable indicator. getElementUrl must not return null,
	 * since a switch on a null String throws NullPointerException.
	 */
	public static final Warning toWarning(UrlDataElement dataElement) {
		kotlin.jvm.internal.Intrinsics.checkNotNullParameter(dataElement, "dataElement");
		Warning warning;
		// Case labels match exactly, unlike indicatorFor. For example, "service" misses the
		// Service case, falls to default, finds no indicator and yields null.
		switch (dataElement.getElementUrl()) {
		case "BatteryVoltage":
			warning = WarningFactory.batteryVoltageWarning(dataElement.getBooleanValue());
			break;
		case "Service":
			warning = WarningFactory.serviceWarning(dataElement.getBooleanValue());
			break;
		case "OilService":
			warning = WarningFactory.oilServiceWarning(dataElement.getBooleanValue());
			break;
		case "tire_rims":
			warning = WarningFactory.tireRimsWarning(dataElement.getBooleanValue());
			break;
		default:
			DashboardIndicator indicator = WarningFactory.indicatorFor(dataElement.getElementUrl());
			// A missing indicator counts as not applicable, so no Warning is built for it.
			if (indicator == null ? false : indicator.isApplicable()) {
				Warning newWarning = new Warning();
				// The name keeps the case it arrived in; only the indicator lookup ignores case.
				newWarning.setName(dataElement.getElementUrl());
				{
					newWarning.setValue(dataElement.getBooleanValue());
				}
				{
					// The timestamp marks when this conversion ran, in milliseconds since the
					// epoch, rather than a time carried by the data element.
					newWarning.setLastUpdate(System.currentTimeMillis());
				}
				{
					newWarning.setLevel(indicator.getType());
				}
				{
					newWarning.setIconRes(indicator.getImageId());
				}
				{
					newWarning.setTitleRes(indicator.getTitleId());
				}
				{
					newWarning.setDescriptionRes(indicator.getDescriptionId());
				}
				{
					newWarning.setShortText(indicator.getDescriptionTitleId());
				}
				warning = newWarning;
			}
			else {
				warning = null;
			}
		}
		return warning;
	}

	/**
	 * Uses the tires title for both text resources and always the yellow level.
	 */
	public static final Warning tireRimsWarning(boolean value) {
		return new Warning("tire_rims",
			value,
			System.currentTimeMillis(),
			R.drawable.tyres_summer_normal,
			R.string.title_section_tires,
			R.string.title_section_tires,
			Warning.Level.YELLOW);
	}

	/**
	 * Both AdBlue warnings carry the same lower-cased name and icon and differ only in text and
	 * level: yellow here, red for the refill case.
	 */
	public static final Warning adBlueLowWarning(boolean value) {
		return new Warning("Harnstoff".toLowerCase(),
			value,
			System.currentTimeMillis(),
			R.drawable.date_adblue,
			R.string.ad_blue_level_low,
			R.string.ad_blue_level_low,
			Warning.Level.YELLOW);
	}

	public static final Warning adBlueRefillWarning(boolean value) {
		return new Warning("Harnstoff".toLowerCase(),
			value,
			System.currentTimeMillis(),
			R.drawable.date_adblue,
			R.string.ad_blue_refill_immediately,
			R.string.ad_blue_refill_immediately,
			Warning.Level.RED);
	}

	public static final Warning oilServiceWarning(boolean value) {
		// Keeps the mixed-case name OilService, the same string toWarning switched on.
		return new Warning("OilService",
			value,
			System.currentTimeMillis(),
			R.drawable.myvw_oilservice,
			R.string.Oil_service,
			R.string.Oil_service,
			Warning.Level.YELLOW);
	}

	public static final Warning serviceWarning(boolean value) {
		return new Warning("Service",
			value,
			System.currentTimeMillis(),
			R.drawable.myvw_servicedate,
			R.string.Inspection,
			R.string.Inspection,
			Warning.Level.YELLOW);
	}

	public static final Warning batteryVoltageWarning(boolean value) {
		// Stores the name lower-cased, so a warning built for the BatteryVoltage key is named
		// batteryvoltage. It passes one more resource id than the other factories, using the
		// voltage info text twice.
		return new Warning("BatteryVoltage".toLowerCase(),
			value,
			System.currentTimeMillis(),
			R.drawable.myvw_voltage,
			R.string.title_section_voltage,
			R.string.voltage_info_text,
			R.string.voltage_info_text,
			Warning.Level.YELLOW);
	}

}
