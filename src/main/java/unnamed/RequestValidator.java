package unnamed;

/** Whether a request made under a token (a session or generation number) still counts. */
public interface RequestValidator {
    boolean isActiveSession(long token);
}
