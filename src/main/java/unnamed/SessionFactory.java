/*
 * Maps a key and the current render session to the session for this factory's app id. A matching
 * session is kept, while a different one has its frame monitoring stopped and is replaced.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import com.taptap.h5game.container.H5GameActivity;

import java.lang.ref.WeakReference;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Intrinsics;

public final class SessionFactory extends Lambda implements Function2 {
    public final String appId;
    public final H5GameActivity activity;
    public final long timestamp;

    public SessionFactory(String str, H5GameActivity h5GameActivity, long j) {
        super(2);
        this.appId = str;
        this.activity = h5GameActivity;
        this.timestamp = j;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Integer num = (Integer) obj;
        RenderSession renderSession = (RenderSession) obj2;
        // The integer key is only null-checked. It has no effect on the result.
        Intrinsics.checkNotNullParameter(num, "<anonymous parameter 0>");
        // A session is reused only when its name equals appId. A null session always produces a
        // new one.
        if (renderSession != null && renderSession.name.equals(this.appId)) {
            return renderSession;
        }
        if (renderSession != null) {
            H5GamePerformanceStats stats = H5GamePerformanceStats.INSTANCE;
            H5GamePerformanceStats.stopFrameMonitoring(renderSession);
        }
        // The activity is held weakly, so the session alone does not keep it from being collected.
        return new RenderSession(new WeakReference<>(this.activity), this.appId, this.timestamp);
    }
}
