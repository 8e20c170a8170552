package unnamed;

import android.app.Activity;

import com.taptap.instantgame.capability.dependency.load.ILoaderPage;
import com.taptap.instantgame.capability.dependency.load.LoadedDataSource;
import com.taptap.instantgame.capability.dependency.page.IGameLoadResult;

import kotlin.jvm.functions.Function1;

/**
 * The page that an SCE load request hands to the loader provider: it answers with the loading
 * activity and passes each load result to the activity's result callback, unless the load session
 * was destroyed meanwhile (a cancelled or replaced launch).
 */
public final class LoaderCallback implements ILoaderPage {
    public final int kind;
    public final SCELoadManager session;
    public final Function1 listener;

    public LoaderCallback(int kind, SCELoadManager session, Function1 listener) {
        this.kind = kind;
        this.session = session;
        this.listener = listener;
    }

    @Override
    public final Activity getActivity() {
        return (Activity) session.bridge;
    }

    @Override
    public final void onLoadResultReturn(LoadedDataSource dataSource, IGameLoadResult result) {
        if (session.loaded) {
            return;
        }
        listener.invoke(result);
    }
}
