/*
 * Passes each fragment it receives to onAttachFragment of the fragment given at construction.
 */
package unnamed;

import androidx.fragment.app.Fragment;

public final class FragmentAttachForwarder implements FragmentListener {
    public final Fragment fragment;

    @Override
    public final void onFragment(Fragment another) {
        this.fragment.onAttachFragment(another);
    }

    public FragmentAttachForwarder(Fragment fragment) {
        this.fragment = fragment;
    }
}
