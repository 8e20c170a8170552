/*
 * Immutable value holder for GL and EGL version and extension strings, with equality, hashing and
 * a readable form over all four fields.
 */
package unnamed;

public final class GraphicDeviceInfo {
   public final String eglExtensions;
   public final String eglVersion;
   public final String glExtensions;
   public final String glVersion;

   public GraphicDeviceInfo(
            String glVersion,
            String eglVersion,
            String glExtensions,
            String eglExtensions) {
      this.glVersion = glVersion;
      this.eglVersion = eglVersion;
      this.glExtensions = glExtensions;
      this.eglExtensions = eglExtensions;
   }

   @Override
   public final boolean equals(Object obj) {
      if (obj == this) {
         return true;
      }
      if (obj instanceof GraphicDeviceInfo) {
         GraphicDeviceInfo other = (GraphicDeviceInfo) obj;
         // Only this instance's fields are dereferenced, so a null field here throws
         // NullPointerException, while a null field in other just gives false.
         if (this.glVersion.equals(other.glVersion) && this.eglVersion.equals(other.eglVersion)
               && this.glExtensions.equals(other.glExtensions)
               && this.eglExtensions.equals(other.eglExtensions)) {
            return true;
         }
         return false;
      }
      return false;
   }

   @Override
   public final int hashCode() {
      // Fields fold in constructor order: start with glVersion's hash XOR 1000003, then for each
      // later field multiply by 1000003 and XOR its hash; int overflow wraps silently.
      return (((this.glVersion.hashCode() ^ 1000003) * 1000003 ^ this.eglVersion.hashCode()) * 1000003
            ^ this.glExtensions.hashCode()) * 1000003 ^ this.eglExtensions.hashCode();
   }

   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder("GraphicDeviceInfo{glVersion=").append(this.glVersion).append(", eglVersion=").append(this.eglVersion).append(", glExtensions=").append(this.glExtensions).append(", eglExtensions=");
      // The last field and the closing brace are handed to CodeUtils.appendTwo, whose result is
      // returned as-is.
      return  CodeUtils.appendTwo(builder, this.eglExtensions, "}");
   }
}
