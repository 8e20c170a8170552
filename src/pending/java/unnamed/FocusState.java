/*
 * Six focus states, declared UNKNOWN through LOCKED.
 */
package unnamed;

public enum FocusState {
    UNKNOWN,
    INACTIVE,
    SEARCHING,
    FLASH_REQUIRED,
    CONVERGED,
    LOCKED
}
