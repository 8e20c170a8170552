/*
 * Keeps per-bundle version state in a BundleRegistry as keys made of the bundle id plus a suffix,
 * such as .current_version, .active_version, .previous_version, .staged_version, .floor,
 * .activation_attempt and the .promotion_ keys, alongside failure records and session stamps.
 * Methods without a transaction argument wrap a typed operation object and pass it to
 * store.execute. The methods that take a RegistryTransaction read or write the keys directly.
 * Writes here only raise the floor, and rejectReason refuses any version not above the largest of
 * current, staged and floor, or one that failed in the last 24 hours.
 */
package com.tapsdk.tapad.internal.runtime.bundle;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashSet;

import com.tapsdk.tapad.constants.KeyStrings;

import unnamed.DispatchAdapter;
import unnamed.FailureOperation;
import unnamed.MiscUtils;
import unnamed.TapAdCallbackAdapter;
import unnamed.MultiSourceAdapter;
import unnamed.PermissionedBundleTask;
import unnamed.ResultCallback7;
import unnamed.SessionOperation;
import unnamed.TypedBundleReader;
import unnamed.VersionOperation;

public final class BundleStateStore {
    public final BundleRegistry store;
    public final Clock clock;

    public BundleStateStore(Context context) {
        // The MultiSourceAdapter built here becomes the Clock that every timestamp and age check
        // in this class reads.
        MultiSourceAdapter systemClock = new MultiSourceAdapter(9);
        store = new BundleRegistry(context);
        clock = systemClock;
    }

    public static Long readStagedVersion(String bundleId, RegistryTransaction transaction) {
        return transaction.getLong(bundleId + ".staged_version");
    }

    public final boolean startActivation(long requestVersionCode, String bundleId) {
        if (requestVersionCode <= 0L) {
            return false;
        }

        // Non-positive versions are refused before the registry is touched; the result is unboxed,
        // so the operation must yield a Boolean.
        return (Boolean) store.execute(
                new VersionOperation(bundleId, requestVersionCode, 2),
                true,
                Boolean.FALSE
        );
    }

    public final boolean markPromotion(
            long requestVersionCode,
            long oldCurrentVersionCode,
            String bundleId
    ) {
        if (requestVersionCode <= 0L) {
            return false;
        }

        return (Boolean) store.execute(
                new ResultCallback7(
                        requestVersionCode,
                        bundleId,
                        2,
                        oldCurrentVersionCode
                ),
                true,
                Boolean.FALSE
        );
    }

    public final void clearStagedVersion(String bundleId) {
        store.execute(new TypedBundleReader(bundleId, 1), true, null);
    }

    public final long getStagedVersion(String bundleId) {
        // Each getter passes a TypedBundleReader with a different selector and false, unlike the
        // writers, and unboxes the result as a Long.
        return (Long) store.execute(new TypedBundleReader(bundleId, 7), false, Long.valueOf(0L));
    }

    public final long getActivationAttempt(String bundleId) {
        return (Long) store.execute(new TypedBundleReader(bundleId, 6), false, Long.valueOf(0L));
    }

    public final long getActiveVersion(String bundleId) {
        return (Long) store.execute(new TypedBundleReader(bundleId, 4), false, Long.valueOf(0L));
    }

    public final long getCurrentVersion(String bundleId) {
        return (Long) store.execute(new TypedBundleReader(bundleId, 2), false, Long.valueOf(0L));
    }

    public final long getFloor(String bundleId) {
        return (Long) store.execute(new TypedBundleReader(bundleId, 10), false, Long.valueOf(0L));
    }

    public final long getPreviousVersion(String bundleId) {
        return (Long) store.execute(new TypedBundleReader(bundleId, 5), false, Long.valueOf(0L));
    }

    public final long getPromotionOldCurrent(String bundleId) {
        return (Long) store.execute(new TypedBundleReader(bundleId, 8), false, Long.valueOf(0L));
    }

    public final long getPromotionVersion(String bundleId) {
        return (Long) store.execute(new TypedBundleReader(bundleId, 3), false, Long.valueOf(0L));
    }

