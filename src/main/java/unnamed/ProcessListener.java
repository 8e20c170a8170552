package unnamed;

import com.taptap.scegame.container.task.SCEDradaBexMainService;

import kotlin.jvm.functions.Function1;

/**
 * Listener of several call sites, picked by kind. Kind 5 is the SCE main service's: it asks the
 * game process registered under a process name to finish its game (SceDradaBexManager reaches the
 * service through it). Kind 14 hands the installed DradaBex game sizes, or null when the service
 * could not be asked, to the caller's callback.
 */
public final class ProcessListener {
    public final Object target;
    public final int kind;

    public ProcessListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    /** Kind 5: true when the process was told to finish, or was found dead and released. */
    public final boolean dispatch(String processName, String appId) {
        SCEDradaBexMainService service = (SCEDradaBexMainService) target;
        CallbackRecord record = service.slots.get(processName);
        return service.finishActivity(record != null ? record.callback : null, processName, appId);
    }

    /** Kind 14: the sizes map from the service, or null. */
    public final void onResult(Object result) {
        ((Function1) target).invoke(result);
    }
}
