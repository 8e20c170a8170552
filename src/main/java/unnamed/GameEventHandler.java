package unnamed;

/**
 * What the home page's game host is to the runtime side. The host calls nothing through this type
 * yet, so it names no member.
 */
public interface GameEventHandler {
}
