package unnamed;

import android.content.Context;

import com.tapsdk.tapad.group.DirichletSdk;

/**
 * The ad SDK's answer to one init attempt of NshAdsManager: the attempt's context and token go
 * with it, so an answer for an attempt that has since been replaced is dropped by onInitFinished.
 */
public final class InitCallback implements DirichletSdk.InitListener {
    public final Context context;
    public final long token;

    public InitCallback(Context context, long token) {
        this.context = context;
        this.token = token;
    }

    @Override
    public void onInitSuccess() {
        NshAdsManager.runOnMainThread(new DeferredAction(context, token)::invoke);
    }

    @Override
    public void onInitFail(int errCode, String errMsg) {
        NshAdsManager.runOnMainThread(() -> {
            NshAdsManager.onInitFinished(context, token, false);
            return kotlin.Unit.INSTANCE;
        });
    }
}
