/*
 * Inverts a map from observer methods to event types into one list of methods per event, and
 * invokeObservers calls one such list on an observer. Each MethodKey's code decides which
 * arguments its method gets. Reflection failures are rethrown as unchecked exceptions.
 */
package unnamed;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ObserverRegistry
{
	public final HashMap handlers;
	/**
	 * Filled once by the constructor. An event type with no methods has no entry, so a lookup
	 * returns null, which invokeObservers accepts.
	 */
	public final HashMap observersByEvent;

	public ObserverRegistry(HashMap originalObservers) {
            this.handlers = originalObservers;
            this.observersByEvent = new HashMap();
            for (Map.Entry entry : (Set<Map.Entry>) originalObservers.entrySet()) {
                EventType eventType = (EventType) entry.getValue();
                List eventObservers = (List) this.observersByEvent.get(eventType);
                if (eventObservers == null) {
                    eventObservers = new ArrayList();
                    this.observersByEvent.put(eventType, eventObservers);
                }
                eventObservers.add((MethodKey) entry.getKey());
            }
        }

	public static void invokeObservers(List list, LifecycleActivity target, EventType eventType, Object observer) {
            if (list != null) {
                // Methods run from the end of the list to the start.
                for (int i = list.size() - 1; i >= 0; i--) {
                    MethodKey methodKey = (MethodKey) list.get(i);
                    Method method = methodKey.method;
                    try {
                        // Code 0 calls with no arguments, 1 with the target, and 2 with the target
                        // and event type. Any other code calls nothing.
                        switch (methodKey.code) {
                            case 0:
                                method.invoke(observer, null);
                                break;
                            case 1:
                                method.invoke(observer, target);
                                break;
                            case 2:
                                method.invoke(observer, target, eventType);
                        }
                    } catch (InvocationTargetException e) {
                        // The method's own exception is unwrapped and rethrown as the cause, which
                        // stops the remaining methods in the list.
                        throw new RuntimeException("Failed to call observer method", e.getCause());
                    } catch (IllegalAccessException illegalAccessException) {
                        throw new RuntimeException(illegalAccessException);
                    }
                }
            }
        }
}
