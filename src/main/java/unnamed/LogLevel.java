/*
 * Orders log severities from debug up to error, with LevelNone as the fifth value.
 */
package unnamed;

public enum LogLevel {
    LevelDebug,
    LevelInfo,
    LevelWarning,
    LevelError,
    LevelNone
}
