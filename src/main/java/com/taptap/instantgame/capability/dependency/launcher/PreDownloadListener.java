/*
 * Receives pre-download progress as a percent with downloaded and total amounts, then success or
 * failure.
 */
package com.taptap.instantgame.capability.dependency.launcher;

public interface PreDownloadListener {
   void onFail();

   void onProgress(int percent, long downloaded, long total);

   void onSuccess();
}
