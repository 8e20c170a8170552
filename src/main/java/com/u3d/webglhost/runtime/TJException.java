package com.u3d.webglhost.runtime;

/**
 * Keeps the numeric code and the raw message apart from the formatted getMessage text.
 */
public class TJException extends Exception {
    private final int code;
    private final String errorMessage;

    public TJException(int i, String str) {
        super(buildMessage(i, str));
        this.code = i;
        this.errorMessage = str;
    }

    /**
     * Code 5 with "oops" gives "code=5, message=oops"; a null message gives just "code=5".
     */
    public static String buildMessage(int i, String str) {
        StringBuilder sb = new StringBuilder();
        sb.append("code=");
        sb.append(i);
        if (str != null) {
            sb.append(", message=");
            sb.append(str);
        }
        return sb.toString();
    }

    public TJException(HostError hostError) {
        super(buildMessage(hostError.getCode(), hostError.getMessage()));
        this.code = hostError.getCode();
        this.errorMessage = hostError.getMessage();
    }

    public int getCode() {
        return this.code;
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }
}
