/*
 * ValueMapper produces a value from an animation keyframe and a float key progress.
 */
package unnamed;

public interface ValueMapper {
   Object map(AnimationKeyframe keyframe, float keyProgress);
}
