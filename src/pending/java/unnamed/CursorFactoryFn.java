/*
 * A ClickTarget that is also a four-argument function returning an Object.
 */
package unnamed;

public interface CursorFactoryFn extends ClickTarget {
    Object invoke(Object p1, Object p2, Object p3, Object p4);
}
