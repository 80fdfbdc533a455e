package app.core

import java.math.BigDecimal
import java.math.RoundingMode

/** Rounds to a number of decimal places, halves away from zero: round(0.125f, 2) gives 0.13. */
object DecimalRounder {
    @JvmStatic
    fun round(value: Float, decimals: Int): Double =
        BigDecimal(value.toString()).setScale(decimals, RoundingMode.HALF_UP).toDouble()
}
