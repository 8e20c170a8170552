/*
 * Wraps a ChannelProvider so that tracks of type 3 are wrapped in a ConvertingTrack, one per id,
 * while other types pass straight through. createTrack caches the wrapped tracks in a SparseArray.
 * It also records whether any type other than 3 or 5 was ever requested. release() releases the
 * delegate and, if such a type was seen, marks every cached ConvertingTrack as released.
 */
package unnamed;

import android.util.SparseArray;

import java.util.concurrent.locks.ReentrantLock;

public final class TrackOutputWrapper implements ChannelProvider {
   public final Object allocator;
   public final Object delegate;
   public boolean hasNonAudioTrack;
   public final Cloneable tracks;

   @Override
   public void attach(TimedSource source) {
      ((ChannelProvider)this.delegate).attach(source);
   }

   @Override
   public TrackProcessor createTrack(int id, int type) {
      SparseArray tracks = (SparseArray)this.tracks;
      ChannelProvider delegate = (ChannelProvider)this.delegate;
      // Types 3 and 5 leave the flag unchanged. A type 2 track, for example, sets it for the rest
      // of this wrapper's life.
      if (type != 3 && type != 5) {
         this.hasNonAudioTrack = true;
      }

      // Tracks of type 3 are wrapped so their samples pass through the converter
      if (type == 3) {
         ConvertingTrack existing = (ConvertingTrack)tracks.get(id);
         // Repeated calls for the same id return the cached wrapper without asking the delegate
         // again.
         if (existing == null) {
            ConvertingTrack created = new ConvertingTrack(delegate.createTrack(id, type), (TrackConverter)this.allocator);
            tracks.put(id, created);
            return created;
         } else {
            return existing;
         }
      } else {
         return delegate.createTrack(id, type);
      }
   }

   public TrackOutputWrapper(int size) {
      super();
      ReentrantLock lock = new ReentrantLock();
      this.delegate = lock;
      this.allocator = new long[size];
      this.tracks = new boolean[size];
   }

   public TrackOutputWrapper(ChannelProvider delegate, TrackConverter converter) {
      super();
      this.delegate = delegate;
      this.allocator = converter;
      this.tracks = new SparseArray();
   }

   @Override
   public void release() {
      SparseArray tracks = (SparseArray)this.tracks;
      ((ChannelProvider)this.delegate).release();
      // If only type 3 or 5 tracks were created, the cached wrappers are left unmarked.
      if (this.hasNonAudioTrack) {
         for(int index = 0; index < tracks.size(); ++index) {
            ((ConvertingTrack)tracks.valueAt(index)).released = true;
         }
      }

   }
}
