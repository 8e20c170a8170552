/*
 * Result record whose kind is fixed by the constructor used: 0 holds an ApiRoutePlan, 1 classifies
 * a failure, 2 holds only a category and time, and 3 is empty. For a failure, category ranks the
 * exception and timestamp is the time since the start. payload may later be replaced by a Bitmap
 * through setBitmap.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.SystemClock;

public final class LoadResult2 {
    public int category;
    public final int kind;
    public Object payload;
    public long timestamp;

    public LoadResult2(long j, Exception exc) {
        this.kind = 1;
        Throwable throwable = exc;
        // j is a start time from elapsedRealtime, so the timestamp is the elapsed duration in
        // milliseconds, not a point in time.
        this.timestamp = SystemClock.elapsedRealtime() - j;
        if (exc instanceof AdLoadException) {
            this.category = 2;
            this.payload = exc;
            return;
        }
        // Camera initialization failures are classified by their cause when one exists:
        // CameraUnavailableException gives 2, IllegalArgumentException gives 1, anything else
        // gives 0.
        if (exc instanceof androidx.camera.core.InitializationException) {
            Throwable cause = exc.getCause();
            if (cause != null) {
                throwable = cause;
            }
            // The unwrapped cause, not the wrapper, is kept as payload.
            this.payload = throwable;
            if (throwable instanceof androidx.camera.core.CameraUnavailableException) {
                this.category = 2;
                return;
            } else if (throwable instanceof IllegalArgumentException) {
                this.category = 1;
                return;
            } else {
                this.category = 0;
                return;
            }
        }
        // Any other exception falls into category 0 with the exception kept unchanged.
        this.category = 0;
        this.payload = exc;
    }

    public final long getTimestamp() {
        switch (this.kind) {
            case 0:
                return this.timestamp;
            default:
                return this.timestamp;
        }
    }

    public LoadResult2(ApiRoutePlan apiRoutePlan, int i, long j) {
        this.kind = 0;
        this.payload = apiRoutePlan;
        this.category = i;
        this.timestamp = j;
    }

    public LoadResult2(int i, long j) {
        this.kind = 2;
        this.category = i;
        this.timestamp = j;
    }

    public LoadResult2() {
        this.kind = 3;
    }

    /**
     * The cast throws ClassCastException when payload is not a Bitmap, so check hasBitmap first.
     */
    public final Bitmap getBitmap() {
        return (Bitmap) this.payload;
    }

    public final int getCategory() {
        return this.category;
    }

    public final boolean hasBitmap() {
        return this.payload instanceof Bitmap;
    }

    public final void setBitmap(Bitmap bitmap) {
        this.payload = bitmap;
    }

    public final String toString() {
        switch (this.kind) {
            case 0:
                // Only kind 0 gets this form; category is printed as generation and timestamp as
                // sequence.
                return "Run{entries=" + ((ApiRoutePlan) this.payload).entries.size() + ",generation=" + this.category + ",sequence=" + this.timestamp + "}";
            default:
                return super.toString();
        }
    }
}
