package unnamed;

import android.content.Context;

import com.taptap.instantgame.capability.entities.GameInfoWrapperV2;

import kotlin.coroutines.Continuation;

/**
 * The suspending game load SuspendLoader re-enters on resumption (nulls and false then); its frame
 * keeps the context, game info, path and whether this is the first call. The first commit's
 * HostBridge is the final permission manager of another shape, so this type has its own name.
 */
public interface HostBridgeLoader {
    Object loadGame(Context context, GameInfoWrapperV2 gameInfo, String path, Object argument, boolean isFirstCall,
            Continuation continuation);
}
