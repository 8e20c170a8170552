/*
 * A page that owns an activity and receives the game load result together with the source it came
 * from.
 */
package com.taptap.instantgame.capability.dependency.load;

import android.app.Activity;

import com.taptap.instantgame.capability.dependency.page.IGameLoadResult;

public interface ILoaderPage {
   Activity getActivity();

   void onLoadResultReturn(LoadedDataSource dataSource, IGameLoadResult result);
}
