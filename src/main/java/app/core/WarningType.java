/*
 * Defines the catalog of dashboard warning and indicator lamps as enum constants. Each constant
 * bundles a status color, an IndicatorCategory, and Android string resource ids for a title, a
 * description heading and a description body. It also holds a drawable icon id and a free-text
 * note. The constructor stores these values once per constant when the enum class is initialized,
 * and the getters return them as stored, so a caller holding a constant has everything it needs to
 * render that lamp. Color and category are explicit arguments: the RED/YELLOW/GREEN/BLUE/WHITE
 * header comments only group the earlier constants, and the constants declared after them mix
 * colors.
 */
package app.core;

import static app.core.VehicleStatus.StatusColor.BLUE;
import static app.core.VehicleStatus.StatusColor.GREEN;
import static app.core.VehicleStatus.StatusColor.RED;
import static app.core.VehicleStatus.StatusColor.WHITE;
import static app.core.VehicleStatus.StatusColor.YELLOW;

import app.core.VehicleStatus.StatusColor;
import de.daldazo.avacar.data_processing.dashboardindicators.IndicatorCategory;
import de.daldazo.vwconnect.R;

/**
 * Declaration order fixes ordinal() and the order of values(), so inserting a constant in the
 * middle shifts the ordinal of every constant after it; name() and valueOf() are unaffected by
 * reordering. Any code that stores or compares ordinals would therefore see different lamps after
 * such an insertion, while name-based lookups keep working.
 */
public enum WarningType {

	// - RED ->

	// Elektronik BRAKE
	WN_ELEKTRONIK_BRAKE(RED, IndicatorCategory.BREAKDOWN_SERVICE,
			R.string.WN_elektronik_Brake_title,
			R.string.WN_elektronik_Brake_descTitle, R.string.WN_elektronik_Brake_desc,
			R.drawable.dbi_red_electronic_parking_break, ""),

	// Engine coolant temperature
	WN_ENGINECOOLANTTEMPERATURE(RED, IndicatorCategory.BREAKDOWN_SERVICE,
			R.string.WN_EngineCoolantTemperature_title,
			R.string.WN_EngineCoolantTemperature_descTitle,
			R.string.WN_EngineCoolantTemperature_desc,
			R.drawable.dbi_red_temperature_warning, ""),

	// Engine oil pressure
	WN_ENGINEOILPRESSURE(RED, IndicatorCategory.BREAKDOWN_SERVICE,
			R.string.WN_EngineOilPressure_title,
			R.string.WN_EngineOilPressure_descTitle,
			R.string.WN_EngineOilPressure_desc, R.drawable.dbi_red_oil_pressure, ""),

	// Vehicle door
	WN_VEHICLE_DOOR(RED, IndicatorCategory.NONE, R.string.WN_vehicle_door_title,
			R.string.WN_vehicle_door_descTitle,
			R.string.WN_vehicle_door_desc, R.drawable.dbi_red_vehicle_door, ""),

	// Bonnet not closed
	WN_BONNET_NOT_CLOSED(RED, IndicatorCategory.NONE,
			R.string.WN_bonnet_not_closed_title,
			R.string.WN_bonnet_not_closed_descTitle,
			R.string.WN_bonnet_not_closed_desc,
			R.drawable.dbi_red_bonnet_not_closed, ""),

	// Tailgate not closed
	WN_TAILGATE_NOT_CLOSED(RED, IndicatorCategory.NONE,
			R.string.WN_tailgate_not_closed_title,
			R.string.WN_tailgate_not_closed_descTitle,
			R.string.WN_tailgate_not_closed_desc,
			R.drawable.dbi_red_tailgate_not_closed, ""),

	// Steering problem 1
	WN_STEERING_PROBLEM1(RED, IndicatorCategory.SLI,
			R.string.WN_steering_problem1_title,
			R.string.WN_steering_problem1_descTitle,
			R.string.WN_steering_problem1_desc,
			R.drawable.dbi_red_steering_problem1, ""),

	// Seat belts
	WN_SEAT_BELTS(RED, IndicatorCategory.NONE, R.string.WN_seat_belts_title,
			R.string.WN_seat_belts_descTitle, R.string.WN_seat_belts_desc,
			R.drawable.dbi_red_seat_belts, ""),