    public final Object recordDeliverySuccess(String bundleId, RegistryTransaction transaction) {
        // Stamps the generation and time of a successful delivery; advanceSession uses these in
        // place of the activation stamps once their generation is at least as new.
        String generationKey = MiscUtils.concatStrings(bundleId, ".delivery_success_generation");
        // putLong takes the value first and the key second throughout this class.
        transaction.putLong(transaction.getLong("host.session_generation"), generationKey);
        String atKey = bundleId + ".delivery_success_at";
        transaction.putLong(clock.currentTimeMillis(), atKey);
        return null;
    }

    public final void commitActivation(
            long requestVersionCode,
            long previousVersionCode,
            String bundleId
    ) {
        if (requestVersionCode <= 0L) {
            return;
        }

        store.execute(
                new PermissionedBundleTask(this, bundleId, requestVersionCode, previousVersionCode, 0),
                true,
                Boolean.FALSE
        );
    }

    public static Object removeStagedVersion(String bundleId, RegistryTransaction transaction) {
        String stagedKey = MiscUtils.concatStrings(bundleId, ".staged_version");
        transaction.editor.remove(stagedKey);
        return null;
    }

    public static Long readCurrentVersion(String bundleId, RegistryTransaction transaction) {
        return transaction.getLong(bundleId + ".current_version");
    }

    public static Long readFloorVersion(String bundleId, RegistryTransaction transaction) {
        return readFloor(bundleId, transaction);
    }

    public static Long readPreviousVersion(String bundleId, RegistryTransaction transaction) {
        return transaction.getLong(bundleId + ".previous_version");
    }

    public static Long readPromotionOldCurrent(String bundleId, RegistryTransaction transaction) {
        return transaction.getLong(bundleId + ".promotion_old_current");
    }

    public static Long readPromotionVersion(String bundleId, RegistryTransaction transaction) {
        return transaction.getLong(bundleId + ".promotion_version");
    }

    public final void setActiveVersion(long requestVersionCode, String bundleId) {
        if (requestVersionCode <= 0L) {
            return;
        }

        store.execute(new VersionOperation(bundleId, requestVersionCode, 0), true, null);
    }

    public final void stageVersion(long requestVersionCode, String bundleId) {
        store.execute(new VersionOperation(bundleId, requestVersionCode, 3), true, null);
    }

    public static Boolean writeActivationAttempt(
            String bundleId,
            long requestVersionCode,
            RegistryTransaction transaction
    ) {
        // Records the version being activated and drops any promotion left by an earlier attempt,
        // so writePromotion can only match this attempt.
        transaction.putLong(requestVersionCode, bundleId + ".activation_attempt");
        String promotionKey = KeyStrings.join(new StringBuilder(), bundleId, ".promotion_version");
        // Each removeAndConcat call is handed the previous key to remove and builds the next one,
        // so this chain removes .promotion_version and then .promotion_old_current.
        String oldCurrentKey = RegistryKeys.removeAndConcat(
                transaction.editor, promotionKey, bundleId, ".promotion_old_current");
        transaction.editor.remove(oldCurrentKey);
        return Boolean.TRUE;
    }

    public static Object clearActivation(String bundleId, RegistryTransaction transaction) {
        // Removes the attempt and both promotion keys, leaving current, active, previous and
        // staged versions as they are.
        String attemptKey = MiscUtils.concatStrings(bundleId, ".activation_attempt");
        String promotionKey = RegistryKeys.removeAndConcat(
                transaction.editor, attemptKey, bundleId, ".promotion_version");
        String oldCurrentKey = RegistryKeys.removeAndConcat(
                transaction.editor, promotionKey, bundleId, ".promotion_old_current");
        transaction.editor.remove(oldCurrentKey);
        return null;
    }

    public static Object writeActiveVersion(
            String bundleId,
            long requestVersionCode,
            RegistryTransaction transaction
    ) {
        transaction.putLong(requestVersionCode, bundleId + ".active_version");
        return null;
    }

    // Falls back from the active version to the current version, then to the floor.
    public static Long readActiveVersion(String bundleId, RegistryTransaction transaction) {
        // Values of 0 or less count as unset; e.g. active 0, current 0, floor 4 gives 4, and with
        // all unset the result is 0.
        long version = transaction.getLong(bundleId + ".active_version");
        if (version <= 0L) {
            version = transaction.getLong(bundleId + ".current_version");
            if (version <= 0L) {
                version = readFloor(bundleId, transaction);
            }
        }
        return version;
    }

