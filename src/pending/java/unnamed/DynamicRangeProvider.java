/*
 * Supplies camera dynamic-range profiles, either as a full set or filtered by query parameters.
 */
package unnamed;

import android.hardware.camera2.params.DynamicRangeProfiles;

import java.util.Set;

public interface DynamicRangeProvider {
   Set getProfileSet();

   DynamicRangeProfiles getDynamicRangeProfiles();

   Set getProfileSetFor(QueryParams params);
}
