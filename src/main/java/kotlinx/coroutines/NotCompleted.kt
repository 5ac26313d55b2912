/*
 * Declares an empty internal marker interface with no members.
 */
package kotlinx.coroutines

internal interface NotCompleted
