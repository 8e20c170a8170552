/*
 * Declares two clock kinds, UPTIME and REALTIME, with no fields or methods.
 */
package unnamed;

public enum ClockType {
    UPTIME,
    REALTIME
}
