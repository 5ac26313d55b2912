/*
 * Declares an empty final class; it holds no state and defines no methods.
 */
package app.support;

public final class EmptyHolderB {
}
