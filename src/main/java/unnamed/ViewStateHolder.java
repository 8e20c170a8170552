/*
 * Gives two distinct shared ViewStateHolder instances, EMPTY and PLACEHOLDER, created once when
 * the class loads.
 */
package unnamed;

public final class ViewStateHolder extends HolderBase {

	public static final ViewStateHolder EMPTY;

	public static final ViewStateHolder PLACEHOLDER;

	static {
		EMPTY = new ViewStateHolder();
		PLACEHOLDER = new ViewStateHolder();
	}
}
