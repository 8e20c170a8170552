package unnamed;

/** The check of a cloud-save call's arguments: a ValidationSuccess or a ValidationFailure. */
public abstract class ValidationResult {
}
