/*
 * Holds feedback context for the current game in static fields reached through the single
 * INSTANCE, so every caller shares one copy. set replaces all seven values at once, each setter
 * replaces one, and clear returns them to their starting state. Getters hand back whatever was
 * last written, with no copying.
 */
package com.taptap.instantgame.capability.dependency.feedback;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class FeedbackLinkData {
   private static String appId = "";
   public static final FeedbackLinkData INSTANCE = new FeedbackLinkData();
   /**
    * Nullable; null until set and again after clear.
    */
   private static Integer fps;
   private static String gameType = "";
   private static List<String> logPaths;
   private static String screenshotPath;
   private static Integer totalPssMb;
   private static int versionId;

   static {
      // Starts as an immutable empty list rather than null, in line with the non-null checks in
      // set and setLogPaths.
      logPaths = java.util.Collections.emptyList();
   }

   private FeedbackLinkData() {
   }

   /**
    * Restores the starting state: screenshotPath, fps and totalPssMb become null, while the two
    * strings and the list stay non-null and versionId returns to 0.
    */
   public final void clear() {
      gameType = "";
      appId = "";
      versionId = 0;
      logPaths = java.util.Collections.emptyList();
      screenshotPath = null;
      fps = null;
      totalPssMb = null;
   }

   public final String getAppId() {
      return appId;
   }

   public final Integer getFps() {
      return fps;
   }

   public final String getGameType() {
      return gameType;
   }

   /**
    * Returns the stored list itself, so later changes to a mutable list passed to set or
    * setLogPaths are visible here.
    */
   public final List<String> getLogPaths() {
      return logPaths;
   }

   public final String getScreenshotPath() {
      return screenshotPath;
   }

   public final Integer getTotalPssMb() {
      return totalPssMb;
   }

   public final int getVersionId() {
      return versionId;
   }

   /**
    * Only gameType, appId and logPaths are null-checked; screenshotPath, fps and totalPssMb may be
    * null.
    */
   public final void set(String gameType, String appId, int versionId, List<String> logPaths, String screenshotPath, Integer fps, Integer totalPssMb) {
      Intrinsics.checkNotNullParameter(gameType, "gameType");
      Intrinsics.checkNotNullParameter(appId, "appId");
      Intrinsics.checkNotNullParameter(logPaths, "logPaths");
      FeedbackLinkData.gameType = gameType;
      FeedbackLinkData.appId = appId;
      FeedbackLinkData.versionId = versionId;
      FeedbackLinkData.logPaths = logPaths;
      FeedbackLinkData.screenshotPath = screenshotPath;
      FeedbackLinkData.fps = fps;
      FeedbackLinkData.totalPssMb = totalPssMb;
   }

   public final void setAppId(String appId) {
      Intrinsics.checkNotNullParameter(appId, "<set-?>");
      FeedbackLinkData.appId = appId;
   }

   public final void setFps(Integer fps) {
      FeedbackLinkData.fps = fps;
   }

   public final void setGameType(String gameType) {
      Intrinsics.checkNotNullParameter(gameType, "<set-?>");
      FeedbackLinkData.gameType = gameType;
   }

   public final void setLogPaths(List<String> logPaths) {
      Intrinsics.checkNotNullParameter(logPaths, "<set-?>");
      FeedbackLinkData.logPaths = logPaths;
   }

   public final void setScreenshotPath(String screenshotPath) {
      FeedbackLinkData.screenshotPath = screenshotPath;
   }

   public final void setTotalPssMb(Integer totalPssMb) {
      FeedbackLinkData.totalPssMb = totalPssMb;
   }

   public final void setVersionId(int versionId) {
      FeedbackLinkData.versionId = versionId;
   }
}
