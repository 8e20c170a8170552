/*
 * Unchecked exception that carries only a message, with no cause attached.
 */
package unnamed;

public final class ContainerException extends RuntimeException {
    public ContainerException(String message) {
        super(message);
    }
}
