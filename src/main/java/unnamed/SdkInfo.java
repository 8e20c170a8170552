package unnamed;

/** The heartbeat client's protocol version, the telemetry core's ABI it was built for. */
public final class SdkInfo {
    public static final String version = "1";

    private SdkInfo() {
    }
}
