package unnamed;

import android.app.Activity;

import com.tapsdk.tapad.group.ads.I;
import com.tapsdk.tapad.internal.selfrender.J_2;
import com.u3d.webglhost.runtime.TJGameHandle;
import com.u3d.webglhost.ui.Interaction;

import java.io.IOException;
import java.lang.ref.WeakReference;

public final class CallbackRunnable implements Runnable {
   // Selects which target type is called with the flag.
   public final int kind;
   public final Object target;
   public final boolean flag;

   public CallbackRunnable(Object target, boolean flag, int kind) {
      this.kind = kind;
      this.target = target;
      this.flag = flag;
   }

   /**
    * The exception argument is never stored; this constructor only fixes kind to 7 for
    * ProcessListener targets.
    */
   public CallbackRunnable(ProcessListener listener, IOException exc, boolean flag) {
      this.kind = 7;
      this.target = listener;
      this.flag = flag;
   }

   @Override
   public final void run() {
      // Each kind expects one target type; a mismatched target throws ClassCastException at the
      // cast.
      switch (this.kind) {
         case 0:
            AudioEventListener audioListener = (AudioEventListener)((HostBridge2)this.target).secondary;
            String value = Constants.value;
            audioListener.onSkipSilenceEnabledChanged(this.flag);
            return;
         case 1:
            SessionState session = (SessionState)this.target;
            boolean active = this.flag;
            // Acts only when the flag changes released; repeating the same value does nothing.
            if (session.released != active) {
               session.released = active;
               if (active) {
                  // When it turns true, a started session schedules a dispatch task and clears
                  // started, so this runs once.
                  if (session.started) {
                     DispatchingCallback callbacks = session.callbacks;
                     ShapeParser.wrap(AppContextHolder2.toFuture(new DispatchingCallbackTask(callbacks, 4)))
                           .addListener(new TaskRunner(session, 8), session.scheduler);
                     session.started = false;
                  }
               } else {
                  // When it turns false, any pending request fails with this error and is dropped,
                  // so it is never failed twice.
                  ControlException error = new ControlException("The camera control has became inactive.", 0);
                  ResultCompleter pending = session.pendingRequest;
                  if (pending != null) {
                     pending.fail(error);
                     session.pendingRequest = null;
                  }
               }
            }
            return;
         case 2:
            PlaybackController controller = (PlaybackController)this.target;
            // The flag is stored first; refresh runs only when enabling while state is 4.
            if ((controller.enabled = this.flag) && controller.state == 4) {
               controller.refresh(false);
            }
            return;
         case 3:
            ((I)this.target).a(this.flag);
            return;
         case 4:
            Interaction.runSetStatusBarStyle((WeakReference)this.target, this.flag);
            return;
         case 5:
            ((J_2)this.target).a(this.flag);
            return;
         case 6:
            AdEventScheduler scheduler = (AdEventScheduler)this.target;
            boolean isOpen = this.flag;
            H5LoadProgressMonitor monitor = scheduler.session;
            if (monitor != null) {
               monitor.release(isOpen);
               scheduler.session = null;
            }
            // Main-handler callbacks are cleared even when there is no session to release.
            scheduler.mainHandler.removeCallbacksAndMessages(null);
            return;
         case 7:
            ProcessListener processListener = (ProcessListener)this.target;
            boolean shouldStart = this.flag;
            DelegatingHolder holder = (DelegatingHolder)((SuspendOwner)processListener.owner).holder;
            StateTracker tracker = (StateTracker)holder.target;
            // Verification runs before the start check, for either flag value.
            Checks.verify(tracker.token);
            // Starts only when asked and nothing is current, so a repeated call does not start
            // twice.
            if (shouldStart && tracker.current == null) {
               tracker.start();
            }
            return;
         case 8:
            TJGameHandle.setDebugPanelAction((TJGameHandle)this.target, this.flag);
            return;
         case 9:
            com.tapsdk.tapad.internal.runtime.plugin.utils.b.b((Activity)this.target, this.flag);
            return;
         case 10:
            ((com.tapsdk.tapad.internal.runtime.plugin.stub.d)this.target).a(this.flag);
            return;
         default:
            ((com.tapsdk.tapad.internal.ionia.l)this.target).b(this.flag);
            return;
      }
   }
}
