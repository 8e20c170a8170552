/*
 * Reports one event given its id, type, name, a mode flag and extra text.
 */
package unnamed;

public interface EventLogger {
    void report(String eventId, String type, String name, boolean eventMode, String extra);
}
