/*
 * Maps the keys 2 and 3 to handler objects that hold a reference back to this timer, and records
 * an even-second start time. In its constructor it starts the worker loop on a new thread under
 * the worker's lock. getBucket looks handlers up by key.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.concurrent.locks.ReentrantLock;

/** Holds the handlers for buckets 2 and 3 and starts the background worker on creation. */
public final class BucketTimer {
  public final TimerHost host;
  public final BucketSink sink;
  public final BucketConfig config;
  public long bucketStart;
  public final LinkedHashMap<Long, CrossObject> buckets;
  public final WorkerLoop worker;

  public BucketTimer(TimerHost host, BucketSink sink, BucketConfig config) {
    EntryPair[] pairs = new EntryPair[2];
    this.host = host;
    this.sink = sink;
    this.config = config;
    // Current time in seconds, rounded down to an even value.
    this.bucketStart = System.currentTimeMillis() / 2000 * 2;
    Long twoKey = 2L;
    // The handlers receive this before the constructor finishes.
    BucketTwoHandler twoHandler = new BucketTwoHandler(this);
    pairs[0] = new EntryPair(twoKey, twoHandler);
    Long threeKey = 3L;
    BucketThreeHandler threeHandler = new BucketThreeHandler(this);
    pairs[1] = new EntryPair(threeKey, threeHandler);
    this.buckets = Maps.linkedMapOf(pairs);
    this.worker = new WorkerLoop();
    // The lock guards the worker's thread field. If the worker already has a thread, no second
    // thread is started.
    ReentrantLock lock = (ReentrantLock) worker.lock;
    try {
      lock.lock();
      if (worker.thread != null) {
        // Returning inside the try still runs the finally block, so the lock is released.
        return;
      }
      Thread thread = new Thread(worker);
      thread.start();
      worker.thread = thread;
    } finally {
      lock.unlock();
    }
  }

  /**
   * The key is boxed to a Long. As built, the map holds only 2 and 3, so any other key returns
   * null.
   */
  public final CrossObject getBucket(long seqNo) {
    return this.buckets.get(seqNo);
  }
}