	// Depress brake pedal
	WN_DEPRESS_BRAKE_PEDAL(RED, IndicatorCategory.NONE,
			R.string.WN_depress_brake_pedal_title,
			R.string.WN_depress_brake_pedal_descTitle,
			R.string.WN_depress_brake_pedal_desc,
			R.drawable.dbi_red_depress_brake_pedal, ""),

	// Malfunction Alternator Charge Control
	MF_ALTERNATORCHARGECONTROL(RED, IndicatorCategory.SLI,
			R.string.MF_AlternatorChargeControl_title,
			R.string.MF_AlternatorChargeControl_descTitle,
			R.string.MF_AlternatorChargeControl_desc,
			R.drawable.dbi_red_alternator_fault, ""),

	// DSG too hot
	WN_DSG_TOO_HOT(RED, IndicatorCategory.BREAKDOWN_SERVICE,
			R.string.WN_dsg_too_hot_title, R.string.WN_dsg_too_hot_descTitle,
			R.string.WN_dsg_too_hot_desc, R.drawable.dbi_red_dsg_too_hot, ""),

	// - YELLOW ->

	// Worn brake linings
	WN_WORNBRAKELININGS(YELLOW, IndicatorCategory.SLI,
			R.string.WN_WornBrakeLinings_title,
			R.string.WN_WornBrakeLinings_descTitle,
			R.string.WN_WornBrakeLinings_desc,
			R.drawable.dbi_yellow_brake_pads, ""),

	// Malfunction Esp
	MF_ESP(YELLOW, IndicatorCategory.SLI, R.string.MF_Esp_title,
			R.string.MF_Esp_descTitle, R.string.MF_Esp_desc,
			R.drawable.dbi_yellow_esp_system, ""),

	// TCS off
	MF_TCS_OFF(YELLOW, IndicatorCategory.NONE, R.string.MF_tcs_off_title,
			R.string.MF_tcs_off_descTitle, R.string.MF_tcs_off_desc,
			R.drawable.dbi_yellow_tcs_off, ""),

	// Malfunction ABS system
	MF_ABSSYSTEM(YELLOW, IndicatorCategory.SLI, R.string.MF_AbsSystem_title,
			R.string.MF_AbsSystem_descTitle, R.string.MF_AbsSystem_desc,
			R.drawable.dbi_yellow_abs, ""),

	// Fog light 1
	MF_FOG_LIGHT1(YELLOW, IndicatorCategory.NONE, R.string.MF_fog_light1_title,
			R.string.MF_fog_light1_descTitle, R.string.MF_fog_light1_desc,
			R.drawable.dbi_yellow_fog_light1, ""),

	// Fog light 2
	MF_FOG_LIGHT2(YELLOW, IndicatorCategory.NONE, R.string.MF_fog_light2_title,
			R.string.MF_fog_light2_descTitle, R.string.MF_fog_light2_desc,
			R.drawable.dbi_yellow_fog_light2, ""),

	// Malfunction Bulb
	MF_BULB(YELLOW, IndicatorCategory.SLI, R.string.MF_Bulb_title,
			R.string.MF_Bulb_descTitle, R.string.MF_Bulb_desc,
			R.drawable.dbi_yellow_bulb_monitoring, ""),

	// Exhaust system
	MF_EXHAUSTSYSTEM(YELLOW, IndicatorCategory.BREAKDOWN_SERVICE,
			R.string.MF_ExhaustSystem_title,
			R.string.MF_ExhaustSystem_descTitle,
			R.string.MF_ExhaustSystem_desc,
			R.drawable.dbi_yellow_catalytic_converter, ""),

	// Malfunction Diesel engine pre-glow
	MF_DIESEL_ENGINE_PRE_GLOW(YELLOW, IndicatorCategory.SLI,
			R.string.MF_diesel_engine_pre_glow_title,
			R.string.MF_diesel_engine_pre_glow_descTitle,
			R.string.MF_diesel_engine_pre_glow_desc,
			R.drawable.dbi_yellow_diesel_engine_pre_glow, ""),

