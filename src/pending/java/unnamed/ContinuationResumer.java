/*
 * Two-mode handler over a held kw: j() answers true only in mode 0. In mode 0, k() takes a cause
 * from cont.q(i()) and passes it to n. Before that, when y() holds, it settles a field of cont.d
 * through a lock-free loop, and after n it calls o if y() no longer holds. Any other mode resumes
 * the continuation with z04.a.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class ContinuationResumer extends wn1 {
   public final int mode;
   public final kw continuation;

   public ContinuationResumer(kw continuation, int mode) {
      super();
      this.mode = mode;
      this.continuation = continuation;
   }

   @Override
   public final boolean j() {
      switch (this.mode) {
         case 0:
            return true;
         default:
            return false;
      }
   }

   @Override
   public final void k(Throwable throwable) {
      switch (this.mode) {
         case 0:
            kw cont = this.continuation;
            bo1 job = i();
            Throwable cause = cont.q(job);
            if (cont.y()) {
               zf0 dispatched = (zf0) cont.d;
               AtomicReferenceFieldUpdater upd = zf0.h;

               // Retries until one compare-and-set lands. If the field holds vn.c, it is replaced
               // by cause and k returns without calling n. If it already holds a Throwable, k also
               // returns. Any other value is cleared to null and execution falls through to n.
               claim:
               while (true) {
                  Object value = upd.get(dispatched);
                  nf4 claimed = vn.c;
                  if (rm1.f(value, claimed)) {
                     do {
                        if (upd.compareAndSet(dispatched, claimed, cause)) {
                           return;
                        }
                     } while (upd.get(dispatched) == claimed);
                     continue;
                  }
                  if (value instanceof Throwable) {
                     return;
                  }
                  do {
                     if (upd.compareAndSet(dispatched, value, null)) {
                        break claim;
                     }
                  } while (upd.get(dispatched) == value);
               }
            }

            cont.n(cause);
            if (!cont.y()) {
               cont.o();
            }
            return;
         default:
            this.continuation.resumeWith(z04.a);
            return;
      }
   }
}
