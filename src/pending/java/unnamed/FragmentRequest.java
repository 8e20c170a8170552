/*
 * FragmentBase subtype that adds nothing and passes the fragment and tag up.
 */
package unnamed;

import androidx.fragment.app.Fragment;

public final class FragmentRequest extends FragmentBase {
   public FragmentRequest(Fragment fragment, String tag) {
      super(fragment, tag);
   }
}
