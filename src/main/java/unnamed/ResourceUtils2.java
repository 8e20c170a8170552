package unnamed;

import java.lang.ref.WeakReference;

/**
 * Shared static helpers. contextRef is the page toast on screen now (MultiTask's toast kind),
 * held weakly so a removed toast is not kept alive.
 */
public class ResourceUtils2 {
    public static WeakReference contextRef;
    // The newest completion a hover area has shown (its page-given id); older ones are not shown.
    public static long eventTime;
}
