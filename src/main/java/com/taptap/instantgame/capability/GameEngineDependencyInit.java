/*
 * Hands one host-supplied IGameCapabilityDependency object to a fixed sequence of helper
 * singletons so that each of them can later serve the game engine through it. The class is a
 * stateless singleton: INSTANCE is built once in the static initializer, and init is its only
 * operation. init makes eighteen calls on seventeen helpers, in the order written. The host has to
 * call init before any of those helpers relies on the dependency; this class keeps nothing itself,
 * so whatever is stored lives in the helpers.
 */
package com.taptap.instantgame.capability;

import com.taptap.instantgame.capability.dependency.share.ShareUtils;
import com.taptap.instantgame.capability.dependency.utils.BaseUIUtils;
import com.taptap.instantgame.capability.dependency.utils.BeforeExitGameUtil;
import com.taptap.instantgame.capability.dependency.utils.DesktopShortcutUtil;
import com.taptap.instantgame.capability.dependency.utils.DialogUtils;
import com.taptap.instantgame.capability.dependency.utils.GameDebugLogUtil;
import com.taptap.instantgame.capability.dependency.utils.GamePowerController;
import com.taptap.instantgame.capability.dependency.utils.HostTrackerLogUtils;
import com.taptap.instantgame.capability.dependency.utils.HostUserInfoUtils;
import com.taptap.instantgame.capability.dependency.utils.ImageLoaderUtils;
import com.taptap.instantgame.capability.dependency.utils.KVUtils;
import com.taptap.instantgame.capability.dependency.utils.LeaderboardUtils;
import com.taptap.instantgame.capability.dependency.utils.MiniAppRouter;
import com.taptap.instantgame.capability.dependency.utils.OnlineBattleUtil;
import com.taptap.instantgame.capability.dependency.utils.PermissionRequestUtils;
import com.taptap.instantgame.capability.dependency.utils.RecommendGameUtil;
import com.taptap.instantgame.capability.dependency.utils.SettingsManagerUtil;
import com.taptap.instantgame.capability.interf.IGameCapabilityDependency;

public final class GameEngineDependencyInit {
    /**
     * Sole instance, assigned in the static block below; the private constructor stops callers
     * from creating others.
     */
    public static final GameEngineDependencyInit INSTANCE;

    static {
        GameEngineDependencyInit instance = new GameEngineDependencyInit();
        INSTANCE = instance;
    }

    private GameEngineDependencyInit() { }

    /**
     * Forwards the same dependency object to each helper in turn. The parameter is a single
     * interface type, so that one object must provide whatever every helper's init needs. If one
     * helper's init throws, the helpers after it in this list are never initialized.
     */
    public final void init(IGameCapabilityDependency iGameCapabilityDependency) {
        HostTrackerLogUtils.INSTANCE.init(iGameCapabilityDependency);
        KVUtils.INSTANCE.init(iGameCapabilityDependency);
        // DialogUtils.init takes two parameters, and this one object is passed for both of them.
        DialogUtils.INSTANCE.init(iGameCapabilityDependency, iGameCapabilityDependency);
        BaseUIUtils.INSTANCE.init(iGameCapabilityDependency);
        HostUserInfoUtils.INSTANCE.init(iGameCapabilityDependency);
        ImageLoaderUtils.INSTANCE.init(iGameCapabilityDependency);
        GamePowerController.INSTANCE.init(iGameCapabilityDependency);
        MiniAppRouter.INSTANCE.init(iGameCapabilityDependency);
        DesktopShortcutUtil.INSTANCE.init(iGameCapabilityDependency);
        // ShareUtils is set up through two separate entry points, share first and then menu, and
        // each is given the same object.
        ShareUtils.INSTANCE.initShare(iGameCapabilityDependency);
        ShareUtils.INSTANCE.initMenu(iGameCapabilityDependency);
        LeaderboardUtils.INSTANCE.init(iGameCapabilityDependency);
        BeforeExitGameUtil.INSTANCE.init(iGameCapabilityDependency);
        RecommendGameUtil.INSTANCE.init(iGameCapabilityDependency);
        OnlineBattleUtil.INSTANCE.init(iGameCapabilityDependency);
        SettingsManagerUtil.INSTANCE.init(iGameCapabilityDependency);
        PermissionRequestUtils.INSTANCE.init(iGameCapabilityDependency);
        GameDebugLogUtil.INSTANCE.init(iGameCapabilityDependency);
    }
}
