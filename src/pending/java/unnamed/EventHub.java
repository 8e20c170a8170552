/*
 * Process-wide singleton that wraps each listener in a Callback4 and posts it, with the message,
 * to one dispatcher built from defaultConfig.
 */
package unnamed;

public final class EventHub {
   public static final ControlFlags defaultConfig = new ControlFlags(true, null, null);
   public static final EventHub INSTANCE = new EventHub();
   public final HostApiRequest dispatcher = new HostApiRequest(defaultConfig);

   public final void dispatch(DirectExecutor msg, Consumer3 listener) {
      Callback4 callback = new Callback4(listener, 0);
      this.dispatcher.post(msg, callback);
   }
}
