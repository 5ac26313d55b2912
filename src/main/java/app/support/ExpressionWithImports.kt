package app.support

import kotlin.annotation.AnnotationRetention

/**
 * Анотация, которая содержит набор импортов и выражений к ним.
 *
 * @property expression Содержит выражение.
 * @property imports Содержит набор импортов для выражения.
 */
@Target()
@MustBeDocumented
@Retention(AnnotationRetention.BINARY)
annotation class ExpressionWithImports(
    val expression: String,
    val imports: Array<String>
)
