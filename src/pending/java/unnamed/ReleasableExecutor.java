/*
 * Executor that also exposes a release call for its owner.
 */
package unnamed;

import java.util.concurrent.Executor;

public interface ReleasableExecutor extends Executor {
   
   void release();
   
}
