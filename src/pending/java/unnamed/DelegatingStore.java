/*
 * Interface whose default methods forward all eight store operations to the store returned by
 * delegate(), so an implementor supplies only delegate() and overrides the calls it wants to
 * change.
 */
package unnamed;

import java.util.Set;

public interface DelegatingStore extends MergeableStore {
   /**
    * Called again on every forwarded operation, so whichever store it returns at that moment
    * receives the call.
    */
   MergeableStore delegate();

   @Override
   default Object getOrDefault(CameraOption option, Object defaultValue) {
      return this.delegate().getOrDefault(option, defaultValue);
   }

   @Override
   default void setCallback(CallbackAdapter2 callback) {
      this.delegate().setCallback(callback);
   }

   @Override
   default Set keySet() {
      return this.delegate().keySet();
   }

   @Override
   default Object getValue(CameraOption option) {
      return this.delegate().getValue(option);
   }

   @Override
   default Set getValues(CameraOption option) {
      return this.delegate().getValues(option);
   }

   @Override
   default Object putValue(CameraOption option, MetadataValue value) {
      return this.delegate().putValue(option, value);
   }

   @Override
   default boolean containsKey(CameraOption option) {
      return this.delegate().containsKey(option);
   }

   @Override
   default MetadataValue getMetadata(CameraOption option) {
      return this.delegate().getMetadata(option);
   }
}
