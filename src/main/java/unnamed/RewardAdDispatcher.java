package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.taptap.instantgame.capability.ad.protocol.IInstantGameInfo;

import kotlin.jvm.functions.Function0;

/**
 * A mini-game rewarded video's main-thread queue: every public action of the ad is posted here,
 * with the activity it shows in and the game's ad settings (read anew for each load).
 */
public final class RewardAdDispatcher {
    public final Activity activity;
    public final Function0 adDataSupplier;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public RewardAdDispatcher(Activity activity, IInstantGameInfo gameInfo) {
        this.activity = activity;
        this.adDataSupplier = HostBridge.createGameLauncher(activity, gameInfo);
    }

    public void post(Function0 action) {
        this.handler.post(action::invoke);
    }
}
