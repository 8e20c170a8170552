package unnamed;

import kotlin.jvm.functions.Function0;

/**
 * Reads for the game host bridge that answer from the home page's bridge. Kind 3 is the crash
 * owner fingerprint (GameHostBridge.setOwnerFingerprintProvider): the SHA-256 of the signed-in
 * account's id, so a game's crash reports name their owner without carrying the id; null while no
 * one is signed in or once the bridge is disposed.
 */
public final class BridgeTask implements Function0 {
    public final NativeBridge bridge;
    public final int kind;

    public BridgeTask(NativeBridge bridge, int kind) {
        this.bridge = bridge;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        if (bridge.isDisposed()) {
            return null;
        }
        SessionSnapshot account = bridge.getAccount();
        if (NativeBridge.isAnonymous(account)) {
            return null;
        }
        return LinkValidator.sha256Hex(account.accountId);
    }
}
