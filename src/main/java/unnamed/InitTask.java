/*
 * Runs one of two startup jobs chosen by taskId. Task 0 loads EmojiCompat inside a trace section,
 * and only when it is already configured. Any other id syncs the Themis foreground state, unless
 * an activity start has already been observed.
 */
package unnamed;

import android.os.Trace;

import androidx.emoji2.text.EmojiCompat;

import com.taptap.sdk.themis.lite.Themis;

public final class InitTask implements Runnable {
    public final int taskId;

    public InitTask(int taskId) {
        this.taskId = taskId;
    }

    @Override
    public final void run() {
        if (this.taskId == 0) {
            boolean traceEnabled;
            try {
                Trace.beginSection("EmojiCompat.EmojiCompatInitializer.run");
                traceEnabled = EmojiCompat.isConfigured();
                if (traceEnabled) {
                    EmojiCompat.get().load();
                }
            }
            finally {
                // Sits in finally so the trace section is closed even if load throws, which keeps
                // begin and end paired.
                Trace.endSection();
            }
        } else if (!Themis.s_activityStartObserved) {
            Themis.syncAppForeground();
        }
    }
}
