/*
 * Single callback invoked with a Fragment.
 */
package unnamed;

import androidx.fragment.app.Fragment;

public interface FragmentListener {
    void onFragment(Fragment fragment);
}
