/*
 * Picks which leaderboard audience a request targets, friends or public, and maps each to the
 * matching TapLeaderBoardApi path constants for score lists, the user's own score, and scores
 * centred on the user. Strings become constants through from, which lower-cases the input with the
 * root locale and matches it against each label, defaulting to PUBLIC. Adding a constant needs a
 * label override and a case in each of the three path switches.
 */
package com.taptap.instantgame.capability.openapis.leaderboard.data.request;

import com.taptap.instantgame.capability.openapis.leaderboard.service.TapLeaderBoardApi;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import kotlin.collections.MapsKt;
import kotlin.NoWhenBranchMatchedException;

public enum LeaderboardCollection {
    FRIENDS() {
        @Override
        public String getLabel() {
            return "friends";
        }
    },
    PUBLIC() {
        @Override
        public String getLabel() {
            return "public";
        }
    };

    public static final Companion Companion = new Companion();

    public abstract String getLabel();

    /** Kotlin callers name it on the enum itself. */
    public static LeaderboardCollection from(String value) {
        // Delegates to Companion.from, so both entry points share the same case handling and
        // fallback.
        return Companion.from(value);
    }

    public final TapLeaderBoardApi.LeaderScoresPath getLeaderScoresPath() {
        switch (this) {
            case FRIENDS:
                return TapLeaderBoardApi.LeaderScoresPath.FRIEND_SCORES;
            case PUBLIC:
                return TapLeaderBoardApi.LeaderScoresPath.TOP_SCORES;
        }
        // Reached only if a constant has no case above, throwing in the way an exhaustive Kotlin
        // when does.
        throw new NoWhenBranchMatchedException();
    }

    public final TapLeaderBoardApi.UserLeaderScorePath getUserLeaderScorePath() {
        switch (this) {
            case FRIENDS:
                return TapLeaderBoardApi.UserLeaderScorePath.MY_FRIEND_SCORE;
            case PUBLIC:
                return TapLeaderBoardApi.UserLeaderScorePath.MY_TOP_SCORE;
        }
        throw new NoWhenBranchMatchedException();
    }

    public final TapLeaderBoardApi.UserCenteredScorePath getUserCenteredScorePath() {
        switch (this) {
            case FRIENDS:
                return TapLeaderBoardApi.UserCenteredScorePath.USER_CENTER_FRIEND;
            case PUBLIC:
                return TapLeaderBoardApi.UserCenteredScorePath.USER_CENTER_TOP;
        }
        throw new NoWhenBranchMatchedException();
    }

    public static final class Companion {
        private Companion() {
        }

        public final LeaderboardCollection from(String value) {
            // Locale.ROOT keeps the match independent of the device locale: under a Turkish locale
            // "FRIENDS" would lower-case with a dotless i and miss the label. A null value throws
            // NullPointerException here.
            String label = value.toLowerCase(Locale.ROOT);
            LeaderboardCollection[] collections = LeaderboardCollection.values();
            int capacity = MapsKt.mapCapacity(collections.length);
            Map<String, LeaderboardCollection> byLabel = new LinkedHashMap<>(capacity < 16 ? 16 : capacity);
            for (LeaderboardCollection collection : collections) {
                byLabel.put(collection.getLabel(), collection);
            }
            // For example "Friends" becomes "friends" and gives FRIENDS, while "global" finds
            // nothing and ends up as PUBLIC.
            LeaderboardCollection result = byLabel.get(label);
            // Unknown labels fall back to the public leaderboard
            return result == null ? LeaderboardCollection.PUBLIC : result;
        }
    }
}
