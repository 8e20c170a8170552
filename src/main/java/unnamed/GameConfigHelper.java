package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.Uri;

import com.google.gson.Gson;
import com.taptap.instantgame.container.config.GameConfig;
import com.taptap.instantgame.container.config.SubpackageInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import kotlin.jvm.internal.Intrinsics;

public abstract class GameConfigHelper {
    /**
     * Null until applyConfig runs. It is replaced on every applyConfig call, including by a null
     * parse result.
     */
    public static GameConfig config;
    public static final Gson gson = new Gson();

    public static Map getSubpackageMap() {
        List<SubpackageInfo> subpackages;
        GameConfig gameConfig = config;
        // Returns an empty map when no config has been loaded or it lists no subpackages.
        if (gameConfig == null || (subpackages = gameConfig.getSubpackages()) == null) {
            return kotlin.collections.MapsKt.emptyMap();
        }
        ArrayList<kotlin.Pair<String, String>> arrayList = new ArrayList<>();
        for (SubpackageInfo subpackageInfo : subpackages) {
            kotlin.Pair<String, String> pair = null;
            String name = subpackageInfo.getName();
            // Entries missing either a name or a root are skipped. With duplicate names, toMap
            // keeps the root from the last pair.
            if (name != null) {
                String root = subpackageInfo.getRoot();
                if (root != null) {
                    pair = new kotlin.Pair<>(name, root);
                }
            }
            if (pair != null) {
                arrayList.add(pair);
            }
        }
        return kotlin.collections.MapsKt.toMap(arrayList);
    }

    public static void applyConfig(String configJson, ImmersiveModeHelper immersiveModeHelper) {
        GameConfig gameConfig = gson.fromJson(configJson, GameConfig.class);
        // The field is assigned before the null check, so a null parse result (such as empty
        // input) clears the stored config and then throws here, which loadGameConfig records as a
        // failure.
        config = gameConfig;
        Intrinsics.checkNotNull(gameConfig);
        String deviceOrientation = gameConfig.getDeviceOrientation();
        if (deviceOrientation != null) {
            Activity activity = immersiveModeHelper.activity;
            // "landscape" and "landscapeRight" both request normal landscape, and "landscapeLeft"
            // requests reverse landscape. Unknown values leave the activity's orientation as it
            // was.
            switch (deviceOrientation) {
                case "landscapeLeft":
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    break;
                case "portrait":
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
                case "landscape":
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
                case "landscapeRight":
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
                default:
                    break;
            }
        }
        Boolean showStatusBar = gameConfig.getShowStatusBar();
        if (showStatusBar != null) {
            immersiveModeHelper.setStatusBarVisible(showStatusBar);
        }
    }

    public static void loadGameConfig(Context context, String gameUrl, ImmersiveModeHelper immersiveModeHelper) {
        Object result;
        Intrinsics.checkNotNullParameter(immersiveModeHelper, "page");
        if (gameUrl != null && kotlin.text.StringsKt.startsWith(gameUrl, "file://", false)) {
            // The URL's path is treated as a directory and game.json is looked up inside it.
            File file = new File(Uri.parse(gameUrl).getPath(), "game.json");
            if (file.exists()) {
                try {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
                    String configJson;
                    try {
                        StringBuilder sb = new StringBuilder();
                        kotlin.io.TextStreamsKt.forEachLine(bufferedReader, new LineAppender(sb, 1));
                        configJson = sb.toString();
                    } catch (Throwable th) {
                        // Closes the reader, attaching any close failure to the original error,
                        // then rethrows so the outer catch turns it into a failure result.
                        kotlin.io.CloseableKt.closeFinally(bufferedReader, th);
                        throw th;
                    }
                    bufferedReader.close();
                    Intrinsics.checkNotNullExpressionValue(configJson, "use(...)");
                    applyConfig(configJson, immersiveModeHelper);
                    result = kotlin.Unit.INSTANCE;
                } catch (Throwable th) {
                    // Any throwable from opening, reading, parsing or applying the config ends up
                    // here, so nothing escapes this method.
                    result = kotlin.ResultKt.createFailure(th);
                }
                Throwable error = ResultWrapper.exceptionOrNull(result);
                if (error != null) {
                    AppLog logger = AppLog.DEFAULT;
                    logger.e("GameConfigHelper", "setConfig fail: " + error.getMessage(), null);
                }
            }
        }
    }
}
