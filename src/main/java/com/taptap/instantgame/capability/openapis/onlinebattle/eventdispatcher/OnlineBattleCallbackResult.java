/*
 * Models an API outcome as one of two nested subclasses: Error, which holds a required
 * BattleErrorInfo, or SUCCESS, which holds any payload, including null. Callers tell the two apart
 * with instanceof.
 */
package com.taptap.instantgame.capability.openapis.onlinebattle.eventdispatcher;

import com.taptap.instantgame.capability.openapis.onlinebattle.data.BattleErrorInfo;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;

public abstract class OnlineBattleCallbackResult {
    private OnlineBattleCallbackResult() {
    }

    /**
     * Delegates to the private constructor and ignores the marker argument.
     */
    public OnlineBattleCallbackResult(DefaultConstructorMarker marker) {
        this();
    }

    public static final class Error
            extends OnlineBattleCallbackResult {
        private final BattleErrorInfo errorInfo;

        public Error(@NotNull BattleErrorInfo errorInfo) {
            super();
            // Throws at construction when errorInfo is null, so getErrorInfo never returns null.
            Intrinsics.checkNotNullParameter(errorInfo, "errorInfo");
            this.errorInfo = errorInfo;
        }

        public final BattleErrorInfo getErrorInfo() {
            return this.errorInfo;
        }
    }

    /**
     * The base class takes no type parameter, so code holding an OnlineBattleCallbackResult must
     * cast to SUCCESS and choose T itself.
     */
    public static final class SUCCESS<T>
            extends OnlineBattleCallbackResult {
        private final T data;

        /**
         * Unlike Error, there is no null check here, so new SUCCESS(null) is valid and its
         * toString shows data=null.
         */
        public SUCCESS(T data) {
            super();
            this.data = data;
        }

        public final T getData() {
            return this.data;
        }
    }

    /**
     * Renders as SUCCESS[data=...] or Error[errorInfo=...]. Any other subclass makes this throw
     * NoWhenBranchMatchedException.
     */
    public String toString() {
        if ((this instanceof SUCCESS)) {
            return "SUCCESS[data=" + ((SUCCESS) this).getData() + ']';
        }
        if ((this instanceof Error)) {
            return "Error[errorInfo=" + ((Error) this).getErrorInfo() + ']';
        }
        throw new NoWhenBranchMatchedException();
    }
}
