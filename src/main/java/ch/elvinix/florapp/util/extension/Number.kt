package ch.elvinix.florapp.util.extension

import android.content.res.Resources
import ch.elvinix.florapp.domain.model.LocationPrecision
import ch.elvinix.florapp.util.Util
import java.math.RoundingMode

/**
 * Density-independent pixels to pixels, with the display density of the device.
 */
fun Number.toPx(): Float = toFloat() * Resources.getSystem().displayMetrics.density

/**
 * Pixels to density-independent pixels.
 */
fun Number.toDp(): Float = toFloat() / Resources.getSystem().displayMetrics.density

/**
 * Rounded half up to the given number of decimals: 2.345 with 2 gives 2.35.
 */
fun Double.round(decimals: Int): Double = toBigDecimal().setScale(decimals, RoundingMode.HALF_UP).toDouble()

fun Float.round(decimals: Int): Float = toBigDecimal().setScale(decimals, RoundingMode.HALF_UP).toFloat()

/**
 * At most two decimals and no trailing zeros, then the suffix, after a narrow no-break space when
 * spaced: 12.50 with "m²" and spaced gives "12.5 m²", 40 with "%" gives "40%".
 */
fun Number.formatCompact(suffix: String = "", spaced: Boolean = false): String {
    val number = Util.formatNumber(toDouble(), 2)
    return when {
        suffix.isEmpty() -> number
        spaced -> "$number\u202f$suffix"
        else -> number + suffix
    }
}

/**
 * A distance in metres, without unit: whole metres at METER precision, else one decimal.
 */
fun formatDistanceValue(value: Number, precision: LocationPrecision): String =
    Util.formatPrecisionValue(value.toDouble(), precision)
