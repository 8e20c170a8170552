package unnamed;

import android.content.Context;
import android.content.Intent;

/**
 * Describes launching an activity for a result: build the intent from the input, then turn the
 * result code and data into an output.
 */
public abstract class IntentContract {

    /**
     * Returns a result without launching the activity; null by default.
     *
     * @param context the context
     * @param input contract-specific input data
     * @return the result, or null
     */
    public ActivityResultPayload createFallback(Context context, Object input) {
        // Subclasses may return a ready result here so the activity need not be launched.
        return null;
    }

    /**
     * Builds the launch intent for the activity.
     *
     * @param context the context for intent creation
     * @param input contract-specific input data
     * @return intent to launch the activity
     */
    public abstract Intent createIntent(Context context, Object input);

    /**
     * Parses the activity result.
     */
    public abstract Object parseResult(int resultCode, Intent data);
}
