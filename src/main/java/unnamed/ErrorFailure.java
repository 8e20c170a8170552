/*
 * Value type for a failed start result that carries a message and optional HTTP and error codes.
 * equals, hashCode and toString all cover the same three fields, so two failures with an equal
 * message and equal codes behave as the same value in comparisons and as map keys.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class ErrorFailure extends StartResult {
    public final String message;
    public final Integer httpCode;
    public final Integer errorCode;

    public ErrorFailure(Integer httpCode, Integer errorCode, String message) {
        this.message = message;
        this.httpCode = httpCode;
        this.errorCode = errorCode;
    }

    public final Integer getErrorCode() {
        return this.errorCode;
    }

    public final Integer getHttpCode() {
        return this.httpCode;
    }

    @Override
    public final boolean equals(Object other) {
        if(this == other) {
            return true;
        } else if(!(other instanceof ErrorFailure)) {
            return false;
        } else {
            ErrorFailure failure = (ErrorFailure)other;
            // Intrinsics.areEqual treats two nulls as equal, so a null code on both sides counts
            // as a match.
            if(!Intrinsics.areEqual(this.message, failure.message)) {
                return false;
            } else if(!Intrinsics.areEqual(this.httpCode, failure.httpCode)) {
                return false;
            } else if(!Intrinsics.areEqual(this.errorCode, failure.errorCode)) {
                return false;
            }
            return true;
        }
    }

    @Override
    public final int hashCode() {
        // Each null code contributes 0. Example: message "a" (hash 97), httpCode 404 and errorCode
        // null give (97*31 + 404)*31 + 0 = 105741.
        int messageHash = this.message.hashCode() * 31;
        Integer code = this.httpCode;
        int errorCodeHash = 0;
        int httpCodeHash;
        if(code == null) {
            httpCodeHash = 0;
        } else {
            httpCodeHash = code.hashCode();
        }

        code = this.errorCode;
        if(code != null) {
            errorCodeHash = code.hashCode();
        }

        return (messageHash + httpCodeHash) * 31 + errorCodeHash;
    }

    @Override
    public final String toString() {
        return "Failure(message=" + this.message + ", httpCode=" + this.httpCode + ", errorCode=" + this.errorCode + ")";
    }
}
