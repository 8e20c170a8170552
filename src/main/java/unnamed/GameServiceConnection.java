/*
 * Sends one request to a bound service once it connects, and turns every way the connection can
 * fail into a failure result for the waiting callback. Type 0 sends a list of ids with a
 * GameSizeCallbackStub and reports to a ProcessListener. Type 1 and every other value send one
 * string with an UninstallCallbackStub and report to an uninstall-result callback. On connect, the
 * raw binder is wrapped into the remote interface and the request goes out; the stub receives the
 * owner and the callback. If sending throws, or the service disconnects, binds null or its binding
 * dies, the failure is logged with the matching operation name. The callback then gets null, or
 * false with a reason, but only when owner.unbindService() returns true.
 */
package unnamed;

import kotlin.ResultKt;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

// Connection to the game service for one request; failures are reported to the waiting callback
public final class GameServiceConnection implements ServiceConnection {
    /**
     * Fixed at construction; any value other than 0 and 1 falls into the default branch of every
     * switch below.
     */
    public final int type; // 0 = getInstalledGamesSize, 1 = uninstallGame, otherwise uninstallGameByLaunchParams

    /**
     * Untyped so one field can hold all three listener kinds; each branch casts it to the kind
     * that goes with type.
     */
    public final Object callback;
    /**
     * Shared with the stubs created on connect; its unbindService() result decides whether a
     * failure is reported, and the uninstall branches set its destroyed flag.
     */
    public final ServiceBinder owner;
    public final Object args; // list of game ids for mode 0, a string argument otherwise

    /**
     * Builds a type-0 request; the list is stored as given and is copied only when sent.
     */
    public GameServiceConnection(List miniAppId, ServiceBinder serviceBinder, ProcessListener processListener) {
        type = 0;
        this.args = miniAppId;
        this.owner = serviceBinder;
        this.callback = processListener;
    }

