/*
 * Five exposure states: unknown, inactive, metering, converged and locked.
 */
package unnamed;

public enum ExposureState {

    UNKNOWN,
    INACTIVE,
    METERING,
    CONVERGED,
    LOCKED,
}
