/*
 * Two stream states, idle and streaming, with no data of their own.
 */
package unnamed;

public enum CameraStreamState {
    IDLE,
    STREAMING
}
