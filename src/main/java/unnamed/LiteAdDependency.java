/*
 * Holds no state: every method forwards to IAdDependency.DefaultImpls, where the Kotlin interface
 * keeps its default bodies, passing this so each default runs against this object.
 */
package unnamed;

import android.location.Location;

import com.taptap.instantgame.capability.ad.protocol.IAdDependency;
import com.taptap.instantgame.capability.ad.protocol.PlayerInfo;
import com.taptap.instantgame.capability.ad.protocol.track.IAdTracker;

/**
 * The host's answers to the mini-game ad SDK (WxAdInitHelper.init): the app hands it no device
 * identifier, location or player, and no tracker, as the interface's defaults say.
 */
public final class LiteAdDependency implements IAdDependency {
    /**
     * The five can-use flags below, and the five providers after them, return exactly what the
     * default returns. To give the SDK a permission or a value, replace the matching forwarding
     * call with the app's own answer.
     */
    @Override
    public boolean canUseWifiState() {
        return IAdDependency.DefaultImpls.canUseWifiState(this);
    }

    @Override
    public boolean canUsePhoneState() {
        return IAdDependency.DefaultImpls.canUsePhoneState(this);
    }

    @Override
    public boolean canUseAndroidId() {
        return IAdDependency.DefaultImpls.canUseAndroidId(this);
    }

    @Override
    public boolean canUseLocation() {
        return IAdDependency.DefaultImpls.canUseLocation(this);
    }

    @Override
    public boolean canUseWriteExternal() {
        return IAdDependency.DefaultImpls.canUseWriteExternal(this);
    }

    /**
     * Identifier getters return the default's value unchanged; nothing in this class reads the
     * device itself.
     */
    @Override
    public String getDevImei() {
        return IAdDependency.DefaultImpls.getDevImei(this);
    }

    @Override
    public String getDevOaid() {
        return IAdDependency.DefaultImpls.getDevOaid(this);
    }

    @Override
    public Location getLocation() {
        return IAdDependency.DefaultImpls.getLocation(this);
    }

    @Override
    public PlayerInfo provideCustomUser() {
        return IAdDependency.DefaultImpls.provideCustomUser(this);
    }

    @Override
    public IAdTracker providerTracker() {
        return IAdDependency.DefaultImpls.providerTracker(this);
    }
}
