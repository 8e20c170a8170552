package com.tapsdk.tapad.internal.runtime;

/**
 * A receiver the runtime hands a named callback from the core to, registered by name or for an
 * instance.
 */
public interface CoreCallbackReceiver {
    void deliver(String name, String data);
}
