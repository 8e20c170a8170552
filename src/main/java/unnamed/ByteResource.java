/*
 * Holds a named byte array with a handle and dirty and loaded flags, both of which start false.
 */
package unnamed;

public final class ByteResource {
   public PreparedEvent handle;
   public final byte[] data;
   public boolean dirty;
   public boolean loaded;
   public final String name;

   public ByteResource(String name, byte[] data) {
      this.data = data;
      this.name = name;
   }
}
