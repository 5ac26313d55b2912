/*
 * Declares a public subclass of CompatBase that adds no members of its own.
 */
package app.support;

public class BaseCompat extends CompatBase {

}
