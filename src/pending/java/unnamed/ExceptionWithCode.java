/*
 * A CodedIOException that passes its cause and int code unchanged to the superclass.
 */
package unnamed;

public final class ExceptionWithCode extends CodedIOException {
    public ExceptionWithCode(Exception exc, int i) {
        super(exc, i);
    }
}
