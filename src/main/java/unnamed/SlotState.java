package unnamed;

/**
 * State of one SCE runtime process slot. The order is relied on by ordinal: a PENDING slot still
 * carries its launch token, RUNNING and STOPPING are freed when their process goes away.
 */
public enum SlotState {
    FREE,
    PENDING,
    RUNNING,
    STOPPING
}
