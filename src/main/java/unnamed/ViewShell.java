package unnamed;

/**
 * Declares no members (AppContextHolder2, the helper holder it was merged with, is final).
 */
public final class ViewShell {

}
