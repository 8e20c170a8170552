/*
 * FragmentBase subtype that passes the fragment and entry tag through unchanged.
 */
package unnamed;

import androidx.fragment.app.Fragment;

public final class FragmentTag extends FragmentBase {
    public FragmentTag(Fragment fragment, String entryTag) {
        super(fragment, entryTag);
    }
}
