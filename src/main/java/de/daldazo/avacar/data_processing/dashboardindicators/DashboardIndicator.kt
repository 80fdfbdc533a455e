/*
 * Describes each dashboard warning light as an enum constant that bundles a Warning.Level, an
 * IndicatorCategory, three string resource ids and a drawable id. Each constant can also report
 * whether it applies to a vehicle. isApplicable reads the current vehicle from
 * ActiveVehicleManager and hands it to isApplicableTo. isApplicableTo hides exactly two constants,
 * MF_EXHAUSTSYSTEM and WN_ENGINECOOLANTLEVEL, and only for a vehicle whose isElectric is true;
 * every other constant applies to every vehicle, including a null one.
 */
package de.daldazo.avacar.data_processing.dashboardindicators

import app.core.ActiveVehicleManager
import de.daldazo.avacar.model.car.Vehicle
import de.daldazo.avacar.model.car.Warning
import de.daldazo.vwconnect.R

/**
 * Every constant passes seven constructor arguments in the order given by the comment inside the
 * body: a Warning.Level, an IndicatorCategory, string ids for title, description title and
 * description, a drawable id, and a private string read nowhere outside this enum. Declaration
 * order fixes each constant's ordinal and the order of values(). The levels are not kept together:
 * GREEN, YELLOW, RED and WHITE groups recur further down. Code that needs all constants of one
 * level must therefore filter on type rather than rely on a range of positions.
 */
