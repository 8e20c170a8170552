/*
 * Computed once at class load: true only for manufacturer "Amazon" with model AFTM or AFTB.
 */
package unnamed;

import android.os.Build;

public abstract class AmazonFireTv implements MediaSourceListener {
   public static final boolean isFireTv =
           "Amazon".equals(Build.MANUFACTURER) && ("AFTM".equals(Build.MODEL) || "AFTB".equals(Build.MODEL));
}
