/*
 * An SqlStatement that can also be released when its holder is done with it.
 */
package unnamed;

public interface ReleasableSource extends SqlStatement {
    void release();
}
