package app.support

/**
 * 返回一个空数组
 */
@Suppress("UNCHECKED_CAST", "TYPE_MISMATCH_WARNING")
inline fun <reified T> emptyArray(): Array<T> = arrayOfNulls<T>(0) as Array<T>
