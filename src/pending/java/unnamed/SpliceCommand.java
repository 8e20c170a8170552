/*
 * Base for SCTE-35 splice commands whose string form names the concrete subclass.
 */
package unnamed;

public abstract class SpliceCommand implements SpliceMarker {
   @Override
   public String toString() {
      return "SCTE-35 splice command: type=" + this.getClass().getSimpleName();
   }
}
