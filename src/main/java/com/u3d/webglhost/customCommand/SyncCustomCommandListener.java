package com.u3d.webglhost.customCommand;

import android.os.Bundle;

/**
 * A command the game sends to the app and waits for; the returned value goes back at once.
 */
public interface SyncCustomCommandListener {
    Object onCallSyncCustomCommandListener(Bundle bundle);
}
