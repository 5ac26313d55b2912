/*
 * Builds an unsigned long array by filling a signed LongArray and reinterpreting it, and returns
 * varargs as a LongArray.
 */
package app.support

@SinceKotlin("1.3")
@ExperimentalUnsignedTypes
inline fun LongArray(size: Int, init: (index: Int) -> ULong): ULongArray =
    kotlin.LongArray(size) { index -> init(index).toLong() }.asULongArray()

@SinceKotlin("1.3")
fun longArrayOf(vararg elements: Long): LongArray = elements
