/*
 * Selector with two region values, CN and IO, which carry no data of their own.
 */
package unnamed;

public enum TapDbRegion {
    CN,
    IO;

    TapDbRegion() {
    }
}
