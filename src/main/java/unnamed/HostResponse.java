package unnamed;

/**
 * What AppHost.dispatchRequest got for one call: the status (1 answered, 2 given up, 3 timed out,
 * 4 no connection, 5 answered with an error, 6 an answer that could not be read), the HTTP code
 * when there was an answer, the server's error tag and the answer's data.
 */
public final class HostResponse {
    public static final int ANSWERED = 1, CANCELLED = 2, TIMED_OUT = 3, NO_CONNECTION = 4, FAILED = 5, UNREADABLE = 6;

    public final int status;
    public final Integer httpCode;
    public final String errorMessage;
    public final byte[] body;

    public HostResponse(int status, Integer httpCode, String errorMessage, byte[] body) {
        this.status = status;
        this.httpCode = httpCode;
        this.errorMessage = errorMessage;
        this.body = body;
    }
}
