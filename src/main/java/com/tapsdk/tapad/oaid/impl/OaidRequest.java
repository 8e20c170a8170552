package com.tapsdk.tapad.oaid.impl;

import com.tapsdk.tapad.internal.runtime.RuntimeState;
import com.tapsdk.tapad.oaid.IGetter;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One MSA fetch for a getter: the reflection path, the AIDL fallback and the timeout race, and the
 * first to finish answers the getter once. Collection stays allowed only while the privacy state
 * it started under is current and still grants the OAID.
 */
public final class OaidRequest implements IGetter {
    public final IGetter getter;
    public final long generation = RuntimeState.currentGeneration();
    public final AtomicBoolean completed = new AtomicBoolean();

    public OaidRequest(IGetter getter) {
        this.getter = getter;
    }

    public boolean isAllowed() {
        return RuntimeState.isCurrentGeneration(generation) && RuntimeState.isOaidAllowed();
    }

    @Override
    public void onOAIDGetComplete(String result) {
        if (!isAllowed()) {
            onOAIDGetError(new com.tapsdk.tapad.oaid.OaidException("OAID collection was revoked"));
            return;
        }
        if (completed.compareAndSet(false, true)) {
            getter.onOAIDGetComplete(result);
        }
    }

    @Override
    public void onOAIDGetError(Exception error) {
        if (completed.compareAndSet(false, true)) {
            getter.onOAIDGetError(error);
        }
    }
}