	// MfElectronicThrottle
	MF_ELECTRICTHROTTLE(YELLOW, IndicatorCategory.SLI,
			R.string.MF_ElectricThrottle_title,
			R.string.MF_ElectricThrottle_descTitle,
			R.string.MF_ElectricThrottle_desc, R.drawable.dbi_yellow_epc, ""),

	// Malfunction Particulate filter
	MF_PARTICULATEFILTER(YELLOW, IndicatorCategory.SLI,
			R.string.MF_ParticulateFilter_title,
			R.string.MF_ParticulateFilter_descTitle,
			R.string.MF_ParticulateFilter_desc,
			R.drawable.dbi_yellow_diesel_particulate_filter, ""),

	// Streering faulty
	MF_STREERING_FAULTY(YELLOW, IndicatorCategory.SLI,
			R.string.MF_streering_faulty_title,
			R.string.MF_streering_faulty_descTitle,
			R.string.MF_streering_faulty_desc,
			R.drawable.dbi_yellow_steering_faulty, ""),

	// WnTirePressure
	WN_TIREPRESSURE(YELLOW, IndicatorCategory.SLI, R.string.WN_TirePressure_title,
			R.string.WN_TirePressure_descTitle, R.string.WN_TirePressure_desc,
			R.drawable.dbi_yellow_wheel_pressure, ""),

	// Windscreen wascher fluid
	MF_WINDSCREEN_WASCHER_FLUID(YELLOW, IndicatorCategory.SLI,
			R.string.MF_windscreen_wascher_fluid_title,
			R.string.MF_windscreen_wascher_fluid_descTitle,
			R.string.MF_windscreen_wascher_fluid_desc,
			R.drawable.dbi_yellow_windscreen_washer_fluid, ""),

	// Fuel tank
	MF_FUEL_TANK(YELLOW, IndicatorCategory.NONE, R.string.MF_Fuel_tank_title,
			R.string.MF_Fuel_tank_descTitle, R.string.MF_Fuel_tank_desc,
			R.drawable.dbi_yellow_fuel_tank, ""),

	// WnEngineOilLevel
	WN_ENGINEOILLEVEL(YELLOW, IndicatorCategory.SLI, R.string.WN_EngineOilLevel_title,
			R.string.WN_EngineOilLevel_descTitle,
			R.string.WN_EngineOilLevel_desc, R.drawable.dbi_yellow_engine_oil,
			""),

	// Airbag fault
	MF_AIRBAG(YELLOW, IndicatorCategory.SLI, R.string.MF_Airbag_title,
			R.string.MF_Airbag_descTitle, R.string.MF_Airbag_desc,
			R.drawable.dbi_yellow_airbag_fault, ""),

	// Airbag off
	MF_AIRBAG_OFF(YELLOW, IndicatorCategory.SLI, R.string.MF_airbag_off_title,
			R.string.MF_airbag_off_descTitle, R.string.MF_airbag_off_desc,
			R.drawable.dbi_yellow_airbag_off, ""),

	// Tank cap
	MF_TANK_CAP(YELLOW, IndicatorCategory.NONE, R.string.MF_tank_cap_title,
			R.string.MF_tank_cap_descTitle, R.string.MF_tank_cap_desc,
			R.drawable.dbi_yellow_tank_cap, ""),

	// Wrong key
	MF_WRONG_KEY(YELLOW, IndicatorCategory.SLI, R.string.MF_wrong_key_title,
			R.string.MF_wrong_key_descTitle, R.string.MF_wrong_key_desc,
			R.drawable.dbi_yellow_wrong_key, ""),

	// - GREEN ->

	// WARNING LIGHTS
	IF_WARNING_LIGHTS(GREEN, IndicatorCategory.NONE,
			R.string.IF_warning_lights_title,
			R.string.IF_warning_lights_descTitle,
			R.string.IF_warning_lights_desc,
			R.drawable.dbi_green_warning_lights, ""),

	// Daytime headlights
	IF_DAYTIME_HEADLIGHTS(GREEN, IndicatorCategory.NONE,
			R.string.IF_daytime_headlights_title,
			R.string.IF_daytime_headlights_descTitle,
			R.string.IF_daytime_headlights_desc,
			R.drawable.dbi_green_daytime_headlights, ""),

