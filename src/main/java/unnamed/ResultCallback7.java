/*
 * Carries a target, key and seq into one of two routes. onResult dispatches on kind, and execute
 * casts the target to String and writes a promotion through BundleStateStore. The target's runtime
 * type must suit the route used, or the cast throws ClassCastException.
 */
package unnamed;

public final class ResultCallback7 implements OaidValueCallback, com.tapsdk.tapad.internal.runtime.bundle.BundleOperation {
    public final int kind;
    public final Object target;

    public ResultCallback7(long key, Object target, int kind, long seq) {
        this.kind = kind;
        this.target = target;
        this.key = key;
        this.seq = seq;
    }

    public final long key;
    public final long seq;

    @Override
    public void onResult(String str) {
        // Kind 0 casts the target to RemoteConfigCache and reports onFetchFailed. Every other kind
        // goes to NshAdsManager.onOaidResult.
        switch (this.kind) {
            case 0:
                ((RemoteConfigCache) this.target).onFetchFailed(this.key, this.seq, str);
                break;
            default:
                NshAdsManager.onOaidResult((OaidHelper) this.target, this.key, this.seq, str);
                break;
        }
    }

    @Override
    public Object execute(com.tapsdk.tapad.internal.runtime.bundle.RegistryTransaction delivery) {
        return com.tapsdk.tapad.internal.runtime.bundle.BundleStateStore.writePromotion((String) this.target, this.key, this.seq, delivery);
    }

    /**
     * Always sets kind 1, so onResult takes the OAID route. The manager argument is not stored.
     */
    public ResultCallback7(NshAdsManager manager, OaidHelper target, long key, long seq) {
        this.kind = 1;
        this.target = target;
        this.key = key;
        this.seq = seq;
    }
}
