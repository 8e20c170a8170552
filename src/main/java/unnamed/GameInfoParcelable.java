package unnamed;

import com.taptap.instantgame.capability.dependency.page.IRunningGameInfo;

/**
 * The running game's info as it crosses processes (see GameInfoWrapper, GameInfoWrapperV2), with
 * its upload parameter in an untyped slot.
 */
public interface GameInfoParcelable extends IRunningGameInfo {

    Object getCollectUploadParamV2();

    void setCollectUploadParamV2(Object param);
}
