/*
 * Maps each TimeUnit constant to a short ASCII suffix. The when covers every enum constant, so it
 * needs no else branch.
 */
package app.support

import java.util.concurrent.TimeUnit

/**
 * 获取 `TimeUnit` 的 ASCII 字母缩写
 */
@ExperimentalStdlibApi
@SinceKotlin("1.3")
fun java.util.concurrent.TimeUnit.shortName(): String = when (this) {
    TimeUnit.NANOSECONDS -> "ns"
    TimeUnit.MICROSECONDS -> "us"
    TimeUnit.MILLISECONDS -> "ms"
    TimeUnit.SECONDS -> "s"
    TimeUnit.MINUTES -> "m"
    TimeUnit.HOURS -> "h"
    TimeUnit.DAYS -> "d"
}
