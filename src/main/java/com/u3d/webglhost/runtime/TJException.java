package com.u3d.webglhost.runtime;

/**
 * A checked exception that keeps a numeric error code and the raw message apart, while
 * getMessage() shows both combined.
 */
public class TJException extends Exception {
    private final int code;
    private final String errorMessage;

    public TJException(int code, String message) {
        super(buildMessage(code, message));
        this.code = code;
        this.errorMessage = message;
    }

    /**
     * For example, (1001, "fail") gives "code=1001, message=fail", and (1001, null) gives just
     * "code=1001".
     */
    public static String buildMessage(int code, String message) {
        StringBuilder sb = new StringBuilder();
        sb.append("code=");
        sb.append(code);
        if (message != null) {
            sb.append(", message=");
            sb.append(message);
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
        // The raw text passed in, possibly null, unlike the formatted getMessage().
        return this.errorMessage;
    }
}
