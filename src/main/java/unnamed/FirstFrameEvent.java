/*
 * Immutable value holding a launch key, a render source and a millisecond timestamp; it is
 * compared, hashed and printed over all three fields.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

/**
 * 首帧事件。
 *
 * @param base   事件的基础信息。
 * @param source 帧来源。
 * @param atMs   毫秒时间戳。
 */
public final class FirstFrameEvent {
    public final LaunchKey base;
    public final RenderSource source;
    public final long atMs;

    public FirstFrameEvent(LaunchKey launchKey, RenderSource frameSource, long atMs) {
        // Only source is null-checked here; base is stored as given.
        Intrinsics.checkNotNullParameter(frameSource, "source");
        this.base = launchKey;
        this.source = frameSource;
        this.atMs = atMs;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FirstFrameEvent)) {
            return false;
        }
        FirstFrameEvent firstFrameEvent = (FirstFrameEvent) obj;
        if (Intrinsics.areEqual(this.base, firstFrameEvent.base)) {
            // source is compared by reference, base through Intrinsics.areEqual and atMs by value.
            return (this.source == firstFrameEvent.source) && this.atMs == firstFrameEvent.atMs;
            
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Combines as (base.hashCode() * 31 + source.hashCode()) * 31 + Long.hashCode(atMs).
        return Long.hashCode(this.atMs) + (this.source.hashCode() + this.base.hashCode()*31)*31;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("FirstFrameEvent(base=");
        sb.append(this.base);
        sb.append(", source=");
        sb.append(this.source);
        sb.append(", atMs=");
        // The helper appends atMs and the closing parenthesis to sb.
        return CommonUtils.appendLongAndSuffix(atMs, ")", sb);
    }
}
