/*
 * Supplies a value chosen by kind. Kinds 0 and 1 both return the owner's activity, and any other
 * kind returns whether privacy is accepted for the owner's bridge, boxed as a Boolean.
 */
package unnamed;

import kotlin.jvm.functions.Function0;

public final class ResultSupplier implements Function0 {
    public final int kind;
    public final HomeLaunchManager owner;

    public ResultSupplier(HomeLaunchManager owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return this.owner.getActivity();
            case 1:
                return this.owner.getActivity();
            default:
                return Boolean.valueOf(CommonUtils2.isPrivacyAccepted(this.owner.bridge));
        }
    }
}
