/*
 * Supplies a default view-model factory, with empty creation extras unless an implementer
 * overrides them.
 */
package unnamed;

public interface ViewModelFactoryOwner {
    ViewModelFactory getDefaultViewModelProviderFactory();

    default LinkedMapBase getDefaultViewModelCreationExtras() {
        return EmptyCreationExtras.INSTANCE;
    }
}
