/*
 * Two ways of handling an error: discard it or recover from it.
 */
package unnamed;

public enum ErrorMode {
    OnErrorDiscard,
    OnErrorRecover;
}
