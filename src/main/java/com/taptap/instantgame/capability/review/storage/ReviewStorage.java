/*
 * Persists per-game review state in key-value storage, with each key made of a fixed prefix
 * followed by the appId. It stores whether a review was submitted, when the weak guide was last
 * shown, a comma-separated list of session times and a session count. recordSessionTimestamp
 * appends the current time, prunes entries older than 90 days, rewrites the list and then stores
 * the retained size as the count, so getSessionCount matches the list only as of the last record
 * call. getRecentSessionCount reads the same list and counts entries within a given number of
 * days.
 */
package com.taptap.instantgame.capability.review.storage;

import com.taptap.instantgame.capability.dependency.utils.KVUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;
import unnamed.StringUtils;
import kotlin.jvm.internal.Intrinsics;

public final class ReviewStorage {
    private static final String PREFIX_REVIEW_SUBMIT_SUCCEEDED = "review_submit_succeeded_";
    private static final String PREFIX_SESSION_COUNT = "review_session_count_";
    private static final String PREFIX_SESSION_TIMESTAMPS = "review_session_timestamps_";
    private static final String PREFIX_WEAK_TIME = "review_weak_guide_last_time_";
    public static final ReviewStorage INSTANCE = new ReviewStorage();

    private ReviewStorage() {
    }

    /**
     * Missing or empty stored text gives an empty list. Pieces that do not parse as longs are
     * skipped, so "100,abc,200" yields [100, 200], and any exception while splitting also yields
     * an empty list.
     */
    private final List<Long> getSessionTimestamps(String appId) {
        String value = KVUtils.INSTANCE.getString("review_session_timestamps_" + appId, "");
        if (value.length() == 0) {
            return CollectionsKt.emptyList();
        } else {
            try {
                String[] delimiters = new String[]{","};
                Iterable parts = (Iterable) StringUtils.split((CharSequence) value, 6, delimiters);

                ArrayList<Long> timestamps = new ArrayList<>();
                Iterator iterator = parts.iterator();

                while (iterator.hasNext()) {
                    String part = (String) iterator.next();
                    Long timestamp = StringsKt.toLongOrNull(part);
                    if (timestamp != null) {
                        timestamps.add(timestamp);
                    }
                }

                return timestamps;
            } catch (Exception e) {
                return CollectionsKt.emptyList();
            }
        }
    }

    public final int getRecentSessionCount(String appId, int days) {
        Intrinsics.checkNotNullParameter(appId, "appId");

        List<Long> timestamps = this.getSessionTimestamps(appId);
        // The cutoff counts back from now; for example, days = 7 subtracts 604,800,000 ms. Entries
        // exactly at the cutoff are counted.
        long cutoffTime = System.currentTimeMillis() - days * 24 * 60 * 60 * 1000L;

        Iterable<Long> timestampIterable = timestamps;
        if (timestampIterable instanceof Collection && ((Collection) timestampIterable).isEmpty()) {
            return 0;
        } else {
            int count = 0;

            for (Long element : timestampIterable) {
                long timestamp = element.longValue();
                if (timestamp >= cutoffTime) {
                    ++count;
                    // Guards against the counter wrapping past Integer.MAX_VALUE.
                    if (count < 0) {
                        throw new ArithmeticException("Count overflow has happened.");
                    }
                }
            }

            return count;
        }
    }

    public final int getSessionCount(String appId) {
        Intrinsics.checkNotNullParameter(appId, "appId");
        return KVUtils.INSTANCE.getInt(PREFIX_SESSION_COUNT + appId, 0);
    }

    public final long getWeakGuideLastTime(String appId) {
        Intrinsics.checkNotNullParameter(appId, "appId");
        return KVUtils.INSTANCE.getLong(PREFIX_WEAK_TIME + appId, 0L);
    }

    public final boolean hasUserReviewed(String appId) {
        Intrinsics.checkNotNullParameter(appId, "appId");
        return KVUtils.INSTANCE.getBoolean("review_submit_succeeded_" + appId, false);
    }

    public final void markUserReviewed(String appId) {
        Intrinsics.checkNotNullParameter(appId, "appId");
        // Sets the flag to true; nothing in this class clears it, so hasUserReviewed keeps
        // returning true afterwards.
        KVUtils.INSTANCE.setBoolean("review_submit_succeeded_" + appId, true);
    }

    public final void markWeakGuideShown(String appId, String triggerType) {
        Intrinsics.checkNotNullParameter(appId, "appId");
        Intrinsics.checkNotNullParameter(triggerType, "triggerType");
        // Stores the current wall-clock time in ms, replacing any earlier value for this appId.
        KVUtils.INSTANCE.setLong(PREFIX_WEAK_TIME + appId, System.currentTimeMillis());
    }

    public final void recordSessionTimestamp(String appId) {
        Intrinsics.checkNotNullParameter(appId, "appId");

        List<Long> existingList = this.getSessionTimestamps(appId);
        List updatedTimestamps = CollectionsKt.toMutableList((Collection) existingList);
        updatedTimestamps.add(System.currentTimeMillis());

        // Keep only the last 90 days of sessions
        long ninetyDays = (long) 90 * 24 * 60 * 60 * 1000L;
        // 90 days is 7,776,000,000 ms. The entry just added is newer than the cutoff, so it is
        // always kept.
        long cutoffTime = System.currentTimeMillis() - ninetyDays;

        List cleanedTimestamps = new ArrayList();

        for (Object element : (Iterable) updatedTimestamps) {
            long timestamp = ((Number) element).longValue();
            if (timestamp >= cutoffTime) {
                cleanedTimestamps.add(element);
            }
        }

        // A negative limit means no truncation, so every retained timestamp is written, e.g.
        // "100,200".
        String timestampString = CollectionsKt.joinToString(cleanedTimestamps, ",", "", "", -1, "...", null);

        KVUtils.INSTANCE.setString("review_session_timestamps_" + appId, timestampString);

        // The count is overwritten with the pruned list's size, not incremented.
        this.setSessionCount(appId, cleanedTimestamps.size());
    }

    public final void setSessionCount(String appId, int count) {
        Intrinsics.checkNotNullParameter(appId, "appId");
        KVUtils.INSTANCE.setInt(PREFIX_SESSION_COUNT + appId, count);
    }
}
