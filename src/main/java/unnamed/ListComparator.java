package unnamed;

import java.util.ArrayList;

/**
 * Strategy interface for checking two {@link ArrayList} values against each other.
 */
public interface ListComparator {

   /**
    * Checks the two specified lists against each other.
    *
    * @param left  the first list
    * @param right the second list
    * @return the result of the check
    */
   boolean isEquivalent(ArrayList left, ArrayList right);
}
