/*
 * Holds GL and device facts for one Context. The constructor sets vendor and renderer to empty,
 * supported to false and the error code to 0, and fetches the EGL interface; the remaining fields
 * keep Java defaults until assigned.
 */
package unnamed;

import android.content.Context;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;

public final class GlInfo {
   public GlInfo(Context context) {
      this.vendor = "";
      this.supported = false;
      this.errorCode = 0;
      this.renderer = "";
      // EGLContext.getEGL returns the platform EGL object, which is used here through the EGL10
      // interface.
      this.egl = (EGL10) EGLContext.getEGL();
      this.context = context;
   }

   public String vendor;
   public boolean supported;
   public int errorCode;
   public String renderer;
   public final Context context;
   public final EGL10 egl;
   // Device traits that PreEngineered reads when it picks the engine's start options.
   public String packageName;
   public String manufacturer;
   public int vulkanVersion;
   public boolean isX86;
}
