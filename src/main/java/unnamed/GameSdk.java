package unnamed;

import android.content.Context;

import com.zaldetia.sdkbridge.TapOpenSDKEnvironment;

/** Installs the SDK bridge's config for the games a launch runs (TapOpenSDKEnvironment.init). */
public final class GameSdk {
    private GameSdk() {
    }

    public static void install(Context context, NativeBridge bridge, SdkConfig config) {
        TapOpenSDKEnvironment.INSTANCE.init(config);
    }
}
