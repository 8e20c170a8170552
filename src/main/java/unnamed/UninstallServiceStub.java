/*
 * Serves the ISCEManager binder interface for SCEUninstallService. onTransact unmarshals each call
 * code and turns incoming binders into local objects or proxies. It then hands off to subscribe,
 * unsubscribe, publishBatch or the service's preload methods. Uninstall and size work run on a new
 * Thread per call, after the callback is registered in the service's callback list. Uninstalls are
 * refused while SCEGameLauncher.currentGameId names the same game, and each refusal unregisters
 * the callback it just registered.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;

import sdk.dradabex.embed.SCEUninstallService;

import xd.dradabex.game.EmbedDradaBexGameLauncher;
import xd.dradabex.game.SCEGameLauncher;

/**
 * Binder stub for "sdk.dradabex.embed.ISCEManager". It reads each transaction's arguments and calls
 * into the owning SCEUninstallService.
 */
public final class UninstallServiceStub extends Binder implements EventBridge {
    /**
     * The owning service. Its callback lists, preload lock and map, log tag and broadcast helper
     * are all used by the calls below.
     */
    public final SCEUninstallService service;

    public UninstallServiceStub(SCEUninstallService service) {
        this.service = service;
        // Registering under the descriptor lets queryLocalInterface return this object to
        // in-process callers, so asInterface skips the proxy.
        attachInterface(this, "sdk.dradabex.embed.ISCEManager");
    }

