package com.taptap.instantgame.capability.interf;

import android.app.Activity;

import java.util.Map;

/**
 * Social pages provided by the host. Each call reports back through its callback; param keys are
 * in RelationUiParams.
 */
public interface IInstantGameRelationUi {

    /**
     * Open friends picker.
     */
    void showFriendsPicker(Activity activity, Map<String, ?> params, IRelationUiCallback callback);

    /**
     * Open user profile page.
     */
    void showUserProfile(Activity activity, Map<String, ?> params, IRelationUiCallback callback);

    /**
     * Show sayHi entry.
     */
    void showSayHi(Activity activity, Map<String, ?> params, IRelationUiCallback callback);

    /**
     * Open messenger entry.
     */
    void showMessenger(Activity activity, IRelationUiCallback callback);
}
