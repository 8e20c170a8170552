/*
 * Unwraps a Kotlin Result whether it comes bare or inside a ResultWrapper; the static and instance
 * exceptionOrNull share one failure check, and toString labels the value Success or Failure from
 * it.
 */
package unnamed;

import kotlin.Result;

/**
 * A Kotlin Result as the app's Java code holds it: the value, or a Result.Failure that carries the
 * exception.
 */
public final class ResultWrapper {
    public final Object value;

    public ResultWrapper(Object value) {
        this.value = value;
    }

    public static Throwable exceptionOrNull(Object value) {
        // Only one wrapper level is peeled, so a wrapped Failure and a bare one give the same
        // exception.
        if (value instanceof ResultWrapper) {
            value = ((ResultWrapper) value).value;
        }
        // Any other value, null included, counts as success and yields null.
        return value instanceof Result.Failure ? ((Result.Failure) value).exception : null;
    }

    public static Throwable exceptionOf(Object value) {
        return exceptionOrNull(value);
    }

    public static Object createFailure(Throwable exception) {
        return kotlin.ResultKt.createFailure(exception);
    }

    public Throwable exceptionOrNull() {
        return exceptionOrNull(value);
    }

    @Override
    public String toString() {
        Throwable exception = exceptionOrNull(value);
        return exception != null ? "Failure(" + exception + ")" : "Success(" + value + ")";
    }
}
