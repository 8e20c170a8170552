package unnamed;

import java.io.File;
import java.io.InputStream;
import java.nio.channels.FileLock;

/**
 * One download the resource store (ResourceStore) runs, keyed by its core job: the object it
 * writes (objectKey, from the request's name and type), the descriptor the stored object must
 * match, and what the running transfer holds (call, response, body, object lock). The store
 * guards the fields with its stateLock; the digest cache remembers the last verified file.
 */
public final class ActiveDownload {
    public final String objectKey;
    public final String descriptor;
    public final ResourceRequest request;
    public volatile boolean cancelled;
    public boolean cancelRequested;
    public FileLock lock;
    public ResponseBuilder call;
    public ResponseCloser response;
    public InputStream body;
    public int digestAlgorithm;
    public String cachedDigest;
    public long cachedLength = -1L;
    public File cachedFile;
    public long cachedModified = -1L;

    public ActiveDownload(String objectKey, String descriptor, ResourceRequest request) {
        this.objectKey = objectKey;
        this.descriptor = descriptor;
        this.request = request;
    }
}
