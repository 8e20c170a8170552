/*
 * Appender that writes messages to log files through a LogBuffer configured by an XLogConfig.
 * Builder supplies file settings with defaults and converts its logcat-scale level to the file
 * scale for the buffer, while the appender itself keeps the logcat-scale level. Each append
 * converts its level the same way and hands the buffer a module.tag string; flush and release run
 * the base class step before reaching the buffer.
 */
package com.taptap.logger.appender;

import android.util.Log;

import com.taptap.logger.interceptor.Interceptor;
import com.taptap.logger.utils.TLogUtils;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class FileAppender extends AbsAppender {

    /**
     * Created once in the constructor; doAppend, flush and release read it into a local and do
     * nothing if it is null.
     */
    private LogBuffer logBuffer;

    public static final class Builder {
        private final String logFilePath;
        private int level;
        private ArrayList<Interceptor> interceptors;
        private int appenderMode;
        private String pubKey;
        private int compressMode;
        private int compressLevel;
        private String cacheDir;
        private int cacheDays;

        private String namePrefix;

        /**
         * Defaults: VERBOSE level, name prefix "TapLog", asynchronous appender mode, ZLIB
         * compression mode, compression level 0 (the int default, as it is not set here), seven
         * cache days, empty pubKey and cacheDir, and an empty interceptor list.
         */
        public Builder(String logFilePath) {
            this.logFilePath = logFilePath;
            level = Log.VERBOSE;
            namePrefix = "TapLog";
            appenderMode = LogBuffer.Companion.getAppednerModeAsync();
            pubKey = "";
            compressMode = LogBuffer.Companion.getZLIB_MODE();
            cacheDir = "";
            cacheDays = 7;
            interceptors = new ArrayList<>();
        }

        /**
         * Returns the live list, so callers can add interceptors to it before build; after
         * setInterceptors(null) the appender gets none, since the constructor skips a null list.
         */
        public final ArrayList<Interceptor> getInterceptors() {
            return interceptors;
        }

        public final void setInterceptors(ArrayList<Interceptor> interceptors) {
            this.interceptors = interceptors;
        }

        public final String getNamePrefix() {
            return namePrefix;
        }

        public final int getLevel() {
            return level;
        }

        public final void setLevel(int level) {
            this.level = level;
        }

        public final void setNamePrefix(String namePrefix) {
            this.namePrefix = namePrefix;
        }

        public final int getAppenderMode() {
            return appenderMode;
        }

        public final void setAppenderMode(int appenderMode) {
            this.appenderMode = appenderMode;
        }

        public final String getLogFilePath() {
            return logFilePath;
        }

        public final String getPubKey() {
            return pubKey;
        }

        public final void setPubKey(String pubKey) {
            this.pubKey = pubKey;
        }

        public final int getCompressMode() {
            return compressMode;
        }

        public final void setCompressMode(int compressMode) {
            this.compressMode = compressMode;
        }

        public final int getCompressLevel() {
            return compressLevel;
        }

        public final void setCompressLevel(int compressLevel) {
            this.compressLevel = compressLevel;
        }

        public final String getCacheDir() {
            return cacheDir;
        }

        public final void setCacheDir(String cacheDir) {
            this.cacheDir = cacheDir;
        }

        public final int getCacheDays() {
            return cacheDays;
        }

        public final void setCacheDays(int cacheDays) {
            this.cacheDays = cacheDays;
        }


        public final FileAppender build() {
            return new FileAppender(this);
        }
    }

    public static final Companion Companion = new Companion();

    /**
     * The level given here goes to setLevel unconverted and is independent of the level inside
     * xLogConfig, which the Builder path derives from the same value.
     */
    public FileAppender(int level, List<? extends Interceptor> interceptors, LogBuffer.XLogConfig xLogConfig) {
        setLevel(level);
        if (interceptors != null) {
            addInterceptor(interceptors);
        }
        logBuffer = new LogBuffer(xLogConfig);
    }

    /**
     * A builder level of Log.DEBUG goes to setLevel as is and to XLogConfig as
     * logcatLevelToFileLevel(Log.DEBUG).
     */
    private FileAppender(Builder builder) {
        this(builder.getLevel(),
                builder.getInterceptors(),
                new LogBuffer.XLogConfig(
                        TLogUtils.INSTANCE.logcatLevelToFileLevel(builder.getLevel()),
                        builder.getAppenderMode(),
                        builder.getLogFilePath(),
                        builder.getNamePrefix(),
                        builder.getPubKey(),
                        builder.getCompressMode(),
                        builder.getCompressLevel(),
                        builder.getCacheDir(),
                        builder.getCacheDays()));
    }

    /**
     * Converts each message's logcat level to the file scale on every call and tags it as
     * module.tag, so "net" and "Http" become "net.Http".
     */
    @Override
    public void doAppend(int level, String module, String tag, String msg) {
        LogBuffer buffer = logBuffer;
        if (buffer == null) {
            return;
        }
        buffer.write(
                TLogUtils.INSTANCE.logcatLevelToFileLevel(level), module + "." + tag, msg);
    }

    /**
     * Passes the sync flag on to the buffer's flushAsync after the base class flush.
     */
    @Override
    public void flush(boolean sync) {
        super.flush(sync);
        LogBuffer buffer = logBuffer;
        if (buffer == null) {
            return;
        }
        buffer.flushAsync(sync);
    }

    @Override
    public void release() {
        super.release();
        LogBuffer buffer = logBuffer;
        if (buffer == null) {
            return;
        }
        buffer.release();
    }

    /**
     * Builds from a required file path plus a Kotlin lambda that configures a fresh Builder.
     */
    public static final class Companion {
        private Companion() {
        }

        public final FileAppender build(
                String logFilePath, Function1<? super Builder, Unit> block) {
            Builder builder = new Builder(logFilePath);
            block.invoke(builder);
            return builder.build();
        }
    }


}
