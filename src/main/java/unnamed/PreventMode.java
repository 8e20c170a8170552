/*
 * Three constants whose declaration order fixes their ordinals as 0, 1 and 2.
 */
package unnamed;

public enum PreventMode {
    ALLOW,
    PREVENT_WHEN_EMPTY,
    PREVENT;

    PreventMode() {
    }
}
