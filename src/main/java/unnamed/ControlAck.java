/*
 * Holds a reply as three values: whether a request matched, whether it succeeded, and a reason
 * text. fromBundle builds one from an Android Bundle, and equals, hashCode and toString all cover
 * the same three fields.
 */
package unnamed;

import android.os.Bundle;

import kotlin.jvm.internal.Intrinsics;

public final class ControlAck {
    public final boolean matched;
    public final boolean ok;
    public final String reason;

    public ControlAck(boolean matched, boolean ok, String reason) {
        this.matched = matched;
        this.ok = ok;
        this.reason = reason;
    }

    /**
     * Reads the container's reply (InstantGameContainer.buildResultBundle). No reply reads as
     * unmatched and not ok.
     */
    public static ControlAck fromBundle(Bundle bundle) {
        if (bundle == null) {
            return new ControlAck(false, false, "no reply");
        }
        String reason = bundle.getString("reason");
        // Bundle.getBoolean reads a missing key as false, and a missing reason becomes an empty
        // string, so instances built here never carry a null reason.
        return new ControlAck(bundle.getBoolean("matched"), bundle.getBoolean("ok"), reason != null ? reason : "");
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ControlAck)) return false;
        ControlAck controlAck = (ControlAck) o;
        if (this.matched != controlAck.matched) return false;
        if (this.ok != controlAck.ok) return false;
        if (!Intrinsics.areEqual(this.reason, controlAck.reason)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // Mixes matched and ok through CommonUtils.hashWithBoolean and then adds the reason's
        // hash, so it uses the same three fields that equals compares.
        int hash = CommonUtils.hashWithBoolean(Boolean.hashCode(this.matched) * 31, 31, this.ok);
        String reason = this.reason;
        return hash + reason.hashCode();
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("ControlAck(matched=");
        sb.append(this.matched);
        sb.append(", ok=");
        sb.append(this.ok);
        sb.append(", reason=");
        return CodeUtils.appendTwo(sb, this.reason, ")");
    }
}
