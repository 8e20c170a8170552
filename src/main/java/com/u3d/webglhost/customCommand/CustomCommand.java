/*
 * Routes host-side command callbacks to listeners registered on the CustomCommand owned by
 * TJGameHandle's singleton, and runs script snippets whose completion is reported back by id.
 * Listeners for asynchronous and synchronous commands live in separate maps keyed by command name.
 * Each kind also has one default fallback, used when no named entry exists. The setters throw once
 * the game has started, so registration must come first. The static invoke and delete methods
 * always act on that singleton's instance, and runCustomScript gives the host a millisecond
 * timestamp as the id it later passes to invokeRunCustomScriptListener.
 */
package com.u3d.webglhost.customCommand;

import android.os.Bundle;

import com.u3d.webglhost.Host;
import com.u3d.webglhost.log.ULog;
import com.u3d.webglhost.runtime.TJGameHandle;

import java.util.HashMap;

public class CustomCommand {

    /**
     * Named listeners for asynchronous commands; a name found here wins over defaultListener.
     */
    private HashMap<String, CustomCommandListener> listeners = new HashMap<>();
    private HashMap<String, SyncCustomCommandListener> syncListeners = new HashMap<>();
    /**
     * Listeners for runCustomScript calls, keyed by the time in milliseconds the script was
     * launched; invoking one does not remove it, only deleteRunCustomScriptListener or cleanup
     * does.
     */
    private HashMap<Long, RunScriptListener> runScriptListeners = new HashMap<>();
    private CustomCommandListener defaultListener;
    private SyncCustomCommandListener defaultSyncListener;

    public static void deleteRunCustomScriptListener(long id) {
        CustomCommand customCommand = TJGameHandle.getInstance().getCustomCommand();
        if (customCommand.runScriptListeners.containsKey(id)) {
            customCommand.runScriptListeners.remove(id);
        } else {
            ULog.debug("CustomCommand", "delete runScriptListener failed");
        }
    }

    public static void invokeCustomCommandListener(String command, CustomCommandHandle handle, Bundle bundle) {
        CustomCommand customCommand = TJGameHandle.getInstance().getCustomCommand();
        if (customCommand.listeners.containsKey(command)) {
            customCommand.listeners.get(command).onCallCustomCommandListener(handle, bundle);
        } else if (customCommand.defaultListener != null) {
            customCommand.defaultListener.onCallCustomCommandListener(handle, bundle);
        }
    }

    /**
     * Does nothing when the id is unknown, for example after the entry was deleted or cleaned up.
     */
    public static void invokeRunCustomScriptListener(long id, Bundle bundle) {
        CustomCommand customCommand = TJGameHandle.getInstance().getCustomCommand();
        if (customCommand.runScriptListeners.containsKey(id)) {
            RunScriptListener listener = customCommand.runScriptListeners.get(id);
            if (listener != null) {
                listener.onRunScriptEnd(bundle);
            }
        }
    }

    /**
     * Returns the named listener's result, else the default listener's, else null when neither is
     * set.
     */
    public static Object invokeSyncCustomCommandListener(String command, Bundle bundle) {
        CustomCommand customCommand = TJGameHandle.getInstance().getCustomCommand();
        if (customCommand.syncListeners.containsKey(command)) {
            return customCommand.syncListeners.get(command).onCallSyncCustomCommandListener(bundle);
        } else if (customCommand.defaultSyncListener != null) {
            return customCommand.defaultSyncListener.onCallSyncCustomCommandListener(bundle);
        }
        return null;
    }

    /**
     * Unlike the setters, this is allowed after the game has started; afterwards every
     * asynchronous invoke finds no listener and the sync path returns null.
     */
    public void cleanup() {
        listeners.clear();
        syncListeners.clear();
        runScriptListeners.clear();
        defaultListener = null;
        defaultSyncListener = null;
    }

    public void runCustomScript(String script, RunScriptListener listener) {
        Host host = (Host) TJGameHandle.getInstance().getGameView();
        if (host == null) {
            ULog.debug("CustomCommand", "runCustomScript failed");
            return;
        }
        // The launch time doubles as the id the host reports back with when the script ends.
        long time = System.currentTimeMillis();
        runScriptListeners.put(time, listener);
        // Example: for gameType "quickgame" and script "return 1" this builds "function
        // runScript() { cusObj = qg.customObj\nreturn 1\n }; runScript();"; "weixinminigame" uses
        // wx.customObj instead, and any other type gets no prelude line.
        String script_ = "function runScript() { "
                + (host.gameInfo.gameType.equals("quickgame") ? "cusObj = qg.customObj\n" : host.gameInfo.gameType.equals("weixinminigame") ? "cusObj = wx.customObj\n" : "")
                + script
                + "\n"
                + " }; "
                + "runScript();";
        host.runCustomScriptInternal(script_, time);
    }

    public void setCustomCommandListener(String command, CustomCommandListener customCommandListener) {
        if (TJGameHandle.getInstance().isGameStarted()) {
            throw new RuntimeException("CustomCommandListener must be set before the game starts");
        } else {
            listeners.put(command, customCommandListener);
        }
    }

    /**
     * Sets the fallback for synchronous commands that have no named listener; like every setter
     * here it throws a RuntimeException once the game has started.
     */
    public void setSyncCustomCommandListener(SyncCustomCommandListener syncCustomCommandListener) {
        if (TJGameHandle.getInstance().isGameStarted()) {
            throw new RuntimeException("CustomCommandListener must be set before the game starts");
        } else {
            defaultSyncListener = syncCustomCommandListener;
        }
    }

    public void setCustomCommandListener(CustomCommandListener customCommandListener) {
        if (TJGameHandle.getInstance().isGameStarted()) {
            throw new RuntimeException("CustomCommandListener must be set before the game starts");
        } else {
            defaultListener = customCommandListener;
        }
    }

    public void setSyncCustomCommandListener(String command, SyncCustomCommandListener syncCustomCommandListener) {
        if (TJGameHandle.getInstance().isGameStarted()) {
            throw new RuntimeException("CustomCommandListener must be set before the game starts");
        } else {
            syncListeners.put(command, syncCustomCommandListener);
        }
    }

}
