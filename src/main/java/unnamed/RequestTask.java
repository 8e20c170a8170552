/*
 * Callback object whose six fields are filled by one of two constructors and cast back by the
 * methods that match it: the WebglHostHandler form serves submit, and the LaunchKey form serves
 * onFailure, onResponse and onStatus. Calling a method that does not match the constructor used
 * fails with ClassCastException. The launch callbacks act only on events whose base equals this
 * task's key, and report to the HomeLaunchManager only while this task's id is still its current
 * session.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import java.io.Serializable;
import java.util.Map;
import kotlin.jvm.internal.Intrinsics;

public final class RequestTask {
    public final Object context;
    public final Object metadata;
    public final long id;
    public final Serializable payload;
    public final Object owner;
    public final HandleRequest originalRequest;

    public RequestTask(WebglHostHandler value, KeyValuePair listener, long id, Stoppable[] uploadScope, String url, HandleRequest request) {
        this.context = value;
        this.metadata = listener;
        this.id = id;
        this.payload = uploadScope;
        this.owner = url;
        this.originalRequest = request;
    }

    public RequestTask(LaunchKey key, BooleanHolder exceptionOrNull, GameHandleLauncher launcher, long id, BooleanHolder handled, HandleRequest requester) {
        this.context = key;
        this.metadata = exceptionOrNull;
        this.owner = launcher;
        this.id = id;
        this.payload = handled;
        this.originalRequest = requester;
    }

    public void onFailure(AdapterError result) {
        GameHandleLauncher launcher = (GameHandleLauncher) this.owner;
        HomeLaunchManager manager = launcher.reporter;
        LaunchKey launchKey = (LaunchKey) this.context;
        // Marks the request handled and drops its handle before the session check, so the cleanup
        // happens even when a newer session has replaced this one.
        if (result.base.equals(launchKey)) {
            ((BooleanHolder) this.payload).value = true;
            launcher.handles.remove(this.originalRequest.launchKey);
            if (manager.isCurrent(this.id)) {
                String errorCode = result.code;
                Map map = result.params;
                manager.failLaunch(this.id, errorCode, map, result.retryable);
            }
        }
    }

    public void onResponse(EndedEvent activatedEvent) {
        GameHandleLauncher launcher = (GameHandleLauncher) this.owner;
        HomeLaunchManager manager = launcher.reporter;
        LaunchKey launchKey = (LaunchKey) this.context;
        if (activatedEvent.base.equals(launchKey)) {
            ((BooleanHolder) this.payload).value = true;
            launcher.handles.remove(this.originalRequest.launchKey);
            long sessionId = this.id;
            if (manager.isCurrent(sessionId)) {
                manager.onGameHidden(sessionId, activatedEvent.closed);
            }
        }
    }

    public void submit(String miniappId, String value) {
        // A null miniappId fails before anything is posted.
        Intrinsics.checkNotNullParameter(miniappId, "miniappId");
        WebglHostHandler webglHostHandler = (WebglHostHandler) this.context;
        HomeLaunchManager stateStore = webglHostHandler.stateStore;
        KeyValuePair listener = (KeyValuePair) this.metadata;
        Stoppable[] params = (Stoppable[]) this.payload;
        String url = (String) this.owner;
        // The failure report is posted to stateStore.mainHandler, so it runs later rather than
        // inside this call.
        stateStore.mainHandler.post(new LaunchFailureTask(listener, miniappId, webglHostHandler, this.id, params, this.originalRequest, value, url));
    }

    public void onStatus(FirstFrameEvent frameSendEvent) {
        HomeLaunchManager gameLaunchManager = ((GameHandleLauncher) this.owner).reporter;
        LaunchKey launchKey = (LaunchKey) this.context;
        // Unlike the other two callbacks, this one leaves the handled flag and the launcher's
        // handle in place.
        if (frameSendEvent.base.equals(launchKey) && gameLaunchManager.isCurrent(this.id)) {
            gameLaunchManager.onContainerRendered(this.id, frameSendEvent.source, frameSendEvent.atMs);
        }
    }
}
