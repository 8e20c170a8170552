package unnamed;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.json.JSONObject;

/**
 * Saves one review draft under its key, replacing the one before: written beside its file first and
 * then moved over it, so a failed write leaves the earlier draft whole.
 */
public final class ReviewRecordWrite implements RecordOperation {
    public final HostReplyDispatcher dispatcher;
    public final String key;
    public final String value;
    public final int kind;

    public ReviewRecordWrite(HostReplyDispatcher dispatcher, String key, String value, int kind) {
        this.dispatcher = dispatcher;
        this.key = key;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public final JSONObject run() throws IOException {
        File file = ReviewRecordTask.recordFile(dispatcher, key);
        File dir = file.getParentFile();
        if (!dir.isDirectory() && !dir.mkdirs() && !dir.isDirectory()) {
            throw new IOException("review records unavailable");
        }
        File part = new File(dir, file.getName() + ".part");
        Files.write(part.toPath(), value.getBytes(StandardCharsets.UTF_8));
        Files.move(part.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return null;
    }
}
