package unnamed;

import android.content.SharedPreferences;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The install's analytics key, kept in the secure store: a random seed, made the first time a user
 * id is derived from it. A user without an account id to report gets an id derived from the
 * seed, so analytics can tell this install's sessions together without naming the user.
 */
public final class CredentialStore {
    public final HostBridge2 vault;
    public final AtomicReference<String> seedRef = new AtomicReference<>();

    public CredentialStore(HostBridge2 vault) {
        this.vault = vault;
        SharedPreferences preferences = (SharedPreferences) vault.primary;
        seedRef.set(preferences == null ? null : preferences.getString("analyticsSeed", null));
    }

    /** The key a user id is signed with: the account id under the seed (made now if missing). */
    public final byte[] derive(String accountId, String seed) {
        if (seed == null || seed.isEmpty()) {
            String created = UUID.randomUUID().toString();
            seedRef.compareAndSet(null, created);
            seed = seedRef.get();
            SharedPreferences preferences = (SharedPreferences) vault.primary;
            if (preferences != null) preferences.edit().putString("analyticsSeed", seed).apply();
        }
        return (seed + "\n" + (accountId == null ? "" : accountId)).getBytes(StandardCharsets.UTF_8);
    }

    /** Names the seed in use, so that ids from another seed are told apart. */
    public final String keyId() {
        String seed = seedRef.get();
        return seed == null ? "" : com.taptap.lite.host.RequestSigner.md5Hex(seed).substring(0, 8);
    }
}
