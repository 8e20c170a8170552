package unnamed;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads (kind 0) or removes (kind 1) one review draft. A draft is a file under files/nsh/review-records
 * named by HostReplyDispatcher.recordFileName; a read answers {"value": text}, or null when there is
 * no draft.
 */
public final class ReviewRecordTask implements RecordOperation {
    public final HostReplyDispatcher dispatcher;
    public final String key;
    public final int kind;

    public ReviewRecordTask(HostReplyDispatcher dispatcher, String key, int kind) {
        this.dispatcher = dispatcher;
        this.key = key;
        this.kind = kind;
    }

    /** The file that holds the draft stored under key. */
    public static File recordFile(HostReplyDispatcher dispatcher, String key) {
        return new File(new File(dispatcher.context.getFilesDir(), "nsh/review-records"),
                HostReplyDispatcher.recordFileName(key));
    }

    @Override
    public final JSONObject run() throws IOException {
        File file = recordFile(dispatcher, key);
        if (kind == 0) {
            if (!file.isFile()) {
                return null;
            }
            try {
                return new JSONObject().put("value", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            } catch (JSONException e) {
                throw new IOException(e);
            }
        }
        if (file.exists() && !file.delete()) {
            throw new IOException("review record not removed");
        }
        return null;
    }
}
