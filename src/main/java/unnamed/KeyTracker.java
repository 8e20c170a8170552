package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Reads a package's resume pair under the entry lock (HostCasStore.getResumeInfo). The ".meta"
 * file, written by HostCasStore.savePartial, holds three lines: bytes kept, total length and the
 * validator (ETag). A pair whose ".part" length differs from the recorded offset, or whose meta
 * cannot be read, is deleted so that the download starts over.
 */
public final class KeyTracker implements ValueTask {
    public HostCasStore store;
    public File partFile;
    public File metaFile;
    public CasCacheEntry entry;
    // An upload step's planned request (VerificationRequests): method, url, headers and body.
    public String method;
    public String url;
    public LinkedHashMap headers;
    public byte[] body;
    // A cache size walk's bookkeeping (GameCacheUtils.calculateAppCacheSize, SCELoadManager.recordSession):
    // the package keys seen, those processed, the cached sizes to write or drop, and whether a write is due.
    public final ConcurrentHashMap.KeySetView keys = ConcurrentHashMap.newKeySet();
    public final Set processed = ConcurrentHashMap.newKeySet();
    public final Map pendingPut = new ConcurrentHashMap();
    public final Set pendingRemove = ConcurrentHashMap.newKeySet();
    public final AtomicBoolean needsSync = new AtomicBoolean();

    public KeyTracker() {
    }

    public KeyTracker(String method, String url, LinkedHashMap headers, byte[] body) {
        this.method = method;
        this.url = url;
        this.headers = headers;
        this.body = body;
    }

    @Override
    public Object run() {
        CasRangeInfo info = null;
        if (partFile.isFile() && metaFile.isFile()) {
            try (BufferedReader r = new BufferedReader(new InputStreamReader(
                    new FileInputStream(metaFile), StandardCharsets.UTF_8))) {
                long offset = Long.parseLong(r.readLine().trim());
                long total = Long.parseLong(r.readLine().trim());
                String validator = r.readLine();
                if (offset > 0 && offset < total && partFile.length() == offset) {
                    info = new CasRangeInfo(offset, total, validator == null ? "" : validator);
                }
            } catch (IOException | RuntimeException e) {
                // A torn or foreign meta file counts as no resume point.
            }
        }
        if (info == null) {
            HostCasStore.deleteEntryFiles(store, entry);
        }
        return info;
    }
}
