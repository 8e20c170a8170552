package unnamed;

/**
 * The page's calls into the bridge: the object bound under the call's handle answers the method
 * with the JSON arguments, and its result text goes back to the page (a call whose answer comes
 * later answers through a callback handle in its arguments).
 */
public final class RuntimeBridge {
    private RuntimeBridge() {
    }

    public static String call(ObjectManager runtime, long handle, String method, String args) {
        CrossObject target = runtime.findCrossObject(handle);
        // A handle with no object (never bound, or disposed) is answered like a method the bridge
        // does not handle.
        if (target == null) {
            return CrossResult.unhandled.toString();
        }
        return target.onCrossMethod(new RequestPayload(method, args, runtime.scheduler, runtime.worker)).toString();
    }
}
