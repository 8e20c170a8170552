/*
 * Carries an API failure as a checked exception with a numeric code, an optional sub code, an HTTP
 * status and several diagnostic strings, all in final fields. Every constructor ends in the
 * ten-argument one. That constructor normalizes the message, code and status, and it filters
 * requestId and origin through validateRequestId and checkOrigin. withFallbackFields gives back a
 * copy that fills in a missing request id or origin.
 */
package unnamed;

public class ApiException2 extends Exception {
    public final int code;
    public final String detail;
    public final int httpStatus;
    public final String origin;
    public final String reasonCode;
    public final String requestId;
    public final Boolean retryable;
    public final Integer subCode;
    public final String traceId;

    public final int getCode() {
        return this.code;
    }

    public ApiException2(String message) {
        this(message, 1, (String) null);
    }

    public ApiException2(String message, int code, String traceId) {
        this(message, code, (Integer) null, traceId, 0, (String) null, (String) null, (Boolean) null, (String) null, (String) null);
    }

    public static ApiException2 fromResponse(int httpStatus2, String message, String traceId2, String detail2, int code2, Integer subCode2, Boolean retryable2) {
        String validTraceId = null;
        // A trace id is kept only if it has 1 to 64 characters and each is an ASCII letter, a
        // digit or one of the listed symbols; any other character, such as a space, turns it into
        // null rather than failing.
        if (traceId2 != null && !traceId2.isEmpty() && traceId2.length() <= 64) {
            validTraceId = traceId2;
            for (int i = 0; i < traceId2.length(); i++) {
                char charAt = traceId2.charAt(i);
                boolean isLower = charAt >= 'a' && charAt <= 'z';
                boolean isUpper = charAt >= 'A' && charAt <= 'Z';
                boolean isDigit = charAt >= '0' && charAt <= '9';
                if (!isLower && !isUpper && !isDigit && "!#$%&'*+-.^_`|~".indexOf(charAt) < 0) {
                    validTraceId = null;
                    break;
                }
            }
        }
        // The reason code is set only for a 403 whose detail is exactly teen_forbidden, so a 404
        // with that same detail gets a null reason code.
        return new ApiException2(message, code2, subCode2, (String) null, httpStatus2, validTraceId, httpStatus2 == 403 && "teen_forbidden".equals(detail2) ? detail2 : null, retryable2, (String) null, (String) null);
    }

    public static ApiException2 cancelled() {
        // Code 5 marks cancellation, and withFallbackFields returns such an instance untouched.
        return new ApiException2("请求已取消", 5, (String) null);
    }

    public final ApiException2 withFallbackFields(String requestId, String origin) {
        if (this.code == 5) {
            return this;
        }
        String currentRequestId = this.requestId;
        // A value already present wins; the argument is used, after validation, only when the
        // field is null.
        String resolvedRequestId = currentRequestId == null ? validateRequestId(requestId) : currentRequestId;
        String currentOrigin = this.origin;
        String resolvedOrigin = currentOrigin == null ? checkOrigin(origin) : currentOrigin;
        // Returning this avoids a copy when neither argument passes validation.
        if (resolvedRequestId == null && resolvedOrigin == null) {
            return this;
        }
        return new ApiException2(getMessage(), this.code, this.subCode, this.traceId, this.httpStatus, this.detail, this.reasonCode, this.retryable, resolvedRequestId, resolvedOrigin);
    }

    public static String validateRequestId(String requestId) {
        // Accepts 1 to 64 ASCII letters, digits, '.', '_', ':' or '-': abc-1 passes, while abc 1
        // or a 65-character id gives null.
        if (requestId == null || requestId.isEmpty() || requestId.length() > 64) {
            return null;
        }
        for (int i = 0; i < requestId.length(); i++) {
            char charAt = requestId.charAt(i);
            boolean isDigit = false;
            boolean isLetter = (charAt >= 'a' && charAt <= 'z') || (charAt >= 'A' && charAt <= 'Z');
            if (charAt >= '0' && charAt <= '9') {
                isDigit = true;
            }
            if (!isLetter && !isDigit && "._:-".indexOf(charAt) < 0) {
                return null;
            }
        }
        return requestId;
    }

    public static String checkOrigin(String origin) {
        // Only these five literal values survive; null or any other value becomes null.
        if ("validation".equals(origin) || "local_persistence".equals(origin) || "service_verified".equals(origin) || "sdk".equals(origin) || "native".equals(origin)) {
            return origin;
        }
        return null;
    }

    public ApiException2(String message, int code, Integer subCode, String traceId, int httpStatus, String detail, String reasonCode, Boolean retryable, String requestId, String origin) {
        // A null or empty message is replaced by a fixed default text, so getMessage is never
        // empty.
        super(message == null || message.isEmpty() ? "服务暂不可用，请稍后重试" : message);
        // A code of 0 is stored as 1, so the code field is never 0.
        this.code = code == 0 ? 1 : code;
        this.subCode = subCode;
        this.traceId = traceId;
        // A status outside 100 to 599, such as -1 or 600, is stored as 0.
        this.httpStatus = (httpStatus < 100 || httpStatus > 599) ? 0 : httpStatus;
        this.detail = detail;
        this.reasonCode = reasonCode;
        this.retryable = retryable;
        this.requestId = validateRequestId(requestId);
        this.origin = checkOrigin(origin);
    }
}
