package unnamed;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.concurrent.Callable;

/**
 * The heartbeat's device identity: an EC key kept in the Android Keystore (made once per install,
 * never leaving it), whose public material gives the uid, and the signed-in user's hashed id as vid.
 * Where the Keystore cannot be used, loading fails and the heartbeat is not sent.
 */
public final class IdentityStore {
    static final String ALIAS = "lite_heartbeat_identity";

    /** The current user's hashed id (the analytics context's), read on every load. */
    public final Callable<String> vidSource;
    private byte[] keyMaterial;

    public IdentityStore(Callable<String> vidSource) {
        this.vidSource = vidSource;
    }

    public synchronized DeviceIdentity load() throws SignerException {
        if (keyMaterial == null) {
            try {
                KeyStore store = KeyStore.getInstance("AndroidKeyStore");
                store.load(null);
                if (!store.containsAlias(ALIAS)) {
                    KeyPairGenerator generator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC,
                            "AndroidKeyStore");
                    generator.initialize(new KeyGenParameterSpec.Builder(ALIAS, KeyProperties.PURPOSE_SIGN)
                            .setDigests(KeyProperties.DIGEST_SHA256).build());
                    generator.generateKeyPair();
                }
                Certificate certificate = store.getCertificate(ALIAS);
                if (certificate == null) {
                    throw SignerErrors.create("UNSUPPORTED");
                }
                keyMaterial = certificate.getPublicKey().getEncoded();
            } catch (GeneralSecurityException | IOException | RuntimeException e) {
                throw new SignerException("UNSUPPORTED", e);
            }
        }
        String vid;
        try {
            vid = vidSource.call();
        } catch (Exception e) {
            throw new SignerException("UNAVAILABLE", e);
        }
        return new DeviceIdentity(IdentityHash.derive(keyMaterial), vid, keyMaterial);
    }

    /** The server refused a call signed for this identity (kid): the key is read afresh next time. */
    public synchronized void invalidate(DeviceIdentity identity, String kid) {
        if (identity != null && keyMaterial == identity.keyMaterial) {
            keyMaterial = null;
        }
    }
}
