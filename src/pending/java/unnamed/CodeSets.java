package unnamed;

import android.os.Build;

/**
 * Chooses the supported code set once, at class initialization, from the device's API level. It
 * then picks a code from an audio device profile. The primary list is searched before the
 * secondary one.
 */
public abstract class CodeSets {
   // API 32 and up accepts a larger set of codes.
   public static final FrozenSet codeSet;

   static {
      if (Build.VERSION.SDK_INT < 32) {
         codeSet = FrozenSet.create(4, new Integer[]{12, 252, 6396, 4});
      } else {
         codeSet = FrozenSet.create(18, new Integer[]{12, 252, 6396, 4, 3145980, 82172, 737532, 9126140, 33904892, 202070268, 744444, 67108860, 743676, 3152124, 88316, 81980, 205215996, 3890172});
      }

   }

   /**
    * Returns the first code in primaryCodes that is in codeSet. Failing that, it returns the first
    * such code in secondaryCodes, and failing both, 12. For example, primary [5, 252] gives 252.
    * Empty lists give 12.
    */
   public static int findSupportedCode(AudioDeviceProfile profile) {
      FrozenList codes = profile.primaryCodes;
      int size = codes.size();
      int index = 0;

      int code;
      while(index < size) {
         code = (Integer)codes.get(index);
         if (codeSet.contains(code)) {
            return code;
         }

         ++index;
      }

      codes = profile.secondaryCodes;
      size = codes.size();
      index = 0;

      while(index < size) {
         code = (Integer)codes.get(index);
         if (codeSet.contains(code)) {
            return code;
         }

         ++index;
      }

      return 12;
   }
}
