/*
 * HostHandlerDispatch routes a host call from an NshView to a static MainActivity handler chosen
 * by kind, passing the arguments and reply object through unchanged. Kinds 0 to 5 go to the
 * deeplink, network, storage, launch attempt, game launch and image picking handlers. Every other
 * kind goes to the ready handler.
 */
package unnamed;

import com.melritec.nsh.NshHostReply;
import com.melritec.nsh.NshView;
import com.taptap.lite.MainActivity;

public final class HostHandlerDispatch implements NshView.HostHandler {
   public final int kind;
   public final MainActivity activity;

   public HostHandlerDispatch(MainActivity activity, int kind) {
      this.kind = kind;
      this.activity = activity;
   }

   @Override
   public final void handle(Object args, NshHostReply reply) {
      int kind = this.kind;
      MainActivity activity = this.activity;
      switch (kind) {
         case 0:
            MainActivity.takeDeeplink(activity, args, reply);
            break;
         case 1:
            MainActivity.handleNetwork(activity, args, reply);
            break;
         case 2:
            MainActivity.handleStorage(activity, args, reply);
            break;
         case 3:
            MainActivity.launchAttempt(activity, args, reply);
            break;
         case 4:
            MainActivity.launchGame(activity, args, reply);
            break;
         case 5:
            MainActivity.pickImages(activity, args, reply);
            break;
         default:
            MainActivity.handleReady(activity, args, reply);
      }
   }
}
