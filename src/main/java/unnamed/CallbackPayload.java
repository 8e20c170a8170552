package unnamed;

/** A result that can also go to a JS callback as its data. */
public interface CallbackPayload extends CrossResult {
}
