/*
 * Declares open, flush and close operations on a file named by path.
 */
package unnamed;

public interface FileHandle {
    void open(final String path);

    void flush();

    void close();
}
