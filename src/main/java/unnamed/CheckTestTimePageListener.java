/*
 * Times a developer test run of a game page. onCreate stores the artifact id from the page's
 * bundle. When the first frame renders, if the running game is a develop build and the id is
 * positive, the listener resets its start timestamp and launches a MiniAppTaskCoroutine on its own
 * coroutine scope. onCreate has to run before onFirstFrameRendered for a launch to happen. All
 * other page callbacks pass straight to the IPageListener default implementations.
 */
package unnamed;

import android.os.Bundle;

import com.taptap.instantgame.capability.dependency.page.IGameLoadResult;
import com.taptap.instantgame.capability.dependency.page.IGamePageHost;
import com.taptap.instantgame.capability.dependency.page.IPageListener;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Job;
import kotlin.coroutines.EmptyCoroutineContext;

public final class CheckTestTimePageListener implements IPageListener {
   public int artifactId;
   public long startTimeMillis;
   public final CoroutineScope scope;

   public CheckTestTimePageListener() {
      Job job = ResourceUtils2.createDefault();
      CoroutineDispatcher defaultDispatcher = Dispatchers.getDefault();
      // The scope combines the job from ResourceUtils2.createDefault with the IO dispatcher, so
      // coroutines launched from onFirstFrameRendered run on IO threads under that one job.
      this.scope = ThemisSdkUtils.wrapWithScope(CommonUtils3.combine(job, Dispatchers.getIO()));
      // -1 marks that onCreate has not run yet; since onFirstFrameRendered needs a positive id,
      // nothing is launched before then.
      this.artifactId = -1;
      this.startTimeMillis = System.currentTimeMillis();
   }

   @Override
   public final void onClickExit() {
      IPageListener.DefaultImpls.onClickExit(this);
   }

   @Override
   public final void onCreate(Bundle bundle) {
      IPageListener.DefaultImpls.onCreate(this, bundle);
      int id;
      if (bundle != null) {
         // Bundle.getInt gives 0 when the key is absent, so a missing id and a null bundle both
         // end at 0, which also blocks the launch.
         id = bundle.getInt("artifact_id");
      } else {
         id = 0;
      }

      this.artifactId = id;
   }

   @Override
   public final void onDestroy() {
      IPageListener.DefaultImpls.onDestroy(this);
   }

   @Override
   public final void onFirstFrameRendered(IGamePageHost page) {
      ContainerLog.INSTANCE.d("CheckTestTime", "onFirstFrameRendered artifactId: " + this.artifactId);
      if (page.getRunningGameInfo().isDevelop() && this.artifactId > 0) {
         // Replaces the construction-time timestamp with the moment the first frame appears.
         this.startTimeMillis = System.currentTimeMillis();
         MiniAppTaskCoroutine task = new MiniAppTaskCoroutine(this, page, null, 3);
         // Each qualifying first-frame callback launches a new task; launch returns at once and
         // the task runs on the scope's IO dispatcher.
         BuildersKt.launch(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, task);
      }

   }

   @Override
   public final void onLoadEnd(IGameLoadResult result) {
      IPageListener.DefaultImpls.onLoadEnd(this, result);
   }

   @Override
   public final void onLoadStart() {
      IPageListener.DefaultImpls.onLoadStart(this);
   }

   @Override
   public final void onNewIntent(Bundle bundle) {
      IPageListener.DefaultImpls.onNewIntent(this, bundle);
   }

   @Override
   public final void onPause() {
      IPageListener.DefaultImpls.onPause(this);
   }

   @Override
   public final void onRestartGame() {
      IPageListener.DefaultImpls.onRestartGame(this);
   }

   @Override
   public final void onResume() {
      IPageListener.DefaultImpls.onResume(this);
   }

   @Override
   public final void onStart() {
      IPageListener.DefaultImpls.onStart(this);
   }

   @Override
   public final void onStartGameFailed(int code, String message) {
      IPageListener.DefaultImpls.onStartGameFailed(this, code, message);
   }

   @Override
   public final void onStartGameSuccess() {
      IPageListener.DefaultImpls.onStartGameSuccess(this);
   }

   @Override
   public final void onStop() {
      IPageListener.DefaultImpls.onStop(this);
   }
}
