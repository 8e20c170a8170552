package unnamed;

import java.util.Map;

/**
 * One attempt's Ionia packet (IoniaCall): the request id and key version the runtime gave, the X-Lite
 * headers the request carries and its encrypted body.
 */
public final class IoniaPacket {
    public final String requestId;
    public final String keyVersion;
    public final Map<String, String> headers;
    public final byte[] body;

    public IoniaPacket(String requestId, String keyVersion, Map<String, String> headers, byte[] body) {
        this.requestId = requestId;
        this.keyVersion = keyVersion;
        this.headers = headers;
        this.body = body;
    }
}
