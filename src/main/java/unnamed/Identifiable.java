/*
 * One-method contract for anything that reports a string identifier.
 */
package unnamed;

interface Identifiable {
    String getIdentifier();
}
