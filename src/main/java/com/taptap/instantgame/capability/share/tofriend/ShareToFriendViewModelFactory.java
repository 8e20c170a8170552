/*
 * Builds the share-to-friend view model and passes it the game-info supplier. Any other requested
 * class is rejected.
 */
package com.taptap.instantgame.capability.share.tofriend;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public final class ShareToFriendViewModelFactory implements ViewModelProvider.Factory {
    private final Function0 getGameInfo;

    public ShareToFriendViewModelFactory(Function0 getGameInfo) {
        Intrinsics.checkNotNullParameter(getGameInfo, "getGameInfo");
        this.getGameInfo = getGameInfo;
    }

    public final Function0 getGetGameInfo() {
        return getGameInfo;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> cls) {
        Intrinsics.checkNotNullParameter(cls, "modelClass");
        // The requested class must be ShareToFriendViewModel or one of its supertypes, such as
        // ViewModel. Any other class falls through to the exception.
        if (cls.isAssignableFrom(ShareToFriendViewModel.class)) {
            return (T) new ShareToFriendViewModel(this.getGameInfo);
        }
        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
