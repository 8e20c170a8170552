package unnamed;

/**
 * Adds no members to AppContextHolder2, so all behaviour is inherited.
 */
public final class ViewShell extends AppContextHolder2 {

}
