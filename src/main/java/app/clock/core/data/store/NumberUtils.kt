/*
 * Numeric helpers that scale a decimal string down to a whole number and bucket minute counts into
 * five-minute steps.
 */
package app.clock.core.data.store

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat

object NumberUtils {
    /**
     * Divides by 10000, then rounds half-up to an integer, so "125000" becomes 12.5 and then "13".
     * Text that is not a number makes BigDecimal throw.
     */
    fun formatScaled(value: String): String {

        return BigDecimal(value).divide(BigDecimal("10000")).let {
            DecimalFormat("0").apply {
                roundingMode = RoundingMode.HALF_UP
            }.format(it)
        }
    }

    /**
     * Rounds up to the next multiple of five, capped at 30: 0 or below gives 5, 12 gives 15 and 31
     * gives 30.
     */
    fun roundToStep(minutes: Int): Int {
        return when {
            minutes <= 5 -> 5
            minutes > 5 && minutes <= 10 -> 10
            minutes > 10 && minutes <= 15 -> 15
            minutes > 15 && minutes <= 20 -> 20
            minutes > 20 && minutes <= 25 -> 25
            else -> 30
        }
    }
}
