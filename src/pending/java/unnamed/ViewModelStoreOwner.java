/*
 * Declares one accessor for the ViewModelStore an implementer provides.
 */
package unnamed;

public interface ViewModelStoreOwner {
    ViewModelStore getViewModelStore();
}
