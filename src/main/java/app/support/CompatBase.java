package app.support;

/**
 * The base that the tree's compat holder extends; nothing in the tree calls a member of it, so it declares none.
 */
public class CompatBase {

}
