package app.support

import kotlin.toULong as stdlibToULong

/**
 * Conversions from signed numeric types to [ULong].
 */

/** Converts this [Short] value to a [ULong]. */
public fun Short.toULong(): ULong = toLong().toULong()

/** Converts this [Byte] value to a [ULong]. */
public fun Byte.toULong(): ULong = toLong().toULong()

/** Converts this [Int] value to a [ULong]. */
public fun Int.toULong(): ULong = toLong().toULong()

/** Converts this [Long] value to a [ULong], keeping its bits as they are. */
public fun Long.toULong(): ULong = stdlibToULong()

/** Converts this [Float] value to a [ULong] through its [Double] value. */
public fun Float.toULong(): ULong = toDouble().toULong()

/** Converts this [Double] value to a [ULong]. */
public fun Double.toULong(): ULong = stdlibToULong()
