package unnamed;

import kotlin.jvm.internal.Intrinsics;
import java.util.ArrayList;
import kotlinx.coroutines.CoroutineScope;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.coroutines.EmptyCoroutineContext;

public abstract class MiniAppStatusNotifier {
    public static final CoroutineScope scope = ThemisSdkUtils.createIoScope();
    public static final ArrayList launched = new ArrayList();

    public static void launch(String str, String str2, MiniAppStatus status) {
        Intrinsics.checkNotNullParameter(str2, "gameType");
        // gameType is checked first, even when nothing is launched. A null or empty str starts
        // nothing; only a non-empty one starts LaunchBridgeCoroutine.
        if (str != null) {
            if (!(str.length() > 0)) {
                str = null;
            }
            if (str != null) {
                LaunchBridgeCoroutine launchBridgeCoroutine = new LaunchBridgeCoroutine(str, status, str2, null);
                BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, launchBridgeCoroutine);
            }
        }
    }
}
