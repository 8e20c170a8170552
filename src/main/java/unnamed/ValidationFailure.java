package unnamed;

/** Arguments that failed, with the errno (null for none) and message the game gets. */
public final class ValidationFailure extends ValidationResult {
    public final Integer code;
    public final String message;

    public ValidationFailure(Integer code, String message) {
        this.code = code;
        this.message = message;
    }
}
