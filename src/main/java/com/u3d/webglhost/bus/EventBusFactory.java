/*
 * Builds an EventKey from a process id, an event name and a class name and fetches the shared
 * event from the EventBus singleton; the default process id is the current pid as a string.
 */
package com.u3d.webglhost.bus;

public class EventBusFactory {

    public static LiveEvent<Object> getEvent(String eventName) {
        return getEventOfType(eventName, Object.class);
    }

    public static <T> LiveEvent<T> getEventOfType(String eventName, Class<T> clazz) {
        String processId = String.valueOf(android.os.Process.myPid());
        return getEventInProcess(processId, eventName, clazz);
    }

    public static <T> LiveEvent<T> getEventInProcess(String processId, String eventName, Class<T> clazz) {
        EventKey key = new EventKey(processId, eventName, clazz.getName());
        return EventBus.getInstance().getEvent(key);
    }

}
