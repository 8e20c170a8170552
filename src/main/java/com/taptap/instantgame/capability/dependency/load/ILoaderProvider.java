/*
 * Loads game info for a loader page from an intent while updating the given loading view.
 */
package com.taptap.instantgame.capability.dependency.load;

import android.content.Intent;

import com.taptap.instantgame.capability.dependency.ui.loading.ILoadingView;

public interface ILoaderProvider {
   void loadGameInfo(ILoaderPage loaderPage, ILoadingView loadingView, Intent intent);

   void onDestroy();
}
