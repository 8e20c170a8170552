package unnamed;

/** What drew a launched game's first frame; its name is reported with the start. */
public enum RenderSource {
    // The game container drew it (the engine's "first_frame" event).
    CONTAINER_RENDERED
}
