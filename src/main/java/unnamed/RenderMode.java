/*
 * Three render modes, with ordinals FALLBACK 0, BLUR 1 and FULL 2.
 */
package unnamed;

public enum RenderMode {
    FALLBACK,
    BLUR,
    FULL
}