	// Depress brake pedal
	IF_DEPRESS_BRAKE_PEDAL(GREEN, IndicatorCategory.NONE,
			R.string.IF_depress_brake_pedal_title,
			R.string.IF_depress_brake_pedal_descTitle,
			R.string.IF_depress_brake_pedal_desc,
			R.drawable.dbi_green_depress_brake_pedal, ""),

	// Cruise control system
	IF_CRUISE_CONTROL_SYSTEM(GREEN, IndicatorCategory.NONE,
			R.string.IF_cruise_control_system_title,
			R.string.IF_cruise_control_system_descTitle,
			R.string.IF_cruise_control_system_desc,
			R.drawable.dbi_green_cruise_control_system, ""),

	// GAS-OPERATED ENGINE
	IF_NATURAL_GAS_TANK(GREEN, IndicatorCategory.NONE,
			R.string.IF_natural_gas_tank_title,
			R.string.IF_natural_gas_tank_descTitle,
			R.string.IF_natural_gas_tank_desc,
			R.drawable.dbi_green_natural_gas_tank, ""),

	// - BLUE ->

	// Main beam
	IF_MAIN_BEAM(BLUE, IndicatorCategory.NONE, R.string.IF_main_beam_title,
			R.string.IF_main_beam_descTitle, R.string.IF_main_beam_desc,
			R.drawable.dbi_blue_main_beam, ""),

	// LowCoolantTemperature
	IF_LOW_COOLANT_TEMPERATURE(
                            BLUE,
                            IndicatorCategory.NONE,
                            R.string.IF_low_coolant_temperature_title,
                            R.string.IF_low_coolant_temperature_descTitle,
                            R.string.IF_low_coolant_temperature_desc,
                            R.drawable.dbi_blue_low_coolant_temperature, ""),

	// - WHITE ->

	// Service interval
	IF_SERVICE_INTERVAL(WHITE, IndicatorCategory.SLI,
			R.string.IF_service_interval_title,
			R.string.IF_service_interval_descTitle,
			R.string.IF_service_interval_desc,
			R.drawable.dbi_white_service_interval, ""),

    // Side assist
    IF_SIDE_ASSIST(GREEN, IndicatorCategory.NONE, R.string.IF_side_assist_title,
            R.string.IF_side_assist_descTitle, R.string.IF_side_assist_desc,
            R.drawable.dbi_green_side_assist, ""),

    /**
     * From here on the constants have no header comments and are not grouped by color, so a
     * constant's color comes only from its first argument. For example, this one returns YELLOW
     * from getColor() and SLI from getService(), even though it is declared after the WHITE
     * section.
     */
    MF_DIFFERENTIAL_LOCK1 (
            YELLOW, IndicatorCategory.SLI,
            R.string.MF_differential_lock1_title,
            R.string.MF_differential_lock1_descTitle,
            R.string.MF_differential_lock1_desc,
            R.drawable.dbi_yellow_differential_lock1, ""
    ),

    /**
     * This is a separate constant from WN_ELEKTRONIK_BRAKE, with its own string and drawable ids.
     * The two also differ in category: NONE here versus BREAKDOWN_SERVICE there, so code that
     * branches on getService() handles them differently despite both being RED.
     */
    WN_PARKING_BRAKE (
            RED, IndicatorCategory.NONE,
            R.string.WN_parking_brake_title,
            R.string.WN_parking_brake_descTitle,
            R.string.WN_parking_brake_desc,
            R.drawable.dbi_red_parking_brake, ""
    ),

    /**
     * Both coolant constants are RED, but this level lamp is classified SLI while
     * WN_ENGINECOOLANTTEMPERATURE is BREAKDOWN_SERVICE. The category therefore depends on the
     * specific lamp, not on the subsystem it belongs to.
     */
    WN_ENGINECOOLANTLEVEL (
            RED, IndicatorCategory.SLI,
            R.string.WN_EngineCoolantLevel_title,
            R.string.WN_EngineCoolantLevel_descTitle,
            R.string.WN_EngineCoolantLevel_desc,
            R.drawable.dbi_red_engine_coolant_system, ""
    ),

