package unnamed;

import kotlin.jvm.internal.Intrinsics;
import java.util.ArrayList;
import kotlinx.coroutines.CoroutineScope;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.coroutines.EmptyCoroutineContext;

public abstract class MiniAppStatusNotifier {
    public static final CoroutineScope scope = ThemisSdkUtils.createMainScope();
    public static final ArrayList launched = new ArrayList();

    public static void launch(String miniAppId, String gameType, MiniAppStatus status) {
        Intrinsics.checkNotNullParameter(gameType, "gameType");
        // gameType is checked first, even when nothing is launched. A null or empty miniAppId
        // starts nothing; only a non-empty one starts LaunchBridgeCoroutine.
        if (miniAppId != null) {
            if (!(miniAppId.length() > 0)) {
                miniAppId = null;
            }
            if (miniAppId != null) {
                BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                        new LaunchBridgeCoroutine(miniAppId, status, gameType, null));
            }
        }
    }
}
