/*
 * A singleton java.util.logging handler that sends each record's converted level, logger name,
 * message and throwable straight to LogDispatcher.
 */
package unnamed;

import java.util.concurrent.CopyOnWriteArraySet;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

public final class LogRecordHandler extends Handler {
    /**
     * flush and close do nothing, because each record is dispatched at once and nothing is held
     * back.
     */
    @Override
    public final void flush() {
    }

    @Override
    public final void close() {
    }

    public static final LogRecordHandler INSTANCE = new LogRecordHandler();

    @Override
    public final void publish(LogRecord logRecord) {
        CopyOnWriteArraySet listeners = LogDispatcher.listeners;
        String loggerName = logRecord.getLoggerName();
        int level = AbstractSdkCore.toLevel(logRecord);
        // getMessage returns the raw message, so record parameters are not substituted.
        String message = logRecord.getMessage();
        LogDispatcher.dispatch(level, loggerName, message, logRecord.getThrown());
    }
}
