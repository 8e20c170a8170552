/*
 * Creates a StateListener3 from a d62 and a vl.
 */
package unnamed;

public interface RequestFactory {

    StateListener3 create(d62 lottieDrawable, vl layer);
}
