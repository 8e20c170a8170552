/*
 * Adapts an IUserInfoGetter to the user-id provider interface by forwarding userId to getUserId.
 * It also exposes a function reference to that getter method, and equality and hashing go through
 * that reference, so two adapters over the same getter compare equal.
 */
package unnamed;

import com.taptap.instantgame.capability.dependency.IUserInfoGetter;
import com.taptap.instantgame.capability.dependency.tapdb.TapDBUserIdProvider;

import kotlin.Function;
import kotlin.jvm.internal.FunctionAdapter;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class UserInfoUserIdProvider implements TapDBUserIdProvider, FunctionAdapter {
    public final IUserInfoGetter userInfoGetter;

    public UserInfoUserIdProvider(IUserInfoGetter iUserInfoGetter) {
        this.userInfoGetter = iUserInfoGetter;
    }

    @Override
    public final String userId() {
        return this.userInfoGetter.getUserId();
    }

    @Override
    public final Function<?> getFunctionDelegate() {
        // A new reference is built on each call; it compares by the bound getter and the method
        // signature, not by identity.
        return new FunctionReferenceImpl(0, this.userInfoGetter, IUserInfoGetter.class, "getUserId", "getUserId()Ljava/lang/String;", 0);
    }

    @Override
    public final boolean equals(Object obj) {
        // Any object that is both a provider and a FunctionAdapter is compared by its delegate;
        // anything else is unequal.
        return ((obj instanceof TapDBUserIdProvider) && (obj instanceof FunctionAdapter)) ? getFunctionDelegate().equals(((FunctionAdapter) obj).getFunctionDelegate()) : false;
    }

    @Override
    public final int hashCode() {
        return getFunctionDelegate().hashCode();
    }
}
