package unnamed;

/**
 * How much of the glass effect the tab bar draws, lowest first: a requested tier is kept only
 * when its ordinal is not above the one the device supports (blur from API 31, the edge shader
 * from API 33).
 */
public enum GlassTier {
    FALLBACK,
    BLUR,
    FULL
}