    /**
     * WN_VEHICLE_DOOR, WN_VEHICLE_DOOR1 and WN_VEHICLE_DOOR2 are all RED with category NONE. They
     * differ only in their string and drawable ids, so they look different on screen but are
     * classified identically.
     */
    WN_VEHICLE_DOOR1 (
            RED, IndicatorCategory.NONE,
            R.string.WN_vehicle_door1_title,
            R.string.WN_vehicle_door1_descTitle,
            R.string.WN_vehicle_door1_desc,
            R.drawable.dbi_red_vehicle_door1, ""
    ),

    /**
     * Like DOOR1, this constant reuses the door pattern with its own resource suffix. Adding
     * another numbered variant means adding matching _title, _descTitle and _desc strings and a
     * drawable, or the R references will not compile.
     */
    WN_VEHICLE_DOOR2 (
            RED, IndicatorCategory.NONE,
            R.string.WN_vehicle_door2_title,
            R.string.WN_vehicle_door2_descTitle,
            R.string.WN_vehicle_door2_desc,
            R.drawable.dbi_red_vehicle_door2, ""
    ),

    /**
     * This entry offers IndicatorCategory.NONE, while MF_ASR_BAS_ABS below offers SLI. Similar names do
     * not imply the same service kind.
     */
    MF_ASR_ESC (
            YELLOW, IndicatorCategory.NONE,
            R.string.MF_asr_esc_title,
            R.string.MF_asr_esc_descTitle,
            R.string.MF_asr_esc_desc,
            R.drawable.dbi_yellow_asr_esc, ""
    ),

    /**
     * This constant shares YELLOW and SLI with MF_ABSSYSTEM and MF_ESP, but points at its own
     * resources. That keeps the combined lamp distinguishable from the single-system lamps
     * wherever titles or icons are shown.
     */
    MF_ASR_BAS_ABS (
            YELLOW, IndicatorCategory.SLI,
            R.string.MF_asr_bas_abs_title,
            R.string.MF_asr_bas_abs_descTitle,
            R.string.MF_asr_bas_abs_desc,
            R.drawable.dbi_yellow_asr_bas_abs, ""
    ),

    /**
     * This is one of a run of YELLOW, SLI constants. Within that run, nothing but the resource ids
     * separates one entry from the next, so a copied block must have all four ids renamed
     * together.
     */
    MF_ADBLUE_TANK (
            YELLOW, IndicatorCategory.SLI,
            R.string.MF_adblue_tank_title,
            R.string.MF_adblue_tank_descTitle,
            R.string.MF_adblue_tank_desc,
            R.drawable.dbi_yellow_adblue_tank, ""
    ),

    /**
     * The resource names here use the lowercase stem adr, following the lower-case naming style of
     * the later constants. Earlier constants such as MF_ESP use a mixed-case stem, so the id
     * prefix cannot be derived mechanically from the constant name.
     */
    MF_ADR (
            YELLOW, IndicatorCategory.SLI,
            R.string.MF_adr_title,
            R.string.MF_adr_descTitle,
            R.string.MF_adr_desc,
            R.drawable.dbi_yellow_adr, ""
    ),

    MF_AIR_FILTER (
            YELLOW, IndicatorCategory.SLI,
            R.string.MF_air_filter_title,
            R.string.MF_air_filter_descTitle,
            R.string.MF_air_filter_desc,
            R.drawable.dbi_yellow_air_filter, ""
    ),

    MF_KEY_IMMOBILIZER (
            YELLOW, IndicatorCategory.SLI,
            R.string.MF_key_immobilizer_title,
            R.string.MF_key_immobilizer_descTitle,
            R.string.MF_key_immobilizer_desc,
            R.drawable.dbi_yellow_key_immobilizer, ""
    ),

    /**
     * This constant is the counterpart of MF_DIFFERENTIAL_LOCK1, but it is declared far from it.
     * Their ordinals are therefore not adjacent, and any code that relies on the two being
     * consecutive in values() would not find them that way.
     */
    MF_DIFFERENTIAL_LOCK2 (
            YELLOW, IndicatorCategory.SLI,
            R.string.MF_differential_lock2_title,
            R.string.MF_differential_lock2_descTitle,
            R.string.MF_differential_lock2_desc,
            R.drawable.dbi_yellow_differential_lock2, ""
    ),

