/*
 * Fetches two identifiers from the Themis SDK through reflection, caches valid ones in
 * SharedPreferences and tracks a binding status string. Every piece of mutable state is guarded by
 * one lock. Work is stamped with generation, revision and snapshot values read under that lock and
 * checked again before it takes effect, so results from a round or session update that has since
 * been superseded are dropped. Tasks go to the executor through post, which drops a task the
 * executor refuses. SDK calls run outside the lock, and their results are applied only after a
 * locked recheck.
 */
package unnamed;

import android.content.SharedPreferences;

import com.taptap.sdk.themis.lite.Themis;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public final class IdentityFetcher {

    public final HostBridge3 bridge;
    public final IdHolder holder;
    public final Executor executor;
    /**
     * Monitor guarding the flags, counters, token and status. onRoundResult, updateSession,
     * clearToken, fetchIds and resolveStatus synchronize on it.
     */
    public final Object lock = new Object();

    public boolean started;
    public boolean enabled;
    public boolean bound;
    public boolean active;
    public boolean ready;
    /**
     * Current round id; fetchIds and resolveStatus ignore any call whose round differs.
     */
    public int generation;

    public TlsProtocolUiProvider token;
    /**
     * Incremented by updateSession and clearToken. resolveStatus acts only when its revision still
     * matches, so a newer update voids work posted for an older one.
     */
    public int revision;
    public String lastMatch;
    public boolean suppressed;
    public int expectedRound;
    /**
     * Captured before the unlocked SDK calls and compared afterwards; if it changed in between,
     * the fetched ids are discarded.
     */
    public long snapshot;

    /**
     * Values set by this class: "none", "synthetic_suppressed", "pending_init", "bound",
     * "clear_unverified" and "bind_failed".
     */
    public String status = "none";

    public String source = "none";
    public String oneId;
    public String tdid;

    public IdentityFetcher(HostBridge3 bridge, IdHolder holder, ExecutorService executor, MediaCodecHelper options) {
        this.bridge = bridge;
        this.holder = holder;
        this.executor = executor;
    }

    /**
     * Accepts a round result only while bound and active and for the expected round. It captures
     * the snapshot under the lock and posts the GuardedRunnable after releasing it.
     */
    public static void onRoundResult(int round, IdentityFetcher fetcher, String tdid, String oneId) {
        long snapshot;
        synchronized (fetcher.lock) {
            if (!fetcher.bound || !fetcher.active || round != fetcher.expectedRound) {
                return;
            }
            snapshot = fetcher.snapshot;
        }
        fetcher.post(new GuardedRunnable(fetcher, round, snapshot, tdid, oneId));
    }

    public static boolean isValidId(String id) {
        // Rejects null, empty and overlong ids: a 512-char id passes, a 513-char id does not.
        return id != null && !id.isEmpty() && id.length() <= 512;
    }

    /**
     * Examples: ("cleared", true) gives "none", ("error", true) gives "clear_unverified", and
     * ("error", false) gives "bind_failed".
     */
    public static String mapStatus(String input, boolean lastMatchMissing) {
        if ("bound".equals(input)) return "bound";
        if ("cleared".equals(input)) return "none";
        if ("clear_unverified".equals(input) || "unsupported".equals(input) || lastMatchMissing)
            return "clear_unverified";
        return "bind_failed";
    }

    /**
     * Acts only for the current token, compared by identity. It records the reason and flag, takes
     * a new revision and posts a DeferredCall carrying that revision and the generation.
     */
    public final void updateSession(TlsProtocolUiProvider match, String reason, boolean matched) {
        int seq;
        int gen;
        synchronized (lock) {
            if (match == null || match != token) {
                return;
            }
            lastMatch = reason;
            suppressed = matched;
            seq = ++revision;
            gen = generation;
            if (matched) {
                status = "synthetic_suppressed";
            }
        }
        post(new DeferredCall(this, gen, seq, match, 2));
    }

    /**
     * Drops the token and its match state. Bumping revision makes any pending resolveStatus for
     * the old token return early.
     */
    public final void clearToken(TlsProtocolUiProvider match) {
        synchronized (lock) {
            if (match == null || match != token) {
                return;
            }
            token = null;
            lastMatch = null;
            suppressed = false;
            revision++;
        }
    }

    /**
     * A valid id is kept in its field and written to preferences with apply, which writes
     * asynchronously. An invalid id leaves both the field and the stored value untouched. source
     * becomes "sdk" when at least one id was valid.
     */
    public final void applyIds(String tdid, String oneId) {
        IdHolder holder = this.holder;
        TypedComponent store = (TypedComponent) holder.preferences;
        boolean changed = false;
        if (isValidId(tdid)) {
            this.tdid = tdid;
            SharedPreferences preferences = (SharedPreferences) store.payload;
            if (tdid == null) {
                preferences.edit().remove("themis_cached_tdid").apply();
            } else {
                preferences.edit().putString("themis_cached_tdid", tdid).apply();
            }
            if (tdid == null) {
                holder.reset();
            }
            changed = true;
        }
        if (isValidId(oneId)) {
            this.oneId = oneId;
            SharedPreferences preferences = (SharedPreferences) store.payload;
            if (oneId == null) {
                preferences.edit().remove("themis_pre_oneid").apply();
            } else {
                preferences.edit().putString("themis_pre_oneid", oneId).apply();
            }
            if (oneId == null) {
                holder.reset();
            }
            changed = true;
        }
        if (changed) {
            source = "sdk";
        }
    }

    public final boolean isReady() {
        return bound && active;
    }

    /**
     * Every failure gives null: a missing SDK artifact, a missing method, a throwing call or a
     * non-String result. The ContainerException is caught by the outer handler as well.
     */
    private String invokeAccessor(String methodName) {
        String result;
        try {
            try {
                // touching the SDK class fails when its artifact is not bundled
                String tag = Themis.TAG;
            } catch (LinkageError e) {
                throw new ContainerException("artifact or callback class missing");
            }
            // Calls the named public static no-argument method; the null receiver works because
            // the method is static.
            Object res = Themis.class.getMethod(methodName).invoke(null);
            if (res instanceof String) {
                result = (String) res;
            } else {
                result = null;
            }
        } catch (Throwable ignored) {
            result = null;
        }
        return result;
    }

    /**
     * Checks the round twice because the SDK calls run without the lock. If generation moves from
     * 3 to 4 during them, round 3's ids are never applied.
     */
    public final void fetchIds(int roundId) {
        synchronized (lock) {
            if (!bound || !active || !enabled || roundId != generation) {
                return;
            }
        }
        long snap;
        synchronized (lock) {
            snap = this.snapshot;
        }
        String oneId = invokeAccessor("GetGid");
        String tdid = invokeAccessor("GetTDID");

        synchronized (lock) {
            if (!bound || !active || !enabled || roundId != generation) return;
            if (snap == this.snapshot) {
                applyIds(tdid, oneId);
            }
        }
    }

    /**
     * A RuntimeException from execute, such as a rejection after shutdown, is swallowed, so the
     * task is silently dropped.
     */
    public final void post(Runnable runnable) {
        try {
            executor.execute(runnable);
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * Runs in three locked steps, each rechecking round and revision, so a concurrent update or
     * clear stops it before status is written.
     */
    public final void resolveStatus(int roundId, int revision, TlsProtocolUiProvider round) {
        String lastMatchCache;
        synchronized (lock) {
            if (!bound || roundId != generation) return;
            if (revision != this.revision) return;
            lastMatchCache = lastMatch;
            boolean suppressedCache = suppressed;
            boolean enabledCache = enabled;
            if (suppressedCache) {
                status = "synthetic_suppressed";
                return;
            }
            if (lastMatchCache != null && !enabledCache) {
                status = "pending_init";
                return;
            }
            // With no recorded match, a status already at "none", "pending_init" or
            // "synthetic_suppressed" is left as is.
            if (lastMatchCache == null) {
                if ("none".equals(status) ||
                    "pending_init".equals(status) ||
                    "synthetic_suppressed".equals(status)) return;
            }
        }
        String fetchResult;
        synchronized (lock) {
            if (!bound || roundId != generation || revision != this.revision) return;
            if (round == null || round != token) return;
            // Always "clear_unverified", so mapStatus yields "clear_unverified" whatever the
            // second argument.
            fetchResult = "clear_unverified";
        }
        synchronized (lock) {
            if (bound && roundId == generation && revision == this.revision &&
                round == token) {
                status = mapStatus(fetchResult, lastMatchCache == null);
            }
        }
    }

}
