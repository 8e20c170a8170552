package unnamed;

/**
 * What the launcher's reducer asks the session to do after an event (cancel or schedule a timed
 * event, release a container, tear a launch down ...). The effects carry only values.
 */
public interface LaunchEffect {
}
