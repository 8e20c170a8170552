/*
 * Fixed flag set that always reports enabled, never reports hidden, and returns itself from
 * asSelf.
 */
package unnamed;

public final class ConstantFlags extends FlagsBase implements Flags {

    @Override
    public final boolean isEnabled() {
        return true;
    }

    @Override
    public final boolean isHidden() {
        return false;
    }

    @Override
    public final ConstantFlags asSelf() {
        return this;
    }
}
