package unnamed;

import com.taptap.game.launcher.database.TapMiniAppDbInfo;
import com.taptap.instantgame.capability.dependency.bean.runtime.RuntimeStartV2Response;
import com.taptap.instantgame.capability.dependency.bean.runtime.SparkLaunchAppBean;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * After an H5 game started from a start response, records the game (its launch URL as the
 * entry) in the local mini-app table, as the launch modes do after a remote start, so a later
 * launch can start from the local record. A response the mapper cannot turn into a record writes
 * nothing.
 */
public final class SceCacheWriter implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final String launchUrl;
    public final RuntimeStartV2Response response;

    public SceCacheWriter(String launchUrl, RuntimeStartV2Response response, Continuation continuation) {
        this.launchUrl = launchUrl;
        this.response = response;
    }

    @Override
    public final Object invoke(CoroutineScope scope, Continuation<? super Unit> continuation) {
        RuntimeStartV2Response response = this.response;
        String gameType = response.getGameType();
        SparkLaunchAppBean spark = response.getSparkLaunchData();
        TapMiniAppDbInfo record = MiniAppDbInfoMapper.create(this.launchUrl, response.getMiniApp().getAppId(),
                response.getMiniApp(), response.getVersion(), response.getEnvVersion(),
                gameType != null ? gameType : "h5", null, response.getDeviceOrientation(),
                spark != null ? spark.getSceEngineType() : null);
        if (record == null) {
            return Unit.INSTANCE;
        }
        // The repository call may suspend; its result (or the suspension marker) is this block's.
        return MiniAppRepository.INSTANCE.saveMiniAppInfo(record, continuation);
    }
}
