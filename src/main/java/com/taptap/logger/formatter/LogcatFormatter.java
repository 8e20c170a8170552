/*
 * Prefixes each log message with the source location of the code that called into logging. The
 * caller's frame is found by TLogUtils from a list of class names, which ends with TLog's name
 * after any names given at construction, and only the location part of that frame is kept.
 */
package com.taptap.logger.formatter;

import com.taptap.logger.TLog;
import com.taptap.logger.utils.TLogUtils;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class LogcatFormatter implements Formatter {

    private final List<String> callers = new ArrayList<>();

    public LogcatFormatter() {
        // Bit 1 of the mask is set, so no list is taken and only TLog's name is searched for.
        this(null, 1, null);
    }

    public LogcatFormatter(List callers, int defaultsMask, DefaultConstructorMarker defaultConstructorMarker) {
        this((defaultsMask & 1) != 0 ? null : callers);
    }

    /**
     * Passed names are added before TLog's name, so the stack search tries them first.
     */
    public LogcatFormatter(List<String> list) {
        if (list != null) {
            getCallers().addAll(list);
        }
        this.callers.add(TLog.class.getName());
    }

    public final List<String> getCallers() {
        return this.callers;
    }

    @Override
    public String format(int level, String module, String tag, String msg) {
        Intrinsics.checkNotNullParameter(module, "module");
        Intrinsics.checkNotNullParameter(tag, "tag");
        Intrinsics.checkNotNullParameter(msg, "msg");
        StackTraceElement tLogStackTrace = TLogUtils.INSTANCE.getTLogStackTrace(this.callers);
        String traceText = tLogStackTrace == null ? null : tLogStackTrace.toString();
        if (traceText != null) {
            // keep only the "(File.java:line)" part of the caller's frame as prefix
            String substring = traceText.substring(StringsKt.indexOf(traceText, '(', 0, false), traceText.length());
            Intrinsics.checkNotNullExpressionValue(substring, "(this as java.lang.Strin\u2026ing(startIndex, endIndex)");
            // For a frame text like com.app.Game.run(Game.java:42) and msg "hi", the result is
            // "(Game.java:42)hi", with no separator added.
            return Intrinsics.stringPlus(substring, msg);
        }
        // No frame after a listed caller exists, so the message is returned unchanged.
        return msg;
    }
}
