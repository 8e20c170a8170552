package unnamed;

/**
 * Marker subtype of BaseTask that declares no members of its own.
 */
public interface StreamTask extends BaseTask {}
