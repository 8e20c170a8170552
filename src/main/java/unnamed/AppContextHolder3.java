package unnamed;

/**
 * The base OverlayHolder and ViewStateHolder extend. The first commit's AppContextHolder2 is a final
 * holder of the application context, so this base has its own name; it adds no members.
 */
public abstract class AppContextHolder3 {
}