    /**
     * Returns null for a null binder and the stub itself when the binder lives in this process.
     * Otherwise it returns a ProxyManager that keeps the remote binder.
     */
    public static EventBridge asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface local = iBinder.queryLocalInterface("sdk.dradabex.embed.ISCEManager");
        if (local != null && local instanceof EventBridge) {
            return (EventBridge) local;
        }
        ProxyManager proxyManager = new ProxyManager();
        proxyManager.remote = iBinder;
        return proxyManager;
    }

    @Override // android.os.Binder, android.os.IBinder
    public IBinder asBinder() {
        return this;
    }

    @Override // android.os.Binder
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Only user call codes, from FIRST_CALL_TRANSACTION to LAST_CALL_TRANSACTION, must carry
        // the interface token. enforceInterface throws SecurityException on a mismatch, while
        // system codes skip the check.
        if (code >= 1 && code <= 16777215) {
            data.enforceInterface("sdk.dradabex.embed.ISCEManager");
        }
        // Interface descriptor query
        if (code == 1598968902) {
            reply.writeString("sdk.dradabex.embed.ISCEManager");
            return true;
        }
        // Codes 1 to 8 are handled here. Any other code goes to Binder.onTransact.
        switch (code) {
            // Code 1 reads a game id or URL plus an optional uninstall callback binder. A null
            // binder leaves the callback null.
            case 1: {
                String gameId = data.readString();
                IBinder binder = data.readStrongBinder();
                UninstallCallback uninstallCallback = null;
                if (binder != null) {
                    // A binder from this process resolves to the real callback object. A remote
                    // one is wrapped in a proxy that holds the binder.
                    IInterface local = binder.queryLocalInterface("sdk.dradabex.embed.ISCEUninstallCallback");
                    if (local != null && local instanceof UninstallCallback) {
                        uninstallCallback = (UninstallCallback) local;
                    } else {
                        ProxyUninstallCallback proxyUninstallCallback = new ProxyUninstallCallback();
                        uninstallCallback = proxyUninstallCallback;
                        proxyUninstallCallback.remote = binder;
                    }
                }
                unsubscribe(gameId, uninstallCallback);
                reply.writeNoException();
                return true;
            }
            // Code 2 reads the same shape as code 1, but its string is launch params. These go to
            // subscribe, which first extracts game_url from them.
            case 2: {
                String launchParams = data.readString();
                IBinder binder = data.readStrongBinder();
                UninstallCallback uninstallCallback = null;
                if (binder != null) {
                    IInterface local = binder.queryLocalInterface("sdk.dradabex.embed.ISCEUninstallCallback");
                    if (local != null && local instanceof UninstallCallback) {
                        uninstallCallback = (UninstallCallback) local;
                    } else {
                        ProxyUninstallCallback proxyUninstallCallback = new ProxyUninstallCallback();
                        uninstallCallback = proxyUninstallCallback;
                        proxyUninstallCallback.remote = binder;
                    }
                }
                subscribe(launchParams, uninstallCallback);
                reply.writeNoException();
                return true;
            }
            case 3: {
                ArrayList<String> list = data.createStringArrayList();
                // publishBatch starts the size work on its own thread, so the reply is written
                // without waiting for it.
                publishBatch(list, GameSizeCallbackStub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                reply.writeStringList(list);
                return true;
            }
            // Code 4 repeats publishBatch inline but passes 1 instead of 0 as the
            // SizeCalcRunnable's last argument.
            case 4: {
                ArrayList<String> list = data.createStringArrayList();
                GameSizeCallback resultCallback = GameSizeCallbackStub.asInterface(data.readStrongBinder());
                this.service.sizeCallbacks.register(resultCallback);
                new Thread(new SizeCalcRunnable(this, list, resultCallback, 1)).start();
                reply.writeNoException();
                reply.writeStringList(list);
                return true;
            }
            case 5: {
                // Code 5 reads only a callback and starts a TaskRunnable with the fixed arguments
                // 14 and false.
                GameSizeCallback resultCallback = GameSizeCallbackStub.asInterface(data.readStrongBinder());
                this.service.sizeCallbacks.register(resultCallback);
                new Thread(new TaskRunnable(this, resultCallback, 14, false)).start();
                reply.writeNoException();
                return true;
            }
            // Code 6 preloads a game from a launcher command line. It replies with the preloaded
            // key, or an empty string when parsing or preloading yields nothing.
            case 6: {
                String commandLine = data.readString();
                IBinder binder = data.readStrongBinder();
                PreloadCallback preloadCallback;
                if (binder == null) {
                    preloadCallback = null;
                } else {
                    IInterface local = binder.queryLocalInterface("sdk.dradabex.embed.ISCEPreloadCallback");
                    if (local != null && local instanceof PreloadCallback) {
                        preloadCallback = (PreloadCallback) local;
                    } else {
                        preloadCallback = new PreloadCallback();
                        preloadCallback.remote = binder;
                    }
                }
                // The service is initialized with the application context before the launcher
                // parser is used.
                SCEUninstallService.initialize(this.service.getApplicationContext());
                String launchParams = null;
                try {
                    EmbedDradaBexGameLauncher launcher = EmbedDradaBexGameLauncher.instance;
                    // The parser is called reflectively as a static method. Any exception,
                    // including a missing method, is logged and leaves launchParams null, so the
                    // reply is "".
                    launchParams = (String) EmbedDradaBexGameLauncher.class.getMethod("parseLauncherCommandLine", String.class)
                            .invoke(null, commandLine);
                } catch (Exception e) {
                    Log.e("SCEUninstallService", "parse embed launcher command line failed", e);
                }
                String result;
                if (launchParams == null) {
                    result = "";
                } else {
                    // Holding preloadLock makes preloadGame and the map insert one step, so
                    // concurrent code-6 calls cannot interleave between them.
                    synchronized (this.service.preloadLock) {
                        String preloaded = SCEUninstallService.preloadGame(this.service, launchParams);
                        // The callback is kept only for a non-null callback and a non-empty key.
                        // For example, key "g1" maps g1 to the callback, while a null or empty key
                        // stores nothing and replies "".
                        if (preloaded != null && !preloaded.isEmpty() && preloadCallback != null) {
                            this.service.preloadCallbacks.put(preloaded, preloadCallback);
                        }
                        result = preloaded == null ? "" : preloaded;
                    }
                }
                reply.writeNoException();
                reply.writeString(result);
                return true;
            }
            // Code 7 cancels one preload by game id, and code 8 cancels them all. Neither writes
            // anything after the no-exception marker.
            case 7: {
                String gameId = data.readString();
                SCEUninstallService.cancelPreload(this.service, gameId);
                reply.writeNoException();
                return true;
            }
            case 8:
                SCEUninstallService.cancelAllPreloads(this.service);
                reply.writeNoException();
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }

    @Override // unnamed.EventBridge
    public void publishBatch(ArrayList arrayList, GameSizeCallback resultCallback3) {
        // The callback is registered before the worker thread starts, so it is already in the list
        // when the worker runs.
        this.service.sizeCallbacks.register(resultCallback3);
        new Thread(new SizeCalcRunnable(this, arrayList, resultCallback3, 0)).start();
    }

    @Override // unnamed.EventBridge
    public void subscribe(String launchParams, UninstallCallback uninstallCallback) {
        // Registration happens first, so every failure path below must unregister again. The
        // checks run in order: game_url present, game id extractable, game not running.
        this.service.uninstallCallbacks.register(uninstallCallback);
        String gameUrl = this.service.parseGameUrl(launchParams);
        if (gameUrl != null && !gameUrl.isEmpty()) {
            String gameId = SCEUninstallService.extractGameId(gameUrl);
            if (gameId != null && !gameId.isEmpty()) {
                String runningGameId = SCEGameLauncher.currentGameId;
                // For example, currentGameId "abc" with gameId "abc" broadcasts a "game running"
                // failure for abc and starts no thread.
                if (runningGameId != null && runningGameId.equals(gameId)) {
                    Log.w(this.service.logTag, "Cannot uninstall game " + gameId + " because it is currently running");
                    this.service.broadcastUninstallResult(gameId, "game running", false);
                    this.service.uninstallCallbacks.unregister(uninstallCallback);
                    return;
                }
                // subscribe passes 1 as the UninstallTask's last argument, where unsubscribe
                // passes 0.
                new Thread(new UninstallTask(this, gameId, uninstallCallback, 1)).start();
                return;
            }
            // Reached when game_url is present but yields no game id. The broadcast uses an empty
            // id because none was found.
            Log.e(this.service.logTag, "Invalid game_url: ".concat(gameUrl));
            this.service.broadcastUninstallResult("", "Invalid game_url", false);
            this.service.uninstallCallbacks.unregister(uninstallCallback);
            return;
        }
        // Reached when parseGameUrl gives null or an empty string.
        Log.e(this.service.logTag, "No game_url found in launch params: " + launchParams);
        this.service.broadcastUninstallResult("", "No game_url found in launch params", false);
        this.service.uninstallCallbacks.unregister(uninstallCallback);
    }

    @Override // unnamed.EventBridge
    public void unsubscribe(String str, UninstallCallback uninstallCallback) {
        this.service.uninstallCallbacks.register(uninstallCallback);
        // Unlike subscribe, the raw string goes straight to extractGameId, with no game_url
        // lookup.
        String gameId = SCEUninstallService.extractGameId(str);
        if (gameId != null && !gameId.isEmpty()) {
            String runningGameId = SCEGameLauncher.currentGameId;
            if (runningGameId != null && runningGameId.equals(gameId)) {
                Log.w(this.service.logTag, "Cannot uninstall game " + gameId + " because it is currently running");
                this.service.broadcastUninstallResult(gameId, "game running", false);
                this.service.uninstallCallbacks.unregister(uninstallCallback);
                return;
            }
            new Thread(new UninstallTask(this, gameId, uninstallCallback, 0)).start();
            return;
        }
        Log.e(this.service.logTag, "Invalid game ID or URL: " + str);
        // The failure broadcast carries the raw input as the id, whereas subscribe's failures use
        // an empty id.
        this.service.broadcastUninstallResult(str, "Invalid game ID or URL", false);
        this.service.uninstallCallbacks.unregister(uninstallCallback);
    }
}
