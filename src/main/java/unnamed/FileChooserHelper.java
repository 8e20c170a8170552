/*
 * Tracks one pending file-chooser request from a web page: the callback to answer, the accepted
 * MIME types, and a camera capture target. startCapture creates a temporary JPEG in a per-instance
 * cache folder, exposes it through a FileProvider URI and starts the camera. deliverResult then
 * answers the callback, revokes the URI grant, deletes the capture file when no result came back,
 * and clears the capture fields. The coroutine scope runs on the main thread's immediate
 * dispatcher under a supervisor job.
 */
package unnamed;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.List;
import java.util.UUID;
import androidx.core.content.FileProvider;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.SupervisorKt;

public final class FileChooserHelper {
    public final Activity activity;
    public List acceptedMimeTypes;
    public File captureFile;
    public Function1 callback;
    public boolean capturing;
    public Uri captureUri;
    public boolean inProgress;
    public final File photoDir;
    public final ContextScope scope;
    /** Whether the page's chooser lets the user pick more than one file. */
    public boolean allowMultiple;
    /** Set when the activity is destroyed; no result is asked for after that. */
    public boolean isDestroyed;
    /** A running copy of picked files (a job), disposed of with the activity. */
    public Object pendingResource;

    public FileChooserHelper(Activity activity) {
        this.activity = activity;
        Job job = SupervisorKt.SupervisorJob(null);
        this.scope = new ContextScope(job.plus(Dispatchers.getMain().getImmediate()));
        this.acceptedMimeTypes = CollectionsKt.emptyList();
        // The random UUID gives each helper its own folder, so two helpers never share capture
        // files.
        this.photoDir = new File(activity.getCacheDir(), "h5-photos/" + UUID.randomUUID());
    }

    public final void deliverResult(Uri[] uris) {
        // The callback is cleared before it is called, so a second deliverResult call reaches no
        // callback and each request is answered at most once.
        Function1 pendingCallback = this.callback;
        this.callback = null;
        Uri uri = this.captureUri;
        if (uri != null) {
            // 3 is FLAG_GRANT_READ_URI_PERMISSION (1) plus FLAG_GRANT_WRITE_URI_PERMISSION (2),
            // the same grants the capture intent adds.
            this.activity.revokeUriPermission(uri, 3);
        }
        // A null result means cancelled or failed, so the empty capture file is removed. When URIs
        // are delivered, the file stays for the receiver to read.
        if (uris == null) {
            File file = this.captureFile;
            if (file != null) {
                file.delete();
            }
        }
        this.captureUri = null;
        this.captureFile = null;
        if (pendingCallback != null) {
            pendingCallback.invoke(uris);
        }
    }

    public final void startCapture() {
        Activity activity = this.activity;
        File dir = this.photoDir;
        try {
            // mkdirs is tried only when the folder is not already there; if it still cannot be
            // made, the catch answers with null.
            if (!(dir.isDirectory() || dir.mkdirs())) {
                throw new IllegalStateException("Check failed.");
            }
            File tempFile = File.createTempFile("capture-", ".jpg", dir);
            this.captureFile = tempFile;
            Uri uriForFile = FileProvider.getUriForFile(activity, activity.getPackageName() + ".h5.photos", tempFile);
            this.captureUri = uriForFile;
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            // "output" is the camera's EXTRA_OUTPUT key. The ClipData carries the same URI so that
            // the grant flags apply to it.
            intent.putExtra("output", uriForFile);
            intent.setClipData(ClipData.newRawUri("photo", uriForFile));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // 40961 is the request code that the activity result for this capture comes back with.
            activity.startActivityForResult(intent, 40961);
        } catch (Exception e) {
            // Any failure, such as a FileProvider lookup or a missing camera app, answers the
            // callback with null. That call also deletes a half-made capture file.
            deliverResult(null);
        }
    }
}
