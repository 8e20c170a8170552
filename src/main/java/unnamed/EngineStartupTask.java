/*
 * Runs one of three jobs chosen by mode, each using payload: mode 0 passes it to the embedded game
 * launcher as a command line and starts the engine thread, mode 1 sends it to TapDB as user_name,
 * and any other mode records it as both first and current server.
 */
package unnamed;

import android.os.Handler;
import android.util.Log;

import com.tds.tapdb.sdk.TapDB;

import org.json.JSONObject;

import xd.dradabex.game.EmbedDradaBexGameLauncher;
import xd.dradabex.game.SCEGameLauncher;

public final class EngineStartupTask implements Runnable {
    public final int mode;
    public final String payload;

    public EngineStartupTask(String payload, int mode) {
        this.mode = mode;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                String tag = SCEGameLauncher.LOG_TAG;
                Log.v(tag, "Engine ready, continuing setup...");
                EmbedDradaBexGameLauncher.instance.setCommandLine(this.payload);
                EmbedDradaBexGameLauncher.instance.updateCurrentGameId();
                // Without an SDL thread only an error is logged and the engine thread is not
                // started.
                if (EmbedDradaBexGameLauncher.getSdlThread() != null) {
                    // The extra JSON is pushed under configLock and finishes before the engine
                    // thread starts.
                    synchronized (EmbedDradaBexGameLauncher.configLock) {
                        EmbedDradaBexGameLauncher.pushRuntimeExtraJson();
                    }
                    EmbedDradaBexGameLauncher.getEngineThread().start();
                    EmbedDradaBexGameLauncher launcher = EmbedDradaBexGameLauncher.instance;
                    // While themisReady is false, removing then reposting startupTask keeps at
                    // most one pending copy of it on the main handler.
                    if (!launcher.themisReady) {
                        Handler handler = EmbedDradaBexGameLauncher.mainHandler;
                        handler.removeCallbacks(launcher.startupTask);
                        handler.post(launcher.startupTask);
                        break;
                    }
                } else {
                    Log.e(tag, "SCE engine setup failed. SDL not inited.");
                    break;
                }
                break;
            case 1:
                try {
                    JSONObject jSONObject = new JSONObject();
                    jSONObject.put("user_name", this.payload);
                    TapDB.userUpdate(jSONObject);
                    break;
                } catch (Exception e) {
                    // Exceptions in this branch are logged, not rethrown.
                    CommonUtils3.logError(e.toString());
                    break;
                }
            default:
                // The same object is reused: userInitialize gets first_server, then that key is
                // swapped for current_server, so at the update call it holds only current_server.
                try {
                    JSONObject serverJson = new JSONObject();
                    serverJson.put("first_server", this.payload);
                    TapDB.userInitialize(serverJson);
                    serverJson.remove("first_server");
                    serverJson.put("current_server", this.payload);
                    TapDB.userUpdate(serverJson);
                    break;
                } catch (Exception e) {
                    CommonUtils3.logError(e.toString());
                    break;
                }
        }
    }
}
