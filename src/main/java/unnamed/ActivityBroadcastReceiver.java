package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.taptap.scegame.container.SCEDradaBexActivity;

/**
 * The SCE activity's two receivers. Kind 0 takes com.taptap.STOP_SCE_ACTIVITY (sent by
 * stopSCEGame with the game's id): the activity running that game, or any with forceSCEStop,
 * finishes and leaves the recents. Kind 1 takes com.taptap.UPLOAD_LOG_PACK.
 */
public final class ActivityBroadcastReceiver extends BroadcastReceiver {
    public final SCEDradaBexActivity activity;
    public final int kind;

    public ActivityBroadcastReceiver(SCEDradaBexActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (kind == 0) {
            String gameId = intent.getStringExtra("gameId");
            boolean force = intent.getBooleanExtra("forceSCEStop", false);
            if (force || gameId == null || gameId.equals(activity.getAppId())) {
                AppLog.logger.i("SCEDradaBexActivity", "stop SCE activity, gameId=" + gameId + ", force=" + force);
                activity.finishAndRemoveTask();
            }
            return;
        }
        // No log pack uploader is part of this build; the request is recorded in the log.
        AppLog.logger.i("SCEDradaBexActivity", "upload log pack requested, appId=" + activity.getAppId());
    }
}