    /**
     * The 4x4 low and high lamps are two constants with identical color and category. Only the
     * drawable and string ids tell them apart.
     */
    MF_4X4_LOW (
            YELLOW, IndicatorCategory.SLI,
            R.string.MF_4x4_low_title,
            R.string.MF_4x4_low_descTitle,
            R.string.MF_4x4_low_desc,
            R.drawable.dbi_yellow_4x4_low, ""
    ),

    MF_4X4_HIGH (
            YELLOW, IndicatorCategory.SLI,
            R.string.MF_4x4_high_title,
            R.string.MF_4x4_high_descTitle,
            R.string.MF_4x4_high_desc,
            R.drawable.dbi_yellow_4x4_high, ""
    ),

    /**
     * The tachograph lamp is the last YELLOW, SLI constant in the file. Everything declared after
     * it is GREEN or WHITE with category NONE.
     */
    MF_TACHOGRAPH (
            YELLOW, IndicatorCategory.SLI,
            R.string.MF_tachograph_title,
            R.string.MF_tachograph_descTitle,
            R.string.MF_tachograph_desc,
            R.drawable.dbi_yellow_tachograph, ""
    ),

    /**
     * This is a GREEN constant with category NONE, added after the WHITE section. Filtering by
     * getColor() still finds it alongside the GREEN constants declared in the original GREEN
     * section.
     */
    IF_OFFROAD_FUNCTION (
            GREEN, IndicatorCategory.NONE,
            R.string.IF_offroad_function_title,
            R.string.IF_offroad_function_descTitle,
            R.string.IF_offroad_function_desc,
            R.drawable.dbi_green_offroad_function, ""
    ),

    /**
     * The trailer turn signal lamp is informational: GREEN with category NONE, the same pairing
     * used by the other GREEN lamps.
     */
    IF_TRAILER_TURN_SIGNAL (
            GREEN, IndicatorCategory.NONE,
            R.string.IF_trailer_turn_signal_title,
            R.string.IF_trailer_turn_signal_descTitle,
            R.string.IF_trailer_turn_signal_desc,
            R.drawable.dbi_green_trailer_turn_signal, ""
    ),

    /**
     * The active and inactive start-stop states are two separate constants rather than one
     * constant plus a flag. A caller switches which constant it shows, and each state supplies its
     * own text and icon.
     */
    IF_START_STOP_SYSTEM_ACTIVE (
            WHITE, IndicatorCategory.NONE,
            R.string.IF_start_stop_system_active_title,
            R.string.IF_start_stop_system_active_descTitle,
            R.string.IF_start_stop_system_active_desc,
            R.drawable.dbi_white_start_stop_system_active, ""
    ),

    /**
     * This mirrors IF_START_STOP_SYSTEM_ACTIVE in color and category, so the only difference
     * between the two states is which resources get displayed.
     */
    IF_START_STOP_SYSTEM_INACTIVE (
            WHITE, IndicatorCategory.NONE,
            R.string.IF_start_stop_system_inactive_title,
            R.string.IF_start_stop_system_inactive_descTitle,
            R.string.IF_start_stop_system_inactive_desc,
            R.drawable.dbi_white_start_stop_system_inactive, ""
    ),

    /**
     * This constant is WHITE with category NONE, like the other WHITE lamps in this tail, except
     * IF_SERVICE_INTERVAL, which is WHITE with category SLI.
     */
    IF_ENGINE_STARTING (
            WHITE, IndicatorCategory.NONE,
            R.string.IF_engine_starting_title,
            R.string.IF_engine_starting_descTitle,
            R.string.IF_engine_starting_desc,
            R.drawable.dbi_white_engine_starting, ""
    ),

    /**
     * The Bluetooth and phone battery lamps describe connected devices rather than vehicle faults,
     * yet they are held in the same enum with the same seven-value shape as the vehicle lamps.
     */
    IF_BLUETOOTH (
            WHITE, IndicatorCategory.NONE,
            R.string.IF_bluetooth_title,
            R.string.IF_bluetooth_descTitle,
            R.string.IF_bluetooth_desc,
            R.drawable.dbi_white_bluetooth, ""
    ),

