/*
 * Turns vehicle readings and raw numbers into display strings, and parses typed numbers back,
 * using the country and language chosen in AvaCarApp and the default Locale. Distances come in as
 * kilometres and are shown in miles only when isUnitedKingdom is true, using the 0.621371 factor;
 * UK input is parsed back into kilometres. The rounding helpers all end in formatNumber, which
 * uses a fixed ',' grouping pattern for Japanese language or country unless its flag is set, and
 * otherwise the default locale's number format. Sentinel values (Int.MIN_VALUE, also as a Double)
 * and non-positive readings become "unknown" or "no value" resource strings.
 */
package app.core

import android.content.Context
import android.text.TextUtils
import de.daldazo.avacar.AvaCarApp
import de.daldazo.avacar.model.car.Tire
import de.daldazo.avacar.model.car.Vehicle
import de.daldazo.avacar.ui.language.Country
import de.daldazo.avacar.ui.language.Language
import de.daldazo.vwconnect.R
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.text.ParseException
import java.util.Locale
import kotlin.math.ceil
import kotlin.math.roundToInt

object UnitFormatter {

	@JvmStatic
	fun cruisingRangeText(context: Context, vehicle: Vehicle): String {
		// Zero still counts as a known range; only negative values give the not-known text.
		return if (vehicle.cruisingRange >= 0) distanceText(vehicle.cruisingRange) else context.getString(R.string.cruising_range_not_known)
	}

	@JvmStatic
	fun chargePercentText(chargePercent: Double): String {
		// Zero or below means unknown; the value is truncated, not rounded, so 87.9 shows as "87"
		// followed by the percent unit string.
		return if (chargePercent <= 0) AvaCarApp.getInstance().getString(R.string.electric_vehicle_charging_state_unknown) else "${chargePercent.toInt()} ${AvaCarApp.getInstance().getString(R.string.unit_percent)}"
	}

	@JvmStatic
	fun energyUnitRes(): Int {
		// The first branch that holds wins, so a ready current vehicle gives the percent unit and
		// any other state gives litres.
		return ActiveVehicleManager.instance.run {
			when {
				isCurrentVehicleReady() -> R.string.unit_percent
				isCurrentVehicleReady() -> R.string.unit_kwh
				else -> R.string.liter
			}
		}
	}

	@JvmStatic
	fun refuelAmountText(context: Context, vehicle: Vehicle): String {
		// Litres are truncated with toInt, so 42.7 shows as 42; a negative fuel value means the
		// amount is not known.
		return if (vehicle.fuelValue >= 0) "${vehicle.fuelValue.toInt()} ${context.getString(R.string.liter)}" else context.getString(R.string.refuel_state_not_known)
	}

	@JvmStatic
	fun pressureText(frontBar: Double, rearBar: Double): String {
		// Uses the default locale, so the decimal separator follows the device, for example "2,3 /
		// 2,5 bar" in a locale that uses a comma.
		return "%.1f / %.1f bar".format(Locale.getDefault(), frontBar, rearBar)
	}

	@JvmStatic
	fun consumptionText(consumptionKwh: Double, distanceKm: Double): String {
		// The symbol from CurrencyUtil sits before the number in a Japan locale and after it
		// otherwise.
		val unitSymbol = CurrencyUtil.getCurrencySymbol()
		return when {
			// A zero on either side returns a formatted zero, so the division below never runs
			// with distance 0.
			consumptionKwh == 0.0 || distanceKm == 0.0 -> when {
				defaultLocale() == Locale.JAPAN -> "$unitSymbol${formatRoundedHalfUp(0.0, 0)} /${AvaCarApp.getInstance().getString(energyUnitRes())}"
				else -> "${formatOneDecimal(0.0)} $unitSymbol/${AvaCarApp.getInstance().getString(energyUnitRes())}"
			}
			else -> {
				// Taiwan keeps one fraction digit, other countries keep three, for example 15 /
				// 100 gives 0.15, shown as "0.150".
				val fractionDigits = when {
					AvaCarApp.getChosenCountry().isoCode.contains(Country.Taiwan.isoCode, true) -> 1
					else -> 3
				}
				when {
					// In a Japan locale the ratio is rounded half-up to a whole number and put
					// after the symbol.
					defaultLocale() == Locale.JAPAN -> "$unitSymbol${formatRoundedHalfUp(consumptionKwh / distanceKm, 0)} /${AvaCarApp.getInstance().getString(energyUnitRes())}"
					else -> "${formatRoundedHalfUp(consumptionKwh / distanceKm, fractionDigits)} $unitSymbol/${AvaCarApp.getInstance().getString(energyUnitRes())}"
				}
			}
		}
	}

