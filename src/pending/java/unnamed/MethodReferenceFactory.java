/*
 * Function reference holder whose reflection info always describes AuthoritativeRegistry's
 * deleteByMiniAppId method, taking a Context, two Strings and a Long and returning void. Both
 * switch branches in every method are identical, so variant changes nothing. Equality and hash
 * come from that reflection info alone.
 */
package unnamed;

public final class MethodReferenceFactory implements FunctionReferenceHolder {
    /**
     * Stored and switched on, but every branch gives the same result.
     */
    public final int variant;

    public MethodReferenceFactory(int variant) {
        this.variant = variant;
    }

    @Override
    public final FunctionRefInfo getReflectionInfo() {
        switch (variant) {
            case 0:
                return new FunctionRefInfo(4, AuthoritativeRegistry.instance, AuthoritativeRegistry.class, "deleteByMiniAppId", "deleteByMiniAppId(Landroid/content/Context;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Long;)V", 0);

            default:
                return new FunctionRefInfo(4, AuthoritativeRegistry.instance, AuthoritativeRegistry.class, "deleteByMiniAppId", "deleteByMiniAppId(Landroid/content/Context;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Long;)V", 0);
        }
    }

    @Override
    public final boolean equals(Object other) {
        switch (variant) {
            case 0:
                // Only another MethodReferenceFactory can be equal. Because both sides build the
                // same reflection info, any two instances compare equal whatever their variant.
                if (!(other instanceof MethodReferenceFactory) || !(other instanceof FunctionReferenceHolder)) {
                    return false;
                }
                return this.getReflectionInfo().equals(((FunctionReferenceHolder) other).getReflectionInfo());

            default:
                if (!(other instanceof MethodReferenceFactory) || !(other instanceof FunctionReferenceHolder)) {
                    return false;
                }
                return this.getReflectionInfo().equals(((FunctionReferenceHolder) other).getReflectionInfo());
        }
    }

    @Override
    public final int hashCode() {
        switch (variant) {
            case 0:
                // Matches equals: every instance hashes to the same reflection-info hash.
                return this.getReflectionInfo().hashCode();
            default:
                return this.getReflectionInfo().hashCode();
        }
    }
}
