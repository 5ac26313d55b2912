/*
 * Declares a memberless marker annotation for parameters, functions and properties, stored in
 * class files only.
 */
package app.support

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY)
annotation class MethodParamMarker
