/*
 * Turns enter options received by the instant-game activity into a mini-game launch option and
 * hands it to the activity's game handle. The referrer's app id, every query entry, a fixed scene
 * of 1020 and, when present, the referrer's extra data are copied into a builder. The built option
 * is logged and passed on only if the handle exists, and Unit is returned as the Kotlin
 * one-argument function requires.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.os.Bundle;

import com.taptap.instantgame.capability.dependency.enteroptions.EnterOptions;
import com.taptap.instantgame.capability.dependency.enteroptions.ReferrerInfo;
import com.taptap.instantgame.container.InstantGameActivity;
import com.u3d.webglhost.runtime.MiniGameLaunchOption;
import com.u3d.webglhost.runtime.TJGameHandle;

import java.util.Map;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

public final class EnterOptionsListener extends Lambda implements Function1 {
    public final InstantGameActivity activity;

    public EnterOptionsListener(InstantGameActivity activity) {
        super(1);
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object p1) {
        // Fails fast on a null argument, matching Kotlin's non-null parameter contract.
        Intrinsics.checkNotNullParameter(p1, "it");
        final EnterOptions options = (EnterOptions) p1;
        final MiniGameLaunchOption.Builder builder = new MiniGameLaunchOption.Builder();
        ReferrerInfo referrerInfo = options.getReferrerInfo();
        // A missing referrer gives a null app id rather than skipping the call.
        final MiniGameLaunchOption.Builder optionsBuilder = builder.appId(referrerInfo != null ? referrerInfo.getAppId() : null);
        final Map<String, String> queryParams = options.getQuery();
        // With no query map, no parameters are added.
        if (queryParams != null) {
            for (final Map.Entry item : queryParams.entrySet()) {
                optionsBuilder.addQueryParameter((String) item.getKey(), (String) item.getValue());
            }
        }
        // The scene is always 1020, whatever the incoming options hold.
        optionsBuilder.scene(1020);
        ReferrerInfo referrerInfo2 = options.getReferrerInfo();
        // Extra data is set only when non-null, so a null never becomes the text "null";
        // String.valueOf stores a non-string value as its string form.
        if ((referrerInfo2 != null ? referrerInfo2.getExtraData() : null) != null) {
            ReferrerInfo referrerInfo3 = options.getReferrerInfo();
            optionsBuilder.extraData(String.valueOf(referrerInfo3 != null ? referrerInfo3.getExtraData() : null));
        }
        LogChannel logger = AppLog.logger;
        ReferrerInfo referrerInfo4 = options.getReferrerInfo();
        // Logged even when extra data is null, in which case the message ends in "null".
        logger.i("InstantGameActivity", "set extraData:" + (referrerInfo4 != null ? referrerInfo4.getExtraData() : null));
        final MiniGameLaunchOption build = optionsBuilder.build();
        Intrinsics.checkNotNullExpressionValue(build, "build(...)");
        final String appId = build.getAppId();
        final Bundle query = build.getQuery();
        final String extraData = build.getExtraData();
        logger.d("InstantGameActivity", "update enter options to engine: appId: " + appId + ",query:  " + query + ", extraData: " + extraData);
        // If the activity has no game handle yet, the built option is discarded without error.
        final TJGameHandle gameHandle = this.activity.gameHandle;
        if (gameHandle != null) {
            gameHandle.setEnterOptions(build);
        }
        return Unit.INSTANCE;
    }
}
