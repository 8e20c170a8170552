/*
 * Takes its id from the request's startPosition; counter is a single AtomicLong shared by all
 * instances.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicLong;

public final class GenerationToken {
   public static final AtomicLong counter = new AtomicLong();
   public final long id;

   public GenerationToken(UriRequest request) {
      this.id = request.startPosition;
   }
}
