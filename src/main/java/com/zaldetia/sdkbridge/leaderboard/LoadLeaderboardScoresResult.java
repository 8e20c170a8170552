/*
 * Models a page of leaderboard scores as filled in from JSON: the leaderboard, its score entries,
 * a truncation flag and a token string. Nested types describe the leaderboard with its periods and
 * background, each score with its user, and images with their URLs and sizes. The classes hold
 * only getters and setters with no validation, so any object or array field may be null when the
 * JSON lacks it.
 */
package com.zaldetia.sdkbridge.leaderboard;

public final class LoadLeaderboardScoresResult {
    private LeaderBoard leaderboard;
    /**
     * String token carried with the page; it has the same type as the request's continuationToken,
     * but nothing here links the two.
     */
    private String nextContinuationToken;
    /**
     * Entries for this page; null rather than empty when the response has no scores key.
     */
    private Score[] scores;
    /**
     * Under Gson's default field naming, the JSON key matches this field name with the "is" prefix
     * included.
     */
    private boolean isTruncated;

    public LeaderBoard getLeaderboard() {
        return leaderboard;
    }

    public String getNextContinuationToken() {
        return nextContinuationToken;
    }

    public Score[] getScores() {
        return scores;
    }

    public boolean isTruncated() {
        return isTruncated;
    }

    public void setLeaderboard(LeaderBoard leaderboard) {
        this.leaderboard = leaderboard;
    }

    public void setNextContinuationToken(String nextContinuationToken) {
        this.nextContinuationToken = nextContinuationToken;
    }

    public void setScores(Score[] scores) {
        this.scores = scores;
    }

    /**
     * The setter drops the "is" prefix that the getter keeps.
     */
    public void setTruncated(boolean truncated) {
        isTruncated = truncated;
    }


    /**
     * Leaderboard metadata, including a Score of its own in addition to the page-level scores
     * array.
     */
    public static final class LeaderBoard {
        /**
         * Periods the leaderboard offers, each with a display string and a periodToken.
         */
        private Period[] availablePeriods;
        private Image background;
        private String id;
        private String name;

        /**
         * A single Score stored on the leaderboard object itself, separate from the page's scores
         * array and from LoadCurrentPlayerLeaderboardScoreResult.currentUserScore.
         */
        private Score score;

        public Period[] getAvailablePeriods() {
            return availablePeriods;
        }

        public Image getBackground() {
            return background;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public Period getPeriod() {
            return period;
        }

        private Period period;

        public Score getScore() {
            return score;
        }

        public void setAvailablePeriods(Period[] availablePeriods) {
            this.availablePeriods = availablePeriods;
        }

        public void setBackground(Image image) {
            this.background = image;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPeriod(Period period) {
            this.period = period;
        }

        public void setScore(Score score) {
            this.score = score;
        }
    }

    /**
     * Pairs a display label with a token string; periodToken has the same name as the field sent
     * by the request classes.
     */
    public static final class Period {
        private String display;
        private String periodToken;

        public String getDisplay() {
            return display;
        }

        public String getPeriodToken() {
            return periodToken;
        }

        public void setDisplay(String display) {
            this.display = display;
        }

        public void setPeriodToken(String periodToken) {
            this.periodToken = periodToken;
        }
    }

    /**
     * A score's owner: name, avatar Image and two id strings, kept exactly as received.
     */
    public static final class User {
        private Image avatar;
        private String name;
        private String openid;
        private String unionid;


        public Image getAvatar() {
            return avatar;
        }

        public String getName() {
            return name;
        }

        public String getOpenid() {
            return openid;
        }

        public String getUnionid() {
            return unionid;
        }

        public void setAvatar(Image image) {
            this.avatar = image;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setOpenid(String openid) {
            this.openid = openid;
        }

        public void setUnionid(String unionid) {
            this.unionid = unionid;
        }
    }

    /**
     * One leaderboard entry. rank and score are numeric longs that default to 0 when absent, while
     * rankDisplay and scoreDisplay hold text versions kept separately from the numbers.
     */
    public static final class Score {
        private long rank;
        private String rankDisplay;
        private long score;
        private String scoreDisplay;
        /**
         * Null when the entry carries no user object.
         */
        private User user;

        public long getRank() {
            return rank;
        }

        public String getRankDisplay() {
            return rankDisplay;
        }

        public long getScore() {
            return score;
        }

        public String getScoreDisplay() {
            return scoreDisplay;
        }

        public User getUser() {
            return user;
        }

        public void setRank(long rank) {
            this.rank = rank;
        }

        public void setRankDisplay(String rankDisplay) {
            this.rankDisplay = rankDisplay;
        }

        public void setScore(long score) {
            this.score = score;
        }

        public void setScoreDisplay(String scoreDisplay) {
            this.scoreDisplay = scoreDisplay;
        }

        public void setUser(User user) {
            this.user = user;
        }
    }

    /**
     * Image description shared by backgrounds and avatars. Several URL strings sit side by side,
     * and height, width and originalSize are longs that stay 0 when the JSON omits them.
     */
    public static final class Image {
        /**
         * Kept as a plain string; no color parsing happens here.
         */
        private String color;
        private String gifUrl;
        private long height;
        private String mediumUrl;
        private String originalFormat;
        private long originalSize;
        private String originalUrl;
        private String smallUrl;
        private String url;
        private long width;

        public String getColor() {
            return color;
        }

        public String getGifUrl() {
            return gifUrl;
        }

        public long getHeight() {
            return height;
        }

        public String getMediumUrl() {
            return mediumUrl;
        }

        public String getOriginalFormat() {
            return originalFormat;
        }

        public long getOriginalSize() {
            return originalSize;
        }

        public String getOriginalUrl() {
            return originalUrl;
        }

        public String getSmallUrl() {
            return smallUrl;
        }

        public String getUrl() {
            return url;
        }

        public long getWidth() {
            return width;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public void setGifUrl(String gifUrl) {
            this.gifUrl = gifUrl;
        }

        public void setHeight(long height) {
            this.height = height;
        }

        public void setMediumUrl(String mediumUrl) {
            this.mediumUrl = mediumUrl;
        }

        public void setOriginalFormat(String originalFormat) {
            this.originalFormat = originalFormat;
        }

        public void setOriginalSize(long originalSize) {
            this.originalSize = originalSize;
        }

        public void setOriginalUrl(String originalUrl) {
            this.originalUrl = originalUrl;
        }

        public void setSmallUrl(String smallUrl) {
            this.smallUrl = smallUrl;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setWidth(long width) {
            this.width = width;
        }
    }
}