enum class DashboardIndicator(
    val type: Warning.Level,
    val contact: IndicatorCategory,
    val titleId: Int,
    val descriptionTitleId: Int,
    val descriptionId: Int,
    val imageId: Int,
    private val datUrl: String
) {

    // Dashboard Indicator List
    // Type, Contact, TitleId, DescriptionTitleId, DescriptionId, ImageId, DatUrl
    WN_ELEKTRONIK_BRAKE(Warning.Level.RED,
        IndicatorCategory.BREAKDOWN_SERVICE,
        R.string.WN_elektronik_Brake_title,
        R.string.WN_elektronik_Brake_descTitle,
        R.string.WN_elektronik_Brake_desc,
        R.drawable.dbi_red_electronic_parking_break,
        ""),

    /**
     * This constant stays applicable to electric vehicles, because isApplicableTo excludes the
     * coolant-level constant further down, not this coolant-temperature one.
     */
    WN_ENGINECOOLANTTEMPERATURE(Warning.Level.RED,
        IndicatorCategory.BREAKDOWN_SERVICE,
        R.string.WN_EngineCoolantTemperature_title,
        R.string.WN_EngineCoolantTemperature_descTitle,
        R.string.WN_EngineCoolantTemperature_desc,
        R.drawable.dbi_red_temperature_warning,
        ""),

    /**
     * This constant is not in the isApplicableTo exclusion, so an electric vehicle still gets it.
     * The same holds for all constants except MF_EXHAUSTSYSTEM and WN_ENGINECOOLANTLEVEL.
     */
    WN_ENGINEOILPRESSURE(Warning.Level.RED,
        IndicatorCategory.BREAKDOWN_SERVICE,
        R.string.WN_EngineOilPressure_title,
        R.string.WN_EngineOilPressure_descTitle,
        R.string.WN_EngineOilPressure_desc,
        R.drawable.dbi_red_oil_pressure,
        ""),

    /**
     * This is the plain door constant. WN_VEHICLE_DOOR1 and WN_VEHICLE_DOOR2 near the end are
     * separate constants with their own strings and drawables, so valueOf needs the exact suffix.
     */
    WN_VEHICLE_DOOR(Warning.Level.RED,
        IndicatorCategory.NONE,
        R.string.WN_vehicle_door_title,
        R.string.WN_vehicle_door_descTitle,
        R.string.WN_vehicle_door_desc,
        R.drawable.dbi_red_vehicle_door,
        ""),

    /**
     * The bonnet constant and the tailgate constant after it both use category NONE, as does every
     * vehicle-door constant in this enum.
     */
    WN_BONNET_NOT_CLOSED(Warning.Level.RED,
        IndicatorCategory.NONE,
        R.string.WN_bonnet_not_closed_title,
        R.string.WN_bonnet_not_closed_descTitle,
        R.string.WN_bonnet_not_closed_desc,
        R.drawable.dbi_red_bonnet_not_closed,
        ""),

    WN_TAILGATE_NOT_CLOSED(Warning.Level.RED,
        IndicatorCategory.NONE,
        R.string.WN_tailgate_not_closed_title,
        R.string.WN_tailgate_not_closed_descTitle,
        R.string.WN_tailgate_not_closed_desc,
        R.drawable.dbi_red_tailgate_not_closed,
        ""),

    /**
     * This is the RED steering constant. The YELLOW MF_STREERING_FAULTY is a separate constant
     * with its own resources and category SLI.
     */
    WN_STEERING_PROBLEM1(Warning.Level.RED,
        IndicatorCategory.SLI,
        R.string.WN_steering_problem1_title,
        R.string.WN_steering_problem1_descTitle,
        R.string.WN_steering_problem1_desc,
        R.drawable.dbi_red_steering_problem1,
        ""),

    /**
     * The constant carries the MF prefix, yet it points at WN_seat_belts string resources.
     * Resource ids bind through the R fields, not through the constant name, so renaming one side
     * does not rename the other.
     */
    MF_SEATBELT(Warning.Level.RED,
        IndicatorCategory.NONE,
        R.string.WN_seat_belts_title,
        R.string.WN_seat_belts_descTitle,
        R.string.WN_seat_belts_desc,
        R.drawable.dbi_red_seat_belts,
        ""),

    /**
     * This is the RED counterpart of IF_DEPRESS_BRAKE_PEDAL further down. The two differ in level
     * and drawable and reference separate string resources.
     */
    WN_DEPRESS_BRAKE_PEDAL(Warning.Level.RED,
        IndicatorCategory.NONE,
        R.string.WN_depress_brake_pedal_title,
        R.string.WN_depress_brake_pedal_descTitle,
        R.string.WN_depress_brake_pedal_desc,
        R.drawable.dbi_red_depress_brake_pedal,
        ""),

    /**
     * In the leading RED block, only this constant and WN_STEERING_PROBLEM1 use SLI. The rest use
     * BREAKDOWN_SERVICE or NONE.
     */
    MF_ALTERNATORCHARGECONTROL(Warning.Level.RED,
        IndicatorCategory.SLI,
        R.string.MF_AlternatorChargeControl_title,
        R.string.MF_AlternatorChargeControl_descTitle,
        R.string.MF_AlternatorChargeControl_desc,
        R.drawable.dbi_red_alternator_fault,
        ""),

    /**
     * This is the last constant of the leading RED block. The next RED constants appear only after
     * the WHITE, GREEN and YELLOW constants that follow IF_LOW_COOLANT_TEMPERATURE.
     */
    WN_DSG_TOO_HOT(Warning.Level.RED,
        IndicatorCategory.BREAKDOWN_SERVICE,
        R.string.WN_dsg_too_hot_title,
        R.string.WN_dsg_too_hot_descTitle,
        R.string.WN_dsg_too_hot_desc,
        R.drawable.dbi_red_dsg_too_hot,
        ""),

    //Yellow list

    WN_WORNBRAKELININGS(Warning.Level.YELLOW,
        IndicatorCategory.SLI,
        R.string.WN_WornBrakeLinings_title,
        R.string.WN_WornBrakeLinings_descTitle,
        R.string.WN_WornBrakeLinings_desc,
        R.drawable.dbi_yellow_brake_pads,
        ""),

    /**
     * MF_ESP, MF_ABSSYSTEM and MF_ASR_BAS_ABS use SLI, while MF_TCS_OFF and MF_ASR_ESC use NONE.
     * The category is therefore set per constant, not per group of related brake-assist constants.
     */
    MF_ESP(Warning.Level.YELLOW,
        IndicatorCategory.SLI,
        R.string.MF_Esp_title,
        R.string.MF_Esp_descTitle,
        R.string.MF_Esp_desc,
        R.drawable.dbi_yellow_esp_system,
        ""),

    /**
     * This constant covers the switched-off state and uses category NONE, unlike the neighbouring
     * ESP and ABS constants.
     */
    MF_TCS_OFF(Warning.Level.YELLOW,
        IndicatorCategory.NONE,
        R.string.MF_tcs_off_title,
        R.string.MF_tcs_off_descTitle,
        R.string.MF_tcs_off_desc,
        R.drawable.dbi_yellow_tcs_off,
        ""),

    MF_ABSSYSTEM(Warning.Level.YELLOW,
        IndicatorCategory.SLI,
        R.string.MF_AbsSystem_title,
        R.string.MF_AbsSystem_descTitle,
        R.string.MF_AbsSystem_desc,
        R.drawable.dbi_yellow_abs,
        ""),

    /**
     * Fog light 1 and fog light 2 are two constants with distinct strings and drawables. Both are
     * YELLOW with category NONE.
     */
    MF_FOG_LIGHT1(Warning.Level.YELLOW,
        IndicatorCategory.NONE,
        R.string.MF_fog_light1_title,
        R.string.MF_fog_light1_descTitle,
        R.string.MF_fog_light1_desc,
        R.drawable.dbi_yellow_fog_light1,
        ""),

    MF_FOG_LIGHT2(Warning.Level.YELLOW,
        IndicatorCategory.NONE,
        R.string.MF_fog_light2_title,
        R.string.MF_fog_light2_descTitle,
        R.string.MF_fog_light2_desc,
        R.drawable.dbi_yellow_fog_light2,
        ""),

    MF_BULB(Warning.Level.YELLOW,
        IndicatorCategory.SLI,
        R.string.MF_Bulb_title,
        R.string.MF_Bulb_descTitle,
        R.string.MF_Bulb_desc,
        R.drawable.dbi_yellow_bulb_monitoring,
        ""),

    /**
     * This is one of exactly two constants that isApplicableTo hides for a vehicle whose
     * isElectric is true. It is also the only YELLOW constant with category BREAKDOWN_SERVICE.
     */
    MF_EXHAUSTSYSTEM(Warning.Level.YELLOW,
        IndicatorCategory.BREAKDOWN_SERVICE,
        R.string.MF_ExhaustSystem_title,
        R.string.MF_ExhaustSystem_descTitle,
        R.string.MF_ExhaustSystem_desc,
        R.drawable.dbi_yellow_catalytic_converter,
        ""),

    /**
     * This constant stays applicable for electric vehicles, because isApplicableTo does not list
     * it. The same goes for the particulate-filter, fuel-tank, oil-level and AdBlue constants.
     */
    MF_DIESELPREHEAT(Warning.Level.YELLOW,
        IndicatorCategory.SLI,
        R.string.MF_diesel_engine_pre_glow_title,
        R.string.MF_diesel_engine_pre_glow_descTitle,
        R.string.MF_diesel_engine_pre_glow_desc,
        R.drawable.dbi_yellow_diesel_engine_pre_glow,
        ""),

    MF_ELECTRICTHROTTLE(Warning.Level.YELLOW,
        IndicatorCategory.SLI,
        R.string.MF_ElectricThrottle_title,
        R.string.MF_ElectricThrottle_descTitle,
        R.string.MF_ElectricThrottle_desc,
        R.drawable.dbi_yellow_epc,
        ""),

    MF_PARTICULATEFILTER(Warning.Level.YELLOW,
        IndicatorCategory.SLI,
        R.string.MF_ParticulateFilter_title,
        R.string.MF_ParticulateFilter_descTitle,
        R.string.MF_ParticulateFilter_desc,
        R.drawable.dbi_yellow_diesel_particulate_filter,
        ""),

    MF_STREERING_FAULTY(Warning.Level.YELLOW,
        IndicatorCategory.SLI,
        R.string.MF_streering_faulty_title,
        R.string.MF_streering_faulty_descTitle,
        R.string.MF_streering_faulty_desc,
        R.drawable.dbi_yellow_steering_faulty,
        ""),

    WN_TIREPRESSURE(Warning.Level.YELLOW,
        IndicatorCategory.SLI,
        R.string.WN_TirePressure_title,
        R.string.WN_TirePressure_descTitle,
        R.string.WN_TirePressure_desc,
        R.drawable.dbi_yellow_wheel_pressure,
        ""),

    MF_WINDSCREEN_WASCHER_FLUID(Warning.Level.YELLOW,
        IndicatorCategory.SLI,
        R.string.MF_windscreen_wascher_fluid_title,
        R.string.MF_windscreen_wascher_fluid_descTitle,
        R.string.MF_windscreen_wascher_fluid_desc,
        R.drawable.dbi_yellow_windscreen_washer_fluid,
        ""),

    /**
     * MF_FUEL_TANK and MF_TANK_CAP are both YELLOW with category NONE, and each has its own
     * resources.
     */
    MF_FUEL_TANK(Warning.Level.YELLOW,
        IndicatorCategory.NONE,
        R.string.MF_Fuel_tank_title,
        R.string.MF_Fuel_tank_descTitle,
        R.string.MF_Fuel_tank_desc,
        R.drawable.dbi_yellow_fuel_tank,
        ""),

    /**
     * This YELLOW oil-level constant is distinct from the RED WN_ENGINEOILPRESSURE, and it is not
     * excluded for electric vehicles.
     */
    WN_ENGINEOILLEVEL(Warning.Level.YELLOW,
        IndicatorCategory.SLI,
        R.string.WN_EngineOilLevel_title,
        R.string.WN_EngineOilLevel_descTitle,
        R.string.WN_EngineOilLevel_desc,
        R.drawable.dbi_yellow_engine_oil,
        ""),

    MF_AIRBAG(Warning.Level.YELLOW,
        IndicatorCategory.SLI,
        R.string.MF_Airbag_title,
        R.string.MF_Airbag_descTitle,
        R.string.MF_Airbag_desc,
        R.drawable.dbi_yellow_airbag_fault,
        ""),

    /**
     * MF_AIRBAG and MF_AIRBAG_OFF share level and category and differ only in their resource ids.
     */
    MF_AIRBAG_OFF(Warning.Level.YELLOW,
        IndicatorCategory.SLI,
        R.string.MF_airbag_off_title,
        R.string.MF_airbag_off_descTitle,
        R.string.MF_airbag_off_desc,
        R.drawable.dbi_yellow_airbag_off,
        ""),

    MF_TANK_CAP(Warning.Level.YELLOW,
        IndicatorCategory.NONE,
        R.string.MF_tank_cap_title,
        R.string.MF_tank_cap_descTitle,
        R.string.MF_tank_cap_desc,
        R.drawable.dbi_yellow_tank_cap,
        ""),

    /**
     * This constant is separate from MF_KEY_IMMOBILIZER further down, though both are YELLOW with
     * SLI.
     */
    MF_WRONG_KEY(Warning.Level.YELLOW,
        IndicatorCategory.SLI,
        R.string.MF_wrong_key_title,
        R.string.MF_wrong_key_descTitle,
        R.string.MF_wrong_key_desc,
        R.drawable.dbi_yellow_wrong_key,
        ""),

    // Green list

    IF_WARNING_LIGHTS(Warning.Level.GREEN,
        IndicatorCategory.NONE,
        R.string.IF_warning_lights_title,
        R.string.IF_warning_lights_descTitle,
        R.string.IF_warning_lights_desc,
        R.drawable.dbi_green_warning_lights,
        ""),

    IF_DAYTIME_HEADLIGHTS(Warning.Level.GREEN,
        IndicatorCategory.NONE,
        R.string.IF_daytime_headlights_title,
        R.string.IF_daytime_headlights_descTitle,
        R.string.IF_daytime_headlights_desc,
        R.drawable.dbi_green_daytime_headlights,
        ""),

    /**
     * This is the GREEN counterpart of WN_DEPRESS_BRAKE_PEDAL. The two constants exist side by
     * side, each with its own drawable and strings.
     */
    IF_DEPRESS_BRAKE_PEDAL(Warning.Level.GREEN,
        IndicatorCategory.NONE,
        R.string.IF_depress_brake_pedal_title,
        R.string.IF_depress_brake_pedal_descTitle,
        R.string.IF_depress_brake_pedal_desc,
        R.drawable.dbi_green_depress_brake_pedal,
        ""),

    IF_CRUISE_CONTROL_SYSTEM(Warning.Level.GREEN,
        IndicatorCategory.NONE,
        R.string.IF_cruise_control_system_title,
        R.string.IF_cruise_control_system_descTitle,
        R.string.IF_cruise_control_system_desc,
        R.drawable.dbi_green_cruise_control_system,
        ""),

    /**
     * This is the last constant of the first GREEN group. IF_SIDE_ASSIST, IF_OFFROAD_FUNCTION and
     * IF_TRAILER_TURN_SIGNAL are further GREEN constants declared later.
     */
    IF_NATURAL_GAS_TANK(Warning.Level.GREEN,
        IndicatorCategory.NONE,
        R.string.IF_natural_gas_tank_title,
        R.string.IF_natural_gas_tank_descTitle,
        R.string.IF_natural_gas_tank_desc,
        R.drawable.dbi_green_natural_gas_tank,
        ""),

    // Blue list
    IF_MAIN_BEAM(Warning.Level.BLUE,
        IndicatorCategory.NONE,
        R.string.IF_main_beam_title,
        R.string.IF_main_beam_descTitle,
        R.string.IF_main_beam_desc,
        R.drawable.dbi_blue_main_beam,
        ""),

    /**
     * This BLUE constant is separate from the RED WN_ENGINECOOLANTTEMPERATURE and is unaffected by
     * the electric-vehicle check.
     */
    IF_LOW_COOLANT_TEMPERATURE(Warning.Level.BLUE,
        IndicatorCategory.NONE,
        R.string.IF_low_coolant_temperature_title,
        R.string.IF_low_coolant_temperature_descTitle,
        R.string.IF_low_coolant_temperature_desc,
        R.drawable.dbi_blue_low_coolant_temperature,
        ""),

    //White

    IF_SERVICE_INTERVAL(Warning.Level.WHITE,
        IndicatorCategory.SLI,
        R.string.IF_service_interval_title,
        R.string.IF_service_interval_descTitle,
        R.string.IF_service_interval_desc,
        R.drawable.dbi_white_service_interval,
        ""),

    //Green list
    IF_SIDE_ASSIST(Warning.Level.GREEN,
        IndicatorCategory.NONE,
        R.string.IF_side_assist_title,
        R.string.IF_side_assist_descTitle,
        R.string.IF_side_assist_desc,
        R.drawable.dbi_green_side_assist,
        ""),

    //Yellow list
    MF_DIFFERENTIAL_LOCK1(Warning.Level.YELLOW,
        IndicatorCategory.SLI,
        R.string.MF_differential_lock1_title,
        R.string.MF_differential_lock1_descTitle,
        R.string.MF_differential_lock1_desc,
        R.drawable.dbi_yellow_differential_lock1,
        ""),

    //RED
    WN_PARKING_BRAKE(Warning.Level.RED,
        IndicatorCategory.NONE,
        R.string.WN_parking_brake_title,
        R.string.WN_parking_brake_descTitle,
        R.string.WN_parking_brake_desc,
        R.drawable.dbi_red_parking_brake,
        ""),

    /**
     * This is the second constant that isApplicableTo hides for electric vehicles. Worked case for
     * an electric vehicle: vehicle == null is false, !isElectric is false, and this !=
     * WN_ENGINECOOLANTLEVEL is false, so the result is false.
     */
    WN_ENGINECOOLANTLEVEL(Warning.Level.RED,
        IndicatorCategory.SLI,
        R.string.WN_EngineCoolantLevel_title,
        R.string.WN_EngineCoolantLevel_descTitle,
        R.string.WN_EngineCoolantLevel_desc,
        R.drawable.dbi_red_engine_coolant_system,
        ""),

    /**
     * WN_VEHICLE_DOOR1 and WN_VEHICLE_DOOR2 follow the plain WN_VEHICLE_DOOR. All three are RED
     * with NONE, and each has its own resources.
     */
    WN_VEHICLE_DOOR1(Warning.Level.RED,
        IndicatorCategory.NONE,
        R.string.WN_vehicle_door1_title,
        R.string.WN_vehicle_door1_descTitle,
        R.string.WN_vehicle_door1_desc,
        R.drawable.dbi_red_vehicle_door1,
        ""),

    WN_VEHICLE_DOOR2(Warning.Level.RED,
        IndicatorCategory.NONE,
        R.string.WN_vehicle_door2_title,
        R.string.WN_vehicle_door2_descTitle,
        R.string.WN_vehicle_door2_desc,
        R.drawable.dbi_red_vehicle_door2,
        ""),

    //Yellow list
    MF_ASR_ESC(Warning.Level.YELLOW,
        IndicatorCategory.NONE,
        R.string.MF_asr_esc_title,
        R.string.MF_asr_esc_descTitle,
        R.string.MF_asr_esc_desc,
        R.drawable.dbi_yellow_asr_esc,
        ""),

    /**
     * This constant bundles ASR, BAS and ABS into one constant with category SLI, alongside the
     * separate MF_ABSSYSTEM constant.
     */
    MF_ASR_BAS_ABS(Warning.Level.YELLOW,
        IndicatorCategory.SLI,
        R.string.MF_asr_bas_abs_title,
        R.string.MF_asr_bas_abs_descTitle,
        R.string.MF_asr_bas_abs_desc,
        R.drawable.dbi_yellow_asr_bas_abs,
        ""),

    /**
     * This constant stays applicable for electric vehicles, because only the exhaust-system and
     * coolant-level constants are excluded.
     */
    MF_ADBLUE_TANK(Warning.Level.YELLOW,
        IndicatorCategory.SLI,
        R.string.MF_adblue_tank_title,
        R.string.MF_adblue_tank_descTitle,
        R.string.MF_adblue_tank_desc,
        R.drawable.dbi_yellow_adblue_tank,
        ""),

    MF_ADR(Warning.Level.YELLOW,
        IndicatorCategory.SLI,
        R.string.MF_adr_title,
        R.string.MF_adr_descTitle,
        R.string.MF_adr_desc,
        R.drawable.dbi_yellow_adr,
        ""),

    MF_AIR_FILTER(Warning.Level.YELLOW,
        IndicatorCategory.SLI,
        R.string.MF_air_filter_title,
        R.string.MF_air_filter_descTitle,
        R.string.MF_air_filter_desc,
        R.drawable.dbi_yellow_air_filter,
        ""),

    MF_KEY_IMMOBILIZER(Warning.Level.YELLOW,
        IndicatorCategory.SLI,
        R.string.MF_key_immobilizer_title,
        R.string.MF_key_immobilizer_descTitle,
        R.string.MF_key_immobilizer_desc,
        R.drawable.dbi_yellow_key_immobilizer,
        ""),

    /**
     * This second differential-lock constant is declared far from MF_DIFFERENTIAL_LOCK1. Both are
     * YELLOW with SLI.
     */
    MF_DIFFERENTIAL_LOCK2(Warning.Level.YELLOW,
        IndicatorCategory.SLI,
        R.string.MF_differential_lock2_title,
        R.string.MF_differential_lock2_descTitle,
        R.string.MF_differential_lock2_desc,
        R.drawable.dbi_yellow_differential_lock2,
        ""),

    MF_4X4_LOW(Warning.Level.YELLOW,
        IndicatorCategory.SLI,
        R.string.MF_4x4_low_title,
        R.string.MF_4x4_low_descTitle,
        R.string.MF_4x4_low_desc,
        R.drawable.dbi_yellow_4x4_low,
        ""),

    /**
     * MF_4X4_LOW and MF_4X4_HIGH are separate constants with identical level and category and
     * distinct resources.
     */
    MF_4X4_HIGH(Warning.Level.YELLOW,
        IndicatorCategory.SLI,
        R.string.MF_4x4_high_title,
        R.string.MF_4x4_high_descTitle,
        R.string.MF_4x4_high_desc,
        R.drawable.dbi_yellow_4x4_high,
        ""),

    /**
     * This is the last YELLOW constant in declaration order.
     */
    MF_TACHOGRAPH(Warning.Level.YELLOW,
        IndicatorCategory.SLI,
        R.string.MF_tachograph_title,
        R.string.MF_tachograph_descTitle,
        R.string.MF_tachograph_desc,
        R.drawable.dbi_yellow_tachograph,
        ""),

    //Green list
    IF_OFFROAD_FUNCTION(Warning.Level.GREEN,
        IndicatorCategory.NONE,
        R.string.IF_offroad_function_title,
        R.string.IF_offroad_function_descTitle,
        R.string.IF_offroad_function_desc,
        R.drawable.dbi_green_offroad_function,
        ""),

    /**
     * This GREEN constant comes after the YELLOW block and before the closing WHITE group.
     */
    IF_TRAILER_TURN_SIGNAL(Warning.Level.GREEN,
        IndicatorCategory.NONE,
        R.string.IF_trailer_turn_signal_title,
        R.string.IF_trailer_turn_signal_descTitle,
        R.string.IF_trailer_turn_signal_desc,
        R.drawable.dbi_green_trailer_turn_signal,
        ""),

    //White
    IF_START_STOP_SYSTEM_ACTIVE(Warning.Level.WHITE,
        IndicatorCategory.NONE,
        R.string.IF_start_stop_system_active_title,
        R.string.IF_start_stop_system_active_descTitle,
        R.string.IF_start_stop_system_active_desc,
        R.drawable.dbi_white_start_stop_system_active,
        ""),

    /**
     * This constant pairs with IF_START_STOP_SYSTEM_ACTIVE. Each state has its own resources, and
     * both are WHITE with NONE.
     */
    IF_START_STOP_SYSTEM_INACTIVE(Warning.Level.WHITE,
        IndicatorCategory.NONE,
        R.string.IF_start_stop_system_inactive_title,
        R.string.IF_start_stop_system_inactive_descTitle,
        R.string.IF_start_stop_system_inactive_desc,
        R.drawable.dbi_white_start_stop_system_inactive,
        ""),

    /**
     * The WHITE group continues from here to the final constant, IF_GLAZE_ICE, and every constant
     * in it uses category NONE.
     */
    IF_ENGINE_STARTING(Warning.Level.WHITE,
        IndicatorCategory.NONE,
        R.string.IF_engine_starting_title,
        R.string.IF_engine_starting_descTitle,
        R.string.IF_engine_starting_desc,
        R.drawable.dbi_white_engine_starting,
        ""),

    IF_BLUETOOTH(Warning.Level.WHITE,
        IndicatorCategory.NONE,
        R.string.IF_bluetooth_title,
        R.string.IF_bluetooth_descTitle,
        R.string.IF_bluetooth_desc,
        R.drawable.dbi_white_bluetooth,
        ""),

    IF_MOBILE_PHONE_BATTERY(Warning.Level.WHITE,
        IndicatorCategory.NONE,
        R.string.IF_mobile_phone_battery_title,
        R.string.IF_mobile_phone_battery_descTitle,
        R.string.IF_mobile_phone_battery_desc,
        R.drawable.dbi_white_mobile_phone_battery,
        ""),

    /**
     * This is the final constant, and its semicolon ends the constant list so that the member
     * functions can follow. A new constant must go before it, or it must take over the semicolon.
     */
    IF_GLAZE_ICE(Warning.Level.WHITE,
        IndicatorCategory.NONE,
        R.string.IF_glaze_ice_title,
        R.string.IF_glaze_ice_descTitle,
        R.string.IF_glaze_ice_desc,
        R.drawable.dbi_white_glaze_ice,
        "");

    /**
     * Checks if the indicator is applicable on currently selected vehicle
     * @return true when indicator shall be displayed for currently selected vehicle, false otherwise
     */
    fun isApplicable(): Boolean {
        // Whatever ActiveVehicleManager.ensureCurrentVehicle() returns goes straight to
        // isApplicableTo. The answer therefore follows the vehicle current at call time and is not
        // cached, and a null result counts as applicable.
        return isApplicableTo(ActiveVehicleManager.ensureCurrentVehicle())
    }

    /**
     * Checks if the indicator is applicable on given vehicle
     * @param vehicle the car to check indicator applicability
     * @return true when indicator shall be displayed for vehicle to check, false otherwise
     */
    fun isApplicableTo(vehicle: Vehicle?): Boolean {
        // Short-circuit evaluation settles the result in order. A null vehicle returns true
        // without reading isElectric, and a non-electric vehicle returns true for every constant.
        // Only an electric vehicle reaches the two identity checks. Example: an electric vehicle
        // with MF_EXHAUSTSYSTEM gives false || false || (false && ...) = false, while the same
        // vehicle with MF_FUEL_TANK gives true. Excluding another constant means adding one more
        // && clause inside the parentheses.
        return vehicle == null
                || !vehicle.isElectric
                ||
                (
                        this != DashboardIndicator.MF_EXHAUSTSYSTEM
                                && this != DashboardIndicator.WN_ENGINECOOLANTLEVEL
                        )
    }
}
