/*
 * Keeps recent log records in one static list shared by all callers. addLog appends an entry, and
 * when the list already holds 1000 entries it removes the first one before adding.
 */
package unnamed;

import android.util.Log;

import java.util.concurrent.CopyOnWriteArrayList;
import kotlin.jvm.internal.Intrinsics;

/**
 * In-memory log buffer; the oldest record is dropped once it is full.
 */
public final class TapLogBuffer {

    public static final CopyOnWriteArrayList<LogBufferEntry> logBuffer = new CopyOnWriteArrayList<>();
    public static final int MAX_BUFFER_SIZE;

    static {
        MAX_BUFFER_SIZE = 1000;
    }

    /**
     * module and tag must be non-null, or the checks throw before anything is stored; text and th
     * are not checked here.
     */
    public static void addLog(int type, String module, String tag, String text, Throwable th) {
        Intrinsics.checkNotNullParameter(module, "module");
        Intrinsics.checkNotNullParameter(tag, "tag");
        try {
            CopyOnWriteArrayList<LogBufferEntry> copyOnWriteArrayList = logBuffer;
            if (copyOnWriteArrayList.size() >= MAX_BUFFER_SIZE) {
                copyOnWriteArrayList.remove(0);
            }
            copyOnWriteArrayList.add(new LogBufferEntry(type, module, tag, text, th));
        } catch (Throwable e) {
            String message = e.getMessage();
            Log.e("taplogger", message != null ? message : "");
        }
    }

}
