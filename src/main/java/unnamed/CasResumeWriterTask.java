package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

/**
 * Opens a writer that continues a package's resume pair (HostCasStore.beginResume), under the
 * entry lock. The ".part" file moves to a session temp name under the session's kind-3 lease, so
 * that tmp cleanup leaves it alone, and the ".meta" is dropped: a writer that stops early again
 * saves a new pair through savePartial. Answers null when the pair no longer matches the range.
 */
public final class CasResumeWriterTask implements ValueTask {
    public final HostCasStore store;
    public final CasCacheEntry entry;
    public final CasRangeInfo resumeSource;

    public CasResumeWriterTask(HostCasStore store, CasCacheEntry entry, CasRangeInfo resumeSource) {
        this.store = store;
        this.entry = entry;
        this.resumeSource = resumeSource;
    }

    @Override
    public Object run() {
        File part = store.partFileFor(entry);
        if (!part.isFile() || part.length() != resumeSource.offset) {
            HostCasStore.deleteEntryFiles(store, entry);
            return null;
        }
        String token = UUID.randomUUID().toString();
        CasLookupResult lr = store.acquireLease(3, token, true);
        if (lr.status != 1) return null;
        CasLockHandle lock2 = (CasLockHandle) lr.value;
        if (lock2 == null) return null;
        File tmp = new File(store.tmpDir, token + ".part");
        if (!part.renameTo(tmp)) {
            lock2.close();
            return null;
        }
        store.metaFileFor(entry).delete();
        try {
            return new CacheEntryWriter(store, entry, 1, tmp, token, lock2, resumeSource.totalLength,
                    resumeSource.validator, resumeSource.offset);
        } catch (IOException e) {
            tmp.delete();
            lock2.close();
            return null;
        }
    }
}
