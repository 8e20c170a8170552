/*
 * Signals a text-data failure as a TextException carrying only a message.
 */
package unnamed;

public final class TextDataException extends TextException {

  public TextDataException(String message) {
    super(message);
  }

}
