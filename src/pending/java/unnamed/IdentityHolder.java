/*
 * Stateless type exposed as a single shared instance.
 */
package unnamed;

public final class IdentityHolder implements HolderType {
    public static final IdentityHolder INSTANCE = new IdentityHolder();
}
