package com.fenletec.parent.ui

import java.util.Locale
import kotlin.math.roundToInt

/**
 * Field measurements are stored in metres.
 * The interface adapts to the parent's country: feet for the US/Liberia/Myanmar, metres
 * everywhere else. Locale defaults to the device's.
 */
object Measure {

    /**
     * International foot: 1 m = 3.280839895 ft, so 500 m shows as 1640 ft.
     */
    private const val FEET_PER_METRE = 3.280839895

    /** Countries that conventionally measure in feet. */
    private val IMPERIAL_COUNTRIES = setOf("US", "LR", "MM")

    /**
     * Only the country code counts; a locale with no country falls back to metres.
     */
    fun useImperial(locale: Locale = Locale.getDefault()): Boolean =
        locale.country.uppercase(Locale.ROOT) in IMPERIAL_COUNTRIES

    fun unitName(locale: Locale = Locale.getDefault()): String =
        if (useImperial(locale)) "feet" else "metres"

    /** Convert an entered value (in the display unit) to stored metres. */
    fun toMetres(entered: Double, locale: Locale = Locale.getDefault()): Float =
        if (useImperial(locale)) (entered / FEET_PER_METRE).toFloat() else entered.toFloat()

    /** Convert stored metres to the value to show in an editable field. */
    fun fromMetres(metres: Float, locale: Locale = Locale.getDefault()): Int =
        if (useImperial(locale)) (metres * FEET_PER_METRE).roundToInt() else metres.roundToInt()

    /** A short human reading, e.g. "640 ft", "500 m", "0.3 mi", "1.2 km". */
    fun describe(metres: Float, locale: Locale = Locale.getDefault()): String {
        return if (useImperial(locale)) {
            val ft = metres * FEET_PER_METRE
            // Whole feet below 1000 ft, then miles to one decimal: 300 m reads "984 ft", 400 m
            // reads "0.2 mi". Locale.US keeps the decimal point a dot.
            if (ft < 1000) "${ft.roundToInt()} ft" else "${"%.1f".format(Locale.US, ft / 5280)} mi"
        } else {
            // Same cut-over at 1000: 1500 m reads "1.5 km".
            if (metres < 1000) "${metres.roundToInt()} m" else "${"%.1f".format(Locale.US, metres / 1000.0)} km"
        }
    }

    fun describeRange(minMetres: Float, maxMetres: Float, locale: Locale = Locale.getDefault()): String =
        "${describe(minMetres, locale)} – ${describe(maxMetres, locale)}"
}