    /**
     * This is a WHITE constant with category NONE. Its icon comes from
     * dbi_white_mobile_phone_battery through getIconId().
     */
    IF_MOBILE_PHONE_BATTERY (
            WHITE, IndicatorCategory.NONE,
            R.string.IF_mobile_phone_battery_title,
            R.string.IF_mobile_phone_battery_descTitle,
            R.string.IF_mobile_phone_battery_desc,
            R.drawable.dbi_white_mobile_phone_battery, ""
    ),

    /**
     * This is the last constant. The semicolon that follows ends the constant list, so a new
     * constant goes after this one's closing parenthesis, joined with a comma and placed before
     * that semicolon.
     */
    IF_GLAZE_ICE (
            WHITE, IndicatorCategory.NONE,
            R.string.IF_glaze_ice_title,
            R.string.IF_glaze_ice_descTitle,
            R.string.IF_glaze_ice_desc,
            R.drawable.dbi_white_glaze_ice, ""
    )
    ;


	/**
	 * The lamp's status color, taken straight from the first constructor argument and returned
	 * unchanged by getColor().
	 */
	private StatusColor color;
	/**
	 * Android string resource id for the short title. It is a plain int from R, so the type system
	 * cannot tell it apart from the other id fields.
	 */
	private int titleId;
	/**
	 * String resource id for the heading shown above the longer description. It is distinct from
	 * titleId, even though the two are often displayed together.
	 */
	private int descTitleId;
	/**
	 * String resource id for the body text of the description.
	 */
	private int descId;
	/**
	 * Drawable resource id for the lamp icon. Every constant passes an R.drawable value whose name
	 * starts with dbi_ followed by its color.
	 */
	private int iconId;
	private String note; //FIXME: seem not to be use!
	/**
	 * The IndicatorCategory passed as the second constructor argument. It is stored here and
	 * exposed through getService().
	 */
	private IndicatorCategory service;

	/**
	 * Argument order is color, category, title id, description-heading id, description-body id,
	 * icon id, then note. Because four of these are ints, swapping two of them in a constant still
	 * compiles but displays the wrong text or image. Enum constructors are implicitly private, so
	 * the values are set once per constant during class initialization.
	 */
	WarningType(StatusColor color, IndicatorCategory service, int titleId,
			int descTitleId, int descId, int iconId, String note) {
		// Each field is copied straight from its parameter, with no checks. A null color or
		// category would therefore be stored as given, although every constant above passes a
		// non-null value.
		this.color = color;
		this.titleId = titleId;
		this.descTitleId = descTitleId;
		this.descId = descId;
		this.iconId = iconId;
		this.note = note;

		// service is the second parameter but is assigned last. The order of the assignments has
		// no effect, because nothing reads the fields before the constructor returns.
		this.service = service;
	}

	/**
	 * Returns the heading id, not the title id. For example, WN_SEAT_BELTS returns
	 * R.string.WN_seat_belts_descTitle here and R.string.WN_seat_belts_title from getTitleId().
	 */
	public int getDescTitleId() {
		return descTitleId;
	}

	/**
	 * Returns the body-text id, which pairs with getDescTitleId() for a detail view. For example,
	 * MF_AIRBAG returns R.string.MF_Airbag_desc.
	 */
	public int getDescId() {
		return descId;
	}

	/**
	 * Never null for the constants declared here, since each one passes a IndicatorCategory value
	 * explicitly.
	 */
	public IndicatorCategory getService() {
		return service;
	}

	/**
	 * Returns the drawable id as stored. For example, WN_ENGINEOILPRESSURE yields
	 * R.drawable.dbi_red_oil_pressure, which a caller resolves through Android resources.
	 */
	public int getIconId() {
		return iconId;
	}

	/**
	 * Returns the short title id. For example, IF_MAIN_BEAM yields R.string.IF_main_beam_title,
	 * which a caller resolves to the localized text.
	 */
	public int getTitleId() {
		return titleId;
	}

	/**
	 * Returns the color given in the constant's declaration. For example, IF_SIDE_ASSIST returns
	 * GREEN even though it is declared under the WHITE header comment.
	 */
	public StatusColor getColor() {
		return color;
	}
}
