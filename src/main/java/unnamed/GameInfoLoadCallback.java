package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.taptap.instantgame.capability.dependency.load.ILoaderPage;
import com.taptap.instantgame.capability.dependency.load.LoadedDataSource;
import com.taptap.instantgame.capability.dependency.page.IGameLoadResult;

import kotlin.jvm.functions.Function1;

/**
 * The loader page an H5 load hands to the loader provider: its results go, on the main thread, to
 * the activity's load callback while the load is still the activity's current one.
 */
public final class GameInfoLoadCallback implements ILoaderPage {
    public final int kind;
    public final H5GameLoader loader;
    public final Function1 onLoaded;

    public GameInfoLoadCallback(int kind, H5GameLoader loader, Function1 onLoaded) {
        this.kind = kind;
        this.loader = loader;
        this.onLoaded = onLoaded;
    }

    @Override
    public Activity getActivity() {
        return loader.activity;
    }

    @Override
    public void onLoadResultReturn(LoadedDataSource dataSource, IGameLoadResult result) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (loader.activity.getLoadJob() == loader) {
                onLoaded.invoke(result);
            }
        });
    }
}
