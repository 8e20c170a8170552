/*
 * Appender that prints each message to Android logcat, optionally rewriting it through a Formatter
 * first. It can be built directly, through Builder, or through Companion.build, which hands a
 * fresh Builder to a Kotlin lambda for configuration and then builds.
 */
package com.taptap.logger.appender;

import android.util.Log;

import com.taptap.logger.formatter.Formatter;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class AndroidAppender extends AbsAppender {

    private final Formatter formatter;

    public static final class Builder {
        private int level;
        private Formatter formatter;

        public Builder() {
            // Defaults to VERBOSE and no formatter, the same as the no-argument constructor.
            level = Log.VERBOSE;
        }

        public final int getLevel() {
            return level;
        }

        public final Formatter getFormatter() {
            return formatter;
        }

        public final void setLevel(int level) {
            this.level = level;
        }

        public final void setFormatter(Formatter formatter) {
            this.formatter = formatter;
        }

        public final AndroidAppender build() {
            return new AndroidAppender(this);
        }
    }

    public static final Companion Companion = new Companion();

    public AndroidAppender() {
        this(Log.VERBOSE, null);
    }

    public AndroidAppender(int level, Formatter formatter) {
        this.formatter = formatter;
        setLevel(level);
    }

    private AndroidAppender(Builder builder) {
        this(builder.getLevel(), builder.getFormatter());
    }

    /**
     * Uses the formatter's output only when a formatter is set and it returns non-null; otherwise
     * the raw msg is printed. The logcat tag joins module and tag with a dot, so module "net" and
     * tag "Http" give "net.Http".
     */
    @Override
    public void doAppend(int level, String module, String tag, String msg) {
        String printMsg = msg;
        Formatter f = formatter;
        if (f != null) {
            String format = f.format(level, module, tag, msg);
            if (format != null) {
                printMsg = format;
            }
        }
        Log.println(level, module + "." + tag, printMsg);
    }

    public static final class Companion {
        private Companion() {
        }

        public final AndroidAppender build(Function1<? super Builder, Unit> block) {
            Builder builder = new Builder();
            block.invoke(builder);
            return builder.build();
        }
    }
}