    public static Object clearBundle(String bundleId, RegistryTransaction transaction) {
        // Removes the version, activation, external activation and delivery success keys; the
        // floor and failure records are kept, so older versions stay refused after a clear.
        String activeKey = MiscUtils.concatStrings(bundleId, ".active_version");
        String currentKey = RegistryKeys.removeAndConcat(
                transaction.editor, activeKey, bundleId, ".current_version");
        String previousKey = RegistryKeys.removeAndConcat(
                transaction.editor, currentKey, bundleId, ".previous_version");
        String stagedKey = RegistryKeys.removeAndConcat(
                transaction.editor, previousKey, bundleId, ".staged_version");
        String attemptKey = RegistryKeys.removeAndConcat(
                transaction.editor, stagedKey, bundleId, ".activation_attempt");
        String promotionKey = RegistryKeys.removeAndConcat(
                transaction.editor, attemptKey, bundleId, ".promotion_version");
        String oldCurrentKey = RegistryKeys.removeAndConcat(
                transaction.editor, promotionKey, bundleId, ".promotion_old_current");
        String externalGenerationKey = RegistryKeys.removeAndConcat(
                transaction.editor, oldCurrentKey, bundleId, ".external_activated_generation");
        String externalAtKey = RegistryKeys.removeAndConcat(
                transaction.editor, externalGenerationKey, bundleId, ".external_activated_at");
        String successGenerationKey = RegistryKeys.removeAndConcat(
                transaction.editor, externalAtKey, bundleId, ".delivery_success_generation");
        String successAtKey = RegistryKeys.removeAndConcat(
                transaction.editor, successGenerationKey, bundleId, ".delivery_success_at");
        transaction.editor.remove(successAtKey);
        return null;
    }

    public static Long readActivationAttempt(String bundleId, RegistryTransaction transaction) {
        return transaction.getLong(bundleId + ".activation_attempt");
    }

    // Stages the version only if it is newer than current, staged and floor.
    public static Object stageIfNewer(
            String bundleId,
            long requestVersionCode,
            RegistryTransaction transaction
    ) {
        // Example: current 5, staged 6, floor 4 gives a bar of 6; request 6 changes nothing and
        // request 7 is staged. Recent failures are not checked here, unlike rejectReason.
        if (requestVersionCode > Math.max(
                Math.max(
                        transaction.getLong(bundleId + ".current_version"),
                        transaction.getLong(bundleId + ".staged_version")
                ),
                readFloor(bundleId, transaction)
        )) {
            transaction.putLong(requestVersionCode, bundleId + ".staged_version");
        }
        return null;
    }

    public final void rollbackVersion(
            long failedVersionCode,
            long restoreVersionCode,
            String bundleId
    ) {
        // Both versions must be positive or nothing is recorded.
        if (failedVersionCode > 0L && restoreVersionCode > 0L) {
            store.execute(
                    new PermissionedBundleTask(this, bundleId, failedVersionCode, restoreVersionCode, 1),
                    true,
                    Boolean.FALSE
            );
        }
    }

