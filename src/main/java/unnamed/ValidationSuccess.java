package unnamed;

/** Arguments that passed: the request body for the cloud-save engine. */
public final class ValidationSuccess extends ValidationResult {
    public final String body;

    public ValidationSuccess(String body) {
        this.body = body;
    }
}
