/*
 * A final class with no members of its own; everything it does comes from its superclass.
 */
package unnamed;

public final class AppFragment extends androidx.fragment.app.s {}
