package unnamed;

import java.io.Serializable;
import java.util.Locale;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Chooses a naming scheme by kind. Kinds 0 and 1 count from 0, kind 2 counts from 1, and kind 3
 * reuses one fixed name. The int constructor always stores a counter, so kind 3 needs the String
 * constructor.
 */
public final class NamedThreadFactory implements ThreadFactory {
    public final int kind;
    /* Thread counter for kinds 0 to 2, fixed thread name for kind 3. */
    public final Serializable state;

    public NamedThreadFactory(int kind) {
        this.kind = kind;
        switch (kind) {
            case 1:
                this.state = new AtomicInteger(0);
                return;
            case 2:
                this.state = new AtomicInteger(1);
                return;
            default:
                this.state = new AtomicInteger(0);
                return;
        }
    }

    @Override // java.util.concurrent.ThreadFactory
    public final Thread newThread(Runnable runnable) {
        switch (this.kind) {
            case 0: {
                Thread thread = new Thread(runnable);
                Locale locale = Locale.US;
                // getAndIncrement returns the value before incrementing, so names run _0, _1, _2.
                // Concurrent calls never share a suffix.
                thread.setName("CameraX-core_camera_" + ((AtomicInteger) this.state).getAndIncrement());
                return thread;
            }
            case 1: {
                Thread thread = new Thread(runnable);
                Locale locale = Locale.US;
                thread.setName("CameraX-camerax_io_" + ((AtomicInteger) this.state).getAndIncrement());
                return thread;
            }
            case 2: {
                // This counter starts at 1, so the first thread name ends in -1.
                Thread thread = new Thread(runnable, "dradabex-click-prefetch-" + ((AtomicInteger) this.state).getAndIncrement());
                thread.setDaemon(true);
                return thread;
            }
            // The ad SDK's executors name their kinds here; each thread comes from its owner's helper.
            case 10:
                return com.tapsdk.tapad.internal.runtime.VideoPlayerManager.newReleaseThread(runnable);
            case 12:
                return com.tapsdk.tapad.internal.oaid.MsaOaidClient.newDaemonThread(runnable);
            case 16:
                return com.tapsdk.tapad.internal.ionia.IoniaManager.newPlaybackThread(runnable);
            case 17:
                return com.tapsdk.tapad.internal.ionia.IoniaManager.newEnrichThread(runnable);
            case 20:
                return com.tapsdk.tapad.internal.oaid.OaidSourceGroup.createCompletionThread(runnable);
            // LiteCloudSave's scheduler (3) and workers (4), and GameHostBridge's push thread (5)
            // and control pool (6), get a counter from the int constructor, which the fixed-name
            // case below cannot take as a name; their callers give no name, so the threads keep the
            // platform's default one. Kind 3 from the String constructor keeps its fixed name (below).
            case 3:
            case 4:
            case 5:
            case 6:
                if (this.state instanceof AtomicInteger) {
                    Thread thread = new Thread(runnable);
                    thread.setDaemon(true);
                    return thread;
                }
            default: {
                // Every thread from this factory gets the same name.
                Thread thread2 = new Thread(runnable, (String) this.state);
                thread2.setDaemon(true);
                return thread2;
            }
        }
    }

    public NamedThreadFactory(String name) {
        this.kind = 3;
        this.state = name;
    }
}
