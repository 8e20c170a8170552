package unnamed;

/**
 * Hears one API call of HostBridge3.sendRequest: its handle before the request goes out, then its
 * result (the status, the HTTP code, the server's error tag and the answer's JSON). Its first
 * name, CloudIdentity, is the cloud-save account class's, so it stands under its own.
 */
public interface ApiCallListener {
    void onCallStarted(ApiCallHandle call);

    void onCallFinished(ResourcePool result);
}