	@JvmStatic
	fun speedText(speedKmh: Double): String {
		// The rounded value is followed by the miles or km string and "/h"; 100 km/h shows as "62
		// miles/h" for the UK.
		return if (isUnitedKingdom()) "${kilometersToDisplayUnit(speedKmh).roundToInt()} ${AvaCarApp.getInstance().getString(R.string.miles)}/h" else "${kilometersToDisplayUnit(speedKmh).roundToInt()} ${AvaCarApp.getInstance().getString(R.string.km)}/h"
	}

	@JvmStatic
	fun angleText(frontDegrees: Double, rearDegrees: Double): String {
		// Two angles formatted to one decimal in the default locale, split by " / ".
		return "%.1f / %.1f°".format(Locale.getDefault(), frontDegrees, rearDegrees)
	}

	@JvmStatic
	fun odometerLabelRes(): Int {
		return if (isUnitedKingdom()) R.string.odometer_state_mile else R.string.refuel_odometer_additional
	}

	@JvmStatic
	fun rpmText(frontRpm: Double, rearRpm: Double): String {
		// Zero fraction digits, so each rpm value is rounded to a whole number.
		return "%.0f / %.0f rpm".format(Locale.getDefault(), frontRpm, rearRpm)
	}

	@JvmStatic
	fun formatTwoDecimals(value: Double): String {
		return formatRounded(value, 2, RoundingMode.HALF_UP)
	}

