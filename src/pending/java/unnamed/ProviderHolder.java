/*
 * Wraps a PackageInfoHolder as a MediaUtils subtype and returns it unchanged from getProvider.
 */
package unnamed;

public final class ProviderHolder extends MediaUtils {
    public final PackageInfoHolder provider;

    public ProviderHolder(PackageInfoHolder provider) {
        this.provider = provider;
    }

    public final PackageInfoHolder getProvider() {
        return this.provider;
    }

}