    public final Boolean applyActivation(
            String bundleId,
            long requestVersionCode,
            long previousVersionCode,
            RegistryTransaction transaction
    ) {
        // Current and active are set together in one transaction, then the attempt and promotion
        // keys are removed.
        transaction.putLong(requestVersionCode, bundleId + ".current_version");
        transaction.putLong(
                requestVersionCode,
                KeyStrings.join(new StringBuilder(), bundleId, ".active_version")
        );
        String attemptKey = bundleId + ".activation_attempt";
        String promotionKey = RegistryKeys.removeAndConcat(
                transaction.editor, attemptKey, bundleId, ".promotion_version");
        String oldCurrentKey = RegistryKeys.removeAndConcat(
                transaction.editor, promotionKey, bundleId, ".promotion_old_current");
        transaction.editor.remove(oldCurrentKey);
        // A positive previous version is recorded; otherwise a stored previous of 0 or less is
        // removed and a positive one is kept.
        if (previousVersionCode > 0L) {
            transaction.putLong(previousVersionCode, bundleId + ".previous_version");
        } else if (transaction.getLong(bundleId + ".previous_version") <= 0L) {
            String previousKey = MiscUtils.concatStrings(bundleId, ".previous_version");
            transaction.editor.remove(previousKey);
        }
        // A staged version no newer than the one activated is consumed; a newer one survives, e.g.
        // staged 12 stays when activating 10.
        if (transaction.getLong(bundleId + ".staged_version") <= requestVersionCode) {
            String stagedKey = MiscUtils.concatStrings(bundleId, ".staged_version");
            transaction.editor.remove(stagedKey);
        }
        // Raising the floor means later candidates must exceed every version activated through
        // this path.
        if (requestVersionCode > readFloor(bundleId, transaction)) {
            transaction.putLong(requestVersionCode, bundleId + ".floor");
        }
        // Restarts tracking for advanceSession: the activation gets the current generation and
        // time, and older delivery success stamps are removed.
        String externalGenerationKey = MiscUtils.concatStrings(bundleId, ".external_activated_generation");
        transaction.putLong(transaction.getLong("host.session_generation"), externalGenerationKey);
        String externalAtKey = bundleId + ".external_activated_at";
        transaction.putLong(clock.currentTimeMillis(), externalAtKey);
        String successGenerationKey = bundleId + ".delivery_success_generation";
        String successAtKey = RegistryKeys.removeAndConcat(
                transaction.editor, successGenerationKey, bundleId, ".delivery_success_at");
        transaction.editor.remove(successAtKey);
        return Boolean.TRUE;
    }

    public final void resetActivation(String bundleId) {
        store.execute(new TypedBundleReader(bundleId, 9), true, null);
    }

    public final void resetBundle(String bundleId) {
        store.execute(new TypedBundleReader(bundleId, 11), true, null);
    }

    public final boolean onSessionStart(boolean enabled) {
        return (Boolean) store.execute(new SessionOperation(this, enabled), true, Boolean.FALSE);
    }

    public final boolean isRecentlyFailed(long requestVersionCode, String bundleId) {
        if (requestVersionCode <= 0L) {
            return false;
        }

        return (Boolean) store.execute(
                new FailureOperation(this, bundleId, requestVersionCode, 0),
                true,
                Boolean.FALSE
        );
    }

    public final void reset() {
        store.execute(new TapAdCallbackAdapter(this, 17), true, null);
    }

    public final Boolean readRecentFailure(
            String bundleId,
            long requestVersionCode,
            RegistryTransaction transaction
    ) {
        return isRecentFailure(bundleId, requestVersionCode, clock.currentTimeMillis(), transaction);
    }

    public final String checkCandidate(BundleEntry entry) {
        // An empty or null url is rejected before the registry is touched.
        if (TextUtils.isEmpty(entry.url)) {
            return "missing_url";
        }

        return (String) store.execute(new DispatchAdapter(7, this, entry), true, "registry_unavailable");
    }

    // Marks the version as failed and restores the given version as current and active.
    public final Boolean applyRollback(
            String bundleId,
            long failedVersionCode,
            long restoreVersionCode,
            RegistryTransaction transaction
    ) {
        // The stored set is copied into a new HashSet, so the set read from the transaction is not
        // modified in place.
        HashSet failedVersions = new HashSet(transaction.getStringSet(bundleId + ".failed_versions"));
        failedVersions.add(Long.toString(failedVersionCode));
        transaction.putStringSet(bundleId + ".failed_versions", failedVersions);
        // Each failure gets its own timestamp key, e.g. bundleId.failed_at.7, which
        // isRecentFailure uses to expire it.
        String failedAtKey = bundleId + ".failed_at." + failedVersionCode;
        transaction.putLong(clock.currentTimeMillis(), failedAtKey);
        // The restored version becomes both current and active, and previous, staged and
        // activation keys are removed. The floor is left as it was, so it still blocks candidates
        // up to the failed version if that raised it.
        transaction.putLong(restoreVersionCode, bundleId + ".current_version");
        transaction.putLong(restoreVersionCode, bundleId + ".active_version");
        String previousKey = KeyStrings.join(new StringBuilder(), bundleId, ".previous_version");
        String stagedKey = RegistryKeys.removeAndConcat(
                transaction.editor, previousKey, bundleId, ".staged_version");
        String attemptKey = RegistryKeys.removeAndConcat(
                transaction.editor, stagedKey, bundleId, ".activation_attempt");
        String promotionKey = RegistryKeys.removeAndConcat(
                transaction.editor, attemptKey, bundleId, ".promotion_version");
        String oldCurrentKey = RegistryKeys.removeAndConcat(
                transaction.editor, promotionKey, bundleId, ".promotion_old_current");
        transaction.editor.remove(oldCurrentKey);
        return Boolean.TRUE;
    }

