package unnamed;

/**
 * An input to the home launcher's container state: the launcher hands each one to its reducer,
 * which decides the next state and the effects. The events carry only values.
 */
public interface ContainerEvent {
}
