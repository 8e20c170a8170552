package unnamed;

/**
 * The runtime a launched game runs in. The launcher routes by ordinal (H5 to the H5 channel's
 * container, WEBGL to the instant runtime, DRADABEX and GAME_TOOL to the engine launcher), so the
 * order is part of the contract.
 */
public enum RuntimeFamily {
    H5,
    WEBGL,
    DRADABEX,
    GAME_TOOL
}
