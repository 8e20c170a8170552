/*
 * Supplies one element of a request payload's JSON array on demand: index 0 gives the first
 * element, and any other index gives the second. A missing array, an out-of-range index or any
 * other throw gives null instead of an exception.
 */
package unnamed;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import kotlin.jvm.internal.Lambda;
import kotlin.Result.Failure;
import kotlin.jvm.functions.Function0;
import kotlin.ResultKt;

public final class JsonArrayGetter extends Lambda implements Function0 {

    public final int index;
    public final RequestPayload payload;

    public JsonArrayGetter(RequestPayload payload, int index) {
        super(0);
        this.index = index;
        this.payload = payload;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.index) {
            case 0: {
                RequestPayload requestPayload = this.payload;
                Object value;
                try {
                    JsonArray jsonArray = requestPayload.element;
                    value = jsonArray != null ? jsonArray.get(0) : null;
                } catch (Throwable th) {
                    // Wrapping the throwable as a Result failure lets the return below turn it
                    // into null. For example, a one-element array with index 1 throws here and
                    // returns null.
                    value = ResultKt.createFailure(th);
                }
                return (JsonElement) (!(value instanceof Failure) ? value : null);
            }
            default: {
                RequestPayload requestPayload = this.payload;
                Object value;
                try {
                    JsonArray jsonArray = requestPayload.element;
                    value = jsonArray != null ? jsonArray.get(1) : null;
                } catch (Throwable th) {
                    value = ResultKt.createFailure(th);
                }
                return (JsonElement) (!(value instanceof Failure) ? value : null);
            }
        }
    }
}
