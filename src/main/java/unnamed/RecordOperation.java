package unnamed;

import java.io.IOException;

import org.json.JSONObject;

/**
 * One review-draft operation (lite.reviewRecord) that HostReplyDispatcher runs on its record thread:
 * its answer for the page, or null when it has none. An IOException or RuntimeException fails the
 * request.
 */
public interface RecordOperation {
    JSONObject run() throws IOException;
}
