/*
 * Remote callback list tied to a Room invalidation service. When the process behind a registered
 * callback dies, the Integer cookie it was registered with is removed from the service's b.
 */
package unnamed;

import android.os.IInterface;
import android.os.RemoteCallbackList;

import androidx.room.MultiInstanceInvalidationService;

public final class InvalidationCallbackList extends RemoteCallbackList {
   public final MultiInstanceInvalidationService service;

   public InvalidationCallbackList(MultiInstanceInvalidationService service) {
      super();
      this.service = service;
   }

   @Override
   public void onCallbackDied(IInterface callback, Object cookie) {
      rm1.q((InvalidationCallback)callback, "callback");
      rm1.q(cookie, "cookie");
      // The cookie has to be the Integer supplied at registration; any other type fails the cast.
      this.service.b.remove((Integer)cookie);
   }
}
