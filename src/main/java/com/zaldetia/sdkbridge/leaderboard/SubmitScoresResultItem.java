/*
 * Data holder for one entry of the results list that SubmitScoresCallbackInner.onSuccess converts
 * from the reply JSON. Each item carries a leaderboard id, the openid and unionid strings, a
 * period token, and a nested ScoreResult.
 */
package com.zaldetia.sdkbridge.leaderboard;

public final class SubmitScoresResultItem {
   private String leaderboardId;
   private String openid;
   private String periodToken;
   /**
    * Stays null unless set, so read it with a null check before using the score.
    */
   private SubmitScoresResultItem.ScoreResult scoreResult;
   private String unionid;

   public final String getLeaderboardId() {
      return this.leaderboardId;
   }

   public final String getOpenid() {
      return this.openid;
   }

   public final String getPeriodToken() {
      return this.periodToken;
   }

   public final SubmitScoresResultItem.ScoreResult getScoreResult() {
      return this.scoreResult;
   }

   public final String getUnionid() {
      return this.unionid;
   }

   public final void setLeaderboardId(String leaderboardId) {
      this.leaderboardId = leaderboardId;
   }

   public final void setOpenid(String openid) {
      this.openid = openid;
   }

   public final void setPeriodToken(String periodToken) {
      this.periodToken = periodToken;
   }

   public final void setScoreResult(SubmitScoresResultItem.ScoreResult scoreResult) {
      this.scoreResult = scoreResult;
   }

   public final void setUnionid(String unionid) {
      this.unionid = unionid;
   }

   /**
    * Nested score outcome with a numeric score kept as a long, a display string, and a boolean
    * flag.
    */
   public static final class ScoreResult {
      /**
       * Primitive fields start at false and 0, so an item whose values were never set cannot be
       * told apart from a real false flag or a zero score.
       */
      private boolean newBest;
      private long rawScore;
      private String scoreDisplay;

      public final boolean getNewBest() {
         return this.newBest;
      }

      public final long getRawScore() {
         return this.rawScore;
      }

      public final String getScoreDisplay() {
         return this.scoreDisplay;
      }

      public final void setNewBest(boolean newBest) {
         this.newBest = newBest;
      }

      public final void setRawScore(long rawScore) {
         this.rawScore = rawScore;
      }

      public final void setScoreDisplay(String scoreDisplay) {
         this.scoreDisplay = scoreDisplay;
      }
   }
}
