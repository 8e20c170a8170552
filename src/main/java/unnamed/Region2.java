package unnamed;

/**
 * Declaration order sets the ordinals: CN is 0 and IO is 1.
 */
public enum Region2 {
    CN,
    IO;

    Region2() {
    }
}
