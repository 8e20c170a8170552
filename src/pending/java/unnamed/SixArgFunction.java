/*
 * ClickTarget that takes six untyped arguments and returns an untyped result.
 */
package unnamed;

public interface SixArgFunction extends ClickTarget {
  Object invoke(Object p0, Object p1, Object p2, Object p3, Object p4, Object p5);
}
