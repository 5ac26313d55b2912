/*
 * Declares a final subclass of CompatRoot with no members of its own, so nothing can extend it.
 */
package app.support;

public final class FinalBaseCompat extends CompatRoot {

}
