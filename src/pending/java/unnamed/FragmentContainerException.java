package unnamed;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Thrown when a fragment is added to a container that is not a FragmentContainerView,
 * or when a fragment is added to a container through a &lt;fragment&gt; tag.
 */
public final class FragmentContainerException extends FragmentException {
    public final ViewGroup container;

    /**
     * kind 1 builds the "not a FragmentContainerView" message and checks the fragment for null.
     * Any other kind builds the <fragment> tag message. The message is built before the check
     * runs.
     */
    public FragmentContainerException(Fragment fragment, ViewGroup container, int kind) {
        super(fragment, (kind != 1) ? "Attempting to use <fragment> tag to add fragment " + fragment + " to container " + container : "Attempting to add fragment " + fragment + " to container " + container + " which is not a FragmentContainerView");
        if (kind == 1) {
            LangUtils.checkParameterNotNull(fragment, "fragment");
        }
        this.container = container;
    }
}
