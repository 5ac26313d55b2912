/*
 * Declares an annotation that carries one name string; it applies to type uses and is kept at
 * runtime for reflection.
 */
package app.support

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.MustBeDocumented
import kotlin.annotation.Retention
import kotlin.annotation.Target

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.TYPE)
@MustBeDocumented
@SinceKotlin("1.1")
annotation class TypeName(val name: String)
