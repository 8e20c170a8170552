/*
 * A sink that is opened with a request, receives writes of a length-long slice of a byte array
 * starting at offset, and is closed.
 */
package unnamed;

public interface OutputTarget {
   void close();

   void open(g90 request);

   void write(byte[] buffer, int offset, int length);
}
