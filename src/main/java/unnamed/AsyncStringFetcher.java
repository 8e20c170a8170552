/*
 * Runnable that asks the provider for its OAID when run and publishes it through the volatile
 * result field, as an empty string on any exception or null.
 */
package unnamed;

public final class AsyncStringFetcher implements Runnable {
   public volatile String result;
   public final TaskAdapter provider;

    public AsyncStringFetcher(TaskAdapter provider) {
      this.provider = provider;
    }

    @Override
    public final void run() {
      String oaid = "";

      try {
         oaid = this.provider.getOaid();
      } catch (Throwable ex) {
         oaid = "";
      }

      result = oaid != null ? oaid : "";
    }
}
