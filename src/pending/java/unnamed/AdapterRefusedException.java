/*
 * Carries an optional integer error code, a required message and a reason string; the two-argument
 * constructor sets the reason to "adapter_refused".
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class AdapterRefusedException extends ApiException3 {
    public final Integer errorCode;
    public final String message;
    public final String reason;

    public AdapterRefusedException(Integer num, String str) {
        this(num, str, "adapter_refused");
    }

    public AdapterRefusedException(Integer num, String str, String str2) {
        super();
        Intrinsics.checkNotNullParameter(str, "message");
        this.errorCode = num;
        this.message = str;
        this.reason = str2;
    }
}
