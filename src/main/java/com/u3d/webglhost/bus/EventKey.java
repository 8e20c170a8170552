package com.u3d.webglhost.bus;

/**
 * Names an event: the process it lives in, its name, and the class name of its values.
 */
public class EventKey {
    public final String processId;
    public final String name;
    public final String className;

    public EventKey(String processId, String name, String className) {
        this.processId = processId;
        this.name = name;
        this.className = className;
    }
}