    /**
     * Type 0 expects a list in args, so callers pass 1 or another non-zero type with this string
     * constructor.
     */
    public GameServiceConnection(ServiceBinder owner, String appId, Object callback, int type) {
        this.type = type;
        this.owner = owner;
        this.args = appId;
        this.callback = callback;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        switch (type) {
            case 0: {
                ProcessListener callback2 = (ProcessListener)callback;
                ServiceBinder binder = owner;
                // asInterface turns the raw binder into the remote interface that the call goes
                // through.
                EventBridge svc = UninstallServiceStub.asInterface(iBinder);
                try {
                    GameSizeCallbackStub callback = new GameSizeCallbackStub(binder, callback2);
                    // Sends a new ArrayList copy of the ids, so later changes to the caller's list
                    // do not reach the outgoing call.
                    svc.publishBatch(new ArrayList<String>((List<String>)args), callback);
                } catch (Exception e) {
                    ContainerLog.INSTANCE.e("UrhoXSCEBridge", "getInstalledGamesSize ipc failed: " + e.getMessage());
                    // The listener hears of the failure, with a null result, only when
                    // unbindService() returns true.
                    if (binder.unbindService()) {
                        try {
                            callback2.onResult(null);
                        } catch (Throwable t) {
                            // A throwing callback is wrapped and dropped, so the error does not
                            // escape the service connection callback.
                            ResultKt.createFailure(t);
                        }
                    }
                }
                break;
            }
            case 1: {
                String appId2 = (String)args;
                CacheResultHandler logger = (CacheResultHandler)callback;
                ServiceBinder binder = owner;
                EventBridge svc = UninstallServiceStub.asInterface(iBinder);
                try {
                    UninstallCallbackStub callback = new UninstallCallbackStub(binder, logger, 0);
                    // The destroyed flag is set before the call, so it is already true even if the
                    // call then throws.
                    binder.destroyed.set(true);
                    // Type 1 calls unsubscribe with the app id and the uninstall stub built in
                    // mode 0.
                    svc.unsubscribe(appId2, callback);
                } catch (Exception e) {
                    ContainerLog.INSTANCE.e("UrhoXSCEBridge", "uninstallGame ipc failed: " + e.getMessage());
                    if (binder.unbindService()) {
                        try {
                            logger.onUninstallResult(false, e.getMessage());
                        } catch (Throwable t) {
                            ResultKt.createFailure(t);
                        }
                    }
                }
                break;
            }
            default: {
                ControllerAdapter controller = (ControllerAdapter)callback;
                ServiceBinder binder = owner;
                EventBridge svc = UninstallServiceStub.asInterface(iBinder);
                try {
                    UninstallCallbackStub callback = new UninstallCallbackStub(binder, controller, 1);
                    binder.destroyed.set(true);
                    // The default branch calls subscribe instead, with args cast to the
                    // launch-params string and a stub built in mode 1.
                    svc.subscribe((String)args, callback);
                } catch (Exception e) {
                    ContainerLog.INSTANCE.e("UrhoXSCEBridge", "uninstallGameByLaunchParams ipc failed: " + e.getMessage());
                    if (binder.unbindService()) {
                        try {
                            controller.onUninstallResult(false, e.getMessage());
                        } catch (Throwable t) {
                            ResultKt.createFailure(t);
                        }
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        // A lost connection is reported like a send failure, with the fixed reason "service
        // disconnected" for the uninstall kinds.
        switch (type) {
            case 0:
                ContainerLog.INSTANCE.w("UrhoXSCEBridge", "getInstalledGamesSize onServiceDisconnected: " + componentName);
                if (owner.unbindService()) {
                    try {
                        ((ProcessListener)callback).onResult(null);
                    } catch (Throwable t) {
                        ResultKt.createFailure(t);
                    }
                }
                break;
            case 1:
                ContainerLog.INSTANCE.w("UrhoXSCEBridge", "uninstallGame onServiceDisconnected: " + componentName);
                if (owner.unbindService()) {
                    try {
                        ((CacheResultHandler)callback).onUninstallResult(false, "service disconnected");
                    } catch (Throwable t) {
                        ResultKt.createFailure(t);
                    }
                }
                break;
            default:
                ContainerLog.INSTANCE.w("UrhoXSCEBridge", "uninstallGameByLaunchParams onServiceDisconnected: " + componentName);
                if (owner.unbindService()) {
                    try {
                        ((ControllerAdapter)callback).onUninstallResult(false, "service disconnected");
                    } catch (Throwable t) {
                        ResultKt.createFailure(t);
                    }
                }
                break;
        }
    }

    @Override
    public void onNullBinding(ComponentName componentName) {
        // Called when the bind yields no binder, so no request was ever sent and the callback only
        // receives the failure.
        switch (type) {
            case 0:
                ContainerLog.INSTANCE.w("UrhoXSCEBridge", "getInstalledGamesSize onNullBinding: " + componentName);
                if (owner.unbindService()) {
                    try {
                        ((ProcessListener)callback).onResult(null);
                    } catch (Throwable t) {
                        ResultKt.createFailure(t);
                    }
                }
                break;
            case 1:
                ContainerLog.INSTANCE.w("UrhoXSCEBridge", "uninstallGame onNullBinding: " + componentName);
                if (owner.unbindService()) {
                    try {
                        ((CacheResultHandler)callback).onUninstallResult(false, "null binding");
                    } catch (Throwable t) {
                        ResultKt.createFailure(t);
                    }
                }
                break;
            default:
                ContainerLog.INSTANCE.w("UrhoXSCEBridge", "uninstallGameByLaunchParams onNullBinding: " + componentName);
                if (owner.unbindService()) {
                    try {
                        ((ControllerAdapter)callback).onUninstallResult(false, "null binding");
                    } catch (Throwable t) {
                        ResultKt.createFailure(t);
                    }
                }
                break;
        }
    }

    @Override
    public void onBindingDied(ComponentName componentName) {
        // A dead binding gets the same treatment, with the reason "binding died".
        switch (type) {
            case 0:
                ContainerLog.INSTANCE.w("UrhoXSCEBridge", "getInstalledGamesSize onBindingDied: " + componentName);
                if (owner.unbindService()) {
                    try {
                        ((ProcessListener)callback).onResult(null);
                    } catch (Throwable t) {
                        ResultKt.createFailure(t);
                    }
                }
                break;
            case 1:
                ContainerLog.INSTANCE.w("UrhoXSCEBridge", "uninstallGame onBindingDied: " + componentName);
                if (owner.unbindService()) {
                    try {
                        ((CacheResultHandler)callback).onUninstallResult(false, "binding died");
                    } catch (Throwable t) {
                        ResultKt.createFailure(t);
                    }
                }
                break;
            default:
                ContainerLog.INSTANCE.w("UrhoXSCEBridge", "uninstallGameByLaunchParams onBindingDied: " + componentName);
                if (owner.unbindService()) {
                    try {
                        ((ControllerAdapter)callback).onUninstallResult(false, "binding died");
                    } catch (Throwable t) {
                        ResultKt.createFailure(t);
                    }
                }
                break;
        }
    }
}