	@JvmStatic
	fun fuelConsumptionText(consumptionKwh: Double, distanceKm: Double, percent: Boolean): String {
		val unitSymbol = CurrencyUtil.getCurrencySymbol()
		return when {
			// With a zero input the unit is always the percent string; the percent flag has no
			// effect on this branch.
			consumptionKwh == 0.0 || distanceKm == 0.0 -> "${formatOneDecimal(0.0)} $unitSymbol/${AvaCarApp.getInstance().getString(R.string.unit_percent)}"
			else -> "${formatNumberWithFlag(consumptionKwh / distanceKm, when {
				percent -> 1
				AvaCarApp.getChosenCountry().isoCode.contains(Country.Taiwan.isoCode, true) -> 1
				else -> 3
			}, percent)} $unitSymbol/${AvaCarApp.getInstance().getString(R.string.unit_percent)}"
		}
	}

	@JvmStatic
	fun distanceWithDigitsText(distanceKm: Double, digits: Int): String {
		// Converts before rounding, so 10 km with 2 digits gives "6.21 miles" for the UK.
		return if (isUnitedKingdom()) "${formatRoundedHalfUp(kilometersToDisplayUnit(distanceKm), digits)} ${AvaCarApp.getInstance().getString(R.string.miles)}" else "${formatRoundedHalfUp(kilometersToDisplayUnit(distanceKm), digits)} ${AvaCarApp.getInstance().getString(R.string.km)}"
	}

	@JvmStatic
	fun voltageText(voltage: Double): String {
		// Zero or negative voltage is reported as unknown.
		return if (voltage <= 0) AvaCarApp.getInstance().getString(R.string.voltage_unknown) else "${formatOneDecimal(voltage)} ${AvaCarApp.getInstance().getString(R.string.volt)}"
	}

	@JvmStatic
	fun refuelAddedUnitRes(): Int {
		return if (ActiveVehicleManager.instance.isCurrentVehicleReady()) R.string.electric_vehicle_charged_percent else R.string.refuel_fuel_amount_added_litres
	}

	// 0.621371 miles per kilometre
	@JvmStatic
	fun kilometersToDisplayUnit(km: Double): Double {
		// For the UK, 100 km becomes 62.1371; elsewhere the value passes through unchanged.
		return if (isUnitedKingdom()) km * 0.621371 else km
	}

	@JvmStatic
	fun toDisplayDistance(km: Double): Double {
		return if (isUnitedKingdom()) km * 0.621371 else km
	}

	@JvmStatic
	fun displayUnitToKilometers(distance: Int): Double {
		// Inverse of the conversion above for UK input: 100 becomes about 160.93 km.
		return if (isUnitedKingdom()) distance / 0.621371 else distance.toDouble()
	}

	@JvmStatic
	fun pricePerUnitRes(): Int {
		return if (ActiveVehicleManager.instance.isCurrentVehicleReady()) R.string.electric_vehicle_refuel_paid_per_kwh else R.string.refuel_paid_per_liter
	}

	// -2147483648.0 marks a missing value
	@JvmStatic
	fun maintenanceText(context: Context, vehicle: Vehicle): String {
		var text = ""
		// -2147483648.0 equals Int.MIN_VALUE as a Double and marks a missing reading.
		if (vehicle.oilChangeDistanceLeft != -2147483648.0) {
			text += roundedDistanceText(vehicle.oilChangeDistanceLeft)
		}
		if (vehicle.oilChangeRemaining != -2147483648.0) {
			// The separator is added only when a distance part was written first.
			if (text.isNotEmpty()) {
				text += " / "
			}
			// Remaining days are truncated with toInt; the text keeps a trailing space.
			text += "${vehicle.oilChangeRemaining.toInt()} ${context.getString(R.string.days)} "
		}
		return if (text.isEmpty()) context.getString(R.string.no_value_available) else text
	}

	@JvmStatic
	fun durationText(vehicle: Vehicle): String {
		return if (vehicle.initialRegistrationDate <= 0) "" else DateUtils.formatDateCompactMillis(vehicle.initialRegistrationDate)
	}

	@JvmStatic
	fun selectedTireDistanceText(context: Context, tire: Tire?): String {
		// A null tire or negative mileage fails the check; legacy mode then shows a zero distance
		// instead of the no-selection text.
		return if (tire?.mileage ?: -1.0 >= 0) distanceText(tire?.mileage ?: 0.0) else if (AvaCarApp.isLegacyMode()) distanceText(0.0) else context.getString(R.string.tires_delete_no_selection)
	}

	@JvmStatic
	fun kilometersToMilesInt(km: Int): Double {
		// Converts without checking the country, unlike kilometersToDisplayUnit.
		return km * 0.621371
	}

	@JvmStatic
	fun hasServiceInfo(vehicle: Vehicle): Boolean {
		// Electric vehicles never report service info, whatever their oil readings hold.
		return (vehicle.oilChangeDistanceLeft != -2147483648.0 || vehicle.oilChangeRemaining != -2147483648.0) && !vehicle.isElectric
	}

	@JvmStatic
	fun parseTrimmedDouble(raw: String): Double {
		// Blank input returns 0.0 before any parse is attempted.
		val trimmed = raw.trim { it <= ' ' }
		return if (TextUtils.isEmpty(trimmed)) 0.0 else try {
			// Commas become dots, so "10,5" parses as 10.5; for the UK that is read as miles and
			// becomes about 16.90 km.
			val number = Regex(",").replace(raw, ".").toDouble()
			if (isUnitedKingdom()) milesToKilometers(number) else number
		} catch (e: NumberFormatException) {
			// Unparsable text gives 0.0 rather than an error.
			0.0
		}
	}

	@JvmStatic
	fun formatPercent(value: Double): String {
		// DecimalFormat() follows the default locale; the value is divided by 100 first, so 1234
		// gives "12.3".
		val percentFormatter = DecimalFormat()
		percentFormatter.minimumFractionDigits = 1
		percentFormatter.maximumFractionDigits = 1
		percentFormatter.isGroupingUsed = true
		return percentFormatter.format(value / 100)
	}

	// Int.MIN_VALUE marks a missing value
	@JvmStatic
	fun hasIntervalData(vehicle: Vehicle): Boolean {
		// True if either the distance or the time reading is present.
		return vehicle.remainingServiceDistance != Int.MIN_VALUE || vehicle.remainingServiceTime != Int.MIN_VALUE
	}

	@JvmStatic
	fun parseDoubleOrZero(source: String?): Double {
		return try {
			// Any failure, including a null source, ends in 0.0.
			val parsed = normalizeDecimal(source)
			parsed?.toDouble() ?: 0.0
		} catch (ignored: Exception) {
			0.0
		}
	}

	@JvmStatic
	fun formatInteger(value: Int): String {
		return formatIntWithDigits(value, 0)
	}

	@JvmStatic
	fun refuelDrivenUnitRes(): Int {
		return if (isUnitedKingdom()) R.string.refuel_driven_miles_additional else R.string.refuel_driven_kilometer_additional
	}

	@JvmStatic
	fun distanceUnitRes(): Int {
		return if (isUnitedKingdom()) R.string.miles else R.string.km
	}

	@JvmStatic
	fun milesToKilometers(miles: Double): Double {
		return miles / 0.621371
	}

	@JvmStatic
	fun percentToFraction(value: Double): Double {
		// 45 becomes 0.45.
		return value / 100.0
	}

	@JvmStatic
	fun durationOrDefaultText(vehicle: Vehicle): String {
		// A check date of zero or below has no value.
		return if (vehicle.checkDate <= 0) AvaCarApp.getInstance().getString(R.string.no_value_available) else DateUtils.formatMonthYearLocalized(vehicle.checkDate)
	}

	@JvmStatic
	fun roundLargeNumberText(numberText: String): String {
		var parsed = 0.0
		try {
			// Parses with the default locale; on a parse error parsed stays 0.0 and the input text
			// is returned.
			parsed = DecimalFormat.getNumberInstance().parse(numberText)?.toDouble() ?: 0.0
		} catch (ignored: ParseException) {
		}
		// Values of 100 or more lose their fraction by truncation: "123.7" becomes "123".
		return if (parsed >= 100) parsed.toInt().toString() else numberText
	}

	@JvmStatic
	fun toHex(digest: ByteArray): String {
		val buffer = StringBuffer()
		for (byteIndex in digest.indices) {
			// Masking with 0xFF turns a signed byte into 0..255, so -1 becomes "ff".
			val hex = Integer.toHexString(digest[byteIndex].toInt() and 0xFF)
			// Single digits get a leading zero so each byte gives two characters: 10 becomes "0a".
			if (hex.length == 1) {
				buffer.append("0")
			}
			buffer.append(hex)
		}
		return buffer.toString()
	}

	@JvmStatic
	fun celsiusToFahrenheit(celsius: Double): Double {
		// 20 °C gives 68.0.
		return celsius * 1.8 + 32
	}

	@JvmStatic
	fun temperatureText(celsius: Double): String {
		// isFahrenheit returns false, so this always takes the Celsius format.
		return formatTemperature(celsius, isFahrenheit())
	}

	@JvmStatic
	fun consumptionPerDistanceText(consumptionKwh: Double, distanceKm: Double): String {
		return fuelConsumptionText(consumptionKwh, distanceKm, false)
	}

	@JvmStatic
	fun distanceText(distanceKm: Double): String {
		return if (isUnitedKingdom()) "${kilometersToDisplayUnit(distanceKm).roundToInt()} ${AvaCarApp.getInstance().getString(R.string.miles)}" else "${kilometersToDisplayUnit(distanceKm).roundToInt()} ${AvaCarApp.getInstance().getString(R.string.km)}"
	}

	@JvmStatic
	fun refuelAmountOrEmpty(vehicle: Vehicle): String {
		// Returns the licence plate, or an empty string when it is null.
		return vehicle.licencePlate ?: ""
	}

	@JvmStatic
	fun milesToDisplayUnit(miles: Double): Double {
		// For the UK the value is divided by 0.621371, so 10 becomes about 16.09; elsewhere it is
		// unchanged.
		return if (isUnitedKingdom()) milesToKilometers(miles) else miles
	}

	@JvmStatic
	fun serviceIntervalText(context: Context, vehicle: Vehicle): String {
		var text = ""
		// Int.MIN_VALUE marks a missing reading, the same sentinel hasIntervalData checks.
		if (vehicle.remainingServiceDistance != Int.MIN_VALUE) {
			text += roundedDistanceText(vehicle.remainingServiceDistance.toDouble())
		}
		if (vehicle.remainingServiceTime != Int.MIN_VALUE) {
			if (text.isNotEmpty()) {
				text += " / "
			}
			// Days are written as stored and followed by a trailing space.
			text += "${vehicle.remainingServiceTime} ${context.getString(R.string.days)} "
		}
		return if (text.isEmpty()) context.getString(R.string.service_intervals_unknown) else text
	}

	// Rounds the distance up to the next hundred
	@JvmStatic
	fun roundedDistanceText(distanceKm: Double): String {
		// ceil(x / 100) * 100 rounds up: 1234 km gives 1300. The UK branch turns this into an Int,
		// while the km branch prints the Double as it is, for example "1300.0".
		return if (isUnitedKingdom()) "${(ceil(kilometersToDisplayUnit(distanceKm) / 100) * 100).toInt()} ${AvaCarApp.getInstance().getString(R.string.miles)}" else "${ceil(kilometersToDisplayUnit(distanceKm) / 100) * 100} ${AvaCarApp.getInstance().getString(R.string.km)}"
	}

	@JvmStatic
	fun metersToFeet(meters: Double): Double {
		// For the UK, 10 m becomes 32.8084 ft and then rounds up to 33; elsewhere metres pass
		// through.
		return if (isUnitedKingdom()) ceil(meters * 3.28084) else meters
	}

	@JvmStatic
	fun odometerText(context: Context, vehicle: Vehicle): String {
		// Zero or negative odometer readings show the unknown text.
		return if (vehicle.odometer > 0) distanceText(vehicle.odometer) else context.getString(R.string.kilometer_state_unknown)
	}

	// Imperial units are used for the United Kingdom
	@JvmStatic
	fun isUnitedKingdom(): Boolean {
		// Every miles and feet branch in this object depends on this check.
		return AvaCarApp.getChosenCountry() == Country.United_Kingdom
	}

	private fun defaultLocale(): Locale {
		return Locale.getDefault()
	}

	@JvmStatic
	fun formatNumberWithFlag(value: Double, fractionDigits: Int, usePercentLabels: Boolean): String {
		// Rounds half-up; the flag decides whether the Japanese grouping pattern is skipped.
		return formatNumber(value, fractionDigits, RoundingMode.HALF_UP, usePercentLabels)
	}

	@JvmStatic
	fun formatAnyNumber(source: Any?): String {
		return formatNumberObject(source, 0)
	}

	@JvmStatic
	fun formatDecimal(value: Double, fractionDigits: Int, usePercentLabels: Boolean): String {
		return formatNumber(value, fractionDigits, RoundingMode.HALF_EVEN, usePercentLabels)
	}

	@JvmStatic
	fun formatOneDecimal(value: Double): String {
		return formatNumber(value, 1, RoundingMode.HALF_UP, true)
	}

	@JvmStatic
	fun formatHalfEven(value: Double, fractionDigits: Int): String {
		return formatNumber(value, fractionDigits, RoundingMode.HALF_EVEN, false)
	}

	@JvmStatic
	fun formatNumberObject(source: Any?, fractionDigits: Int): String {
		return when {
			// Float and Double are grouped with the given digits; Int always gets zero digits, and
			// any other type gives an empty string.
			source is Float -> formatGrouped(source.toDouble(), fractionDigits)
			source is Double -> formatGrouped(source, fractionDigits)
			source is Int -> formatIntWithDigits(source, 0)
			else -> ""
		}
	}

	@JvmStatic
	fun formatRoundedHalfUp(value: Double, fractionDigits: Int): String {
		return formatRounded(value, fractionDigits, RoundingMode.HALF_UP)
	}

	@JvmStatic
	fun formatWholeNumber(value: Double): String {
		return formatGrouped(value, 0)
	}

	@JvmStatic
	fun formatWithRegionRounding(value: Double, fractionDigits: Int): String {
		// Taiwan always gets whole numbers: 12.5 rounds half-up to "13".
		val digits = if (AvaCarApp.getChosenCountry().isoCode.contains(Country.Taiwan.isoCode, true)) 0 else fractionDigits
		return formatRounded(value, digits, RoundingMode.HALF_UP)
	}

	@JvmStatic
	fun formatGrouped(value: Double, fractionDigits: Int): String {
		// The cast assumes the locale instance is a DecimalFormat; min and max are equal, so
		// trailing zeros are kept.
		val numberFormat = NumberFormat.getInstance(Locale.getDefault()) as DecimalFormat
		numberFormat.maximumFractionDigits = fractionDigits
		numberFormat.minimumFractionDigits = fractionDigits
		numberFormat.groupingSize = 3
		numberFormat.isGroupingUsed = true
		return numberFormat.format(value)
	}

	private fun formatTemperature(value: Double, fahrenheit: Boolean): String {
		return when {
			fahrenheit -> "%.1f °F".format(Locale.getDefault(), celsiusToFahrenheit(value))
			else -> "%.1f °C".format(Locale.getDefault(), value)
		}
	}

	@JvmStatic
	fun formatIntWithDigits(value: Int, fractionDigits: Int): String {
		val numberFormat = NumberFormat.getInstance(Locale.getDefault()) as DecimalFormat
		numberFormat.maximumFractionDigits = fractionDigits
		numberFormat.minimumFractionDigits = fractionDigits
		numberFormat.groupingSize = 3
		numberFormat.isGroupingUsed = true
		// Widened to Long before formatting, so fraction digits show only as zeros.
		return numberFormat.format(value.toLong())
	}

	@JvmStatic
	fun isFahrenheit(): Boolean {
		return false
	}

	/**
	 * The flag is false, so the Japanese grouping pattern applies whenever language or country is
	 * Japanese.
	 */
	private fun formatRounded(value: Double, fractionDigits: Int, roundingMode: RoundingMode): String {
		return formatNumber(value, fractionDigits, roundingMode, false)
	}

	// Japanese language or country uses a fixed ',' grouping separator
	private fun formatNumber(value: Double, fractionDigits: Int, roundingMode: RoundingMode, usePercentLabels: Boolean): String {
		// A true flag always takes the locale branch, even for Japan.
		val shouldUseCountrySeparators = !usePercentLabels && (AvaCarApp.getChosenLanguage() == Language.Japanese || AvaCarApp.getChosenCountry() == Country.Japan)
		val resultValue: String
		if (shouldUseCountrySeparators) {
			// Only the grouping separator is set; the decimal separator comes from the
			// default-locale symbols.
			val decimalFormatSymbols = DecimalFormatSymbols()
			decimalFormatSymbols.groupingSeparator = ','
			val decimalFormat = DecimalFormat("#,###.###", decimalFormatSymbols)
			// These limits override the digit counts in the pattern, so 1234.5 with 0 digits under
			// HALF_UP gives "1,235".
			decimalFormat.maximumFractionDigits = fractionDigits
			decimalFormat.minimumFractionDigits = fractionDigits
			decimalFormat.roundingMode = roundingMode
			resultValue = decimalFormat.format(value)
		} else {
			val numberFormat = NumberFormat.getNumberInstance(defaultLocale())
			numberFormat.maximumFractionDigits = fractionDigits
			numberFormat.minimumFractionDigits = fractionDigits
			numberFormat.roundingMode = roundingMode
			resultValue = numberFormat.format(value)
		}
		return resultValue
	}

	@JvmStatic
	fun normalizeDecimal(value: String?): String? {
		// A null input returns null at once.
		var normalized = value ?: return null
		if (normalized.contains(",")) {
			// Every comma becomes a dot, so "12,5" becomes "12.5".
			normalized = Regex(",").replace(normalized, ".")
		}
		if (normalized.contains(".")) {
			// The text is split at the first dot; the part before it holds no dots, and later dots
			// stay in decimalPart.
			val firstDecimalIndex = normalized.indexOf(".")
			val integerPart = normalized.substring(0, firstDecimalIndex)
			val decimalPart = normalized.substring(firstDecimalIndex, normalized.length)
			normalized = Regex("\\.").replace(integerPart, "") + decimalPart
		}
		return normalized
	}
}
