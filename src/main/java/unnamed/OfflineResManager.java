/*
 * Sends offline-resource work to a manager chosen per process. resolveProxy reads the stored
 * application context and looks up the current process name. It returns InstantOfflineManager when
 * that name contains ":instant_game" and OfflineDownloadManager otherwise. The two synchronized
 * entry points resolve the manager again on every call and hand it the request, so calls through
 * the singleton run one at a time. A shared coroutine scope is also built here.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.content.Context;

import com.taptap.game.launcher.bean.FullPackagePreloadInfo;
import com.taptap.game.launcher.engine.instant.offline.OfflineTrackOptions;
import com.taptap.instantgame.capability.dependency.utils.ProcessUtil;
import kotlinx.coroutines.CoroutineScope;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.CoroutineDispatcher;

public final class OfflineResManager {

   public static final OfflineResManager INSTANCE = new OfflineResManager();
   public static final CoroutineScope scope;

   static {
      CoroutineDispatcher defaultDispatcher = Dispatchers.getDefault();
      CoroutineDispatcher ioDispatcher = Dispatchers.getIO();
      DefaultErrorHandler exceptionHandler = DefaultErrorHandler.defaultHandler();
      ioDispatcher.getClass();
      // The scope runs on the IO dispatcher and has the default error handler attached.
      scope = ThemisSdkUtils.wrapWithScope(CommonUtils3.combine(ioDispatcher, exceptionHandler));
   }

   // The game process and the main process use different proxies
   public static OfflineManagerBase resolveProxy() {
      Context context = AppContextHolder2.mApplicationContext;
      // The application context must be set before the first call. If it is not, a Kotlin
      // uninitialized-property exception naming applicationContext is thrown.
      if (context == null) {
         Intrinsics.throwUninitializedPropertyAccessException("applicationContext");
         throw null;
      }
      String currentProcessName = ProcessUtil.getCurrentProcessName(context);
      // A null process name takes the main-process branch, the same as any name without the
      // game-process marker.
      if (currentProcessName != null && StringUtils.contains(currentProcessName, ":instant_game", false)) {
         ContainerLog.logger.debug("OfflineResManager", "offlineProxy in game process");
         return InstantOfflineManager.INSTANCE;
      } else {
         ContainerLog.logger.debug("OfflineResManager", "offlineProxy in main process");
         return OfflineDownloadManager.INSTANCE;
      }
   }

   public final synchronized void prepareResources(String miniAppId) {
      Intrinsics.checkNotNullParameter(miniAppId, "miniAppId");
      // Asks the resolved manager to stop the download for miniAppId. A null id fails the Kotlin
      // null check before any manager is chosen.
      resolveProxy().stopDownload(miniAppId);
   }

   public final synchronized void preloadPackage(FullPackagePreloadInfo info, Function2 callback, ProgressCallback progressCallback, OfflineTrackOptions options) {
      resolveProxy().startPreload(info, callback, progressCallback, options);
   }
}
