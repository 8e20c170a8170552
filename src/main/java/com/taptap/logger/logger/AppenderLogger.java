/*
 * Fans each logging call out to an ordered list of appenders. A logger is made either from a list
 * directly or through a Builder, whose list becomes the logger's own list rather than a copy.
 * Flush, print and release reach every appender in list order, while the enabled check stops at
 * the first appender that accepts the level. After release the list is empty, so later calls reach
 * no appender until new ones are added.
 */
package com.taptap.logger.logger;

import com.taptap.logger.appender.Appender;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class AppenderLogger implements Logger {

    /**
     * Shared with the Builder that created this logger, so changes made through either are seen by
     * both.
     */
    private final ArrayList<Appender> appenderList;

    public static final class Builder {
        private final ArrayList<Appender> appenderList = new ArrayList<>();

        public final ArrayList<Appender> getAppenderList() {
            return this.appenderList;
        }

        public final AppenderLogger build() {
            return new AppenderLogger(this, null);
        }
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private Companion() {
        }

        /**
         * Runs the block on a fresh Builder so it can fill the appender list, then builds from
         * that same Builder.
         */
        public final AppenderLogger build(Function1<? super Builder, Unit> block) {
            Intrinsics.checkNotNullParameter(block, "block");
            Builder builder = new Builder();
            block.invoke(builder);
            return builder.build();
        }
    }

    public static final Companion Companion = new Companion(null);

    public AppenderLogger(Builder builder, DefaultConstructorMarker defaultConstructorMarker) {
        this(builder);
    }

    private AppenderLogger(Builder builder) {
        this(builder.getAppenderList());
    }

    public AppenderLogger(ArrayList<Appender> appenderList) {
        Intrinsics.checkNotNullParameter(appenderList, "appenderList");
        // The list is stored as given; later addAppender calls append to it.
        this.appenderList = appenderList;
    }

    public final void addAppender(Appender appender) {
        Intrinsics.checkNotNullParameter(appender, "appender");
        this.appenderList.add(appender);
    }

    @Override
    public void flush(boolean flag) {
        ArrayList<Appender> appenders = this.appenderList;
        int size = appenders.size();
        for (int i = 0; i < size; i++) {
            appenders.get(i).flush(flag);
        }
    }

    @Override
    public boolean isEnable(int level) {
        ArrayList<Appender> appenders = this.appenderList;
        int size = appenders.size();
        for (int i = 0; i < size; i++) {
            if (appenders.get(i).isEnable(level)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void println(int level, String module, String tag, String msg) {
        Intrinsics.checkNotNullParameter(module, "module");
        Intrinsics.checkNotNullParameter(tag, "tag");
        Intrinsics.checkNotNullParameter(msg, "msg");
        ArrayList<Appender> appenders = this.appenderList;
        int size = appenders.size();
        for (int i = 0; i < size; i++) {
            // Every appender receives the same arguments, in list order.
            appenders.get(i).append(level, module, tag, msg);
        }
    }

    @Override
    public void release() {
        ArrayList<Appender> appenders = this.appenderList;
        int size = appenders.size();
        for (int i = 0; i < size; i++) {
            appenders.get(i).release();
        }
        // Appenders are released first and then dropped, so a second release finds nothing to
        // release.
        this.appenderList.clear();
    }
}
