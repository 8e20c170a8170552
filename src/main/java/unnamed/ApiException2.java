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

    public ApiException2(String str) {
        this(str, 1, (String) null);
    }

    public ApiException2(String str, int i, String str2) {
        this(str, i, (Integer) null, str2, 0, (String) null, (String) null, (Boolean) null, (String) null, (String) null);
    }

    /**
     * A trace id that is empty, over 64 characters, or holds anything outside letters, digits and
     * the listed symbols becomes null. The result is stored in the detail slot, and traceId stays
     * null.
     */
    public static ApiException2 fromResponse(int httpStatus2, String message, String traceId2, String detail2, int code2, Integer subCode2, Boolean retryable2) {
        String str = null;
        if (traceId2 != null && !traceId2.isEmpty() && traceId2.length() <= 64) {
            str = traceId2;
            for (int i = 0; i < traceId2.length(); i++) {
                char charAt = traceId2.charAt(i);
                boolean isLower = charAt >= 'a' && charAt <= 'z';
                boolean isUpper = charAt >= 'A' && charAt <= 'Z';
                boolean isDigit = charAt >= '0' && charAt <= '9';
                if (!isLower && !isUpper && !isDigit && "!#$%&'*+-.^_`|~".indexOf(charAt) < 0) {
                    str = null;
                    break;
                }
            }
        }
        // Only a 403 whose detail is "teen_forbidden" keeps that detail, as reasonCode. Other
        // details are dropped.
        return new ApiException2(message, code2, subCode2, (String) null, httpStatus2, str, httpStatus2 == 403 && "teen_forbidden".equals(detail2) ? detail2 : null, retryable2, (String) null, (String) null);
    }

    public static ApiException2 cancelled() {
        return new ApiException2("请求已取消", 5, (String) null);
    }

    public final ApiException2 withFallbackFields(String str, String str2) {
        // Code 5 is the cancelled error, which is returned unchanged.
        if (this.code == 5) {
            return this;
        }
        String str3 = this.requestId;
        // Values already set win over the arguments. If neither argument adds a valid value, this
        // instance is returned.
        String validateRequestId = str3 == null ? validateRequestId(str) : str3;
        String str4 = this.origin;
        String checkOrigin = str4 == null ? checkOrigin(str2) : str4;
        if (validateRequestId == null && checkOrigin == null) {
            return this;
        }
        return new ApiException2(getMessage(), this.code, this.subCode, this.traceId, this.httpStatus, this.detail, this.reasonCode, this.retryable, validateRequestId, checkOrigin);
    }

    /**
     * Accepts 1 to 64 characters of letters, digits, '.', '_', ':' or '-'. "req-42:a" is kept, and
     * "req 42" gives null.
     */
    public static String validateRequestId(String str) {
        if (str == null || str.isEmpty() || str.length() > 64) {
            return null;
        }
        for (int i = 0; i < str.length(); i++) {
            char charAt = str.charAt(i);
            boolean isDigit = false;
            boolean isLetter = (charAt >= 'a' && charAt <= 'z') || (charAt >= 'A' && charAt <= 'Z');
            if (charAt >= '0' && charAt <= '9') {
                isDigit = true;
            }
            if (!isLetter && !isDigit && "._:-".indexOf(charAt) < 0) {
                return null;
            }
        }
        return str;
    }

    /**
     * Only the five listed origins survive. Anything else, including null, gives null.
     */
    public static String checkOrigin(String str) {
        if ("validation".equals(str) || "local_persistence".equals(str) || "service_verified".equals(str) || "sdk".equals(str) || "native".equals(str)) {
            return str;
        }
        return null;
    }

    public ApiException2(String str, int i, Integer num, String str2, int i2, String str3, String str4, Boolean bool, String str5, String str6) {
        super(str == null || str.isEmpty() ? "服务暂不可用，请稍后重试" : str);
        // Code 0 is replaced by 1. A status outside 100 to 599, such as 600, is stored as 0.
        this.code = i == 0 ? 1 : i;
        this.subCode = num;
        this.traceId = str2;
        this.httpStatus = (i2 < 100 || i2 > 599) ? 0 : i2;
        this.detail = str3;
        this.reasonCode = str4;
        this.retryable = bool;
        this.requestId = validateRequestId(str5);
        this.origin = checkOrigin(str6);
    }
}
