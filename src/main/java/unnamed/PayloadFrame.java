package unnamed;

/** One snapshot in a heartbeat batch: its stream, sequence and JSON text as sent. */
public final class PayloadFrame {
    public final long sequence;
    public final String path;
    public final String json;

    public PayloadFrame(long sequence, String path, String json) {
        this.sequence = sequence;
        this.path = path;
        this.json = json;
    }
}
