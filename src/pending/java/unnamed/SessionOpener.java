/*
 * Callback that opens a session by name and returns a SessionFactory2.
 */
package unnamed;

public interface SessionOpener {
  SessionFactory2 open(String name);
}
