package com.u3d.webglhost.customCommand;

import android.os.Bundle;

import com.u3d.webglhost.Host;

/**
 * One command the game is waiting on; callback sends the app's answer back to it.
 */
public class CustomCommandHandle {
    public final long id;

    public CustomCommandHandle(long id) {
        this.id = id;
    }

    public void callback(Bundle result) {
        Host host = Host.getCurrentHost();
        if (host != null) {
            host.onCustomCommandResult(id, result);
        }
    }
}
