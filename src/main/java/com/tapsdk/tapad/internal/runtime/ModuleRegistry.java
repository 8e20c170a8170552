package com.tapsdk.tapad.internal.runtime;

import java.util.HashMap;

/** Loaded runtime modules by name. Readers lock on the registry itself, as put does. */
public final class ModuleRegistry {
    public final HashMap<String, WasmModule> modules = new HashMap<>();

    public synchronized void put(String name, WasmModule module) {
        modules.put(name, module);
    }
}