    // Returns a rejection reason, or null when the entry may be installed.
    public final String rejectReason(BundleEntry entry, RegistryTransaction transaction) {
        long versionCode = entry.versionCode;
        // Ties count as not newer: with current 5, staged 0 and floor 5, version 5 returns
        // not_newer before the failure check runs.
        if (versionCode <= Math.max(
                Math.max(
                        transaction.getLong(entry.id + ".current_version"),
                        transaction.getLong(entry.id + ".staged_version")
                ),
                readFloor(entry.id, transaction)
        )) {
            return "not_newer";
        }
        // This check can prune expired failure records, so it needs a writable transaction even
        // though it only answers a question.
        if (isRecentFailure(entry.id, versionCode, clock.currentTimeMillis(), transaction)) {
            return "recent_failed";
        }
        return null;
    }

    public final void markFailed(long requestVersionCode, String bundleId) {
        if (requestVersionCode <= 0L) {
            return;
        }

        store.execute(new FailureOperation(this, bundleId, requestVersionCode, 1), true, null);
    }

    public final Object writeFailure(
            String bundleId,
            long failedVersionCode,
            RegistryTransaction transaction
    ) {
        HashSet failedVersions = new HashSet(transaction.getStringSet(bundleId + ".failed_versions"));
        failedVersions.add(Long.toString(failedVersionCode));
        transaction.putStringSet(bundleId + ".failed_versions", failedVersions);
        String failedAtKey = bundleId + ".failed_at." + failedVersionCode;
        transaction.putLong(clock.currentTimeMillis(), failedAtKey);
        // A staged value is cleared only when it equals the failed version; a different staged
        // version is kept.
        if (failedVersionCode == transaction.getLong(bundleId + ".staged_version")) {
            String stagedKey = MiscUtils.concatStrings(bundleId, ".staged_version");
            transaction.editor.remove(stagedKey);
        }
        // The activation keys are cleared if either the pending attempt or the recorded promotion
        // is this version.
        if (failedVersionCode == transaction.getLong(bundleId + ".activation_attempt")
                || failedVersionCode == transaction.getLong(bundleId + ".promotion_version")) {
            String attemptKey = MiscUtils.concatStrings(bundleId, ".activation_attempt");
            String promotionKey = RegistryKeys.removeAndConcat(
                    transaction.editor, attemptKey, bundleId, ".promotion_version");
            String oldCurrentKey = RegistryKeys.removeAndConcat(
                    transaction.editor, promotionKey, bundleId, ".promotion_old_current");
            transaction.editor.remove(oldCurrentKey);
        }
        return null;
    }

    // A failure counts for 24 hours; expired failure records are pruned.
    public static boolean isRecentFailure(
            String bundleId,
            long versionCode,
            long now,
            RegistryTransaction transaction
    ) {
        String version = Long.toString(versionCode);
        HashSet failedVersions = new HashSet(transaction.getStringSet(bundleId + ".failed_versions"));
        if (!failedVersions.contains(version)) {
            return false;
        }
        String failedAtKey = bundleId + ".failed_at." + versionCode;
        long failedAt = transaction.getLong(failedAtKey);
        // Example: failed at T, now T+23h is recent; now T+25h, a missing timestamp, or a clock
        // earlier than T all fall through and prune the record.
        if (failedAt > 0L && now >= failedAt && now - failedAt < 86400000L) {
            return true;
        }
        failedVersions.remove(version);
        transaction.editor.remove(failedAtKey);
        // An emptied set removes the key instead of storing an empty set.
        if (failedVersions.isEmpty()) {
            String failedVersionsKey = MiscUtils.concatStrings(bundleId, ".failed_versions");
            transaction.editor.remove(failedVersionsKey);
        } else {
            transaction.putStringSet(bundleId + ".failed_versions", failedVersions);
        }
        return false;
    }

