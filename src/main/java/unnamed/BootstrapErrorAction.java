package unnamed;

import com.taptap.scegame.container.SCEDradaBexActivity;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * A failed DradaBex engine bootstrap, on the UI thread: logged, then handled as an engine failure
 * once, while the launch still waits for the bootstrap (the same check a failed
 * onBootstrapComplete passes).
 */
public final class BootstrapErrorAction extends Lambda<Object> implements Function0<Object> {
    public final boolean flag;
    public final int code;
    public final String message;
    public final SCEDradaBexActivity activity;

    public BootstrapErrorAction(boolean flag, int code, String message, SCEDradaBexActivity activity) {
        super(0);
        this.flag = flag;
        this.code = code;
        this.message = message;
        this.activity = activity;
    }

    @Override
    public Object invoke() {
        SCEDradaBexActivity.Companion.log("SCE onBootstrapError", "code: " + code + ", flag: " + flag + ", message: " + message);
        EngineLaunchStateHolder holder = activity.launchStateHolder;
        String detail = message != null ? message : "";
        activity.handleEngineFailure("onBootstrapError", "bootstrapError: " + code + " " + detail, detail,
                (Function0<Boolean>) holder::acceptBootstrapFailure);
        return kotlin.Unit.INSTANCE;
    }
}
