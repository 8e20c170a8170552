/*
 * The failure case of an ad attempt's result: a phase, a numeric code and a message. It has value
 * equality over all three fields, so two failures with equal fields compare equal and hash alike.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class AdFailedEvent extends AdAttemptEvent {
    public final String phase;
    public final int code;
    public final String message;


    public AdFailedEvent(String phase, int code, String message) {
        super();

        // Only message is checked for null. phase is stored as given.
        Intrinsics.checkNotNullParameter(message, "message");
        this.phase = phase;
        this.code = code;
        this.message = message;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false without touching any field.
        if (!(obj instanceof AdFailedEvent)) {
            return false;
        }
        AdFailedEvent other = (AdFailedEvent) obj;
        // phase may be null, and Intrinsics.areEqual treats two nulls as equal. message cannot be
        // null after the constructor's check.
        return Intrinsics.areEqual(this.phase, other.phase) && this.code == other.code &&
                Intrinsics.areEqual(this.message, other.message);
    }

    @Override
    public final int hashCode() {
        // Combines phase, code and message with factor 31: the same fields equals compares.
        return CommonUtils.hashWithInt(this.code, (this.phase == null ? 0 : this.phase.hashCode())*31, 31) + this.message.hashCode();
    }

    @Override
    public final String toString() {
        return CodeUtils.appendTwo(
                CodeUtils.buildLine(this.code, "Failed(phase=", this.phase, ", code=", ", message="),
                this.message, ")");
    }
}