    public static long readFloor(String bundleId, RegistryTransaction transaction) {
        return transaction.getLong(bundleId + ".floor");
    }

    /*
     * Advances the host session generation. When enabled, returns true once at least
     * three sessions and seven days have passed since the last external activation
     * or delivery success; otherwise (re)starts that tracking.
     */
    public final Boolean advanceSession(
            boolean enabled,
            String bundleId,
            RegistryTransaction transaction
    ) {
        // The generation is bumped before the enabled check, so every call counts a session.
        long sessionGeneration = transaction.getLong("host.session_generation") + 1L;
        transaction.putLong(sessionGeneration, "host.session_generation");
        if (!enabled) {
            return Boolean.FALSE;
        }
        long activatedGeneration = transaction.getLong(bundleId + ".external_activated_generation");
        long activatedAt = transaction.getLong(bundleId + ".external_activated_at");
        long now = clock.currentTimeMillis();
        // Tracking is used only when both stamps are positive and the clock is not before the
        // activation time; otherwise it restarts below.
        if (activatedGeneration > 0L && activatedAt > 0L && now >= activatedAt) {
            long successGeneration = transaction.getLong(bundleId + ".delivery_success_generation");
            long successAt = transaction.getLong(bundleId + ".delivery_success_at");
            long externalGeneration = activatedGeneration;
            // A delivery success at the same or a later generation replaces the activation as the
            // reference point, and its time too when that is set.
            if (successGeneration >= externalGeneration) {
                activatedGeneration = successGeneration;
            }
            if (successGeneration >= externalGeneration && successAt > 0L) {
                activatedAt = successAt;
            }
            // Example: generation 10 after the increment against reference 8 gives 2 and returns
            // false; generation 11 with 8 days since the reference time returns true.
            return sessionGeneration - activatedGeneration >= 3L
                    && now >= activatedAt
                    && now - activatedAt >= 604800000L;
        }
        // Restarting stamps this session and time and drops the delivery success, so three more
        // sessions and seven more days are needed.
        transaction.putLong(sessionGeneration, bundleId + ".external_activated_generation");
        transaction.putLong(now, KeyStrings.join(new StringBuilder(), bundleId, ".external_activated_at"));
        String successGenerationKey = bundleId + ".delivery_success_generation";
        String successAtKey = RegistryKeys.removeAndConcat(
                transaction.editor, successGenerationKey, bundleId, ".delivery_success_at");
        transaction.editor.remove(successAtKey);
        return Boolean.FALSE;
    }

    public final void setCurrentVersion(long requestVersionCode, String bundleId) {
        if (requestVersionCode <= 0L) {
            return;
        }

        store.execute(new VersionOperation(bundleId, requestVersionCode, 1), true, null);
    }

    public static Object writeCurrentVersion(
            String bundleId,
            long requestVersionCode,
            RegistryTransaction transaction
    ) {
        transaction.putLong(requestVersionCode, bundleId + ".current_version");
        transaction.putLong(
                requestVersionCode,
                KeyStrings.join(new StringBuilder(), bundleId, ".active_version")
        );
        // As in applyActivation, the floor is raised only when this version is higher.
        if (requestVersionCode > readFloor(bundleId, transaction)) {
            transaction.putLong(requestVersionCode, bundleId + ".floor");
        }
        return null;
    }

    // Records the promotion only for the version of the pending activation attempt.
    public static Boolean writePromotion(
            String bundleId,
            long requestVersionCode,
            long oldCurrentVersionCode,
            RegistryTransaction transaction
    ) {
        // Example: attempt 7 with request 7 records the promotion, while request 8 returns FALSE
        // and writes nothing; a negative old current is stored as 0.
        if (transaction.getLong(bundleId + ".activation_attempt") != requestVersionCode) {
            return Boolean.FALSE;
        }
        transaction.putLong(requestVersionCode, bundleId + ".promotion_version");
        String oldCurrentKey = KeyStrings.join(new StringBuilder(), bundleId, ".promotion_old_current");
        transaction.putLong(Math.max(0L, oldCurrentVersionCode), oldCurrentKey);
        return Boolean.TRUE;
    }
}
