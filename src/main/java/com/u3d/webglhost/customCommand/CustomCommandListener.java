package com.u3d.webglhost.customCommand;

import android.os.Bundle;

/**
 * A command the game sends to the app; the app answers through the handle.
 */
public interface CustomCommandListener {
    void onCallCustomCommandListener(CustomCommandHandle handle, Bundle bundle);
}
