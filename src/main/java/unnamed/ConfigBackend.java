package unnamed;

/**
 * Where the device-values cache (RemoteConfigCache) gets the OAID it adds: a request answered
 * through the callback while its generation stays current, the value held now, and reset and
 * close of the source.
 */
public interface ConfigBackend {
    void dispatchEvent(long generation, CallbackAdapter2 validator, ResultCallback7 callback);

    void invalidate();

    void close();

    String getDescription();
}
