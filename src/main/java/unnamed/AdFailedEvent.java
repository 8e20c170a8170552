package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class AdFailedEvent extends AdAttemptEvent {
    public final String phase;
    public final int code;
    public final String message;


    public AdFailedEvent(String str, int i10, String str2) {
        super();

        // Only message is checked for null. phase is stored as given.
        Intrinsics.checkNotNullParameter(str2, "message");
        this.phase = str;
        this.code = i10;
        this.message = str2;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AdFailedEvent)) {
            return false;
        }
        AdFailedEvent failedState2 = (AdFailedEvent) obj;
        return Intrinsics.areEqual(this.phase, failedState2.phase) && this.code == failedState2.code &&
                Intrinsics.areEqual(this.message, failedState2.message);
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
