/*
 * Helpers for the logging package: locating the stack frame just after a known caller class,
 * mapping numeric levels onto LogBuffer levels, and rendering a throwable's stack trace.
 * LogcatFormatter uses the frame lookup to prefix messages. The single shared instance holds no
 * state.
 */
package com.taptap.logger.utils;

import com.taptap.logger.appender.LogBuffer;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class TLogUtils {

    /**
     * Frames with a lower index are never compared.
     */
    private static final int MIN_STACK_OFFSET = 7;

    public static final TLogUtils INSTANCE = new TLogUtils();

    private TLogUtils() {
    }

    // index of the frame right after the first matching caller class
    private final int getStackOffset(StackTraceElement[] elements, List<String> list) {
        // Callers are tried in list order, so an earlier name wins even if a later name's frame is
        // nearer the top of the stack.
        for (String caller : list) {
            int length = elements.length;
            for (int i = MIN_STACK_OFFSET; i < length; i++) {
                if (Intrinsics.areEqual(caller, elements[i].getClassName())) {
                    return i + 1;
                }
            }
        }
        return -1;
    }

    public final int logcatLevelToFileLevel(int i) {
        // Levels at or below 2 map to verbose and 3 through 7 map to debug, info, warning, error
        // and fatal; for example 6 gives LEVEL_ERROR, while 8 or any higher value gives
        // LEVEL_NONE.
        return i <= 2 ? LogBuffer.Companion.getLEVEL_VERBOSE() : i == 3 ? LogBuffer.Companion.getLEVEL_DEBUG() : i == 4 ? LogBuffer.Companion.getLEVEL_INFO() : i == 5 ? LogBuffer.Companion.getLEVEL_WARNING() : i == 6 ? LogBuffer.Companion.getLEVEL_ERROR() : i == 7 ? LogBuffer.Companion.getLEVEL_FATAL() : LogBuffer.Companion.getLEVEL_NONE();
    }

    public final StackTraceElement getTLogStackTrace(List<String> callers) {
        Intrinsics.checkNotNullParameter(callers, "callers");
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        Intrinsics.checkNotNullExpressionValue(stackTrace, "trace");
        int stackOffset = getStackOffset(stackTrace, callers);
        // A match on the last frame leaves no frame after it, so null is returned rather than
        // reading past the array.
        if (stackOffset == -1 || stackOffset >= stackTrace.length) {
            return null;
        }
        return stackTrace[stackOffset];
    }

    public final String getStackTraceString(Throwable tr) {
        Intrinsics.checkNotNullParameter(tr, "tr");
        Throwable current = tr;
        // Walks the cause chain first; if any throwable in it is an UnknownHostException the
        // result is empty, otherwise the full trace of the original throwable is printed.
        while (true) {
            if (current == null) {
                StringWriter stringWriter = new StringWriter();
                PrintWriter printWriter = new PrintWriter(stringWriter);
                tr.printStackTrace(printWriter);
                printWriter.flush();
                String trace = stringWriter.toString();
                Intrinsics.checkNotNullExpressionValue(trace, "sw.toString()");
                return trace;
            } else if (current instanceof UnknownHostException) {
                return "";
            } else {
                current = current.getCause();
            }
        }
    }
}
